package com.lanterel.mishufresh;

import static com.lanterel.mishufresh.TestServer.call;
import static com.lanterel.mishufresh.TestServer.d;
import static com.lanterel.mishufresh.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.ChargeMemberActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.CommissionRiverActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.LevelCenterActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.MyCustomersActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.OrdRecDetailActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.OrderRecordActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashDetailActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashRecordActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.FundDetailActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.OrderDetailActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.OrderListActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.PayFundActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.TakeCashAccount;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.entity.http.ShopListData;
import com.lanterel.mishufresh.http.api.FundApi;
import com.lanterel.mishufresh.http.api.MlmApi;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.stubserver.Payments;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest {
    private static final String PARTNER = "13800000001", MEMBER = "13800000002";
    private static final int SHOP = 3, PARTNER_UID = 10001, MEMBER_UID = 10002;

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void selectShop() {
        ShopListData shops = d(ShoppingApi.getShops());
        for (Shop shop : shops.getShopList()) if (shop.getId() == SHOP) ShoppingManager.setCurrentShop(shop, false);
    }

    @After
    public void forgetUser() {
        UserCenterManager.cleanUserData();
    }

    private JsonObject user(int uid) {
        return server.server.store().user(uid);
    }

    private boolean inTeam(int uid) {
        JsonObject u = user(uid);
        return u.has("in_parent_team") && u.get("in_parent_team").getAsInt() == 1;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // the adapter's count also holds its empty view and load-more row: wait for the data itself
        waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Every list under a view, in view order (a pager's pages as they were added). */
    private static List<RecyclerView> lists(View root, List<RecyclerView> into) {
        if (root instanceof RecyclerView) into.add((RecyclerView) root);
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) lists(((ViewGroup) root).getChildAt(i), into);
        return into;
    }

    private static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** Moves the server's clock on by at least the given seconds, to the next given weekday as the app reads it (device time zone). */
    private void advanceTo(long atLeast, int weekday) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis((server.server.store().now() + atLeast) * 1000L);
        server.server.advanceClock(atLeast + Math.floorMod(weekday - at.get(Calendar.DAY_OF_WEEK), 7) * 86400L);
    }

    /** The member, a customer of the partner, buys goods from the wallet; an hour later, on a Wednesday (withdrawals open), the order is done and the partner logs in. */
    private OrderDetail teamOrder() {
        server.login(MEMBER);
        Goods goods = d(ShoppingApi.getGoodsDetail(101));
        goods.setCarNumber(1);
        OrderDetail order = d(OrderApi.order(SHOP, new ArrayList<>(Collections.singletonList(goods)), null, 0, 0, -1, 0, "", 1, 1));
        assertEquals(2, call(OrderApi.pay(order.getId(), 1, 0, "")).getStatusCode());
        UserCenterManager.cleanUserData();
        advanceTo(3600, Calendar.WEDNESDAY);
        server.login(PARTNER);
        return order;
    }

    /** The partner's level 2 earns 5% of a team order. */
    private static int commission(OrderDetail order) {
        return (int) Math.round(order.getPayMoney() * 0.05);
    }

    /** TakeCashActivity (MyFragment's and the distribution centre's "withdraw"), once it shows the balance. */
    private TakeCashActivity takeCash(Intent intent, int balance) {
        TakeCashActivity take = Robolectric.buildActivity(TakeCashActivity.class, intent).setup().get();
        waitFor(() -> text(take, R.id.tv_total_money).equals("当前余额：" + AppUtils.fPriceNY(balance)));
        appSeesServerClock();
        return take;
    }

    /**
     * The app's server time as the stub server's (moved) clock. The app takes it from each reply's Date header
     * (RecordServerTimeInterceptor), but the JDK HttpServer under the stub stamps every reply with the machine's
     * clock, so this does what the interceptor would do with the stub's own Date.
     */
    private void appSeesServerClock() {
        AppConfig.updateServerMilleTime(server.server.store().now() * 1000L);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Swipes the ways (wallet, Alipay, bank card) to the bank card. */
    private static void bankCard(TakeCashActivity take) {
        ((ViewPager) take.findViewById(R.id.view_pager_take_cash_way)).setCurrentItem(2, false);
    }

    /** The bank card way, filled in with a new card. */
    private static void newBankCard(TakeCashActivity take) {
        bankCard(take);
        type(take, R.id.et_name, "张三");
        type(take, R.id.et_bank_name, "招商银行");
        type(take, R.id.et_card_num, "6225880212345678");
        type(take, R.id.et_bank_name_other, "深圳南山支行");
    }

    private static RecyclerView findList(View root) {
        return TestServer.find(root, RecyclerView.class, RecyclerView::isShown);
    }

    /** A team member's completed order earns the partner a commission: it is listed in the commission screen, adds to the balance and is withdrawn to Alipay. */
    @Test
    public void teamOrderEarnsACommissionThatIsWithdrawnToAlipay() {
        int before = user(PARTNER_UID).get("mlm_wallet").getAsInt();
        OrderDetail order = teamOrder();
        int commission = commission(order);

        CommissionRiverActivity river = Robolectric.buildActivity(CommissionRiverActivity.class).setup().get();
        View line = row(findList(river.getWindow().getDecorView()), 0);
        assertEquals("订单" + order.getId() + "佣金", text(line, R.id.tv_title));
        assertEquals("+" + AppUtils.fPriceYN(commission).substring(1), text(line, R.id.tv_money));

        // more than the balance held before the order, in half yuan (the app reads the typed yuan through a Float);
        // Alipay is the way shown first, its account typed in
        TakeCashActivity take = takeCash(new Intent(), before + commission);
        int amount = (before + commission) / 50 * 50;
        assertTrue(amount > before);
        type(take, R.id.et_name, "张三");
        type(take, R.id.et_alipay, "zhangsan@example.com");
        type(take, R.id.et_cash_money, String.format(Locale.ROOT, "%.2f", amount / 100.0));
        View confirm = take.findViewById(R.id.btn_confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(take::isFinishing);
        next(take, TakeCashDetailActivity.class);
        JsonObject sent = server.server.store().rows("withdrawals").get(0);
        assertEquals(2, sent.get("payee_type").getAsInt());
        assertEquals("zhangsan@example.com", sent.get("payee_account").getAsString());
        assertEquals("张三", sent.get("payee_show_name").getAsString());
        assertEquals(amount, sent.get("money").getAsInt());
        assertEquals(before + commission - amount, user(PARTNER_UID).get("mlm_wallet").getAsInt());

        TakeCashRecordActivity records = Robolectric.buildActivity(TakeCashRecordActivity.class).setup().get();
        View record = row(findList(records.getWindow().getDecorView()), 0);
        assertEquals(AppUtils.fPriceNY(amount), text(record, R.id.tv_money));
        assertEquals("待审核", text(record, R.id.tv_status));
        assertEquals("支付宝提现", text(record, R.id.tv_take_way));
    }

    /** Withdrawal records: each tab keeps its own list when the screen is built again (a rotation). */
    @Test
    public void withdrawalRecordTabsKeepTheirListsAfterARotation() {
        server.login(PARTNER);
        TakeCashAccount alipay = new TakeCashAccount();
        alipay.account = "zhangsan@example.com";
        alipay.name = "张三";
        assertTrue(call(MlmApi.INSTANCE.doTakeCash(2, 300, alipay)).isSuccess());                 // waits for review
        assertTrue(call(MlmApi.INSTANCE.doTakeCash(1, 300, alipay)).isSuccess());                  // to the wallet: done at once
        try (ActivityController<TakeCashRecordActivity> c = Robolectric.buildActivity(TakeCashRecordActivity.class).setup()) {
            c.recreate();
            ViewPager pager = c.get().findViewById(R.id.view_pager);
            RecyclerView toReview = tabList(pager, 1);
            waitFor(() -> !data(toReview).isEmpty());
            assertEquals(1, data(toReview).size());
        }
    }

    /** A tab's list in the records pager. */
    private static RecyclerView tabList(ViewPager pager, int tab) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return TestServer.find(page.getView(), RecyclerView.class, list -> true);
    }

    /** Rules: withdrawing is open on Wednesdays and Thursdays only, from 10 yuan up to the balance; the bank card used is kept for the next time. */
    @Test
    public void withdrawalIsOpenWednesdayAndThursdayFromTenYuanUpToTheBalanceAndKeepsTheCard() {
        server.login(PARTNER);
        int balance = user(PARTNER_UID).get("mlm_wallet").getAsInt();
        advanceTo(0, Calendar.FRIDAY);
        TakeCashActivity friday = takeCash(new Intent(), balance);
        newBankCard(friday);
        type(friday, R.id.et_cash_money, "10");
        assertFalse(friday.findViewById(R.id.btn_confirm).isEnabled());

        advanceTo(0, Calendar.WEDNESDAY);
        TakeCashActivity take = takeCash(new Intent(), balance);
        newBankCard(take);
        View confirm = take.findViewById(R.id.btn_confirm);
        type(take, R.id.et_cash_money, "9.99");
        assertFalse(confirm.isEnabled());
        type(take, R.id.et_cash_money, String.format(Locale.ROOT, "%.2f", (balance + 100) / 100.0));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(() -> "可提现佣金不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.server.store().rows("withdrawals").isEmpty());
        appSeesServerClock();
        type(take, R.id.et_cash_money, "10");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(take::isFinishing);
        JsonObject sent = server.server.store().rows("withdrawals").get(0);
        assertEquals(4, sent.get("payee_type").getAsInt());
        assertEquals("6225880212345678", sent.get("payee_account").getAsString());
        assertEquals(1000, sent.get("money").getAsInt());

        TakeCashActivity again = takeCash(new Intent(), balance - 1000);
        bankCard(again);
        assertEquals("张三", text(again, R.id.tv_name));
        assertEquals(View.GONE, again.findViewById(R.id.parent_input).getVisibility());
    }

    /** The team member's order is in the partner's order records, settled, and opens with the commission it earned. */
    @Test
    public void teamOrderShowsInOrderRecordsWithItsCommission() {
        OrderDetail order = teamOrder();
        OrderRecordActivity records = Robolectric.buildActivity(OrderRecordActivity.class).setup().get();
        View first = row(findList(records.getWindow().getDecorView()), 0);
        assertEquals("订单编号:" + order.getId(), text(first, R.id.text_order_number));
        assertEquals("已结算", text(first, R.id.text_order_status));
        first.performClick();
        OrdRecDetailActivity detail = next(records, OrdRecDetailActivity.class);
        RecyclerView goods = detail.findViewById(R.id.recycler_order_goods);
        waitFor(() -> data(goods).size() == 1);
        assertEquals(AppUtils.fPriceYN(commission(order)),
                text(((BaseQuickAdapter<?, ?>) goods.getAdapter()).getFooterLayout(), R.id.text_brokerage));
    }

    /** The level centre offers the levels above the partner's, paid by Alipay or WeChat Pay (no wallet here): unpaid, the level stays; paid, the centre shows the new one. */
    @Test
    public void levelUpgradeOffersTheHigherLevelsAndCountsOnlyWhenPaid() {
        server.login(PARTNER);
        LevelCenterActivity center = Robolectric.buildActivity(LevelCenterActivity.class).setup().get();
        ViewPager cards = center.findViewById(R.id.view_pager);
        waitFor(() -> cards.getAdapter() != null);
        assertEquals(1, cards.getCurrentItem());   // level 2
        center.findViewById(R.id.but_charge).performClick();
        ChargeMemberActivity charge = next(center, ChargeMemberActivity.class);
        LinearLayout options = charge.findViewById(R.id.bottle_partner_options);
        assertEquals(4, options.getChildCount());
        for (int level = 1; level <= 4; level++)
            assertEquals(level > 2, ((ViewGroup) options.getChildAt(level - 1)).getChildAt(0).isEnabled());
        assertTrue(options.getChildAt(2).isSelected());   // the first one for sale
        assertTrue(text(charge, R.id.alipay_price_label).contains("299"));

        charge.findViewById(R.id.menu_alipay).performClick();
        charge.findViewById(R.id.btn_pay).performClick();
        Intent[] answer = new Intent[1];
        waitFor(() -> (answer[0] = shadowOf(charge).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        assertFalse(answer[0].getBooleanExtra("is_success", true));
        assertEquals(2, user(PARTNER_UID).get("mlm_level").getAsInt());

        assertTrue(Payments.markPaid(server.server.store(), "M", 3));
        LevelCenterActivity after = Robolectric.buildActivity(LevelCenterActivity.class).setup().get();
        ViewPager newCards = after.findViewById(R.id.view_pager);
        waitFor(() -> newCards.getAdapter() != null);
        assertEquals(2, newCards.getCurrentItem());
        assertTrue(text(after, R.id.tv_expired_time).startsWith("有效期至："));
    }

    /** A customer joins the partner's team from the customer list and is taken out again from the team list. */
    @Test
    public void aCustomerJoinsTheTeamAndIsTakenOut() {
        server.login(PARTNER);
        MyCustomersActivity my = Robolectric.buildActivity(MyCustomersActivity.class).setup().get();
        List<RecyclerView> pages = lists(my.getWindow().getDecorView(), new ArrayList<>());
        RecyclerView customers = pages.get(0), team = pages.get(1);
        assertEquals("会员小王", text(row(customers, 0), R.id.text_customer_name));
        waitFor(() -> row(customers, 0).findViewById(R.id.but_join_team).isEnabled());   // level 2 may build a team
        row(customers, 0).findViewById(R.id.but_join_team).performClick();
        waitFor(() -> inTeam(MEMBER_UID));
        waitFor(() -> text(row(customers, 0), R.id.but_join_team).equals("已加入"));
        assertEquals("会员小王", text(row(team, 0), R.id.text_customer_name));
        TextView teamTab = ((SlidingTabLayout) my.findViewById(R.id.tab_container)).getTitleView(1);
        waitFor(() -> teamTab.getText().toString().equals("我的团队（1/200）"));

        row(team, 0).findViewById(R.id.btn_take_out_team).performClick();
        waitFor(() -> !inTeam(MEMBER_UID));
        waitFor(() -> data(team).isEmpty());
        waitFor(() -> text(row(customers, 0), R.id.but_join_team).equals("加入团队"));
    }

    /** Pay into a store fund (WeChat Pay answers unpaid here; the test marks it paid as the payment's notice would), open the fund order and quit it: the principal comes back and the app opens the withdrawal with it. */
    @Test
    public void payIntoAStoreFundThenQuitItAndWithdraw() {
        server.login(PARTNER);
        int balance = user(PARTNER_UID).get("mlm_wallet").getAsInt();
        // FundFragment row
        FundDetailActivity detail = Robolectric.buildActivity(FundDetailActivity.class,
                new Intent().putExtra(FundDetailActivity.EXTRA_FUND_ID, 2)).setup().get();
        View buy = detail.findViewById(R.id.btn_buy);
        waitFor(buy::isEnabled);
        buy.performClick();
        PayFundActivity pay = next(detail, PayFundActivity.class);
        assertEquals("500", text(pay, R.id.tv_pay_money));
        pay.findViewById(R.id.btn_pay).performClick();   // WeChat Pay, the default
        waitFor(() -> !server.server.store().rows("fund_orders").isEmpty());
        JsonObject bought = server.server.store().rows("fund_orders").get(0);
        assertEquals(0, bought.get("order_status").getAsInt());
        assertTrue(Payments.markPaid(server.server.store(), "F", bought.get("id").getAsLong()));
        pay.findViewById(R.id.btn_pay).performClick();   // a second attempt, left unpaid (row 0 now): not listed
        waitFor(() -> server.server.store().rows("fund_orders").size() == 2);

        // MyFragment "fund orders"
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView orders = findList(list.getWindow().getDecorView());
        View first = row(orders, 0);
        assertEquals("投资中", text(first, R.id.tv_status));
        assertEquals(1, data(orders).size());
        first.performClick();
        OrderDetailActivity order = next(list, OrderDetailActivity.class);
        View quit = order.findViewById(R.id.btn_quit);
        waitFor(() -> text(order, R.id.tv_price).length() > 0);
        assertEquals(View.VISIBLE, quit.getVisibility());
        quit.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("退还本金"));
        assertEquals(1, server.server.store().rows("fund_orders").get(1).get("order_status").getAsInt());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(order, R.id.tv_total).equals("您已退出不计算收益"));
        assertEquals(View.GONE, quit.getVisibility());
        assertEquals(2, server.server.store().rows("fund_orders").get(1).get("order_status").getAsInt());

        // then withdraw: the withdrawal screen opens with the principal, now in the balance, filled in
        TakeCashActivity take = next(order, TakeCashActivity.class);
        assertEquals("500.00", text(take, R.id.et_cash_money));
        waitFor(() -> text(take, R.id.tv_total_money).equals("当前余额：" + AppUtils.fPriceNY(balance + 50000)));
    }
}
