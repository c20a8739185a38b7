/*
 * Drives the cart, checkout and payment screens in Robolectric against the server held by the
 * TestServer rule, and checks each shown total against the rows that server stores. Each test logs
 * in through logIn, which also makes shop 3 current, and seeds cart lines with
 * TestServer.addToCart or direct API calls. It then builds the activities itself, carrying the
 * intent one screen started into the next and delivering results back with receiveResult.
 * Background work is awaited by polling with TestServer.waitFor. Server amounts are integers in
 * hundredths, so 50000 is the 500.00 balance and 3970 is 39.70.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.address.AddressListActivity;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.core.discount.ChooseActivity;
import com.lanterel.mishufresh.core.orders.PayOrderActivity;
import com.lanterel.mishufresh.core.orders.ProgressActivity;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.shopping.ConfirmOrderActivity;
import com.lanterel.mishufresh.core.shopping.OrderPayStatusActivity;
import com.lanterel.mishufresh.core.shopping.ShoppingCarActivity;
import com.lanterel.mishufresh.core.wallet.security.SetPssActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.http.api.CouponsApi;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.PssInputView;
import com.lanterel.mishufresh.widget.dialog.InputPssDialog;
import com.lanterel.mishufresh.widget.dialog.ScarChangeGoodsNumDialog;
import com.lanterel.mishufresh.widget.dialog.ScarDelDialog;
import com.lanterel.mishufresh.widget.dialog.SelectDeliverTimeDialog;
import com.lanterel.mishufresh.widget.dialog.SelectPayOrderDialog;
import com.lanterel.mishufresh.widget.dialog.SelectRefundWayDialog;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The cart, and checking out and paying, driven through the screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    private static final String PHONE = "13800000001";   // 500.00 in the wallet, payment password 123456, 1200 points
    /**
     * The server-side id of the PHONE user, used to read that user's cart lines, balance and
     * points straight from the store.
     */
    private static final int UID = 10001;

    /**
     * A non-static rule, so JUnit builds a new TestServer for every test instance, and each test
     * reads its own store through server.server.store().
     */
    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetUser() {
        // Login state is reached through static UserCenterManager calls, so it outlives the test
        // instance and is cleared here to keep one test's user out of the next.
        UserCenterManager.cleanUserData();
    }

    // ------------------------------------------------------------------ the cart

    @Test
    public void cartQuantitiesTicksAndDeletionMoveTheTotalsAndTheServersCart() {
        logIn(PHONE);
        TestServer.addToCart(101, 2);   // 11.90 each
        TestServer.addToCart(201, 1);   //  3.50
        ShoppingCarActivity screen = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.scar_view);
        TextView total = screen.findViewById(R.id.tv_total_money);
        // Rows appear only after the cart has been fetched, so the test polls until goods 101 is
        // bound before it reads the total.
        TestServer.waitFor(() -> rowOf(list, 101) != null);
        // The shown total drops the trailing zero of 32.30.
        assertEquals("￥32.3", total.getText().toString());   // 27.30 under the 39.00 free-delivery line: 5.00 delivery

        // The + button changes the quantity on the server, so the test waits for the stored line
        // to reach 3 before it checks the screen.
        rowOf(list, 101).findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> serverLine(101).get("number").getAsInt() == 3);
        // 3 × 11.90 + 3.50 = 39.20 reaches the 39.00 line, so no delivery is added.
        waitForText(total, "￥39.2");   // delivery is free now
        // The badge sums quantities, 3 of goods 101 plus 1 of goods 201, rather than counting
        // lines.
        assertEquals(4, ShoppingManager.getShoppingCarNumber());

        // The row's tick box unticks goods 201, and the server records this as checked 0.
        rowOf(list, 201).findViewById(R.id.cb_order_select_all).performClick();
        TestServer.waitFor(() -> serverLine(201).get("checked").getAsInt() == 0);
        // 35.70 is below 39.00, so 5.00 delivery returns: 40.70.
        waitForText(total, "￥40.7");   // 35.70 ticked: delivery is due again

        // a number typed on the number pad, in edit mode
        screen.findViewById(R.id.btn_edit).performClick();
        View count = rowOf(list, 101).findViewById(R.id.tv_count);
        // A down/up touch pair is dispatched to the quantity field in edit mode to bring up the
        // number pad.
        count.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        count.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // 150 ms of main-looper time is run so that any delayed work posted by the touch has
        // finished before the pad is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The pad is a group of row groups, and the indices below pick a key by row and column, so
        // a change to the pad's layout would press different keys.
        ViewGroup pad = screen.findViewById(R.id.number_input_method_view);
        ((ViewGroup) pad.getChildAt(3)).getChildAt(2).performClick();   // 删除
        ((ViewGroup) pad.getChildAt(1)).getChildAt(1).performClick();   // 5
        // Leaving edit mode with the complete button sends the typed quantity, and the wait
        // confirms that the server now holds 5.
        screen.findViewById(R.id.btn_edit_complete).performClick();
        TestServer.waitFor(() -> serverLine(101).get("number").getAsInt() == 5);
        // 5 × 11.90 = 59.50, with goods 201 still unticked and the total above the free-delivery
        // line.
        waitForText(total, "￥59.5");
        // Edit mode is switched off again, so the rows are back in their normal state for the long
        // presses.
        screen.findViewById(R.id.btn_edit).performClick();

        // Goods 201 is deleted first and 101 second, so the cart is empty only after the second
        // pass.
        for (int goods : new int[]{201, 101}) {   // a long press offers to delete
            rowOf(list, goods).performLongClick();
            // The delete dialog lives in the child fragment manager of the screen's fragment, the
            // one fragment that holds the cart.
            ScarDelDialog del = TestServer.dialog(screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), ScarDelDialog.class);
            ((ViewGroup) ((ViewGroup) del.getView()).getChildAt(0)).getChildAt(0).performClick();
            // Each pass waits for the server line to disappear before the next long press, so the
            // two deletions don't overlap.
            TestServer.waitFor(() -> serverLine(goods) == null);
        }
        RecyclerView recommended = screen.findViewById(R.id.recycler_empty);   // the empty cart recommends goods
        // The recommendation list counts as loaded only once its adapter holds more than one item.
        TestServer.waitFor(() -> recommended.getVisibility() == View.VISIBLE && recommended.getAdapter() != null
                && recommended.getAdapter().getItemCount() > 1);
        // With both lines gone, the count drops to zero.
        assertEquals(0, ShoppingManager.getShoppingCarNumber());
    }

    @Test
    public void cartScreenSurvivesRotationAndStillShowsTheCart() {
        logIn(PHONE);
        TestServer.addToCart(101, 2);
        ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
        c.recreate();   // a rotation: the restored cart goes back into its container, no second cart is added
        RecyclerView list = c.get().findViewById(R.id.scar_view);
        TestServer.waitFor(() -> rowOf(list, 101) != null);
        // A single fragment after recreation shows that the restored fragment was reused rather
        // than a second one added.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void soldOutGoodsStayApartThePromotionRowLeadsOnAndPreSaleGoodsAreAnOrderOfTheirOwn() {
        logIn(PHONE);
        TestServer.addToCart(101, 2);   // in the 满99减10 promotion
        TestServer.addToCart(201, 1);
        TestServer.addToCart(604, 1);   // pre-sale: ships in three days
        // Goods 201 gets stock 0 in shop 3 before the screen opens, so the first fetch already
        // sees it sold out.
        server.server.store().setStock(3, 201, 0);
        ShoppingCarActivity screen = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.scar_view);
        TestServer.waitFor(() -> rowOf(list, 604) != null && rowOf(list, 201) != null);
        View soldOut = rowOf(list, 201);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.inventory_mask_view).getVisibility());
        // Sold-out rows hide their tick box, so they cannot be ticked into an order.
        assertEquals(View.GONE, soldOut.findViewById(R.id.cb_order_select_all).getVisibility());
        // 23.80 + 5.00 delivery, and the pre-sale order's 84.90 (5.00 delivery waived)
        assertEquals("￥113.7", ((TextView) screen.findViewById(R.id.tv_total_money)).getText().toString());

        // The loop keeps the last laid-out child that holds a parent_action view; if none has one,
        // promotion stays null and the next assertion fails.
        View promotion = null;
        for (int k = 0; k < list.getChildCount(); k++)
            if (list.getChildAt(k).findViewById(R.id.parent_action) != null) promotion = list.getChildAt(k);
        // 75.20 is 99.00 less the 23.80 of goods 101 that the promotion counts.
        assertEquals("再买75.20元立减10.00元", ((TextView) promotion.findViewById(R.id.tv_action)).getText().toString());
        // A positive height shows the row was measured with its title rather than collapsed to
        // zero.
        assertTrue("the link holds its title", promotion.findViewById(R.id.parent_action).getHeight() > 0);
        promotion.findViewById(R.id.parent_action).performClick();
        // Tapping the promotion opens ChooseActivity for discount 3.
        assertEquals(3, TestServer.nextStarted(screen, ChooseActivity.class).getIntExtra("discount_id", 0));

        // With ordinary and pre-sale goods ticked together, the action button shows
        // SelectPayOrderDialog to choose an order instead of starting the confirmation directly.
        screen.findViewById(R.id.btn_action).performClick();
        SelectPayOrderDialog which = TestServer.dialog(screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), SelectPayOrderDialog.class);
        ViewGroup orders = which.getView().findViewById(R.id.order_containter);
        // One row per kind of order: ordinary first, then pre-sale.
        assertEquals(2, orders.getChildCount());
        assertEquals("普通商品", ((TextView) orders.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) orders.getChildAt(1).findViewById(R.id.tv_title)).getText().toString().startsWith("预售商品（预计"));
        // Choosing the pre-sale row starts the confirmation for a result with that order's goods
        // only.
        orders.getChildAt(1).findViewById(R.id.btn_order).performClick();
        Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(confirm.getBooleanExtra(ConfirmOrderActivity.EXTRA_IS_PRE_GOODS, false));
        // The goods travel as a serialized list extra, and only goods 604 is in it.
        @SuppressWarnings("unchecked") List<Goods> goods = (List<Goods>) confirm.getSerializableExtra(ConfirmOrderActivity.EXTRA_GOODS);
        assertEquals(1, goods.size());
        assertEquals(604, goods.get(0).getId());
    }

    @Test
    public void weighedPacksAreListedByWeightAndOneIsTakenOffByItsLabel() {
        logIn(PHONE);
        TestServer.addToCart(303, 1);   // ribs, 30.90 for 500 g
        // A Goods with only its id and an empty option selection is enough for the add call,
        // because the price label carries the weight.
        Goods ribs = new Goods();
        ribs.setId(303);
        ribs.setOptionSelect("");
        for (int grams : new int[]{480, 520})   // packs weighed in the shop, added by their price labels
            assertEquals(1, TestServer.call(ShoppingApi.addGoodsToShoppingCar(3, ribs, priceLabel(303, grams))).getStatusCode());
        ShoppingCarActivity screen = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.scar_view);
        TextView total = screen.findViewById(R.id.tv_total_money);
        // The screen is built only after both packs were added, so its first fetch holds all three
        // units.
        TestServer.waitFor(() -> rowOf(list, 303) != null);
        // 480 g is 30.90 × 480 / 500 = 29.664, shown as 29.66, and 520 g is 32.136, shown as
        // 32.14; the 92.70 sum clears the free-delivery line.
        assertEquals("￥92.7", total.getText().toString());   // 30.90 + 29.66 + 32.14

        // The row's view-all button opens a dialog with one row per unit in the line.
        rowOf(list, 303).findViewById(R.id.btn_view_all_goods).performClick();
        ScarChangeGoodsNumDialog packs = TestServer.dialog(screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), ScarChangeGoodsNumDialog.class);
        ViewGroup rows = packs.getView().findViewById(R.id.goods_containter);
        // Three rows for the three units: the one added by count and the two weighed packs.
        assertEquals(3, rows.getChildCount());
        // Row index 2 is taken as the 480 g pack, which the title assertion confirms.
        View light = rows.getChildAt(2);
        assertEquals("散装排骨 480g", ((TextView) light.findViewById(R.id.tv_title)).getText().toString());
        // Reducing a pack's row removes that pack, so the line's number drops from 3 to 2.
        light.findViewById(R.id.btn_reduce).performClick();
        TestServer.waitFor(() -> serverLine(303).get("number").getAsInt() == 2);
        // Only the 520 g label remains in the line's price_tags, stored under the key m.
        assertEquals(priceLabel(303, 520), serverLine(303).getAsJsonArray("price_tags").get(0).getAsJsonObject().get("m").getAsString());
        // 30.90 + 32.14 = 63.04 once the 480 g pack is gone.
        waitForText(total, "￥63.04");
        // The open dialog drops the removed pack's row.
        assertEquals(2, rows.getChildCount());
    }

    // ------------------------------------------------------------------ checking out and paying

    @Test
    public void boughtCartIsPaidFromTheWalletAndEndsOnThePaidOrder() {
        logIn(PHONE);
        // This address is saved with the default flag false, unlike addAddress, and the checkout
        // below opens with none chosen.
        UserAddress home = new UserAddress(0, "张三", "13800000001", "广东省", "深圳市", "南山区", "南海大道", "1号楼101", 113.93, 22.52, false);
        assertEquals(1, TestServer.call(AddressApi.addRecAddress(AppUtils.uriEncode(home.extractJson()), false)).getStatusCode());
        TestServer.addToCart(101, 2);   // 11.90 each
        TestServer.addToCart(501, 1);   // 10.90
        ConfirmOrderActivity confirm = checkOut();
        TextView pay = confirm.findViewById(R.id.tv_pay_money);

        // no address yet: the order is refused until one is picked in the address list
        confirm.findViewById(R.id.btn_confirm).performClick();
        TestServer.waitFor(() -> ShadowToast.showedToast("请选择配送地址"));
        confirm.findViewById(R.id.parent_select_addr).performClick();
        // The address row starts the list for a result, and the same intent is passed to
        // receiveResult later so the reply matches that request.
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        ListView rows = addresses.findViewById(R.id.list_address);
        // The list holds exactly the one address saved above.
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        // performItemClick takes the row view, position and id, all taken from the adapter for
        // position 0; picking a row finishes the list with a result.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        assertTrue(addresses.isFinishing());
        // Each activity here was built on its own, so the list's result intent is delivered to the
        // checkout by hand.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        // 2 × 11.90 + 10.90 gives the 34.70.
        waitForText(pay, "待支付：￥39.7");   // 34.70 + 5.00 delivery

        // the first delivery slot the picker offers; the refund way is asked for on confirming
        confirm.findViewById(R.id.parent_deliver_time).performClick();
        // This dialog is in the activity's own fragment manager, unlike the cart's dialogs, which
        // are in its fragment's child manager.
        TestServer.dialog(confirm.getSupportFragmentManager(), SelectDeliverTimeDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_deliver_time)).getText().length() > 0);
        // The wallet is chosen as the payment way before confirming.
        confirm.findViewById(R.id.menu_my_wallet).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The first confirm asks only for the refund way; no order exists until the confirm after
        // it, which then asks for the payment password.
        TestServer.dialog(confirm.getSupportFragmentManager(), SelectRefundWayDialog.class).getView().findViewById(R.id.btn_complete).performClick();
        assertTrue(server.server.store().rows("orders").isEmpty());
        confirm.findViewById(R.id.btn_confirm).performClick();
        typePassword("123456");

        // Status 1 is reached once the wallet payment is accepted; 0 is the unpaid state the other
        // tests check.
        TestServer.waitFor(() -> orderStatus(0) == 1);
        JsonObject order = server.server.store().rows("orders").get(0);
        // 3970 hundredths is the 39.70 shown.
        assertEquals(3970, order.get("wallet_pay").getAsInt());
        assertEquals(50000 - 3970, server.server.store().user(UID).get("money").getAsInt());
        TestServer.waitFor(() -> server.server.store().cartLines(UID, 3).isEmpty());   // the bought goods left the cart

        // The payment answer screen is built from the intent the checkout started.
        WXPayEntryActivity done = Robolectric.buildActivity(WXPayEntryActivity.class, TestServer.nextStarted(confirm, WXPayEntryActivity.class)).setup().get();
        done.findViewById(R.id.btn_see_order).performClick();
        // Seeing the order opens its progress screen with the new order's id.
        assertEquals(order.get("id").getAsLong(), TestServer.nextStarted(done, ProgressActivity.class).getLongExtra("extra_order_id", 0));
    }

    @Test
    public void checkoutTotalsTakeOffThePromotionTheCouponAndPointsAndTheOrderCostsWhatWasShown() {
        logIn(PHONE);
        addAddress();
        assertEquals(1, TestServer.call(CouponsApi.cdkey("MISHU2019")).getStatusCode());   // 满20减5
        TestServer.addToCart(101, 9);   // 107.10, in the 满99减10 promotion
        ConfirmOrderActivity confirm = checkOut();
        TextView pay = confirm.findViewById(R.id.tv_pay_money);
        // 107.10 less the 10.00 promotion; the coupon is only counted, not applied, until it is
        // picked.
        waitForText(pay, "待支付：￥97.1");   // free delivery over 39.00
        assertEquals("-￥10", ((TextView) confirm.findViewById(R.id.tv_activity_discount_money)).getText().toString());
        // Before a pick, the coupon row shows how many coupons apply.
        assertEquals("1张优惠券", ((TextView) confirm.findViewById(R.id.tv_coupon_money)).getText().toString());

        confirm.findViewById(R.id.parent_coupon_money).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        // The coupon is picked through CouponActivity for a result, delivered back by hand like
        // the address in the wallet test.
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, pick).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recycler_coupons_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        // The first card is the single coupon the code gave, as the count row showed.
        list.getChildAt(0).performClick();
        assertTrue(coupons.isFinishing());
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        // 97.10 − 5.00 = 92.10.
        waitForText(pay, "待支付：￥92.1");
        assertEquals("-￥5", ((TextView) confirm.findViewById(R.id.tv_coupon_money)).getText().toString());

        confirm.findViewById(R.id.cb_use_bonus).performClick();   // 1200 points: at most half of what is due, in tens
        // 1200 points take 12.00 off: 92.10 − 12.00 = 80.10, and 12.00 is well under half of
        // 92.10.
        waitForText(pay, "待支付：￥80.1");

        confirm.findViewById(R.id.menu_alipay).performClick();
        TestServer.confirmOrder(confirm);
        TestServer.waitFor(() -> server.server.store().rows("orders").size() == 1);
        JsonObject order = server.server.store().rows("orders").get(0);
        // pay_money 8010 matches the 80.10 that was shown.
        assertEquals(8010, order.get("pay_money").getAsInt());
        // All 1200 points are booked on the order and taken from the user's balance of points.
        assertEquals(1200, order.get("wallet_integral").getAsInt());
        assertEquals(0, server.server.store().user(UID).get("integral").getAsInt());
    }

    @Test
    public void theWalletRefusesAWrongPasswordAndABalanceSpentMeanwhile() {
        logIn(PHONE);
        addAddress();
        TestServer.addToCart(101, 8);   // 95.20 to pay
        ConfirmOrderActivity confirm = checkOut();
        confirm.findViewById(R.id.menu_my_wallet).performClick();
        // With the wallet chosen, confirming opens the password dialog, where a wrong password is
        // typed.
        TestServer.confirmOrder(confirm);
        typePassword("654321");
        // A refused payment closes the checkout and starts the pay-status page, whose intent
        // carries the pay info reused below.
        TestServer.waitFor(confirm::isFinishing);
        TestServer.waitFor(() -> ShadowToast.showedToast("支付密码错误"));
        Intent status = TestServer.nextStarted(confirm, OrderPayStatusActivity.class);
        // The order stays unpaid and the 50000 balance is untouched.
        assertEquals(0, orderStatus(0));
        assertEquals(50000, server.server.store().user(UID).get("money").getAsInt());

        // paying again after the wallet was nearly emptied elsewhere (the screen still shows 500.00)
        Intent repay = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra(PayOrderActivity.EXTRA_GOODS_INFO, status.getSerializableExtra(OrderPayStatusActivity.EXTRA_PAY_INFO));
        // The repay screen loads the balance when it opens, so it shows 500 before the other order
        // spends it.
        PayOrderActivity payAgain = Robolectric.buildActivity(PayOrderActivity.class, repay).setup().get();
        waitForText(payAgain.findViewById(R.id.text_wallet_money), "￥500");
        payAgain.findViewById(R.id.menu_my_wallet).performClick();
        Goods cherries = new Goods();
        cherries.setId(105);
        cherries.setCarNumber(5);   // 424.50, picked up in the shop
        cherries.setOptionSelect("");
        // A second order is placed straight through the API, outside the screen.
        OrderDetail other = (OrderDetail) TestServer.call(OrderApi.order(3, Collections.singletonList(cherries), null, 0, 0, -1, 0, "", 1, 1)).getD();
        // Paying it from the wallet leaves 50000 − 42450 = 7550, less than the 95.20 due on the
        // first order.
        assertEquals(2, TestServer.call(OrderApi.pay(other.getId(), 1, 0, "123456")).getStatusCode());
        payAgain.findViewById(R.id.btn_confirm_paid).performClick();
        typePassword("123456");
        // The server refuses the payment, although the screen still shows the old balance.
        TestServer.waitFor(() -> ShadowToast.showedToast("钱包余额不足"));
        // Orders are newest first, so index 1 is the first order, and it is still unpaid.
        assertEquals(0, orderStatus(1));
        // The refused payment took nothing: the balance is still 7550.
        assertEquals(7550, server.server.store().user(UID).get("money").getAsInt());
    }

    @Test
    public void aWalletWithoutAPaymentPasswordHasOneSetBeforeItPays() {
        logIn("13800000002");   // 20.00 in the wallet, no payment password
        addAddress();
        TestServer.addToCart(204, 2);
        ConfirmOrderActivity confirm = checkOut();
        // The checkout shows the 20.00 balance before the wallet is chosen.
        waitForText(confirm.findViewById(R.id.text_wallet_money), "￥20");
        confirm.findViewById(R.id.menu_my_wallet).performClick();
        TestServer.confirmOrder(confirm);
        AtomicReference<AlertDialog> ask = new AtomicReference<>();
        // Without a payment password, confirming shows an AlertDialog instead of the password
        // dialog; the poll keeps the last one still showing.
        TestServer.waitFor(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
                if (shown instanceof AlertDialog && shown.isShowing()) ask.set((AlertDialog) shown);
            return ask.get() != null;
        });
        assertEquals("您还没有设置钱包密码", ((TextView) ask.get().findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to setting a password.
        ask.get().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        // The password screen is started for a result, possibly after posted work, so the next
        // started intent is polled until one exists.
        TestServer.waitFor(() -> {
            started.set(shadowOf(confirm).getNextStartedActivityForResult());
            return started.get() != null;
        });
        assertEquals(SetPssActivity.class.getName(), started.get().intent.getComponent().getClassName());
        SetPssActivity setPss = Robolectric.buildActivity(SetPssActivity.class, started.get().intent).setup().get();
        // SetPssActivity takes the password twice, each entry confirmed with the same button.
        for (int k = 0; k < 2; k++) {   // the password, then once more
            type(setPss.findViewById(R.id.pss_input_view), "246810");
            setPss.findViewById(R.id.text_confirm_pss).performClick();
        }
        TestServer.waitFor(setPss::isFinishing);
        // The server stores the new password for user 10002, the account of this second phone.
        assertEquals("246810", server.server.store().user(10002).get("pay_password").getAsString());
        // The setter's result code goes back on the original request intent, and the checkout then
        // opens the password dialog that typePassword waits for.
        shadowOf(confirm).receiveResult(started.get().intent, shadowOf(setPss).getResultCode(), new Intent());

        typePassword("246810");
        TestServer.waitFor(() -> orderStatus(0) == 1);
        // The balance is below 2000 hundredths afterwards, so the wallet paid.
        assertTrue(server.server.store().user(10002).get("money").getAsInt() < 2000);
    }

    @Test
    public void unpaidThirdPartyAnswersLeaveTheOrderToPayAndTheStatusPageRepaysIt() {
        logIn(PHONE);
        addAddress();
        TestServer.addToCart(101, 4);   // 47.60
        ConfirmOrderActivity confirm = checkOut();
        TestServer.confirmOrder(confirm);   // WeChat Pay, the preselected way: the app isn't installed here
        // The order is created before the payment way fails, so one order row exists.
        TestServer.waitFor(() -> ShadowToast.showedToast(confirm.getString(R.string.no_wechat_tip)));
        assertEquals(1, server.server.store().rows("orders").size());

        // Alipay is chosen and confirmed again on the same checkout, without a new order being
        // built.
        confirm.findViewById(R.id.menu_alipay).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
        // SimpleAlipay hands PayTask's answer to WXPayEntryActivity, which tells the checkout
        Intent answer = TestServer.nextStarted(confirm, WXPayEntryActivity.class);
        // The answer says unpaid; true as the default makes a missing extra fail the assertion.
        assertFalse(answer.getBooleanExtra(WXPayEntryActivity.EXTRA_SUCCESS, true));
        // The answer screen finishes at once after passing the result on.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        TestServer.waitFor(confirm::isFinishing);
        // The checkout closes and opens the status page for the failed payment.
        OrderPayStatusActivity page = Robolectric.buildActivity(OrderPayStatusActivity.class, TestServer.nextStarted(confirm, OrderPayStatusActivity.class)).setup().get();
        assertEquals("支付失败", ((TextView) page.findViewById(R.id.tv_status_text)).getText().toString());
        assertEquals(0, orderStatus(0));

        // Repay hands the same order to PayOrderActivity as an OrderPaid extra, checked by its id.
        page.findViewById(R.id.btn_repay).performClick();
        Intent repay = TestServer.nextStarted(page, PayOrderActivity.class);
        assertEquals(server.server.store().rows("orders").get(0).get("id").getAsLong(),
                ((OrderPaid) repay.getSerializableExtra(PayOrderActivity.EXTRA_GOODS_INFO)).getOrderId());
        PayOrderActivity payAgain = Robolectric.buildActivity(PayOrderActivity.class, repay).setup().get();
        waitForText(payAgain.findViewById(R.id.text_wallet_money), "￥500");
        payAgain.findViewById(R.id.menu_my_wallet).performClick();
        payAgain.findViewById(R.id.btn_confirm_paid).performClick();
        typePassword("123456");
        TestServer.waitFor(() -> orderStatus(0) == 1);
        // A wallet payment from the repay screen ends on the answer screen marked successful.
        assertTrue(TestServer.nextStarted(payAgain, WXPayEntryActivity.class).getBooleanExtra(WXPayEntryActivity.EXTRA_SUCCESS, false));
        // 4 × 11.90 = 47.60, hence 4760 off the 50000.
        assertEquals(50000 - 4760, server.server.store().user(UID).get("money").getAsInt());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in with the SMS code and shops in store 3. */
    private void logIn(String phone) {
        server.login(phone);
        // The shop list is fetched anew and polled until shop 3 has loaded with its name, before
        // it is made current.
        ShoppingManager.updateShopList();
        TestServer.waitFor(() -> ShoppingManager.getShopById(3) != null && ShoppingManager.getShopById(3).getName().contains("南山店"));
        // Later cart calls and server reads use shop 3, matching store().cartLines(UID, 3).
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
    }

    /** Adds the default delivery address as the address screen does. */
    private static void addAddress() {
        // Unlike the address in the wallet-payment test, this one is marked default, and the tests
        // that use it pick no address before ordering.
        UserAddress home = new UserAddress(0, "张三", "13800000001", "广东省", "深圳市", "南山区", "南海大道", "1号楼101", 113.93, 22.52, true);
        assertEquals(1, TestServer.call(AddressApi.addRecAddress(AppUtils.uriEncode(home.extractJson()), true)).getStatusCode());
    }

    /** The price label a shop's scale prints for a weighed pack: "2", goods id, grams, EAN-13 check digit. */
    private static String priceLabel(int goodsId, int grams) {
        // goodsId must fit six digits and grams five for the code to be exactly twelve digits; for
        // 303 and 480 g it is 200030300480.
        String code = String.format("2%06d%05d", goodsId, grams);
        int sum = 0;
        // Weights alternate 1 and 3 from the left; for 200030300480 the sum is 16 + 3 × 4 = 28.
        for (int k = 0; k < 12; k++) sum += (code.charAt(k) - '0') * (k % 2 == 0 ? 1 : 3);
        // (10 − 28 % 10) % 10 = 2 gives 2000303004802; the outer % 10 turns a sum ending in 0 into
        // check digit 0 rather than 10.
        return code + (10 - sum % 10) % 10;
    }

    /** The user's cart line of a goods in store 3 on the server, or null. */
    private JsonObject serverLine(int goodsId) {
        // Lines are read straight from the server's store for UID in shop 3; a goods without a
        // line returns null, which the deletion waits depend on.
        for (JsonObject l : server.server.store().cartLines(UID, 3))
            if (l.get("goods_id").getAsInt() == goodsId) return l;
        return null;
    }

    /** The status of the server's orders, newest first. */
    private int orderStatus(int index) {
        // Index 0 is the newest order, so with two orders the first one placed is index 1.
        return server.server.store().rows("orders").get(index).get("order_status").getAsInt();
    }

    /** The cart row of a goods, once laid out. */
    private static View rowOf(RecyclerView list, int goodsId) {
        // A forced 1080 × 4000 layout binds rows before each search, so a row is found only if it
        // falls within those 4000 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            // Rows are matched by the Goods set as their tag; promotion rows and other rows
            // without one are skipped.
            if (row.getTag() instanceof Goods && ((Goods) row.getTag()).getId() == goodsId) return row;
        }
        return null;
    }

    private static void waitForText(TextView view, String text) {
        // When the poll gives up, its AssertionError is replaced by an assertEquals on the current
        // text, so the failure shows both expected and actual text.
        try {
            TestServer.waitFor(() -> view.getText().toString().equals(text));
        } catch (AssertionError e) {
            assertEquals(text, view.getText().toString());
        }
    }

    private static void type(PssInputView input, String digits) {
        for (char ch : digits.toCharArray()) {
            // Each digit maps to KEYCODE_0 to KEYCODE_9 by offset, so only digit characters give a
            // valid key.
            int code = KeyEvent.KEYCODE_0 + (ch - '0');
            // Only key-down is fed, straight to the view's handler rather than through the window.
            input.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    /** Types digits into the payment password dialog once it shows. */
    private static void typePassword(String digits) {
        AtomicReference<InputPssDialog> d = new AtomicReference<>();
        // Polls the shown dialogs until an InputPssDialog is showing, keeping the last showing
        // one.
        TestServer.waitFor(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
                if (shown instanceof InputPssDialog && shown.isShowing()) d.set((InputPssDialog) shown);
            return d.get() != null;
        });
        type(d.get().findViewById(R.id.pss_input_view), digits);
        // Idling the main looper runs whatever the typed password posted, before the caller's next
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the cart and checks out its ticked goods: the ConfirmOrderActivity the cart starts, priced. */
    private static ConfirmOrderActivity checkOut() {
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.scar_view);
        // The cart has loaded once its adapter holds more than one item.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // With ordinary goods only, the action button starts the confirmation for a result
        // directly; mixed with pre-sale goods it would show the order picker instead.
        cart.findViewById(R.id.btn_action).performClick();
        Intent intent = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        TextView pay = confirm.findViewById(R.id.tv_pay_money);
        // The checkout counts as priced once the pay text is non-empty; callers then check exact
        // amounts with waitForText.
        TestServer.waitFor(() -> pay.getText().length() > 0);
        return confirm;
    }
}
