/*
 * Drives the wallet, payment-password, coupon and promotion screens end to end against the stub
 * server that the TestServer rule starts for each test. Each test logs in one of two phones (user
 * 10001 or 10002 in the server's store), opens a first screen with Robolectric, then walks onward
 * by taking each started intent from the shadow of the screen that fired it and building the next
 * activity from it. Robolectric does not hand a finished screen's result back to its opener, so
 * tests that depend on it pass the result code on by hand with receiveResult. Assertions read the
 * server's store (passwords, cart lines, recharges, coupons) as well as texts, toasts and alerts.
 * The login is dropped after every test.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.core.coupons.CouponsCenterActivity;
import com.lanterel.mishufresh.core.discount.ChooseActivity;
import com.lanterel.mishufresh.core.shopping.ShoppingCarActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.core.coupons.ExchangeActivity;

import com.lanterel.mishufresh.core.wallet.RechargeActivity;
import com.lanterel.mishufresh.core.wallet.WalletActivity;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;
import com.lanterel.mishufresh.core.wallet.security.ResetPssActivity;
import com.lanterel.mishufresh.core.wallet.security.SetPssActivity;
import com.lanterel.mishufresh.core.wallet.security.WSecuritySettings;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.PssInputView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * A fresh stub server per test, so passwords, carts and coupons saved by one test are not seen
     * by the next; server.server is the StubServer itself.
     */
    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetUser() {
        // UserCenterManager is called statically, so its logged-in user would otherwise still be
        // there when the next test logs in.
        UserCenterManager.cleanUserData();
    }

    /**
     * Reads what the server saved, not what a screen shows; a user without a payment password
     * yields the empty string, as the refusal test expects.
     */
    private String payPassword(int uid) {
        return server.server.store().user(uid).get("pay_password").getAsString();
    }

    /** The activity a screen started last, built and shown; its intent is kept in {@code started}. */
    private static <T extends Activity> T next(Activity from, Class<T> type, AtomicReference<Intent> started) {
        // Takes and removes the oldest started intent not read yet, so each intent is read once;
        // if the screen started nothing, intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Null when the caller never needs to pass a result back to the opener.
        if (started != null) started.set(intent);
        // setup() runs create, start and resume, so the returned screen's views exist and its
        // first requests are already sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the digits on the password view. */
    private static void type(SetPssActivity screen, String digits) {
        PssInputView input = screen.findViewById(R.id.pss_input_view);
        for (char c : digits.toCharArray()) {
            // Key codes 0 to 9 are consecutive, so '7' gives KEYCODE_0 + 7; only digit characters
            // map onto digit keys.
            int key = KeyEvent.KEYCODE_0 + (c - '0');
            // Calls the view's handler directly, so no focus or window dispatch is needed.
            input.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    /** Types the digits on the password view and presses the screen's button. */
    private static void enter(SetPssActivity screen, String digits) {
        type(screen, digits);
        screen.findViewById(R.id.text_confirm_pss).performClick();
        // Runs the work the click posted, such as a dialog or the switch to the next prompt,
        // before the test looks at the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The message of the alert dialog on screen. */
    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert was shown or the latest one was dismissed, so assertEquals against an
        // expected message also covers "no alert".
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void setThePaymentPasswordFromTheWalletThenChangeIt() {
        // This phone is user 10002, the uid payPassword reads below.
        server.login("13800000002");   // no payment password yet
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView money = wallet.findViewById(R.id.text_wallet_money);
        // The balance arrives from the server after the screen opens; the text only needs to
        // contain "20".
        TestServer.waitFor(() -> money.getText().toString().contains("20"));
        // Both intents are kept because the results of the password screen and of the settings
        // screen are later fed back to their openers.
        AtomicReference<Intent> toSettings = new AtomicReference<>(), toSet = new AtomicReference<>();
        wallet.findViewById(R.id.text_security_settings).performClick();
        WSecuritySettings settings = next(wallet, WSecuritySettings.class, toSettings);
        settings.findViewById(R.id.menu_set_password).performClick();
        SetPssActivity set = next(settings, SetPssActivity.class, toSet);
        // First entry, then the same six digits again to confirm them.
        enter(set, "246810");
        enter(set, "246810");
        TestServer.waitFor(set::isFinishing);
        assertEquals("246810", payPassword(10002));
        // Passes the password screen's result code to settings by hand; on it, settings finishes,
        // as the next assertion checks.
        shadowOf(settings).receiveResult(toSet.get(), shadowOf(set).getResultCode(), null);
        assertTrue(settings.isFinishing());
        // With this result the wallet learns a password now exists, so the next settings screen
        // offers to amend it.
        shadowOf(wallet).receiveResult(toSettings.get(), shadowOf(settings).getResultCode(), null);

        // The wallet now knows a password is set and offers to amend it: old one, then the new one twice.
        wallet.findViewById(R.id.text_security_settings).performClick();
        settings = next(wallet, WSecuritySettings.class, null);
        settings.findViewById(R.id.menu_amend_password).performClick();
        SetPssActivity amend = next(settings, SetPssActivity.class, null);
        TextView tip = amend.findViewById(R.id.text_tip);
        enter(amend, "246810");
        // The old password is checked by the server, so the tip only turns to the new-password
        // prompt once the reply comes back.
        TestServer.waitFor(() -> tip.getText().toString().equals(amend.getString(R.string.input_n_pss)));
        enter(amend, "135790");
        enter(amend, "135790");
        TestServer.waitFor(amend::isFinishing);
        assertEquals("135790", payPassword(10002));
    }

    @Test
    public void shortMismatchedAndWrongOldPasswordsAreRefused() {
        server.login("13800000002");   // no payment password yet
        // Opens settings directly, saying through the extra that no password is set, without going
        // through the wallet.
        Intent toSettings = new Intent(RuntimeEnvironment.getApplication(), WSecuritySettings.class).putExtra(WSecuritySettings.EXTRA_IS_PSS_SET, false);
        WSecuritySettings settings = Robolectric.buildActivity(WSecuritySettings.class, toSettings).setup().get();
        settings.findViewById(R.id.menu_set_password).performClick();
        SetPssActivity set = next(settings, SetPssActivity.class, null);
        View confirm = set.findViewById(R.id.text_confirm_pss);

        // Fewer than six digits: the button stays off.
        type(set, "246");
        // Three digits of six: the confirm button stays disabled; the next three enable it.
        assertFalse(confirm.isEnabled());
        type(set, "810");
        assertTrue(confirm.isEnabled());
        // Confirms the first entry typed above; the mismatched one follows.
        confirm.performClick();
        // A second entry that differs is refused; "input again" lets the user retype it.
        enter(set, "246811");
        // The mismatch is reported in an alert, and nothing has been saved yet.
        assertEquals(set.getString(R.string.warn_two_pss_not_same), alert());
        assertEquals("", payPassword(10002));
        // The positive button goes back to the second entry only, so a single matching entry then
        // completes the password.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        enter(set, "246810");
        TestServer.waitFor(set::isFinishing);
        assertEquals("246810", payPassword(10002));

        // Amending with a wrong old password is refused and goes no further.
        settings = Robolectric.buildActivity(WSecuritySettings.class).setup().get();
        settings.findViewById(R.id.menu_amend_password).performClick();
        SetPssActivity amend = next(settings, SetPssActivity.class, null);
        enter(amend, "111111");
        // The wrong old password is rejected by the server, so the test waits for the alert rather
        // than checking at once.
        TestServer.waitFor(() -> amend.getString(R.string.warn_old_pss_error).equals(alert()));
        // The prompt stays on the old password, so the flow does not move on to a new one.
        assertEquals(amend.getString(R.string.input_old_pss), ((TextView) amend.findViewById(R.id.text_tip)).getText().toString());
        assertEquals("246810", payPassword(10002));
    }

    @Test
    public void findThePaymentPasswordWithAnSmsCode() {
        // This phone is user 10001.
        server.login("13800000001");   // payment password 123456, forgotten
        AtomicReference<Intent> toReset = new AtomicReference<>(), toSet = new AtomicReference<>();
        WSecuritySettings settings = Robolectric.buildActivity(WSecuritySettings.class).setup().get();
        settings.findViewById(R.id.menu_forget_password).performClick();
        ResetPssActivity reset = next(settings, ResetPssActivity.class, toReset);
        // The reset screen is filled in with the logged-in user's phone.
        assertEquals("13800000001", ((EditText) reset.findViewById(R.id.et_phone_num)).getText().toString());

        // Moves the stub server's clock 61 seconds on, because the login requested a code for this
        // phone moments before.
        server.server.advanceClock(61);   // the login's code was sent a moment ago
        reset.findViewById(R.id.btn_get_code).performClick();
        TestServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        EditText code = reset.findViewById(R.id.et_code);
        String sent = server.server.lastSmsCode("13800000001");
        // Any code other than the one sent: "1111" if the sent code is "0000", otherwise "0000".
        code.setText(sent.equals("0000") ? "1111" : "0000");
        reset.findViewById(R.id.text_next_step).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // peek does not remove the intent; a wrong code started no screen at all.
        assertNull(shadowOf(reset).peekNextStartedActivity());

        code.setText(sent);
        reset.findViewById(R.id.text_next_step).performClick();
        // Peeking waits for the next screen without taking its intent, so next() can still read
        // it.
        TestServer.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        SetPssActivity set = next(reset, SetPssActivity.class, toSet);
        enter(set, "654321");
        enter(set, "654321");
        TestServer.waitFor(set::isFinishing);
        assertEquals("654321", payPassword(10001));
        // Results travel back down the chain: the password screen's code finishes the reset
        // screen, whose code then finishes settings.
        shadowOf(reset).receiveResult(toSet.get(), shadowOf(set).getResultCode(), null);
        assertTrue(reset.isFinishing());
        shadowOf(settings).receiveResult(toReset.get(), shadowOf(reset).getResultCode(), null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aRechargePaidByAlipayStaysUnpaid() {
        server.login("13800000001");
        // Recharge options come with the app's config, so the config must be loaded before the
        // recharge screen opens.
        AppConfig.requestConfig();   // the recharge options come with the app's config
        TestServer.waitFor(AppConfig::isConfigOK);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView money = wallet.findViewById(R.id.text_wallet_money);
        TestServer.waitFor(() -> money.getText().toString().contains("500"));
        wallet.findViewById(R.id.text_btn_recharge).performClick();
        RechargeActivity recharge = next(wallet, RechargeActivity.class, null);
        recharge.findViewById(R.id.btn_pay).performClick();   // the first option, by Alipay
        TestServer.waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        // The payment outcome lands on WXPayEntryActivity even for Alipay; the default of true
        // makes a missing extra fail the check.
        Intent answer = shadowOf(recharge).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertFalse(answer.getBooleanExtra("is_success", true));
        // The recharge row is created with status 0 and the user's money in the store is
        // unchanged.
        JsonObject order = server.server.store().rows("recharges").get(0);
        assertEquals(5000, order.get("money").getAsInt());
        assertEquals(0, order.get("status").getAsInt());
        assertEquals(50000, server.server.store().user(10001).get("money").getAsInt());
    }

    /** The texts of one view id in the rows a list shows. */
    private static java.util.List<String> rowTexts(RecyclerView list, int id) {
        // RecyclerView binds rows only in a layout pass, so the list is measured and laid out at a
        // fixed 1080 by 4000 pixels; rows beyond that height are not bound and are not seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView t = list.getChildAt(k).findViewById(id);
            // Rows without the view, such as headers, are skipped.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void redeemACodeFromMyCouponsAndSeeTheCoupon() {
        server.login("13800000001");
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // The coupon list lives in the first fragment of the coupon screen, not in the activity's
        // own layout.
        RecyclerView list = coupons.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_coupons_list);
        coupons.findViewById(R.id.btn_right_text_menu).performClick();
        AtomicReference<Intent> toExchange = new AtomicReference<>();
        ExchangeActivity exchange = next(coupons, ExchangeActivity.class, toExchange);
        EditText code = exchange.findViewById(R.id.edit_coupon);
        View redeem = exchange.findViewById(R.id.text_exchange);

        code.setText("MISHU2020");
        redeem.performClick();
        TestServer.waitFor(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Result code 0 is RESULT_CANCELED, the code when no result was set: a failed redeem
        // reports nothing to the list.
        assertEquals(0, shadowOf(exchange).getResultCode());

        code.setText("mishu-2019");
        redeem.performClick();
        TestServer.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful redeem the input field is emptied.
        assertEquals("", code.getText().toString());
        // Typed as "mishu-2019" but stored as "MISHU2019", so case and the hyphen are dropped on
        // the way to the store.
        assertEquals("MISHU2019", server.server.store().rows("user_coupons").get(0).get("source").getAsString());

        // Back on the list that stayed open, the new coupon shows without reopening it.
        exchange.onBackPressed();
        // Feeding the exchange screen's result to the still-open coupon screen makes the list
        // reload; the next wait checks the new row.
        shadowOf(coupons).receiveResult(toExchange.get(), shadowOf(exchange).getResultCode(), null);
        TestServer.waitFor(() -> rowTexts(list, R.id.text_coupon_title).contains("兑换券满20减5"));
    }

    /** The row of a goods in a list whose buttons carry the goods as their tag. */
    private static View rowOf(RecyclerView list, int goodsId, int taggedView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            // A taggedView of 0 means the row itself carries the Goods tag, as cart lines do;
            // otherwise the tag sits on the named child view.
            View tagged = taggedView == 0 ? row : row.findViewById(taggedView);
            // Rows are matched by the id of the Goods in the tag, not by any text.
            if (tagged != null && tagged.getTag() instanceof Goods && ((Goods) tagged.getTag()).getId() == goodsId) return row;
        }
        return null;
    }

    private int inCart(int goodsId) {
        // Cart lines of user 10001 in shop 3, read from the server's store; a goods not in the
        // cart counts as 0.
        for (JsonObject l : server.server.store().cartLines(10001, 3))
            if (l.get("goods_id").getAsInt() == goodsId) return l.get("number").getAsInt();
        return 0;
    }

    /** User 0001 logged in and shopping in shop 3; returns the screen links are opened from. */
    private BaseActivity shopInShop3() {
        server.login("13800000001");
        ShoppingManager.updateShopList();
        // The shop list loads asynchronously; shop 3 must exist before it can be made current.
        TestServer.waitFor(() -> ShoppingManager.getShopById(3) != null);
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
        // Any BaseActivity works to open the promotion links; the cart screen is used.
        return Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
    }

    @Test
    public void chooseGoodsInAChooseThreePromotionAndFindThemInTheCart() {
        BaseActivity home = shopInShop3();
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=sale&page=optional_goods_list&sale_id=1"));
        ChooseActivity choose = next(home, ChooseActivity.class, null);
        RecyclerView goods = choose.findViewById(R.id.rv_goods);
        // Goods 201 showing means the promotion's goods list has loaded.
        TestServer.waitFor(() -> rowOf(goods, 201, R.id.btn_increase) != null);

        // Three picks in all: 102 once and 201 twice; each waits for the server's cart to change
        // before the next click.
        rowOf(goods, 102, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> inCart(102) == 1);
        rowOf(goods, 201, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> inCart(201) == 1);
        rowOf(goods, 201, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> inCart(201) == 2);
        // Three chosen: a fourth is refused.
        rowOf(goods, 202, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> ShadowToast.showedToast("最多可选3件"));
        // The fourth pick is refused by the toast and never reaches the cart.
        assertEquals(0, inCart(202));

        choose.findViewById(R.id.btn_action).performClick();
        // The action button moves on to the main screen rather than straight to the cart.
        assertEquals(com.lanterel.mishufresh.core.MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView lines = cart.findViewById(R.id.scar_view);
        // Cart lines are matched by the tag on the row itself, so taggedView is 0.
        TestServer.waitFor(() -> rowOf(lines, 102, 0) != null && rowOf(lines, 201, 0) != null);
    }

    @Test
    public void mergeThenRedeemWithPurchaseAndFindBothInTheCart() {
        BaseActivity home = shopInShop3();
        // The merge list of sale 3, in the same ChooseActivity as the choose-three list.
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=sale&page=merge_goods_list&sale_id=3"));
        ChooseActivity merge = next(home, ChooseActivity.class, null);
        RecyclerView mergeGoods = merge.findViewById(R.id.rv_goods);
        TestServer.waitFor(() -> rowOf(mergeGoods, 601, R.id.btn_increase) != null);
        rowOf(mergeGoods, 601, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> inCart(601) == 1);   // ¥56.90: short of the ¥59 redeem offer
        rowOf(mergeGoods, 601, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> inCart(601) == 2);   // ¥113.80: enough for it

        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=sale&page=redeem_goods_list&sale_id=2"));
        // This ExchangeActivity is the discount one, a different class from the coupon
        // ExchangeActivity of the redeem test.
        com.lanterel.mishufresh.core.discount.ExchangeActivity redeem = next(home, com.lanterel.mishufresh.core.discount.ExchangeActivity.class, null);
        RecyclerView redeemGoods = redeem.findViewById(R.id.rv_goods);
        TextView chosen = redeem.findViewById(R.id.tv_choose_num);
        TestServer.waitFor(() -> rowOf(redeemGoods, 504, R.id.cb_goods_select) != null);
        // The counter reads chosen over allowed; with one allowed it starts at 0/1.
        assertEquals("0/1", chosen.getText().toString());
        rowOf(redeemGoods, 502, R.id.cb_goods_select).findViewById(R.id.cb_goods_select).performClick();
        // Ticking adds the goods to the cart and moves the counter to 1/1.
        TestServer.waitFor(() -> inCart(502) == 1 && "1/1".equals(chosen.getText().toString()));
        // One redeemed goods at most: a second is refused and stays unticked.
        CheckBox second = rowOf(redeemGoods, 504, R.id.cb_goods_select).findViewById(R.id.cb_goods_select);
        second.performClick();
        TestServer.waitFor(() -> "换购的数量超限".equals(ShadowToast.getTextOfLatestToast()));
        // The refused box is unticked again and the goods is not added.
        assertFalse(second.isChecked());
        assertEquals(0, inCart(504));

        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView lines = cart.findViewById(R.id.scar_view);
        TestServer.waitFor(() -> rowOf(lines, 601, 0) != null && rowOf(lines, 502, 0) != null);
    }

    @Test
    public void redeemGoodsCannotBeTickedWhileTheCartIsShortOfTheThreshold() {
        BaseActivity home = shopInShop3();
        // Puts one of goods 601 in the cart directly, without opening the merge list.
        TestServer.addToCart(601, 1);   // ¥56.90: short of the ¥59 redeem offer
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=sale&page=redeem_goods_list&sale_id=2"));
        com.lanterel.mishufresh.core.discount.ExchangeActivity redeem = next(home, com.lanterel.mishufresh.core.discount.ExchangeActivity.class, null);
        RecyclerView redeemGoods = redeem.findViewById(R.id.rv_goods);
        TextView chosen = redeem.findViewById(R.id.tv_choose_num);
        // Waits both for the counter and for the two redeem goods to be bound, so the checks below
        // see every row.
        TestServer.waitFor(() -> "0/1".equals(chosen.getText().toString()) && rowTexts(redeemGoods, R.id.tv_name).size() == 2);   // 502 and 504, both in stock
        for (int k = 0; k < redeemGoods.getChildCount(); k++)
            assertNotEquals(View.VISIBLE, redeemGoods.getChildAt(k).findViewById(R.id.cb_goods_select).getVisibility());
    }

    @Test
    public void claimACouponInTheCouponCentreAndFindItAmongMine() {
        BaseActivity home = shopInShop3();   // not a member
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=coupons&page=coupons_center"));
        CouponsCenterActivity centre = next(home, CouponsCenterActivity.class, null);
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        // Waits until both coupons are on screen; couponRow lays the list out on each check.
        TestServer.waitFor(() -> couponRow(list, "满99减20") != null && couponRow(list, "会员专享满50减15") != null);

        // A members-only coupon is refused to a non-member.
        couponRow(list, "会员专享满50减15").findViewById(R.id.btn_achieve).performClick();
        // The members-only coupon is refused with a toast; the next claim is for the ordinary one.
        TestServer.waitFor(() -> "会员专属，您还不是会员".equals(ShadowToast.getTextOfLatestToast()));
        couponRow(list, "满99减20").findViewById(R.id.btn_achieve).performClick();
        // Once claimed, the row's surplus text changes to the claimed label.
        TestServer.waitFor(() -> "已领取".equals(((TextView) couponRow(list, "满99减20").findViewById(R.id.text_surplus)).getText().toString()));

        CouponActivity mine = Robolectric.buildActivity(CouponActivity.class).setup().get();
        RecyclerView mineList = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_coupons_list);
        // Exact list equality: only the claimed coupon is among the user's coupons, not the
        // refused one.
        TestServer.waitFor(() -> rowTexts(mineList, R.id.text_coupon_title).equals(java.util.Collections.singletonList("满99减20")));
    }

    /** The row of a coupon list showing the title. */
    private static View couponRow(RecyclerView list, String title) {
        // Called only to measure and lay out the list so its rows are bound; the texts it returns
        // are not used.
        rowTexts(list, R.id.text_coupon_title);
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView t = list.getChildAt(k).findViewById(R.id.text_coupon_title);
            // The first bound row with this exact title is returned; null if none matches.
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(k);
        }
        return null;
    }
}
