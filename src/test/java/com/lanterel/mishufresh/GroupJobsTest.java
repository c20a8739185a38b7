/*
 * Drives the group-buying, invoice and message-centre screens in Robolectric against the
 * TestServer rule's server, using direct API calls for setup and clicks on laid-out views for the
 * steps under test. Most tests first make shop 3 current with selectShop, log in, and often build
 * a paid, finished order with doneOrder. Screens are built with start, which also idles the main
 * looper, and the intent one screen starts is read back to build the next. Views are reached by
 * id, by their text through clickText, or by walking the tree with collect; texts and rowCount
 * force a layout of recycler lists so their rows exist before they are read.
 */
package com.lanterel.mishufresh;

import static com.lanterel.mishufresh.TestServer.call;
import static com.lanterel.mishufresh.TestServer.d;
import static com.lanterel.mishufresh.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.group.GroupDetailActivity;
import com.lanterel.mishufresh.core.group.MyGroupsActivity;
import com.lanterel.mishufresh.core.msgter.MsgCenterActivity;
import com.lanterel.mishufresh.core.receipt.MyReceiptActivity;
import com.lanterel.mishufresh.core.receipt.ReceiptActivity;
import com.lanterel.mishufresh.core.receipt.ReceiptHistoryActivity;
import com.lanterel.mishufresh.core.receipt.WriteReceiptActivity;
import com.lanterel.mishufresh.core.shopping.ConfirmOrderActivity;
import com.lanterel.mishufresh.core.user.CustomerServiceActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.entity.http.ShopListData;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;
import com.lanterel.mishufresh.http.api.GroupApi;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** Group buying, invoices and messages, driven through the app's screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * The plain user and the VIP who starts the group in joinGroupAndReachCheckout.
     */
    private static final String USER = "13800000001", VIP = "13800000002";
    /**
     * The shop that selectShop makes current, and the goods doneOrder buys there.
     */
    private static final int SHOP = 3, GOODS = 101;

    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetUser() {
        // Login state is reached through static calls, so it is cleared after each test to keep
        // users apart.
        UserCenterManager.cleanUserData();
    }

    /** A VIP starts a two-person group; the user joins it on the detail screen, the group is full and "buy now" leads to the checkout with the group coupon. */
    @Test
    public void joinGroupAndReachCheckout() {
        // The shop is made current before any login.
        selectShop();
        server.login(VIP);
        d(GroupApi.createGroup(2));
        // The VIP's stored data is cleared, so the next login replaces it with the user's.
        UserCenterManager.cleanUserData();
        server.login(USER);

        Intent open = new Intent(app(), GroupDetailActivity.class)
                .putExtra("group_id", 2).putExtra("from", ServerLogApi.LogFrom.GROUP);
        GroupDetailActivity a = start(GroupDetailActivity.class, open);
        TextView buy = a.findViewById(R.id.btn_group_buy);
        // Before joining, the button still offers to start a group; the wait also covers the
        // detail's load.
        waitFor(() -> buy.getText().toString().endsWith("发起拼团"));
        buy.performClick();
        // After the click the user is a member and the full group offers to buy.
        waitFor(() -> buy.getText().toString().startsWith("立即购买"));
        // both members are shown, the user as "我"
        List<String> names = texts(a.findViewById(R.id.parent_people), R.id.tv_name);
        assertTrue(names.toString(), names.contains("我") && names.size() == 2);

        // "my groups" lists it as ready to buy, and its button leads back to the detail
        MyGroupsActivity mine = start(MyGroupsActivity.class, new Intent(app(), MyGroupsActivity.class));
        List<View> lists = new ArrayList<>();
        // The groups list is not reached by id here; the first RecyclerView met in a depth-first
        // walk of the window is taken.
        collect(mine.getWindow().getDecorView(), v -> v instanceof RecyclerView, lists);
        RecyclerView groups = (RecyclerView) lists.get(0);
        // Exactly one group row, and its button offers to buy.
        waitFor(() -> texts(groups, R.id.btn_group).equals(Collections.singletonList("立即购买")));
        groups.getChildAt(0).findViewById(R.id.btn_group).performClick();
        assertEquals(2, shadowOf(mine).getNextStartedActivity().getIntExtra(GroupDetailActivity.EXTRA_GROUP_ID, 0));

        // Buying starts the checkout with the group's goods and coupon extras.
        buy.performClick();
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), checkout.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Goods> goods = (List<Goods>) checkout.getSerializableExtra("goods_list");
        assertEquals(501, goods.get(0).getId());
        int coupon = checkout.getIntExtra(ConfirmOrderActivity.EXTRA_GROUP_COUPON_ID, 0);
        // The coupon id from the extra is looked up among the server's user_coupons rows; get()
        // throws if the server holds no such coupon.
        JsonObject given = server.server.store().rows("user_coupons").stream().filter(c -> c.get("id").getAsInt() == coupon).findFirst().get();
        assertEquals("the group coupon is usable once the group is full", 1, given.get("status").getAsInt());
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, checkout);
        TextView pay = confirm.findViewById(R.id.tv_pay_money);
        // The wait fails unless the group pricing has reached the pay text.
        waitFor(() -> "待支付：￥8.9".contentEquals(pay.getText()));   // the group price
        // Pickup in the shop is ticked before confirming.
        confirm.findViewById(R.id.cb_self_mention).performClick();
        TestServer.confirmOrder(confirm);
        waitFor(() -> !server.server.store().rows("orders").isEmpty());
        // The created order is paid from the wallet through the API; 2 is the status code that
        // paid wallet calls return in these tests.
        assertEquals(2, call(OrderApi.pay(server.server.store().rows("orders").get(0).get("id").getAsLong(), 1, 0, "123456")).getStatusCode());
    }

    /** From customer service's invoice row and my invoices' order row, a paid, done order is picked, the form is filled (area from the picker) and sent; the invoice shows in the history row's screen. */
    @Test
    public void requestInvoiceAndSeeItInHistory() {
        selectShop();
        server.login(USER);
        OrderDetail o = doneOrder();

        CustomerServiceActivity service = start(CustomerServiceActivity.class, new Intent(app(), CustomerServiceActivity.class));
        // The invoice entry is found by its text, and clickText clicks the first view reading it.
        clickText((ViewGroup) service.getWindow().getDecorView(), service.getString(R.string.cs_receipt_service));
        MyReceiptActivity mine = start(MyReceiptActivity.class, TestServer.nextStarted(service, MyReceiptActivity.class));
        mine.findViewById(R.id.menu_receipt_order).performClick();
        Intent orders = TestServer.nextStarted(mine, ReceiptActivity.class);
        // The order row opens the order list in its receipt-order mode.
        assertEquals(ReceiptActivity.ACTION_RECEIPT_ORDER, orders.getAction());
        ReceiptActivity list = start(ReceiptActivity.class, orders);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // rowCount lays the list out, so rows exist to click once the wait passes.
        waitFor(() -> rowCount(rows) > 0);
        // The first order row is selected, then the next-step button opens the form for it.
        rows.getChildAt(0).performClick();
        list.findViewById(R.id.text_next_step).performClick();
        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(WriteReceiptActivity.class.getName(), write.getComponent().getClassName());

        WriteReceiptActivity form = start(WriteReceiptActivity.class, write);
        form.findViewById(R.id.radio_personal).performClick();
        EditText title = form.findViewById(R.id.edit_receipt_title);
        waitFor(() -> "个人".equals(title.getText().toString()));        // the personal template
        ((EditText) form.findViewById(R.id.edit_receiver_name)).setText("张三");
        ((EditText) form.findViewById(R.id.edit_phone_number)).setText(USER);
        ((EditText) form.findViewById(R.id.edit_address)).setText("南海大道1088号");
        // The area picker is a dialog; pressing its complete text accepts what it shows, and the
        // area field must then be non-empty.
        form.findViewById(R.id.text_receiver_area).performClick();
        clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.complete));
        String area = ((TextView) form.findViewById(R.id.text_receiver_area)).getText().toString();
        assertTrue(area, !area.isEmpty());
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !server.server.store().rows("invoices").isEmpty());
        JsonObject invoice = server.server.store().rows("invoices").get(0);
        assertEquals("个人", invoice.get("title").getAsString());
        // The invoice's source is the order id, stored as a string.
        assertEquals(String.valueOf(o.getId()), invoice.get("source").getAsString());
        assertTrue(invoice.get("address").getAsString(), invoice.get("address").getAsString().contains("南海大道1088号"));

        // The history entry on the invoices screen opens the list where the new invoice must
        // appear.
        mine.findViewById(R.id.menu_receipt_history).performClick();
        ReceiptHistoryActivity history = start(ReceiptHistoryActivity.class, TestServer.nextStarted(mine, ReceiptHistoryActivity.class));
        RecyclerView his = history.findViewById(R.id.recycler_view);
        waitFor(() -> texts(his, R.id.text_title).contains("个人"));
    }

    /** Rules: an enterprise title needs a tax number and every title needs a title; the form refuses before sending. */
    @Test
    public void invoiceFormRefusesMissingTitleOrTaxNumber() {
        selectShop();
        server.login(USER);
        OrderDetail o = doneOrder();
        // The form opens straight from invoiceFormFor, in its enterprise template, as the
        // tax-number check shows.
        WriteReceiptActivity form = start(WriteReceiptActivity.class, invoiceFormFor(o));
        ((EditText) form.findViewById(R.id.edit_receipt_title)).setText("某某公司");
        form.findViewById(R.id.btn_submit).performClick();
        // A title with no tax number is refused with the tax-number hint.
        assertEquals(form.getString(R.string.tax_no_hint), latestToast());
        ((EditText) form.findViewById(R.id.edit_receipt_title)).setText("");
        form.findViewById(R.id.btn_submit).performClick();
        // An empty title is refused with the title hint.
        assertEquals(form.getString(R.string.receipt_title_hint), latestToast());
        // Neither refusal sent anything to the server.
        assertTrue(server.server.store().rows("invoices").isEmpty());
    }

    /** Two swapped digits of the tax number, corrected after Alipay came back unpaid, make a new invoice request; the stale invoice is not paid again. */
    @Test
    public void correctedTaxNumberIsSentAgainInsteadOfPayingTheStaleInvoice() {
        selectShop();
        server.login(USER);
        AppConfig.requestConfig();     // as the app does at launch: the postage and its free line
        // The wait ensures the postage amount has loaded before the order and form that depend on
        // it.
        waitFor(() -> AppConfig.getInvoiceShippingSale() > 0);
        OrderDetail o = doneOrder();   // under the free-postage line: the invoice's postage is paid with Alipay, preselected
        UserAddress home = new UserAddress(0, "张三", USER, "广东省", "深圳市", "南山区", "南海大道", "1号楼101", 113.93, 22.52, true);
        assertEquals(1, call(AddressApi.addRecAddress(AppUtils.uriEncode(home.extractJson()), true)).getStatusCode());
        // The controller is kept so the form can be paused and resumed later.
        ActivityController<WriteReceiptActivity> c = Robolectric.buildActivity(WriteReceiptActivity.class, invoiceFormFor(o)).setup();
        WriteReceiptActivity form = c.get();
        TextView area = form.findViewById(R.id.text_receiver_area);
        waitFor(() -> area.getText().length() > 0);                      // the enterprise template, with the default address
        ((EditText) form.findViewById(R.id.edit_receipt_title)).setText("某某公司");
        EditText taxNo = form.findViewById(R.id.edit_tax_no);
        taxNo.setText("123456789012345678");
        form.findViewById(R.id.btn_submit).performClick();
        // The first submit stores the invoice and hands its postage payment to Alipay, whose
        // answer comes back unpaid.
        assertEquals(false, TestServer.nextStarted(form, WXPayEntryActivity.class).getBooleanExtra(WXPayEntryActivity.EXTRA_SUCCESS, true));
        // The first, uncorrected tax number was stored.
        assertEquals("123456789012345678", server.server.store().rows("invoices").get(0).get("duty_id").getAsString());

        c.pause().resume();                                              // back from the payment answer
        // Toasts are cleared, so the wait below sees only a toast from the second submit.
        ShadowToast.reset();
        taxNo.setText("213456789012345678");
        form.findViewById(R.id.btn_submit).performClick();
        // the corrected form goes to the server as a new invoice (which refuses a second one for the order)
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(form).peekNextStartedActivity() != null);
        // peekNextStartedActivity returns the next intent without removing it, and null means the
        // second submit started nothing.
        assertEquals(null, shadowOf(form).peekNextStartedActivity());     // the stale invoice is not handed to Alipay
        // The server refuses a second invoice for the order, and the form shows its message.
        assertEquals("所选订单不能开票", latestToast());
    }

    /** A new user's welcome notice shows in the message centre, a tap follows its link, and "clear" empties it on the server and on screen. */
    @Test
    public void readAndClearMessages() {
        server.login("13900000009");
        MsgCenterActivity a = start(MsgCenterActivity.class, new Intent(app(), MsgCenterActivity.class));
        RecyclerView list = a.findViewById(R.id.recycler_messages);
        waitFor(() -> texts(list, R.id.text_action_title).contains("欢迎来到绿篮生鲜"));
        View row = list.getChildAt(0);
        // The red point marks the notice as unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_red_point).getVisibility());
        row.performClick();
        // Idling runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("the notice's link opens a screen", next);
        // Following the link marks the notice read, so its red point goes.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.img_red_point).getVisibility() != View.VISIBLE);

        a.findViewById(R.id.btn_right_text_menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No notice row for the user remains on the server.
        waitFor(() -> server.server.store().rows("notices").stream().noneMatch(n -> n.get("uid").getAsInt() == UserCenterManager.getUser().getUid()));
        // The emptied list shows no titles.
        waitFor(() -> texts(list, R.id.text_action_title).isEmpty());
    }

    // region helpers

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Sets the activity up and idles the main looper once so posted start-up work has run; the
        // controller itself is not kept.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private void selectShop() {
        ShopListData shops = d(ShoppingApi.getShops());
        // If shop 3 is missing from the list, no shop is made current.
        for (Shop shop : shops.getShopList()) if (shop.getId() == SHOP) ShoppingManager.setCurrentShop(shop, false);
    }

    /** The invoice form for one order, as the order rows open it. */
    private static Intent invoiceFormFor(OrderDetail o) {
        // Mirrors the extras an order row puts on the form: the order's paid amount as the invoice
        // price, and a one-element array of order ids as the source.
        return new Intent(app(), WriteReceiptActivity.class)
                .setAction(WriteReceiptActivity.ACTION_RECEIPT).putExtra("extra_receipt_price", o.getPayMoney())
                .putExtra("extra_source_type", com.lanterel.mishufresh.core.receipt.SourceType.ORDER).putExtra("extra_source", new long[]{o.getId()});
    }

    /** An order picked up in the shop, paid from the wallet, done an hour later. */
    private OrderDetail doneOrder() {
        Goods goods = d(ShoppingApi.getGoodsDetail(GOODS));
        // One unit of the goods is ordered.
        goods.setCarNumber(1);
        OrderDetail o = d(OrderApi.order(SHOP, new ArrayList<>(Collections.singletonList(goods)), null, 0, 0, -1, 0, "", 1, 1));
        // 2 is the status code these tests expect from a paid wallet payment.
        assertEquals(2, call(OrderApi.pay(o.getId(), 1, 0, "123456")).getStatusCode());
        // One hour of server time passes so the order reaches its done state.
        server.server.advanceClock(60 * 60);
        // The detail is fetched again, so the returned order carries the state after that hour.
        return d(OrderApi.detail(o.getId()));
    }

    private static int rowCount(RecyclerView list) {
        // Lays the list out at 1080 × 1920 so rows get bound, then returns the adapter's item
        // count, which includes items not laid out, or 0 before an adapter is set.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts of the views with this id among the laid-out children. */
    private static List<String> texts(ViewGroup parent, int id) {
        // Recycler lists are laid out first so their children exist.
        if (parent instanceof RecyclerView) rowCount((RecyclerView) parent);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i).findViewById(id);
            // Only direct children are read; a child that is not VISIBLE, or whose view with this
            // id is not a TextView, is skipped.
            if (v instanceof TextView && parent.getChildAt(i).getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static void clickText(ViewGroup root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), found);
        assertTrue("no view reads " + text, !found.isEmpty());
        // The first match in depth-first order is clicked, then the looper is idled so the click's
        // posted work runs.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, Predicate<View> p, List<View> out) {
        // Preorder and depth-first: a group is tested before its children, and the root itself can
        // match.
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), p, out);
    }

    private static String latestToast() {
        // Idling first lets a toast posted by the last click be shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
    // endregion
}
