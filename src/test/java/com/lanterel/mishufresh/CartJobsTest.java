package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import com.lanterel.mishufresh.core.wallet.security.SetPssActivity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.http.api.OrderApi;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import java.util.Collections;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import com.lanterel.mishufresh.core.address.AddressListActivity;
import com.lanterel.mishufresh.core.orders.ProgressActivity;
import com.lanterel.mishufresh.core.orders.PayOrderActivity;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.shopping.OrderPayStatusActivity;
import com.lanterel.mishufresh.core.shopping.EditOrderRemarksActivity;
import com.lanterel.mishufresh.core.shopping.OrderGoodsListActivity;
import com.lanterel.mishufresh.core.shopping.SelectUseActivityActivity;
import com.lanterel.mishufresh.entity.http.PayEvent;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.core.shopping.ConfirmOrderActivity;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.http.api.CouponsApi;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.PssInputView;
import com.lanterel.mishufresh.widget.dialog.InputPssDialog;
import com.lanterel.mishufresh.widget.dialog.SelectDeliverTimeDialog;
import com.lanterel.mishufresh.widget.dialog.SelectPayOrderDialog;
import com.lanterel.mishufresh.widget.dialog.ScarChangeGoodsNumDialog;
import com.lanterel.mishufresh.widget.dialog.SelectRefundWayDialog;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.shopping.ShoppingCarActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.VerifyCodeData;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    private static final String PHONE = "13800000001";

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

    /** Logs in with the SMS code and shops in store 3. */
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
        ShoppingManager.updateShopList();
        TestServer.waitFor(() -> ShoppingManager.getShopById(3) != null && ShoppingManager.getShopById(3).getName().contains("南山店"));
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
    }

    /** Adds goods to the cart as the goods screens do. */
    private static void addToCart(int goodsId, int number) {
        Goods g = new Goods();
        g.setId(goodsId);
        g.setOptionSelect("");
        AtomicBoolean added = new AtomicBoolean();
        ShoppingManager.addGoodsToSCar(g, number, "", 3, new ShoppingManager.Callback() {
            @Override
            public void onSucceed() {
                added.set(true);
            }

            @Override
            public void onFail(int code, String error) {
                throw new AssertionError(error);
            }
        });
        TestServer.waitFor(added);
    }

    /** The cart line of a goods on the server (number, checked), or null. */
    private JsonObject serverLine(int uid, int goodsId) {
        for (JsonObject l : server.server.store().cartLines(uid, 3))
            if (l.get("goods_id").getAsInt() == goodsId) return l;
        return null;
    }

    private static View rowOf(RecyclerView list, int goodsId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            if (row.getTag() instanceof Goods && ((Goods) row.getTag()).getId() == goodsId) return row;
        }
        return null;
    }

    private static void waitForText(TextView view, String text) {
        try {
            TestServer.waitFor(() -> view.getText().toString().equals(text));
        } catch (AssertionError e) {
            assertEquals(text, view.getText().toString());
        }
    }

    @Test
    public void cartQuantitiesTicksAndDeletionMoveTheTotalsAndTheServersCart() {
        logIn(PHONE);
        addToCart(101, 2);   // 12.90 each
        addToCart(201, 1);   //  3.90
        try (ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class).setup()) {
            ShoppingCarActivity screen = c.get();
            RecyclerView list = screen.findViewById(R.id.scar_view);
            TextView total = screen.findViewById(R.id.tv_total_money);
            TestServer.waitFor(() -> rowOf(list, 101) != null);
            // 29.70 of goods under the 39.00 free-delivery line: 5.00 delivery
            assertEquals("￥34.7", total.getText().toString());

            rowOf(list, 101).findViewById(R.id.btn_increase).performClick();
            TestServer.waitFor(() -> serverLine(10001, 101).get("number").getAsInt() == 3);
            waitForText(total, "￥42.6");   // 42.60 of goods: delivery is free now
            assertEquals(4, ShoppingManager.getShoppingCarNumber());

            rowOf(list, 201).findViewById(R.id.cb_order_select_all).performClick();
            TestServer.waitFor(() -> serverLine(10001, 201).get("checked").getAsInt() == 0);
            waitForText(total, "￥43.7");   // 38.70 ticked: delivery is due again

            rowOf(list, 201).performLongClick();
            Fragment cart = screen.getSupportFragmentManager().getFragments().get(0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DialogFragment del = (DialogFragment) cart.getChildFragmentManager().findFragmentByTag("ScarDelDialog");
            ((ViewGroup) ((ViewGroup) del.getView()).getChildAt(0)).getChildAt(0).performClick();
            TestServer.waitFor(() -> serverLine(10001, 201) == null);
            TestServer.waitFor(() -> rowOf(list, 201) == null);
            assertEquals(3, ShoppingManager.getShoppingCarNumber());
        }
    }

    /** The dialog of a class a screen shows (DialogFragment). */
    private static <T extends DialogFragment> T dialog(android.support.v4.app.FragmentManager fm, Class<T> type) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The payment password dialog on screen, once it shows. */
    private static InputPssDialog passwordDialog() {
        AtomicReference<InputPssDialog> d = new AtomicReference<>();
        TestServer.waitFor(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
                if (shown instanceof InputPssDialog && shown.isShowing()) d.set((InputPssDialog) shown);
            return d.get() != null;
        });
        return d.get();
    }

    /** Types digits into the payment password dialog. */
    private static void typePassword(String digits) {
        PssInputView input = passwordDialog().findViewById(R.id.pss_input_view);
        for (char ch : digits.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (ch - '0');
            input.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the cart and checks out its ticked goods: the ConfirmOrderActivity the cart starts. */
    private static ActivityController<ConfirmOrderActivity> checkOut() {
        ActivityController<ShoppingCarActivity> cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
        RecyclerView list = cart.get().findViewById(R.id.scar_view);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        cart.get().findViewById(R.id.btn_action).performClick();
        Intent confirm = shadowOf(cart.get()).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        ActivityController<ConfirmOrderActivity> c = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup();
        TextView pay = c.get().findViewById(R.id.tv_pay_money);
        TestServer.waitFor(() -> pay.getText().length() > 0);
        return c;
    }

    @Test
    public void boughtCartIsPaidFromTheWalletAndEndsOnThePaidOrder() {
        logIn(PHONE);
        UserAddress home = new UserAddress(0, "张三", "13800000001", "广东省", "深圳市", "南山区", "南海大道", "1号楼101", 113.93, 22.52, false);
        assertEquals(1, call(AddressApi.addRecAddress(AppUtils.uriEncode(home.extractJson()), false)).getStatusCode());
        addToCart(101, 2);   // 12.90 each
        addToCart(501, 1);   // 11.90
        ConfirmOrderActivity confirm = checkOut().get();
        TextView pay = confirm.findViewById(R.id.tv_pay_money);

        // no address yet: the order is refused until one is picked in the address list
        confirm.findViewById(R.id.btn_confirm).performClick();
        TestServer.waitFor(() -> ShadowToast.showedToast("请选择配送地址"));
        confirm.findViewById(R.id.parent_select_addr).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        ListView rows = addresses.findViewById(R.id.list_address);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        assertTrue(addresses.isFinishing());
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        waitForText(pay, "待支付：￥42.7");   // 37.70 + 5.00 delivery

        // the first delivery slot the picker offers
        confirm.findViewById(R.id.parent_deliver_time).performClick();
        dialog(confirm.getSupportFragmentManager(), SelectDeliverTimeDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_deliver_time)).getText().length() > 0);

        confirm.findViewById(R.id.menu_my_wallet).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
        // no refund way chosen yet: the picker comes first
        dialog(confirm.getSupportFragmentManager(), SelectRefundWayDialog.class).getView().findViewById(R.id.btn_complete).performClick();
        assertTrue(server.server.store().rows("orders").isEmpty());
        confirm.findViewById(R.id.btn_confirm).performClick();
        typePassword("123456");
        TestServer.waitFor(() -> server.server.store().rows("orders").get(0).get("order_status").getAsInt() == 1);
        JsonObject order = server.server.store().rows("orders").get(0);
        assertEquals(4270, order.get("wallet_pay").getAsInt());
        assertEquals(50000 - 4270, server.server.store().user(10001).get("money").getAsInt());
        TestServer.waitFor(() -> server.server.store().cartLines(10001, 3).isEmpty());

        WXPayEntryActivity done = Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(confirm, WXPayEntryActivity.class)).setup().get();
        done.findViewById(R.id.btn_see_order).performClick();
        Intent progress = nextStarted(done, ProgressActivity.class);
        assertEquals(order.get("id").getAsLong(), progress.getLongExtra("extra_order_id", 0));
    }

    /** The next activity a screen started of a class (others started before it are skipped). */
    private static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        AtomicReference<Intent> found = new AtomicReference<>();
        TestServer.waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found.set(i);
                    break;
                }
            return found.get() != null;
        });
        return found.get();
    }

    /** Adds a delivery address as the address screen does (not the default one). */
    private static void addAddress() {
        UserAddress home = new UserAddress(0, "张三", "13800000001", "广东省", "深圳市", "南山区", "南海大道", "1号楼101", 113.93, 22.52, false);
        assertEquals(1, call(AddressApi.addRecAddress(AppUtils.uriEncode(home.extractJson()), true)).getStatusCode());
    }

    /** Picks the first delivery slot and, on the first confirm, the refund way; then confirms. */
    private static void confirmOrder(ConfirmOrderActivity confirm) {
        confirm.findViewById(R.id.parent_deliver_time).performClick();
        dialog(confirm.getSupportFragmentManager(), SelectDeliverTimeDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
        dialog(confirm.getSupportFragmentManager(), SelectRefundWayDialog.class).getView().findViewById(R.id.btn_complete).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void anAlipayPaymentThatAnswersUnpaidLeadsToTheStatusPageAndItsRepayButton() {
        logIn(PHONE);
        addAddress();
        addToCart(101, 4);
        ActivityController<ConfirmOrderActivity> c = checkOut();
        ConfirmOrderActivity confirm = c.get();
        confirm.findViewById(R.id.menu_alipay).performClick();
        confirmOrder(confirm);
        TestServer.waitFor(() -> server.server.store().rows("orders").size() == 1);
        JsonObject order = server.server.store().rows("orders").get(0);

        // SimpleAlipay hands PayTask's answer to WXPayEntryActivity
        Intent answer = nextStarted(confirm, WXPayEntryActivity.class);
        assertFalse(answer.getBooleanExtra("is_success", true));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());

        // the failure reaches the checkout, which gives way to the status page
        TestServer.waitFor(confirm::isFinishing);
        Intent status = nextStarted(confirm, OrderPayStatusActivity.class);
        OrderPayStatusActivity page = Robolectric.buildActivity(OrderPayStatusActivity.class, status).setup().get();
        assertEquals("支付失败", ((TextView) page.findViewById(R.id.tv_status_text)).getText().toString());
        page.findViewById(R.id.btn_repay).performClick();
        Intent repay = nextStarted(page, PayOrderActivity.class);
        assertEquals(order.get("id").getAsLong(), ((OrderPaid) repay.getSerializableExtra(PayOrderActivity.EXTRA_GOODS_INFO)).getOrderId());

        // nothing was paid: the order waits for its money, and the server says so when asked
        assertEquals(0, server.server.store().rows("orders").get(0).get("order_status").getAsInt());
        assertEquals(1, ((PayEvent) call(ShoppingApi.checkPayResult(order.get("id").getAsLong())).getD()).getEvent());

        // paying it again, from the wallet this time
        PayOrderActivity payAgain = Robolectric.buildActivity(PayOrderActivity.class, repay).setup().get();
        TestServer.waitFor(() -> ((TextView) payAgain.findViewById(R.id.text_wallet_money)).getText().length() > 0);
        payAgain.findViewById(R.id.menu_my_wallet).performClick();
        payAgain.findViewById(R.id.btn_confirm_paid).performClick();
        typePassword("123456");
        TestServer.waitFor(() -> server.server.store().rows("orders").get(0).get("order_status").getAsInt() == 1);
        assertTrue(nextStarted(payAgain, WXPayEntryActivity.class).getBooleanExtra("is_success", false));
        assertEquals(50000 - 5160, server.server.store().user(10001).get("money").getAsInt());
    }

    @Test
    public void checkoutTotalsTakeOffThePromotionTheCouponAndPointsAndTheOrderCostsWhatWasShown() {
        logIn(PHONE);
        addAddress();
        assertEquals(1, call(CouponsApi.cdkey("MISHU2019")).getStatusCode());   // 满20减5
        addToCart(101, 8);   // 103.20, in the 满99减10 promotion
        ConfirmOrderActivity confirm = checkOut().get();
        TextView pay = confirm.findViewById(R.id.tv_pay_money);
        waitForText(pay, "待支付：￥93.2");   // free delivery over 39.00
        assertEquals("-￥10", ((TextView) confirm.findViewById(R.id.tv_activity_discount_money)).getText().toString());
        assertEquals("1张优惠券", ((TextView) confirm.findViewById(R.id.tv_coupon_money)).getText().toString());

        confirm.findViewById(R.id.parent_coupon_money).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, pick).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recycler_coupons_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        assertTrue(coupons.isFinishing());
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        waitForText(pay, "待支付：￥88.2");
        assertEquals("-￥5", ((TextView) confirm.findViewById(R.id.tv_coupon_money)).getText().toString());

        confirm.findViewById(R.id.cb_use_bonus).performClick();   // at most half of what is due, in tens
        waitForText(pay, "待支付：￥76.2");

        confirm.findViewById(R.id.menu_alipay).performClick();
        confirmOrder(confirm);
        TestServer.waitFor(() -> server.server.store().rows("orders").size() == 1);
        JsonObject order = server.server.store().rows("orders").get(0);
        assertEquals(7620, order.get("pay_money").getAsInt());
        assertEquals(1200, order.get("wallet_integral").getAsInt());
        assertEquals(0, server.server.store().user(10001).get("integral").getAsInt());
    }

    @Test
    public void theWalletRefusesAWrongPasswordAndABalanceSpentMeanwhile() {
        logIn(PHONE);
        addAddress();
        addToCart(101, 8);   // 93.20 to pay
        ConfirmOrderActivity confirm = checkOut().get();
        confirm.findViewById(R.id.menu_my_wallet).performClick();
        confirmOrder(confirm);
        typePassword("654321");
        TestServer.waitFor(confirm::isFinishing);
        TestServer.waitFor(() -> ShadowToast.showedToast("支付密码错误"));
        Intent status = nextStarted(confirm, OrderPayStatusActivity.class);
        assertEquals(0, server.server.store().rows("orders").get(0).get("order_status").getAsInt());
        assertEquals(50000, server.server.store().user(10001).get("money").getAsInt());

        // paying again after the wallet was nearly emptied elsewhere (the screen still shows 500.00)
        Intent repay = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra(PayOrderActivity.EXTRA_GOODS_INFO, status.getSerializableExtra("extra_pay_info"));
        PayOrderActivity payAgain = Robolectric.buildActivity(PayOrderActivity.class, repay).setup().get();
        TestServer.waitFor(() -> ((TextView) payAgain.findViewById(R.id.text_wallet_money)).getText().toString().equals("￥500"));
        payAgain.findViewById(R.id.menu_my_wallet).performClick();
        Goods cherries = new Goods();
        cherries.setId(105);
        cherries.setCarNumber(5);   // 449.50, picked up in the shop
        cherries.setOptionSelect("");
        OrderDetail other = (OrderDetail) call(OrderApi.order(3, Collections.singletonList(cherries), null, 0, 0, -1, 0, "", 1, 1)).getD();
        assertEquals(2, call(OrderApi.pay(other.getId(), 1, 0, "123456")).getStatusCode());
        payAgain.findViewById(R.id.btn_confirm_paid).performClick();
        typePassword("123456");
        TestServer.waitFor(() -> ShadowToast.showedToast("钱包余额不足"));
        assertEquals(0, server.server.store().rows("orders").get(1).get("order_status").getAsInt());
        assertEquals(5050, server.server.store().user(10001).get("money").getAsInt());
    }

    @Test
    public void aWalletWithoutAPaymentPasswordHasOneSetBeforeItPays() {
        logIn("13800000002");   // 20.00 in the wallet, no payment password
        addAddress();
        addToCart(204, 2);
        ConfirmOrderActivity confirm = checkOut().get();
        TestServer.waitFor(() -> ((TextView) confirm.findViewById(R.id.text_wallet_money)).getText().toString().equals("￥20"));
        confirm.findViewById(R.id.menu_my_wallet).performClick();
        confirmOrder(confirm);
        AtomicReference<AlertDialog> ask = new AtomicReference<>();
        TestServer.waitFor(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
                if (shown instanceof AlertDialog && shown.isShowing()) ask.set((AlertDialog) shown);
            return ask.get() != null;
        });
        assertEquals("您还没有设置钱包密码", ((TextView) ask.get().findViewById(android.R.id.message)).getText().toString());
        ask.get().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        TestServer.waitFor(() -> {
            started.set(shadowOf(confirm).getNextStartedActivityForResult());
            return started.get() != null;
        });
        ShadowActivity.IntentForResult set = started.get();
        assertEquals(SetPssActivity.class.getName(), set.intent.getComponent().getClassName());
        SetPssActivity setPss = Robolectric.buildActivity(SetPssActivity.class, set.intent).setup().get();
        for (int k = 0; k < 2; k++) {   // the password, then once more
            PssInputView input = setPss.findViewById(R.id.pss_input_view);
            for (char ch : "246810".toCharArray())
                input.onKeyDown(KeyEvent.KEYCODE_0 + (ch - '0'), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (ch - '0')));
            setPss.findViewById(R.id.text_confirm_pss).performClick();
        }
        TestServer.waitFor(setPss::isFinishing);
        assertEquals("246810", server.server.store().user(10002).get("pay_password").getAsString());
        shadowOf(confirm).receiveResult(set.intent, shadowOf(setPss).getResultCode(), new Intent());

        typePassword("246810");
        TestServer.waitFor(() -> server.server.store().rows("orders").get(0).get("order_status").getAsInt() == 1);
        assertTrue(server.server.store().user(10002).get("money").getAsInt() < 2000);
    }

    private static void tapCount(View row) {
        View count = row.findViewById(R.id.tv_count);
        count.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        count.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void key(ShoppingCarActivity screen, int index) {
        ViewGroup pad = screen.findViewById(R.id.number_input_method_view);
        ((ViewGroup) pad.getChildAt(index / 3)).getChildAt(index % 3).performClick();
    }

    @Test
    public void scratchCart() {
        logIn(PHONE);
        addToCart(101, 2);
        addToCart(201, 1);
        try (ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class).setup()) {
            ShoppingCarActivity screen = c.get();
            RecyclerView list = screen.findViewById(R.id.scar_view);
            TextView total = screen.findViewById(R.id.tv_total_money);
            TestServer.waitFor(() -> rowOf(list, 101) != null);
            // the promotion row
            View promo = null;
            for (int k = 0; k < list.getChildCount(); k++) if (list.getChildAt(k).findViewById(R.id.parent_action) != null) promo = list.getChildAt(k);
            System.out.println("SCRATCH promo row " + promo + " " + (promo == null ? "" : ((TextView) promo.findViewById(R.id.tv_title)).getText() + " / " + ((TextView) promo.findViewById(R.id.tv_action)).getText()));
            if (promo != null) {
                promo.findViewById(R.id.parent_action).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Intent i = shadowOf(screen).getNextStartedActivity();
                System.out.println("SCRATCH promo started " + i + " " + (i == null ? "" : i.getExtras()));
            }
            // typed quantity
            screen.findViewById(R.id.btn_edit).performClick();
            tapCount(rowOf(list, 101));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            System.out.println("SCRATCH pad visible " + screen.findViewById(R.id.parent_input_number).getVisibility());
            key(screen, 11);   // 删除
            key(screen, 4);    // 5
            screen.findViewById(R.id.btn_edit_complete).performClick();
            TestServer.waitFor(() -> serverLine(10001, 101).get("number").getAsInt() == 5);
            waitForText(total, "￥68.4");
            System.out.println("SCRATCH typed ok, total " + total.getText());
            screen.findViewById(R.id.btn_edit).performClick();
            // minus at one asks to remove
            rowOf(list, 201).findViewById(R.id.btn_reduce).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("SCRATCH remove ask " + (ask == null ? null : shadowOf(ask).getMessage()));
            ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> serverLine(10001, 201) == null);
            System.out.println("SCRATCH removed, total " + total.getText());
            // untick all through the shop row
            View shop = null;
            for (int k = 0; k < list.getChildCount(); k++) if (list.getChildAt(k).findViewById(R.id.tv_store_name) != null) shop = list.getChildAt(k);
            System.out.println("SCRATCH shop row " + shop);
            shop.findViewById(R.id.cb_order_select_all).performClick();
            TestServer.waitFor(() -> serverLine(10001, 101).get("checked").getAsInt() == 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("SCRATCH unticked all, total " + total.getText());
            // delete the rest: the recommendations show
            rowOf(list, 101).performLongClick();
            Fragment cart = screen.getSupportFragmentManager().getFragments().get(0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DialogFragment del = (DialogFragment) cart.getChildFragmentManager().findFragmentByTag("ScarDelDialog");
            ((ViewGroup) ((ViewGroup) del.getView()).getChildAt(0)).getChildAt(0).performClick();
            RecyclerView empty = screen.findViewById(R.id.recycler_empty);
            TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE && empty.getAdapter() != null && empty.getAdapter().getItemCount() > 1);
            System.out.println("SCRATCH recommendations " + empty.getAdapter().getItemCount() + " badge " + ShoppingManager.getShoppingCarNumber());
        }
    }

    @Test
    public void scratchPre() {
        logIn(PHONE);
        addAddress();
        addToCart(101, 2);
        addToCart(604, 1);
        ActivityController<ShoppingCarActivity> cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
        ShoppingCarActivity screen = cart.get();
        RecyclerView list = screen.findViewById(R.id.scar_view);
        TestServer.waitFor(() -> rowOf(list, 604) != null);
        System.out.println("SCRATCH total " + ((TextView) screen.findViewById(R.id.tv_total_money)).getText() + " / " + ((TextView) screen.findViewById(R.id.tv_discount_money)).getText());
        screen.findViewById(R.id.btn_action).performClick();
        Fragment f = screen.getSupportFragmentManager().getFragments().get(0);
        SelectPayOrderDialog which = dialog(f.getChildFragmentManager(), SelectPayOrderDialog.class);
        ViewGroup orders = which.getView().findViewById(R.id.order_containter);
        for (int k = 0; k < orders.getChildCount(); k++)
            System.out.println("SCRATCH order " + ((TextView) orders.getChildAt(k).findViewById(R.id.tv_title)).getText() + " " + ((TextView) orders.getChildAt(k).findViewById(R.id.tv_total)).getText() + " " + ((TextView) orders.getChildAt(k).findViewById(R.id.tv_goods_num)).getText());
        orders.getChildAt(1).findViewById(R.id.btn_order).performClick();
        Intent confirmIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        System.out.println("SCRATCH confirm " + confirmIntent.getExtras());
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, confirmIntent).setup().get();
        TextView pay = confirm.findViewById(R.id.tv_pay_money);
        TestServer.waitFor(() -> pay.getText().length() > 0);
        System.out.println("SCRATCH pre confirm " + pay.getText() + " time " + ((TextView) confirm.findViewById(R.id.tv_deliver_time)).getText());
        confirm.findViewById(R.id.menu_my_wallet).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
        dialog(confirm.getSupportFragmentManager(), SelectRefundWayDialog.class).getView().findViewById(R.id.btn_complete).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
        typePassword("123456");
        TestServer.waitFor(() -> server.server.store().rows("orders").size() == 1 && server.server.store().rows("orders").get(0).get("order_status").getAsInt() == 1);
        JsonObject o = server.server.store().rows("orders").get(0);
        System.out.println("SCRATCH order " + o.get("title") + " " + o.get("pay_money") + " shipping " + o.get("shipping_time") + " cart " + server.server.store().cartLines(10001, 3));
    }

    private static String label(int goodsId, int grams) {
        String code = String.format("2%06d%05d", goodsId, grams);
        int sum = 0;
        for (int k = 0; k < 12; k++) sum += (code.charAt(k) - '0') * (k % 2 == 0 ? 1 : 3);
        return code + (10 - sum % 10) % 10;
    }

    @Test
    public void scratchWeigh() {
        logIn(PHONE);
        addToCart(303, 1);   // one unlabelled unit
        Goods ribs = new Goods();
        ribs.setId(303);
        ribs.setOptionSelect("");
        for (int w : new int[]{480, 520})
            assertEquals(1, call(ShoppingApi.addGoodsToShoppingCar(3, ribs, label(303, w))).getStatusCode());
        System.out.println("SCRATCH line " + serverLine(10001, 303));
        ActivityController<ShoppingCarActivity> cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
        ShoppingCarActivity screen = cart.get();
        RecyclerView list = screen.findViewById(R.id.scar_view);
        TextView total = screen.findViewById(R.id.tv_total_money);
        TestServer.waitFor(() -> rowOf(list, 303) != null);
        View row = rowOf(list, 303);
        System.out.println("SCRATCH total " + total.getText() + " weights " + ((TextView) ((ViewGroup) row.findViewById(R.id.parent_goods_weight)).getChildAt(0)).getText() + " vis " + row.findViewById(R.id.parent_all_goods).getVisibility());
        row.findViewById(R.id.btn_view_all_goods).performClick();
        Fragment f = screen.getSupportFragmentManager().getFragments().get(0);
        ScarChangeGoodsNumDialog weights = dialog(f.getChildFragmentManager(), ScarChangeGoodsNumDialog.class);
        ViewGroup rows = weights.getView().findViewById(R.id.goods_containter);
        for (int k = 0; k < rows.getChildCount(); k++)
            System.out.println("SCRATCH bundle " + ((TextView) rows.getChildAt(k).findViewById(R.id.tv_title)).getText() + " " + ((TextView) rows.getChildAt(k).findViewById(R.id.tv_goods_price)).getText() + " x" + ((TextView) rows.getChildAt(k).findViewById(R.id.tv_count)).getText());
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.btn_reduce).performClick();
        TestServer.waitFor(() -> serverLine(10001, 303).get("number").getAsInt() == 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("SCRATCH after " + serverLine(10001, 303) + " total " + total.getText());
        for (int k = 0; k < rows.getChildCount(); k++)
            System.out.println("SCRATCH bundle " + ((TextView) rows.getChildAt(k).findViewById(R.id.tv_title)).getText() + " x" + ((TextView) rows.getChildAt(k).findViewById(R.id.tv_count)).getText());
    }

    @Test
    public void scratchInvalid() throws Exception {
        logIn(PHONE);
        addToCart(101, 2);
        addToCart(201, 1);
        java.lang.reflect.Field f = server.server.store().getClass().getDeclaredField("stock");
        f.setAccessible(true);
        synchronized (server.server.store()) {
            ((java.util.Map<String, java.util.Map<Integer, Integer>>) f.get(server.server.store())).get("3").put(101, 0);
        }
        ActivityController<ShoppingCarActivity> cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
        ShoppingCarActivity screen = cart.get();
        RecyclerView list = screen.findViewById(R.id.scar_view);
        TextView total = screen.findViewById(R.id.tv_total_money);
        TestServer.waitFor(() -> rowOf(list, 101) != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = rowOf(list, 101);
        System.out.println("SCRATCH invalid mask " + row.findViewById(R.id.inventory_mask_view).getVisibility() + " num " + ((TextView) row.findViewById(R.id.tv_no_inventory_num)).getText() + " cb " + row.findViewById(R.id.cb_order_select_all).getVisibility() + " cannot " + row.findViewById(R.id.iv_cannot_select).getVisibility() + " counter " + row.findViewById(R.id.counter_view).getVisibility() + " total " + total.getText());
        screen.findViewById(R.id.btn_action).performClick();
        Intent confirmIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        System.out.println("SCRATCH confirm goods " + ((java.util.List<Goods>) confirmIntent.getSerializableExtra("goods_list")).size() + " first " + ((java.util.List<Goods>) confirmIntent.getSerializableExtra("goods_list")).get(0).getId());
    }

    @Test
    public void scratchConfirmBits() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        logIn(PHONE);
        addAddress();
        addToCart(101, 8);
        ConfirmOrderActivity confirm = checkOut().get();
        TextView pay = confirm.findViewById(R.id.tv_pay_money);
        // remarks
        confirm.findViewById(R.id.parent_edit_remarks).performClick();
        ShadowActivity.IntentForResult rem = shadowOf(confirm).getNextStartedActivityForResult();
        System.out.println("SCRATCH remarks " + rem.intent.getComponent().getShortClassName());
        EditOrderRemarksActivity remarks = Robolectric.buildActivity(EditOrderRemarksActivity.class, rem.intent).setup().get();
        ((android.widget.EditText) remarks.findViewById(R.id.et_remark)).setText("放门口");
        remarks.findViewById(R.id.btn_complete).performClick();
        System.out.println("SCRATCH remarks finishing " + remarks.isFinishing());
        shadowOf(confirm).receiveResult(rem.intent, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
        System.out.println("SCRATCH remarks shown " + ((TextView) confirm.findViewById(R.id.tv_remarks)).getText());
        // goods list
        ((View) confirm.findViewById(R.id.iv_image1).getParent()).performClick();
        Intent gl = nextStarted(confirm, OrderGoodsListActivity.class);
        OrderGoodsListActivity goods = Robolectric.buildActivity(OrderGoodsListActivity.class, gl).setup().get();
        System.out.println("SCRATCH goods list ok " + goods);
        // activities: switch promotions off
        ((View) confirm.findViewById(R.id.tv_activity_discount_money).getParent()).performClick();
        ShadowActivity.IntentForResult act = shadowOf(confirm).getNextStartedActivityForResult();
        SelectUseActivityActivity useAct = Robolectric.buildActivity(SelectUseActivityActivity.class, act.intent).setup().get();
        ((android.widget.CheckBox) useAct.findViewById(R.id.cb_use_activity)).performClick();
        shadowOf(confirm).receiveResult(act.intent, shadowOf(useAct).getResultCode(), shadowOf(useAct).getResultIntent());
        waitForText(pay, "待支付：￥103.2");
        // bonus condition dialog and bonus picker
        confirm.findViewById(R.id.btn_bonus_use_condition).performClick();
        dialog(confirm.getSupportFragmentManager(), com.lanterel.mishufresh.widget.dialog.BonusUseConditionDialog.class);
        confirm.findViewById(R.id.cb_use_bonus).performClick();
        waitForText(pay, "待支付：￥91.2");
        confirm.findViewById(R.id.btn_to_select_bonus).performClick();
        com.lanterel.mishufresh.widget.dialog.SelectBonusDialog bonus = dialog(confirm.getSupportFragmentManager(), com.lanterel.mishufresh.widget.dialog.SelectBonusDialog.class);
        System.out.println("SCRATCH bonus dialog " + bonus.getView());
        // wechat: not installed
        confirm.findViewById(R.id.menu_wechat).performClick();
        confirmOrder(confirm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("SCRATCH wechat toast " + ShadowToast.getTextOfLatestToast() + " orders " + server.server.store().rows("orders").size());
        JsonObject o = server.server.store().rows("orders").get(0);
        System.out.println("SCRATCH order msg " + o.get("user_msg") + " pay " + o.get("pay_money"));
        // the waiting status page asks the server after 5 s
        OrderPaid paid = new OrderPaid();
        paid.setOrderId(o.get("id").getAsLong());
        paid.setOrderNumber(o.get("id").getAsString());
        Intent wait = new Intent(confirm, OrderPayStatusActivity.class).putExtra("extra_pay_info", paid).putExtra("pay_status", 1).putExtra("pay_way", com.lanterel.mishufresh.core.payment.PayWay.wechat);
        OrderPayStatusActivity page = Robolectric.buildActivity(OrderPayStatusActivity.class, wait).setup().get();
        System.out.println("SCRATCH waiting " + ((TextView) page.findViewById(R.id.tv_status_text)).getText());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        TestServer.waitFor(() -> "支付失败".contentEquals(((TextView) page.findViewById(R.id.tv_status_text)).getText()));
        System.out.println("SCRATCH settled " + ((TextView) page.findViewById(R.id.tv_status_text)).getText());
    }
}
