package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.core.discount.ChooseActivity;
import com.lanterel.mishufresh.core.shopping.ShoppingCarActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.core.coupons.ExchangeActivity;

import com.lanterel.mishufresh.core.wallet.WalletActivity;
import com.lanterel.mishufresh.core.wallet.security.SetPssActivity;
import com.lanterel.mishufresh.core.wallet.security.WSecuritySettings;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.VerifyCodeData;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.PssInputView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetUser() {
        UserCenterManager.cleanUserData();
    }

    private static HttpEntity call(io.reactivex.Flowable<HttpEntity> request) {
        AtomicReference<HttpEntity> reply = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        request.subscribe(new DefaultSubscriber<HttpEntity>() {
            @Override
            public void onNext(HttpEntity entity) {
                reply.set(entity);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
            }
        });
        TestServer.waitFor(() -> reply.get() != null || error.get() != null);
        if (error.get() != null) throw new AssertionError(error.get());
        return reply.get();
    }

    /** Logs in with the SMS code the server sent. */
    private void logIn(String phone) {
        VerifyCodeData code = (VerifyCodeData) call(UserApi.getVerifyCode(phone)).getD();
        AtomicBoolean done = new AtomicBoolean();
        UserCenterManager.login(phone, server.server.lastSmsCode(phone), code.getToken(), new UserCenterManager.Callback() {
            @Override
            public void onSucceed(Object data) {
                done.set(true);
            }

            @Override
            public void onFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        TestServer.waitFor(done);
    }

    private String payPassword(int uid) {
        return server.server.store().user(uid).get("pay_password").getAsString();
    }

    /** The activity a screen started last, built and shown; its intent is kept in {@code started}. */
    private static <T extends Activity> T next(Activity from, Class<T> type, AtomicReference<Intent> started) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (started != null) started.set(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the digits on the password view and presses the screen's button. */
    private static void enter(SetPssActivity screen, String digits) {
        PssInputView input = screen.findViewById(R.id.pss_input_view);
        for (char c : digits.toCharArray()) {
            int key = KeyEvent.KEYCODE_0 + (c - '0');
            input.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        screen.findViewById(R.id.text_confirm_pss).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void setThePaymentPasswordFromTheWalletThenChangeIt() {
        logIn("13800000002");   // no payment password yet
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView money = wallet.findViewById(R.id.text_wallet_money);
        TestServer.waitFor(() -> money.getText().toString().contains("20"));
        AtomicReference<Intent> toSettings = new AtomicReference<>(), toSet = new AtomicReference<>();
        wallet.findViewById(R.id.text_security_settings).performClick();
        WSecuritySettings settings = next(wallet, WSecuritySettings.class, toSettings);
        settings.findViewById(R.id.menu_set_password).performClick();
        SetPssActivity set = next(settings, SetPssActivity.class, toSet);
        enter(set, "246810");
        enter(set, "246810");
        TestServer.waitFor(set::isFinishing);
        assertEquals("246810", payPassword(10002));
        shadowOf(settings).receiveResult(toSet.get(), shadowOf(set).getResultCode(), null);
        assertTrue(settings.isFinishing());
        shadowOf(wallet).receiveResult(toSettings.get(), shadowOf(settings).getResultCode(), null);

        // The wallet now knows a password is set and offers to amend it: old one, then the new one twice.
        wallet.findViewById(R.id.text_security_settings).performClick();
        settings = next(wallet, WSecuritySettings.class, null);
        settings.findViewById(R.id.menu_amend_password).performClick();
        SetPssActivity amend = next(settings, SetPssActivity.class, null);
        TextView tip = amend.findViewById(R.id.text_tip);
        enter(amend, "246810");
        TestServer.waitFor(() -> tip.getText().toString().equals(amend.getString(R.string.input_n_pss)));
        enter(amend, "135790");
        enter(amend, "135790");
        TestServer.waitFor(amend::isFinishing);
        assertEquals("135790", payPassword(10002));
    }

    /** The texts of one view id in the rows a list shows. */
    private static java.util.List<String> rowTexts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView t = list.getChildAt(k).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void redeemACodeFromMyCouponsAndSeeTheCoupon() {
        logIn("13800000001");
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        coupons.findViewById(R.id.btn_right_text_menu).performClick();
        Intent toExchange = shadowOf(coupons).getNextStartedActivity();
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, toExchange).setup().get();
        EditText code = exchange.findViewById(R.id.edit_coupon);
        View redeem = exchange.findViewById(R.id.text_exchange);

        code.setText("MISHU2020");
        redeem.performClick();
        TestServer.waitFor(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shadowOf(exchange).getResultCode());

        code.setText("mishu-2019");
        redeem.performClick();
        TestServer.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", code.getText().toString());
        assertEquals("MISHU2019", server.server.store().rows("user_coupons").get(0).get("source").getAsString());

        CouponActivity mine = Robolectric.buildActivity(CouponActivity.class).setup().get();
        RecyclerView list = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_coupons_list);
        TestServer.waitFor(() -> rowTexts(list, R.id.text_coupon_title).contains("兑换券满20减5"));
    }

    /** The row of a goods in a list whose buttons carry the goods as their tag. */
    private static View rowOf(RecyclerView list, int goodsId, int taggedView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            View tagged = taggedView == 0 ? row : row.findViewById(taggedView);
            if (tagged != null && tagged.getTag() instanceof Goods && ((Goods) tagged.getTag()).getId() == goodsId) return row;
        }
        return null;
    }

    private int inCart(int goodsId) {
        for (JsonObject l : server.server.store().cartLines(10001, 3))
            if (l.get("goods_id").getAsInt() == goodsId) return l.get("number").getAsInt();
        return 0;
    }

    @Test
    public void chooseGoodsInAChooseThreePromotionAndFindThemInTheCart() {
        logIn("13800000001");
        ShoppingManager.updateShopList();
        TestServer.waitFor(() -> ShoppingManager.getShopById(3) != null);
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);

        com.lanterel.mishufresh.app.base.BaseActivity home = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        AppInvokeHandler.handleInvoke(home, Uri.parse("mishu://app?res=sale&page=optional_goods_list&sale_id=1"));
        ChooseActivity choose = next(home, ChooseActivity.class, null);
        RecyclerView goods = choose.findViewById(R.id.rv_goods);
        TestServer.waitFor(() -> rowOf(goods, 201, R.id.btn_increase) != null);

        rowOf(goods, 102, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> inCart(102) == 1);
        rowOf(goods, 201, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> inCart(201) == 1);
        rowOf(goods, 201, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> inCart(201) == 2);
        // Three chosen: a fourth is refused.
        rowOf(goods, 202, R.id.btn_increase).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> "最多可选3件".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, inCart(202));

        choose.findViewById(R.id.btn_action).performClick();
        assertEquals(com.lanterel.mishufresh.core.MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView lines = cart.findViewById(R.id.scar_view);
        TestServer.waitFor(() -> rowOf(lines, 102, 0) != null && rowOf(lines, 201, 0) != null);
    }
}
