/*
 * Robolectric tests that drive the app's order, payment-follow-up and after-sale screens against
 * the `TestServer` rule, which logs a user in and exposes a store and a clock that can be moved
 * forward. Helpers create orders straight through `OrderApi`: cart, then order, then pay. Tests
 * then build activities from the intents the screens start and find list rows by laying out
 * `RecyclerView` children. Assertions cover row text, the intents that come out, and the rows left
 * in the server store. A test must call `logInAtShop` before buying. `advanceClock` moves existing
 * orders on to later statuses, and user data is cleared after every test.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.express.ExpressTraceActivity;
import com.lanterel.mishufresh.core.orders.CancelActivity;
import com.lanterel.mishufresh.core.orders.OrderListActivity;
import com.lanterel.mishufresh.core.orders.OrderListPagerAdapter;
import com.lanterel.mishufresh.core.orders.OrdersFragment;
import com.lanterel.mishufresh.core.orders.PayOrderActivity;
import com.lanterel.mishufresh.core.orders.ProgressActivity;
import com.lanterel.mishufresh.core.orders.WeightTagsParser;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.refund.OrderGoodsActivity;
import com.lanterel.mishufresh.core.refund.RefundProgressActivity;
import com.lanterel.mishufresh.core.refund.RefundSaleActivity;
import com.lanterel.mishufresh.core.user.UserFragment;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.manager.FileManager;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.dialog.SelectImageDialog;
import com.lanterel.mishufresh.widget.images.ImageGalleryActivity;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Login phone; the home address below uses the same number.
     */
    private static final String PHONE = "13800000001";
    /**
     * Store user whose wallet and cart lines the tests read; the wallet checks only hold because
     * it is the user `PHONE` logs in as.
     */
    private static final int UID = 10001;
    /**
     * Seconds, as the clock is in seconds: the 86400-per-day arithmetic on `store().now()` relies
     * on that, so `31 * MINUTE` moves it 1860 seconds.
     */
    private static final int MINUTE = 60;

    /**
     * A fresh server per test; its `server` field reaches the store rows and the clock.
     */
    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetUser() {
        // Clears the logged-in user after each test, so the next test's login does not see this
        // one's session.
        UserCenterManager.cleanUserData();
    }

    // ------------------------------------------------------------------ helpers

    private void logInAtShop(int shopId) {
        server.login(PHONE);
        // The shop list loads asynchronously, so the wait polls until shop 5 is known before the
        // requested shop is looked up. The same wait is used whatever `shopId` is passed.
        ShoppingManager.updateShopList();
        TestServer.waitFor(() -> ShoppingManager.getShopById(5) != null);
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(shopId), false);
    }

    /** Puts the goods (id, number, ...) in the cart of shop 3 and buys them: delivered when an address is given, else picked up. */
    private OrderDetail buyThroughCart(UserAddress address, long shippingTime, int... idAndNumber) {
        // `points` of 0 means no points are spent.
        return buyThroughCartWithPoints(address, shippingTime, 0, idAndNumber);
    }

    /**
     * Reads `idAndNumber` as (goods id, count) pairs, adding each to the cart and setting the same
     * count on the returned goods. The order goes to shop 3 whatever the current shop is. A
     * shipping time of 0 sends 0 as both ends of the window; otherwise the window ends two hours
     * later, e.g. 09:00 gives 09:00–11:00. An odd-length array throws
     * `ArrayIndexOutOfBoundsException` on the last id.
     */
    private OrderDetail buyThroughCartWithPoints(UserAddress address, long shippingTime, int points, int... idAndNumber) {
        List<Goods> bought = new ArrayList<>();
        for (int k = 0; k < idAndNumber.length; k += 2) {
            Goods g = TestServer.addToCart(idAndNumber[k], idAndNumber[k + 1]);
            g.setCarNumber(idAndNumber[k + 1]);
            bought.add(g);
        }
        HttpEntity order = TestServer.call(OrderApi.order(3, bought, address, (int) shippingTime, shippingTime == 0 ? 0 : (int) shippingTime + 7200,
                -1, points, "", 1, 1));
        // A status code of 1 is success; on failure the server's message becomes the assertion
        // text.
        assertEquals(order.getErrorMessage(), 1, order.getStatusCode());
        return (OrderDetail) order.getD();
    }

    private OrderDetail buyAndPay(UserAddress address, long shippingTime, int... idAndNumber) {
        OrderDetail order = buyThroughCart(address, shippingTime, idAndNumber);
        // Pays in full and checks the server's "paid" message, so every caller gets an order
        // already paid.
        assertEquals("订单已支付", TestServer.call(OrderApi.pay(order.getId(), 1, 0, "123456")).getErrorMessage());
        return order;
    }

    private static UserAddress home() {
        // A delivery address; orders sent here carry the ¥5.00 delivery fee seen in the wallet
        // check of the cancel test.
        return new UserAddress(0, "张三", "13800000001", "广东省", "深圳市", "南山区", "南海大道", "1号楼101", 113.93, 22.52, true);
    }

    /**
     * Wallet balance in cents, e.g. 4190 for ¥41.90.
     */
    private int wallet() {
        return server.server.store().user(UID).get("money").getAsInt();
    }

    private JsonObject serverOrder(long id) {
        // Linear scan over the store's orders; an unknown id fails the test naming that id, rather
        // than returning null.
        for (JsonObject o : server.server.store().rows("orders")) if (o.get("id").getAsLong() == id) return o;
        throw new AssertionError("no order " + id);
    }

    /** The intent UserFragment builds for one of the order labels of the "me" tab. */
    private static Intent ordersFromMeTab(String tab) {
        // The `ORDER_TYPE` extra picks the opening tab: "all" is tab 0, "pay" tab 1, "delivery"
        // tab 2 and "accept" tab 3, as the tests check or rely on.
        return new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("ORDER_TYPE", tab);
    }

    private static RecyclerView tabList(OrderListActivity list, int position) {
        ViewPager pager = list.findViewById(R.id.view_pages);
        // Takes the tab's fragment from the pager adapter; the fragment must already have its
        // view, or `getView()` is null.
        OrdersFragment tab = (OrdersFragment) ((OrderListPagerAdapter) pager.getAdapter()).getItem(position);
        return tab.getView().findViewById(R.id.list_orders);
    }

    private static void layOut(View v) {
        // Forces a measure and layout pass so the list creates its rows: width exactly 1080,
        // height up to 20000 so that many rows fit at once. The height is at least 1 so an empty
        // list still gets a layout.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, Math.max(v.getMeasuredHeight(), 1));
    }

    /** The laid-out children of a list that carry the given view id. */
    private static List<View> rows(ViewGroup list, int idInRow) {
        // Lays out on every call, so polling this picks up rows that data arriving later has
        // added. Children without the id, such as headers or footers, are skipped.
        layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(idInRow) != null) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row of an order in a tab of the list, once loaded. */
    private static View orderRow(RecyclerView tab, long orderId) {
        // Polls until a row shows "订单编号:" plus the id. If several rows match, the last one wins;
        // the holder carries it out of the lambda.
        AtomicReference<View> row = new AtomicReference<>();
        TestServer.waitFor(() -> {
            for (View r : rows(tab, R.id.text_order_number))
                if (text(r, R.id.text_order_number).equals("订单编号:" + orderId)) row.set(r);
            return row.get() != null;
        });
        return row.get();
    }

    private static List<String> orderNumbers(RecyclerView tab) {
        List<String> numbers = new ArrayList<>();
        // Keeps the on-screen order, top to bottom. The list uses the half-width colon, while the
        // detail screen uses the full-width "：".
        for (View r : rows(tab, R.id.text_order_number)) numbers.add(text(r, R.id.text_order_number).replace("订单编号:", ""));
        return numbers;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View rowWithText(ViewGroup list, int id, String text) {
        // Returns the first matching row, or null when none matches; callers that click the result
        // then fail with `NullPointerException`.
        for (View r : rows(list, id)) if (text(r, id).equals(text)) return r;
        return null;
    }

    private static void tapPositive() {
        // The latest dialog must be an `AlertDialog`. Idling the main looper afterwards runs the
        // work the click posted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestToast() {
        // Idles first, so a toast posted by the preceding click has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------------ orders

    @Test
    public void anOrderBoughtThroughTheCartShowsInTheListAndItsDetailWithThePickupCode() {
        logInAtShop(3);
        // Pickup order (no address) of 2 × goods 101 and 1 × goods 201: 3 items, ¥23.80 + ¥3.50 =
        // ¥27.30 as checked on the detail.
        OrderDetail order = buyAndPay(null, 0, 101, 2, 201, 1);

        Intent open;
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Reaches the list the way a user does, through the "me" tab, so the test checks the
            // intent `UserFragment` builds and not one made here.
            main.get().findViewById(R.id.ll_user_page).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            UserFragment me = (UserFragment) main.get().getSupportFragmentManager().findFragmentByTag(UserFragment.class.getName());
            me.getView().findViewById(R.id.label_wait_for_delivery).performClick();
            open = shadowOf(main.get()).getNextStartedActivity();
        }
        try (ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, open).setup()) {
            // The wait-for-delivery label opens the list on tab 2.
            assertEquals(2, ((ViewPager) list.get().findViewById(R.id.view_pages)).getCurrentItem());
            View row = orderRow(tabList(list.get(), 2), order.getId());
            assertEquals("待到店", text(row, R.id.text_order_status));
            assertEquals("共计3件商品", text(row, R.id.text_goods_count));

            row.performClick();
            Intent detail = shadowOf(list.get()).getNextStartedActivity();
            try (ActivityController<ProgressActivity> progress = Robolectric.buildActivity(ProgressActivity.class, detail).setup()) {
                ViewGroup main = progress.get().findViewById(R.id.list_order_main_info);
                TestServer.waitFor(() -> !rows(main, R.id.text_goods_1).isEmpty());
                assertEquals("待到店", text(main, R.id.text_status_title));
                assertEquals("订单编号：" + order.getId(), text(main, R.id.text_order_number));
                List<String> goods = new ArrayList<>();
                for (View r : rows(main, R.id.text_goods_1)) goods.add(text(r, R.id.text_goods_1) + " " + text(r, R.id.text_goods_count));
                assertEquals(Arrays.asList("红富士苹果 x2", "上海青 x1"), goods);
                assertEquals("￥27.3", text(main, R.id.text_fee_count));

                // the pickup code: the toolbar's QR item opens the order's QR image
                View qrItem = progress.get().findViewById(R.id.btn_right_image_menu);
                assertEquals(View.VISIBLE, qrItem.getVisibility());
                // Repeats the tap on each poll until a showing dialog exists, so the check does
                // not depend on when the first tap takes effect.
                TestServer.waitFor(() -> {
                    qrItem.performClick();
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                });
                Dialog qr = ShadowDialog.getLatestDialog();
                assertEquals("出示此码给店员核销订单", ((TextView) qr.findViewById(R.id.text_qr_desc)).getText().toString());
            }
        }
    }

    @Test
    public void cancellingAPaidOrderMovesItToCancelledAndRefundsTheWallet() {
        logInAtShop(3);
        int before = wallet();
        // 1 × goods 104 delivered to `home()`: ¥36.90 plus ¥5.00 delivery leaves the wallet 4190
        // cents lower.
        OrderDetail order = buyAndPay(home(), 0, 104, 1);
        assertEquals(before - 4190, wallet());   // 36.90 + 5.00 delivery

        try (ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, ordersFromMeTab("delivery")).setup()) {
            RecyclerView tab = tabList(list.get(), 2);
            View row = orderRow(tab, order.getId());
            assertEquals("待配送", text(row, R.id.text_order_status));
            row.findViewById(R.id.text_btn_cancel_order).performClick();
            Intent cancelIntent = shadowOf(list.get()).getNextStartedActivity();
            assertEquals(CancelActivity.class.getName(), cancelIntent.getComponent().getClassName());
            // Pauses the list while the cancel screen runs, so that the later `resume()` is what
            // makes the tab reload.
            list.pause();
            try (ActivityController<CancelActivity> cancel = Robolectric.buildActivity(CancelActivity.class, cancelIntent).setup()) {
                View body = cancel.get().findViewById(R.id.bottle_body);
                TestServer.waitFor(() -> body.getVisibility() == View.VISIBLE);
                assertEquals("￥41.9", text(cancel.get().getWindow().getDecorView(), R.id.text_refund_money));   // all that was paid

                cancel.get().findViewById(R.id.btn_submit).performClick();
                // Submitting without a reason is refused with a toast, and the form stays.
                assertEquals("至少选择一项退款原因", latestToast());
                ViewGroup reasons = cancel.get().findViewById(R.id.select_attention_view);
                // The third reason, "商品选错了", is the text then checked on the screen and on the
                // server.
                reasons.getChildAt(2).performClick();
                cancel.get().findViewById(R.id.btn_submit).performClick();
                TestServer.waitFor(() -> cancel.get().findViewById(R.id.line_refund_reason).getVisibility() == View.VISIBLE);
                assertEquals("商品选错了", text(cancel.get().getWindow().getDecorView(), R.id.text_refund_reason));
                assertEquals(View.GONE, cancel.get().findViewById(R.id.btn_submit).getVisibility());
            }
            // On the server the order's status becomes -1, the chosen reason is stored as
            // `refund_msg`, and the whole ¥41.90 returns to the wallet.
            assertEquals(-1, serverOrder(order.getId()).get("order_status").getAsInt());
            assertEquals("商品选错了", serverOrder(order.getId()).get("refund_msg").getAsString());
            assertEquals(before, wallet());

            // back on the list, the tab reloads and the order has left it
            list.resume();
            TestServer.waitFor(() -> !orderNumbers(tab).contains(String.valueOf(order.getId())));
        }
        // Opens the detail directly by `extra_order_id`, as the order is no longer in the tab the
        // list was opened on.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ProgressActivity.class).putExtra("extra_order_id", order.getId());
        try (ActivityController<ProgressActivity> progress = Robolectric.buildActivity(ProgressActivity.class, detail).setup()) {
            ViewGroup main = progress.get().findViewById(R.id.list_order_main_info);
            TestServer.waitFor(() -> !rows(main, R.id.text_status_title).isEmpty());
            assertEquals("已取消", text(main, R.id.text_status_title));
            assertEquals("订单已取消，退款进度请查看退款售后", text(main, R.id.text_status_desc));
        }
    }

    @Test
    public void aDeliveringOrderShowsItsWeighedGoodsAndItsCarriersTrace() {
        logInAtShop(3);
        int before = wallet();
        long now = server.server.store().now();
        // Next 09:00 at UTC+8 in epoch seconds. Add 8 h to get local time, divide by 86400 for the
        // local day, add one day, multiply back, subtract the 8 h, and add 9 h. For example, with
        // now = 0: (0 + 28800) / 86400 = 0, then 1 × 86400 − 28800 + 32400 = 90000, which is 25
        // hours later.
        long tomorrowAtNine = ((now + 8 * 3600) / 86400 + 1) * 86400 - 8 * 3600 + 9 * 3600;
        // 2 × goods 303 (the weighed ribs) and 1 × goods 102 (bananas), delivered in a window from
        // that 09:00.
        OrderDetail order = buyAndPay(home(), tomorrowAtNine, 303, 2, 102, 1);
        server.server.advanceClock(31 * MINUTE);     // the shop weighed the goods and handed them to the carrier
        // Waybill the server derives from the order id; the trace and the detail are both checked
        // against it.
        String waybill = "SF" + (1000000000L + order.getId());

        try (ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, ordersFromMeTab("accept")).setup()) {
            View row = orderRow(tabList(list.get(), 3), order.getId());
            assertEquals("待收货", text(row, R.id.text_order_status));
            TextView express = row.findViewById(R.id.text_btn_pay_immediately);
            assertEquals("查看物流", express.getText().toString());
            express.performClick();
            try (ActivityController<ExpressTraceActivity> trace = Robolectric.buildActivity(ExpressTraceActivity.class,
                    shadowOf(list.get()).getNextStartedActivity()).setup()) {
                RecyclerView records = trace.get().findViewById(R.id.rec_view);
                // Four trace records, newest first, ending with the app's own "即将配送" entry.
                TestServer.waitFor(() -> rows(records, R.id.tv_remark).size() == 4);
                List<String> remarks = new ArrayList<>();
                for (View r : rows(records, R.id.tv_remark)) remarks.add(text(r, R.id.tv_remark));
                assertEquals(Arrays.asList("【顺丰速运】快件已到达深圳南山集散中心", "【顺丰速运】已揽收，运单号" + waybill,
                        "订单已发货，顺丰速运 物流单号：" + waybill + "，记得保持电话畅通哦！", "即将配送"), remarks);
            }

            row.performClick();
            try (ActivityController<ProgressActivity> progress = Robolectric.buildActivity(ProgressActivity.class,
                    shadowOf(list.get()).getNextStartedActivity()).setup()) {
                ViewGroup main = progress.get().findViewById(R.id.list_order_main_info);
                TestServer.waitFor(() -> !rows(main, R.id.text_goods_1).isEmpty());
                assertEquals("待收货", text(main, R.id.text_status_title));
                assertEquals(waybill, text(main, R.id.text_express_id));
                // The ribs carry two weight tags, 500 g and 490 g; the 10 g shortfall refunds
                // ¥0.62.
                View ribs = rowWithText(main, R.id.text_goods_1, "散装排骨");
                assertEquals("商品重量明細(500g、490g)", text(ribs, R.id.text_goods_weight));
                assertEquals("缺重退款￥0.62", text(ribs, R.id.text_lack_label));
                // The per-unit breakdown stays collapsed until `text_open_it` is tapped.
                assertEquals(View.GONE, ribs.findViewById(R.id.bottle_goods_weight).getVisibility());
                ribs.findViewById(R.id.text_open_it).performClick();
                assertEquals(View.VISIBLE, ribs.findViewById(R.id.bottle_goods_weight).getVisibility());
                assertEquals("商品重量500g\n商品重量490g", text(ribs, R.id.text_goods_weight_items));
                assertEquals("退款￥0\n退款￥0.62", text(ribs, R.id.text_goods_refund_items));
                // Goods without weight tags show an empty weight label.
                assertEquals("", text(rowWithText(main, R.id.text_goods_1, "海南香蕉"), R.id.text_goods_weight));
            }
        }
        // The shortfall refund has gone back to the wallet: 62 cents on top of what the order
        // cost.
        assertEquals(before - order.getPayMoney() + 62, wallet());
    }

    @Test
    public void reorderingACompletedOrderSwitchesToItsShopAndPutsItsGoodsBackInTheCart() {
        logInAtShop(3);
        OrderDetail order = buyAndPay(null, 0, 101, 1, 502, 2);
        // 51 minutes moves this pickup order to completed, which is what shows "再来一单".
        server.server.advanceClock(51 * MINUTE);     // delivered and completed
        // Switches to shop 5 so that re-ordering has to move the user back to the order's shop 3;
        // shop 3's cart is checked empty first.
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(5), true);
        assertTrue(server.server.store().cartLines(UID, 3).isEmpty());

        try (ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, ordersFromMeTab("all")).setup()) {
            View row = orderRow(tabList(list.get(), 0), order.getId());
            assertEquals("已完成", text(row, R.id.text_order_status));
            TextView again = row.findViewById(R.id.text_btn_contact_service);
            assertEquals("再来一单", again.getText().toString());
            again.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The shop only changes once the switch dialog is confirmed.
            assertEquals(5, ShoppingManager.getCurrentShop().getId());
            tapPositive();                            // "切换门店"
            assertEquals(3, ShoppingManager.getCurrentShop().getId());
            TestServer.waitFor(() -> server.server.store().cartLines(UID, 3).size() == 2);
            // After the goods are added, a dialog reports "商品已加入购物车"; the poll re-reads the latest
            // dialog each time.
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                    && "商品已加入购物车".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        }
        List<String> cart = new ArrayList<>();
        for (JsonObject line : server.server.store().cartLines(UID, 3)) cart.add(line.get("goods_id").getAsInt() + "x" + line.get("number").getAsInt());
        // Sorted so the check does not depend on the order of the cart lines.
        Collections.sort(cart);
        assertEquals(Arrays.asList("101x1", "502x2"), cart);
    }

    // ------------------------------------------------------------------ returns

    /** What PickPhotoActivity hands back for one chosen photo. */
    private static Intent pickedPhoto() throws Exception {
        // Writes a real 64 × 48 PNG to the cache directory and returns it under `photo_paths`, the
        // way the picker activity's result carries it.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken-egg.png");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFFCC00);
        ImageIO.write(image, "png", photo);
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()));
        return new Intent().putStringArrayListExtra("photo_paths", paths);
    }

    /** Ticks the goods with the given title on OrderGoodsActivity and hands its result back. */
    private static void chooseGoods(ActivityController<RefundProgressActivity> refund, String title) {
        // Opens the goods chooser for a result, ticks the row with the title, and confirms with
        // the toolbar text item, which finishes the chooser. The code and intent it set are then
        // fed back to the refund screen, as Android would deliver them.
        refund.get().findViewById(R.id.bottle_choose_goods).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(refund.get()).getNextStartedActivityForResult();
        try (ActivityController<OrderGoodsActivity> goods = Robolectric.buildActivity(OrderGoodsActivity.class, choose.intent).setup()) {
            RecyclerView list = goods.get().findViewById(R.id.recycler_order_goods);
            rowWithText(list, R.id.text_goods_name, title).performClick();
            goods.get().findViewById(R.id.btn_right_text_menu).performClick();
            assertTrue(goods.get().isFinishing());
            shadowOf(refund.get()).receiveResult(choose.intent, shadowOf(goods.get()).getResultCode(), shadowOf(goods.get()).getResultIntent());
        }
    }

    @Test
    public void aReturnWithAPhotoIsAppliedForAndFollowedInTheAfterSaleList() throws Exception {
        logInAtShop(3);
        OrderDetail order = buyAndPay(null, 0, 101, 2, 201, 1);
        server.server.advanceClock(51 * MINUTE);
        // Granted so the refund screen can read the picked photo from storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // FileManager keeps its OSS client for the life of the process; this test's server has an endpoint of its own
        Field client = FileManager.class.getDeclaredField("sOssClient");
        // The field is private and static, hence `setAccessible` and the null target.
        client.setAccessible(true);
        client.set(null, null);

        Intent apply;
        try (ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, ordersFromMeTab("all")).setup()) {
            View row = orderRow(tabList(list.get(), 0), order.getId());
            TextView afterSale = row.findViewById(R.id.text_btn_cancel_order);
            assertEquals("申请售后", afterSale.getText().toString());
            // On a completed order the cancel button reads "申请售后" and opens the after-sale form.
            afterSale.performClick();
            apply = shadowOf(list.get()).getNextStartedActivity();
        }
        try (ActivityController<RefundProgressActivity> refund = Robolectric.buildActivity(RefundProgressActivity.class, apply).setup()) {
            RefundProgressActivity screen = refund.get();
            TestServer.waitFor(() -> screen.findViewById(R.id.bottle_body).getVisibility() == View.VISIBLE);
            assertEquals("未选择", text(screen.getWindow().getDecorView(), R.id.text_selected_goods));
            chooseGoods(refund, "红富士苹果");
            assertEquals("1件商品", text(screen.getWindow().getDecorView(), R.id.text_selected_goods));
            // Two apples at ¥11.90: the refund offered is ¥23.80.
            assertEquals("￥23.8", text(screen.getWindow().getDecorView(), R.id.text_refund_value));

            ((ViewGroup) screen.findViewById(R.id.select_attention_view)).getChildAt(0).performClick();
            ((EditText) screen.findViewById(R.id.edit_problem)).setText("有两个苹果碰伤了");
            ViewGroup grid = screen.findViewById(R.id.publish_grid_layout);
            // The grid ends with the add tile; after one photo it holds that photo and then the
            // tile.
            grid.getChildAt(grid.getChildCount() - 1).performClick();   // the "add a photo" tile
            shadowOf(Looper.getMainLooper()).idle();
            // The album choice lives in a `SelectImageDialog` fragment, found by its simple class
            // name.
            SelectImageDialog pick = (SelectImageDialog) screen.getSupportFragmentManager().findFragmentByTag(SelectImageDialog.class.getSimpleName());
            pick.getView().findViewById(R.id.btn_local_album).performClick();
            ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals("com.lanterel.mishufresh.widget.images.PickPhotoActivity", album.intent.getComponent().getClassName());
            shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, pickedPhoto());
            assertEquals(2, grid.getChildCount());     // the photo, then the "add" tile

            screen.findViewById(R.id.btn_submit).performClick();
            // Success swaps the form for a read-only view: the submit button is gone and the grid
            // shows just the photo, with no add tile.
            TestServer.waitFor(() -> screen.findViewById(R.id.bottle_problem_description_filled) != null);
            assertNull(screen.findViewById(R.id.btn_submit));
            assertEquals("商品质量问题", text(screen.getWindow().getDecorView(), R.id.text_problem));
            assertEquals("有两个苹果碰伤了", text(screen.getWindow().getDecorView(), R.id.text_problem_content));
            ViewGroup shown = screen.findViewById(R.id.publish_grid_layout);
            assertEquals(1, shown.getChildCount());
        }

        List<JsonObject> sales = server.server.store().rows("after_sales");
        assertEquals(1, sales.size());
        JsonObject sale = sales.get(0);
        assertEquals(order.getId(), sale.get("order_id").getAsLong());
        // Money in cents, 2380 for ¥23.80. `error_pics` is a JSON string holding an array of photo
        // URLs.
        assertEquals(2380, sale.get("refund_money").getAsInt());
        assertEquals("商品质量问题", sale.get("error_title").getAsString());
        String photoUrl = com.google.gson.JsonParser.parseString(sale.get("error_pics").getAsString()).getAsJsonArray().get(0).getAsString();
        try (InputStream in = new URL(photoUrl).openStream()) {    // served back where the application says
            // The first two bytes FF D8 are the JPEG start-of-image marker, though a PNG was
            // picked.
            assertEquals(0xFF, in.read());            // Tiny compressed it to a JPEG before the upload
            assertEquals(0xD8, in.read());
        }

        Intent afterSales = new Intent(RuntimeEnvironment.getApplication(), RefundSaleActivity.class);   // the "me" tab's 退款/售后
        try (ActivityController<RefundSaleActivity> saleList = Robolectric.buildActivity(RefundSaleActivity.class, afterSales).setup()) {
            RecyclerView rv = saleList.get().findViewById(R.id.recycler_refund_orders);
            TestServer.waitFor(() -> rows(rv, R.id.text_order_status).size() == 1);
            View row = rows(rv, R.id.text_order_status).get(0);
            assertEquals("客服处理中", text(row, R.id.text_order_status));
            row.performClick();
            Intent follow = shadowOf(saleList.get()).getNextStartedActivity();
            try (ActivityController<RefundProgressActivity> progress = Robolectric.buildActivity(RefundProgressActivity.class, follow).setup()) {
                RefundProgressActivity screen = progress.get();
                TestServer.waitFor(() -> screen.findViewById(R.id.bottle_body).getVisibility() == View.VISIBLE);
                assertEquals("有两个苹果碰伤了", text(screen.getWindow().getDecorView(), R.id.text_problem_content));
                ViewGroup grid = screen.findViewById(R.id.publish_grid_layout);
                assertEquals(1, grid.getChildCount());
                // Tapping the photo opens the gallery on exactly the stored URL.
                grid.getChildAt(0).findViewById(R.id.iv_image).performClick();
                Intent gallery = shadowOf(screen).getNextStartedActivity();
                assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
                assertEquals(Collections.singletonList(photoUrl), gallery.getStringArrayListExtra("images"));
                Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().close();
            }
        }
        // 61 minutes later the sale shows as finished ("处理完成").
        server.server.advanceClock(61 * MINUTE);     // the shop handles it and refunds the wallet
        try (ActivityController<RefundSaleActivity> saleList = Robolectric.buildActivity(RefundSaleActivity.class, afterSales).setup()) {
            RecyclerView rv = saleList.get().findViewById(R.id.recycler_refund_orders);
            // the cached first page shows at once; the server's answer replaces it
            TestServer.waitFor(() -> rows(rv, R.id.text_order_status).size() == 1
                    && "处理完成".equals(text(rows(rv, R.id.text_order_status).get(0), R.id.text_order_status)));
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void eachTabListsOnlyItsStatusWithItsButtonsAndAnUnpaidOrderLeadsToPayment() {
        logInAtShop(3);
        // Five orders in five states. The clock moves 51 minutes after the first, completing it,
        // and 21 minutes after the second, leaving it out for delivery. The third is paid, the
        // fourth unpaid, and the fifth is cancelled on the server with status -1.
        OrderDetail complete = buyAndPay(null, 0, 101, 1);
        server.server.advanceClock(51 * MINUTE);
        OrderDetail delivering = buyAndPay(home(), 0, 103, 1);
        server.server.advanceClock(21 * MINUTE);
        OrderDetail paid = buyAndPay(null, 0, 104, 1);
        OrderDetail unpaid = buyThroughCart(null, 0, 105, 1);
        OrderDetail cancelled = buyAndPay(null, 0, 107, 1);
        assertEquals(1, TestServer.call(OrderApi.setStatus(cancelled.getId(), -1, "不想买了")).getStatusCode());

        try (ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, ordersFromMeTab("pay")).setup()) {
            // "pay" opens the list on tab 1.
            assertEquals(1, ((ViewPager) list.get().findViewById(R.id.view_pages)).getCurrentItem());
            // Row 0 is the all tab, newest first; rows 1–4 hold the single order each status tab
            // should list.
            long[][] expected = {
                    {cancelled.getId(), unpaid.getId(), paid.getId(), delivering.getId(), complete.getId()},
                    {unpaid.getId()}, {paid.getId()}, {delivering.getId()}, {complete.getId()}};
            for (int tab = 0; tab < expected.length; tab++) {
                RecyclerView rv = tabList(list.get(), tab);
                // Waits for the first expected order, so the list has loaded before the whole list
                // is compared.
                orderRow(rv, expected[tab][0]);
                List<String> want = new ArrayList<>();
                for (long id : expected[tab]) want.add(String.valueOf(id));
                assertEquals("tab " + OrderListActivity.TABS[tab], want, orderNumbers(rv));
            }
            // what each row says and offers, by status
            RecyclerView all = tabList(list.get(), 0);
            // For each order of the all tab, in the same order: its status text and its visible
            // buttons, joined by spaces, from the four button views in a fixed order. A cancelled
            // order shows none.
            String[][] rows = {
                    {"已取消", ""}, {"待付款", "立即支付"}, {"待到店", "联系客服 取消订单"}, {"待收货", "联系客服 查看物流"}, {"已完成", "再来一单 申请售后"}};
            long[] ids = expected[0];
            for (int k = 0; k < ids.length; k++) {
                View row = orderRow(all, ids[k]);
                List<String> buttons = new ArrayList<>();
                for (int id : new int[]{R.id.text_btn_contact_service, R.id.text_btn_cancel_order, R.id.text_btn_pay_immediately, R.id.text_btn_browse_invoice})
                    if (row.findViewById(id).getVisibility() == View.VISIBLE) buttons.add(text(row, id));
                assertEquals(rows[k][0], text(row, R.id.text_order_status));
                assertEquals(rows[k][0], rows[k][1], String.join(" ", buttons));
            }

            orderRow(tabList(list.get(), 1), unpaid.getId()).findViewById(R.id.text_btn_pay_immediately).performClick();
            Intent pay = shadowOf(list.get()).getNextStartedActivity();
            assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
            OrderPaid what = (OrderPaid) pay.getSerializableExtra("extra_goods_info");
            assertEquals(unpaid.getId(), what.getOrderId());
            assertEquals(unpaid.getPayMoney(), what.getTotalPrice());
            // A pickup order (no address) is passed to payment as bought in the shop.
            assertTrue(what.isBuyInShop());
        }
    }

    @Test
    public void aTabLoadsTheOrdersAfterTheLastOneShownPageByPage() {
        logInAtShop(3);
        List<String> newestFirst = new ArrayList<>();
        // Eleven unpaid orders; inserting each at the front gives newest first, the list's order.
        for (int k = 0; k < 11; k++) newestFirst.add(0, String.valueOf(buyThroughCart(null, 0, 201, 1).getId()));

        try (ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, ordersFromMeTab("pay")).setup()) {
            RecyclerView rv = tabList(list.get(), 1);
            // the server pages 10 at a time; reaching the end of the list asks for the orders after the last one shown
            TestServer.waitFor(() -> orderNumbers(rv).size() >= 11);
            assertEquals(newestFirst, orderNumbers(rv));
        }
    }

    /**
     * Weight in grams; pay and refund money in cents.
     */
    private static OrderDetail.GoodsWeight tag(int weight, int payMoney, int refund) {
        OrderDetail.GoodsWeight t = new OrderDetail.GoodsWeight();
        t.setWeight(weight);
        t.setPay_money(payMoney);
        t.setRefund_money(refund);
        return t;
    }

    @Test
    public void weightTagsAreGroupedByWeightWithUntaggedUnitsAtTheNominalWeight() {
        WeightTagsParser parser = new WeightTagsParser();
        // 3 units of 500g at 32.90; two tags: one at full weight, one 20g short
        parser.setArguments(3, 500, 3290, new OrderDetail.GoodsWeight[]{tag(480, 3290, 131), tag(500, 3290, 0)});
        parser.parse();
        assertEquals("商品重量明細(500g、480g)", parser.getWeightLabelText());
        assertEquals("商品重量500g\n商品重量480g", parser.getWeightItemsText());
        assertEquals("x2\nx1", parser.getNumberItemsText());
        assertEquals("￥32.9\n￥32.9", parser.getPriceItemsText());
        assertEquals("退款￥0\n退款￥1.31", parser.getRefundItemsText());
        assertEquals(131, parser.getLackWeightRefund());

        // every unit tagged: groups in the order their weights first appear, refunds summed per group
        parser.setArguments(3, 500, 3290, new OrderDetail.GoodsWeight[]{tag(490, 3290, 66), tag(470, 3290, 197), tag(490, 3290, 66)});
        parser.parse();
        assertEquals("商品重量明細(490g、470g)", parser.getWeightLabelText());
        assertEquals("x2\nx1", parser.getNumberItemsText());
        // Refunds are summed per group: 66 + 66 = 132 for 490 g, and 197 for 470 g. The total is
        // 132 + 197 = 329.
        assertEquals("退款￥1.32\n退款￥1.97", parser.getRefundItemsText());
        assertEquals(329, parser.getLackWeightRefund());
    }

    @Test
    public void aReturnNeedsGoodsAReasonADescriptionAndAPhotoAndRefundsAtMostWhatWasPaid() {
        logInAtShop(3);
        // Pickup order of two apples with 1000 points: 2380 − 1000 = 1380 cents to pay.
        OrderDetail order = buyThroughCartWithPoints(null, 0, 1000, 101, 2);      // 1000 points take ¥10 off the ¥23.80
        assertEquals(1380, order.getPayMoney());
        assertEquals("订单已支付", TestServer.call(OrderApi.pay(order.getId(), 1, 0, "123456")).getErrorMessage());
        server.server.advanceClock(51 * MINUTE);

        Intent apply = new Intent(RuntimeEnvironment.getApplication(), RefundProgressActivity.class).putExtra("order_id", order.getId());
        try (ActivityController<RefundProgressActivity> refund = Robolectric.buildActivity(RefundProgressActivity.class, apply).setup()) {
            RefundProgressActivity screen = refund.get();
            TestServer.waitFor(() -> screen.findViewById(R.id.bottle_body).getVisibility() == View.VISIBLE);
            View submit = screen.findViewById(R.id.btn_submit);
            submit.performClick();
            // Checks run in this order: goods, problem type, description, photo. Each failing
            // check shows its toast and stops the submit.
            assertEquals("没有选择商品", latestToast());

            chooseGoods(refund, "红富士苹果");
            // The refund is capped at the ¥13.80 actually paid.
            assertEquals("￥13.8", text(screen.getWindow().getDecorView(), R.id.text_refund_value));   // not the goods' ¥23.80
            submit.performClick();
            assertEquals("没有选择问题类型", latestToast());

            ((ViewGroup) screen.findViewById(R.id.select_attention_view)).getChildAt(1).performClick();
            submit.performClick();
            assertEquals("没有填写问题描述", latestToast());

            ((EditText) screen.findViewById(R.id.edit_problem)).setText("少了一个");
            // The counter shows the description's length out of 200, here 4 characters.
            assertEquals("4/200", text(screen.getWindow().getDecorView(), R.id.text_length));
            submit.performClick();
            assertEquals("至少上传一张图片", latestToast());
        }
        // None of the refused submits left an after-sale row on the server.
        assertTrue(server.server.store().rows("after_sales").isEmpty());
    }
}
