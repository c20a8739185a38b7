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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.CommissionRiverActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashDetailActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.FundDetailActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.OrderDetailActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.OrderListActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.PayFundActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.entity.http.ShopListData;
import com.lanterel.mishufresh.http.api.FundApi;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest {
    private static final String PARTNER = "13800000001", MEMBER = "13800000002";
    private static final int SHOP = 3;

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

    private static RecyclerView findList(View root) {
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null && r.isShown()) return r;
            }
        }
        return null;
    }

    /** J24: a team member's completed order earns the partner a commission, listed in the commission screen. */
    @Test
    public void teamOrderEarnsACommissionShownForWithdrawal() {
        server.login(MEMBER);
        Goods goods = d(ShoppingApi.getGoodsDetail(101));
        goods.setCarNumber(1);
        OrderDetail order = d(OrderApi.order(SHOP, new ArrayList<>(Collections.singletonList(goods)), null, 0, 0, -1, 0, "", 1, 1));
        assertEquals(2, call(OrderApi.pay(order.getId(), 1, 0, "")).getStatusCode());
        int commission = (int) Math.round(order.getPayMoney() * 0.05);
        UserCenterManager.cleanUserData();

        // delivered and completed; withdrawals open on Wednesdays by the server's clock
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis((server.server.store().now() + 3600) * 1000L);
        int days = Math.floorMod(Calendar.WEDNESDAY - at.get(Calendar.DAY_OF_WEEK), 7);
        server.server.advanceClock(3600 + days * 86400L);
        server.login(PARTNER);

        CommissionRiverActivity river = Robolectric.buildActivity(CommissionRiverActivity.class).setup().get();
        View line = row(findList(river.getWindow().getDecorView()), 0);
        assertEquals("订单" + order.getId() + "佣金", ((TextView) line.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("+" + com.lanterel.mishufresh.utils.AppUtils.fPriceYN(commission).substring(1), ((TextView) line.findViewById(R.id.tv_money)).getText().toString());

    }

    /** J25: buy into a store fund from its detail screen, find the fund order in the fund order list and open it. */
    @Test
    public void payIntoAStoreFundAndOpenItsOrder() {
        server.login(PARTNER);
        // FundFragment row
        FundDetailActivity detail = Robolectric.buildActivity(FundDetailActivity.class,
                new Intent().putExtra(FundDetailActivity.EXTRA_FUND_ID, 2)).setup().get();
        View buy = detail.findViewById(R.id.btn_buy);
        waitFor(buy::isEnabled);
        buy.performClick();
        PayFundActivity pay = next(detail, PayFundActivity.class);
        assertEquals("500", ((TextView) pay.findViewById(R.id.tv_pay_money)).getText().toString());
        pay.findViewById(R.id.btn_pay).performClick();   // WeChat Pay, the default: answers unpaid here
        waitFor(() -> !server.server.store().rows("fund_orders").isEmpty());

        // MyFragment "fund orders"
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        View first = row(findList(list.getWindow().getDecorView()), 0);
        assertTrue(((TextView) first.findViewById(R.id.tv_price)).getText().toString().contains("500"));
        first.performClick();
        OrderDetailActivity order = next(list, OrderDetailActivity.class);
        TextView status = order.findViewById(R.id.tv_price);
        waitFor(() -> status.getText().length() > 0);
        assertEquals(0, server.server.store().rows("fund_orders").get(0).get("order_status").getAsInt());
    }
}
