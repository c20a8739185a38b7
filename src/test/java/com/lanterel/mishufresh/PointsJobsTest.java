/*
 * Robolectric tests of the points store, daily sign-in, points tasks and member card screens, run
 * against the stub server of the TestServer rule. Each test logs in by phone, opens a screen from
 * MainActivity through an app link handled by AppInvokeHandler, then walks from screen to screen
 * with next(), which builds whatever activity the previous one started. The rows, texts and row
 * helpers lay a list out in a tall fixed frame so its rows exist as child views and can be read or
 * clicked. Assertions check both the widgets and the user rows held in the stub server's store,
 * and the default time zone is switched to China time before each test and put back after it.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.bonus.BonusPointsActivity;
import com.lanterel.mishufresh.core.bonus.BonusStoreActivity;
import com.lanterel.mishufresh.core.bonus.ExcCompleteActivity;
import com.lanterel.mishufresh.core.bonus.ExcDetailActivity;
import com.lanterel.mishufresh.core.bonus.ExcListActivity;
import com.lanterel.mishufresh.core.bonus.MyBonusActivity;
import com.lanterel.mishufresh.core.member.ExclusiveCouponsActivity;
import com.lanterel.mishufresh.core.member.JoinMemberActivity;
import com.lanterel.mishufresh.core.member.MemberBenefitActivity;
import com.lanterel.mishufresh.core.member.MemberCenterActivity;
import com.lanterel.mishufresh.core.shopping.ShoppingCarActivity;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;
import com.lanterel.mishufresh.core.user.SignInActivity;
import com.lanterel.mishufresh.http.api.BonusApi;
import com.lanterel.mishufresh.http.api.SignInApi;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.stubserver.Payments;

import com.google.gson.JsonObject;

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
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
    /**
     * The stub server rule: it supplies login, the call and wait helpers and the clock, and its
     * store holds the user and coupon rows the tests read.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Captured when the instance is built, before chinaTime changes it, so forgetUser can restore
     * it; JUnit builds a new instance for each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The server counts days in China time, as the phones the app runs on do. */
    @Before
    public void chinaTime() {
        // A fixed offset, so the sign-in day boundaries the server counts and the day the app
        // shows fall at the same moment.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    }

    @After
    public void forgetUser() {
        // Drops the logged-in user so the next test's login starts from nothing.
        UserCenterManager.cleanUserData();
        // Restored after the test so the China offset does not leak into other test classes run in
        // the same JVM.
        TimeZone.setDefault(zone);
    }

    private JsonObject user(int uid) {
        return server.server.store().user(uid);
    }

    /**
     * Takes the intent the given activity last started and checks its target class before building
     * it; if nothing was started, the intent is null and the test fails there.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * An exact 1080 by 6000 frame makes the RecyclerView create and attach rows for everything
     * that fits; only attached children are returned, so rows past that height are missed. Tests
     * also call it just for this layout pass.
     */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> out = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) out.add(list.getChildAt(k));
        return out;
    }

    /**
     * Rows that have no view with this id are skipped, so the list can be shorter than the row
     * count.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            TextView t = row.findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The row of a list whose text view {@code id} reads {@code text}. */
    private static View row(RecyclerView list, int id, String text) {
        // The first matching row wins; null when none matches yet, which lets waitFor poll until
        // the data arrives.
        for (View row : rows(list)) {
            TextView t = row.findViewById(id);
            if (t != null && text.contentEquals(t.getText())) return row;
        }
        return null;
    }

    /**
     * A 500-point coupon taken from a 1200-point balance leaves 700, which must show both in the
     * server's user row and in the app's cached balance.
     */
    @Test
    public void exchangeAStoreItemForPointsThenSeeTheBalanceAndTheExchangeLog() {
        server.login("13800000001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=my&page=integral_shop"));
        BonusStoreActivity store = next(home, BonusStoreActivity.class);
        TextView balance = store.findViewById(R.id.text_bonus_value);
        TestServer.waitFor(() -> "1200".contentEquals(balance.getText()));
        RecyclerView grid = store.findViewById(R.id.recyclerview);
        TestServer.waitFor(() -> row(grid, R.id.tv_goods_name, "10元无门槛券") != null);
        row(grid, R.id.tv_goods_name, "10元无门槛券").performClick();

        ExcDetailActivity detail = next(store, ExcDetailActivity.class);
        TextView exchange = detail.findViewById(R.id.btn_exchange);
        TestServer.waitFor(() -> "兑换".contentEquals(exchange.getText()));
        exchange.performClick();
        // The exchange asks for confirmation in a dialog; only the positive button sends it.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(detail::isFinishing);
        next(detail, ExcCompleteActivity.class);
        assertEquals(700, user(10001).get("integral").getAsInt());
        assertEquals(700, UserCenterManager.getBonusValue());

        // The store's right-hand menu opens the exchange log, where the spend shows as -500
        // against the coupon's name.
        store.findViewById(R.id.btn_right_text_menu).performClick();
        ExcListActivity log = next(store, ExcListActivity.class);
        RecyclerView list = log.findViewById(R.id.recycler_exchange_list);
        TestServer.waitFor(() -> texts(list, R.id.text_exchange_value).contains("-500"));
        assertTrue(texts(list, R.id.text_spend_to).contains("兑换10元无门槛券"));
    }

    /** The day cells of the week strip that show the signed state. */
    private static int signedCells(android.view.ViewGroup week) {
        // A cell counts as signed when the second child of its status group is visible.
        int n = 0;
        for (int k = 0; k < week.getChildCount(); k++) {
            android.view.ViewGroup status = week.getChildAt(k).findViewById(R.id.parent_status);
            if (status.getChildAt(1).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    /**
     * The first sign-in adds 5 points (1200 to 1205) and marks one cell; the second on the same
     * day is refused with a toast and leaves the points at 1205.
     */
    @Test
    public void signInTodaySeeItMarkedAndASecondSignInTheSameDayIsRefused() {
        server.login("13800000001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=my&page=signin"));
        SignInActivity signIn = next(home, SignInActivity.class);
        RecyclerView list = signIn.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // Only lays the list out, so its rows exist before the button is read.
        rows(list);
        TextView button = signIn.findViewById(R.id.btn_sign_in);
        TextView desc = signIn.findViewById(R.id.tv_signin_desc);
        android.view.ViewGroup week = signIn.findViewById(R.id.sign_in_view);
        assertEquals("签到", button.getText().toString());
        assertEquals(0, signedCells(week));

        button.performClick();
        TestServer.waitFor(() -> "已签到".contentEquals(button.getText()));
        assertEquals("已签到1天，今日+5积分，继续加油哦", desc.getText().toString());
        assertEquals(1, signedCells(week));
        assertEquals(1205, user(10001).get("integral").getAsInt());

        button.performClick();
        TestServer.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1205, user(10001).get("integral").getAsInt());
    }

    /** Logs in and opens the member store from its link, in shop 3, once its goods show. */
    private MemberCenterActivity memberCenter(String phone) {
        // The shop list loads asynchronously, so the test waits until shop 3 is known before
        // making it the current shop.
        server.login(phone);
        ShoppingManager.updateShopList();
        TestServer.waitFor(() -> ShoppingManager.getShopById(3) != null);
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=vip&page=vipStore"));
        MemberCenterActivity center = next(home, MemberCenterActivity.class);
        RecyclerView goods = center.findViewById(R.id.recyclerView);
        // The store counts as open once at least one row shows a price.
        TestServer.waitFor(() -> !texts(goods, R.id.tv_price).isEmpty());
        return center;
    }

    /**
     * Before the card is paid, the member store rows show an old price beside the price.
     */
    @Test
    public void aCardPaidByAlipayStaysUnpaidAndOnceItIsPaidTheCartShowsVipPrices() {
        MemberCenterActivity center = memberCenter("13800000001");
        assertFalse(texts(center.findViewById(R.id.recyclerView), R.id.tv_old_price).isEmpty());

        center.findViewById(R.id.btn_action).performClick();
        MemberBenefitActivity benefit = next(center, MemberBenefitActivity.class);
        benefit.findViewById(R.id.btn_buy).performClick();
        JoinMemberActivity join = next(benefit, JoinMemberActivity.class);
        TextView price = join.findViewById(R.id.ali_price_label);
        TestServer.waitFor(() -> price.getText().toString().contains("9.9"));
        // Paying hands the result to WXPayEntryActivity marked unsuccessful; the wallet stays at
        // 50000 and vip_level stays 0.
        join.findViewById(R.id.btn_pay).performClick();

        Intent answer = TestServer.nextStarted(join, WXPayEntryActivity.class);
        assertFalse(answer.getBooleanExtra("is_success", true));
        assertEquals(50000, user(10001).get("money").getAsInt());
        assertEquals(0, user(10001).get("vip_level").getAsInt());

        // The card paid, as only a test may do here: the member store shows the member, the cart the VIP price.
        assertTrue(Payments.markPaid(server.server.store(), "V", 1));
        // The store is opened again from the link so it reloads the member state that markPaid
        // just changed.
        AppInvokeHandler.handleInvoke(center, Uri.parse("mishu://app?res=vip&page=vipStore"));
        MemberCenterActivity again = next(center, MemberCenterActivity.class);
        TestServer.waitFor(() -> again.findViewById(R.id.tv_time) != null);
        assertTrue(UserCenterManager.isVipPlus());
        TestServer.addToCart(101, 1);
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView lines = cart.findViewById(R.id.scar_view);
        TestServer.waitFor(() -> texts(lines, R.id.tv_price).size() == 1);
        // With the member price, 10.9 for the goods plus 5.00 delivery makes the 15.9 total.
        assertEquals("￥10.9", texts(lines, R.id.tv_price).get(0));     // v3, where others see v2 ￥11.9
        assertEquals("￥15.9", ((TextView) cart.findViewById(R.id.tv_total_money)).getText().toString());   // and 5.00 delivery
    }

    /**
     * 1500-point milk against 1200 points disables the button; the coupon passes the screen's
     * check but is refused by the server.
     */
    @Test
    public void tooFewPointsAreRefusedOnTheDetailScreenAndByTheServerWithTheBalanceKept() {
        server.login("13800000001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=my&page=integral_shop"));
        BonusStoreActivity store = next(home, BonusStoreActivity.class);
        RecyclerView grid = store.findViewById(R.id.recyclerview);
        TestServer.waitFor(() -> UserCenterManager.getBonusValue() == 1200 && row(grid, R.id.tv_goods_name, "鲜牛奶一瓶") != null);

        row(grid, R.id.tv_goods_name, "鲜牛奶一瓶").performClick();       // 1500 points
        TextView milk = next(store, ExcDetailActivity.class).findViewById(R.id.btn_exchange);
        TestServer.waitFor(() -> "积分不足".contentEquals(milk.getText()));
        assertFalse(milk.isEnabled());

        row(grid, R.id.tv_goods_name, "10元无门槛券").performClick();     // 500 points
        ExcDetailActivity detail = next(store, ExcDetailActivity.class);
        TextView exchange = detail.findViewById(R.id.btn_exchange);
        TestServer.waitFor(() -> "兑换".contentEquals(exchange.getText()));
        // Spends 800 through the API behind the screen's back, leaving 400, less than the coupon's
        // 500.
        TestServer.call(BonusApi.exchange(2));      // 800 spent on another phone meanwhile: 400 left
        exchange.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the detail screen stays open, the server keeps 400, and the app's
        // cached balance still reads 1200.
        assertFalse(detail.isFinishing());
        assertEquals(400, user(10001).get("integral").getAsInt());
        assertEquals(1200, UserCenterManager.getBonusValue());
    }

    @Test
    public void aPointsTaskLeadsToItsJobAndThePointsEarnedShowInTheBalanceAndTheHistory() {
        server.login("13800000001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=my&page=integral"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The controller is kept so the screen can be paused and resumed later to make it reload.
        ActivityController<MyBonusActivity> mine = Robolectric.buildActivity(MyBonusActivity.class, opened).setup();
        TextView balance = mine.get().findViewById(R.id.text_bonus_points);
        RecyclerView tasks = mine.get().findViewById(R.id.recycler_container);
        TestServer.waitFor(() -> "1200".contentEquals(balance.getText()) && row(tasks, R.id.text_bonus_points, "+20积分") != null);
        assertTrue(texts(tasks, R.id.text_bonus_points).containsAll(java.util.Arrays.asList("+5积分", "+2积分", "+10积分")));

        // The +5 task's button leads to the sign-in screen.
        row(tasks, R.id.text_bonus_points, "+5积分").findViewById(R.id.but_bonus_point).performClick();     // 每日签到
        SignInActivity signIn = next(mine.get(), SignInActivity.class);
        RecyclerView days = signIn.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> days.getAdapter() != null);
        rows(days);
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // The toast text comes from the points in the sign-in reply.
        TestServer.waitFor(() -> "获得5积分".equals(ShadowToast.getTextOfLatestToast()));     // globals_integral of the reply
        assertEquals(1205, UserCenterManager.getBonusValue());

        // Resuming reloads the balance and the task list, so the sign-in task now reads as done.
        mine.pause().resume();
        TestServer.waitFor(() -> "1205".contentEquals(balance.getText()));
        TextView done = row(tasks, R.id.text_bonus_points, "+5积分").findViewById(R.id.but_bonus_point);
        assertEquals("已完成", done.getText().toString());

        mine.get().findViewById(R.id.text_points_detail).performClick();
        RecyclerView history = next(mine.get(), BonusPointsActivity.class).findViewById(R.id.recycler_bonus_list);
        // The history lists the earned +5 under the sign-in label.
        TestServer.waitFor(() -> texts(history, R.id.text_exchange_value).contains("+5"));
        assertEquals("签到", ((TextView) row(history, R.id.text_exchange_value, "+5").findViewById(R.id.text_spend_to)).getText().toString());
    }

    /** The claim button of the sign-in award worth points. */
    private static TextView pointsAward(RecyclerView list) {
        // Fails with a null pointer if the award row is not laid out yet.
        return row(list, R.id.text_coupon_title, "签到奖励积分").findViewById(R.id.btn_achieve);
    }

    /**
     * Two sign-ins through the API a day apart, then a day more: the third day is signed in on
     * screen, which opens the award.
     */
    @Test
    public void theThreeDayAwardOpensOnTheThirdDayInARowAndIsClaimedOnce() {
        server.login("13800000001");
        TestServer.call(SignInApi.signIn());
        // Moves the stub clock on a full day in seconds, so the next sign-in falls on a new China
        // day.
        server.server.advanceClock(24 * 3600);
        TestServer.call(SignInApi.signIn());
        server.server.advanceClock(24 * 3600);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=my&page=signin"));
        SignInActivity signIn = next(home, SignInActivity.class);
        RecyclerView list = signIn.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals("立即领取", pointsAward(list).getText().toString());
        // The award shows the claim text but stays disabled while the run is only two days long.
        assertFalse(pointsAward(list).isEnabled());       // two days in a row are not enough

        signIn.findViewById(R.id.btn_sign_in).performClick();     // the third day
        TestServer.waitFor(() -> pointsAward(list).isEnabled());

        pointsAward(list).performClick();
        TestServer.waitFor(() -> "已领取".contentEquals(pointsAward(list).getText()));
        assertFalse(pointsAward(list).isEnabled());
        assertEquals("获得20积分", ShadowToast.getTextOfLatestToast());
        // 5 and 5 for the first two days, 10 for the third, and the 20-point award: 1200 + 40 =
        // 1240.
        assertEquals(1240, user(10001).get("integral").getAsInt());     // 1200 + 5 + 5 + 10 + 20
        assertEquals(1240, UserCenterManager.getBonusValue());
    }

    /** Opens the exclusive coupons from the member store's coupon block and taps the first one. */
    private ExclusiveCouponsActivity claimFirstExclusiveCoupon(MemberCenterActivity center) {
        // The coupon block's title opens the exclusive coupons; the first row's button is tapped
        // without waiting for the reply.
        center.findViewById(R.id.parent_coupon_title).performClick();
        ExclusiveCouponsActivity coupons = next(center, ExclusiveCouponsActivity.class);
        rows(coupons.findViewById(R.id.recycler_view)).get(0).findViewById(R.id.btn_achieve).performClick();
        return coupons;
    }

    /**
     * Counts the store's coupon rows for this user with coupon id 4, the ones the exclusive claim
     * adds.
     */
    private int exclusiveCouponsOf(int uid) {
        return (int) server.server.store().rows("user_coupons").stream()
                .filter(c -> c.get("uid").getAsInt() == uid && c.get("coupon").getAsInt() == 4).count();
    }

    /**
     * The first phone is not a member, so its claim is refused with a toast and no row is added.
     */
    @Test
    public void aVipClaimsAnExclusiveCouponAndANonVipIsRefused() {
        claimFirstExclusiveCoupon(memberCenter("13800000001"));
        TestServer.waitFor(() -> "开通会员后才能领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, exclusiveCouponsOf(10001));
        // Clears the first login before the second phone logs in.
        UserCenterManager.cleanUserData();

        MemberCenterActivity center = memberCenter("13800000002");
        // The second phone's member store shows an expiry date, and its claim adds one coupon row.
        assertTrue(((TextView) center.findViewById(R.id.tv_time)).getText().toString().endsWith("到期"));
        claimFirstExclusiveCoupon(center);
        TestServer.waitFor(() -> exclusiveCouponsOf(10002) == 1);
    }
}
