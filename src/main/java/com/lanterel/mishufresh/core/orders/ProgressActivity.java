/*
 * Shows one order's full detail screen and lets the user pay, cancel or view a pickup QR code. The
 * order id arrives in the launching Intent; initView hands it to a presenter and starts building
 * the QR bitmap on a background thread. The presenter calls back into showOrderDetail, which
 * rebuilds every ListView header and footer from a detached inflated layout, branching on order
 * status and shipping type. An unpaid order gets a countdown timer and a bottom pay bar. The timer
 * pauses and resumes with the activity, and an EventBus message for this order forces a refresh on
 * the next resume.
 */
package com.lanterel.mishufresh.core.orders;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.express.ExpressTraceActivity;
import com.lanterel.mishufresh.core.orders.contacts.ProgressContract;
import com.lanterel.mishufresh.core.orders.presenters.ProgressPresenter;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.refund.RefundProgressActivity;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.QRCodeUtils;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.lanterel.mishufresh.widget.RigArrTextView;
import com.lanterel.mishufresh.widget.SimpleClickableSpan;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * Acts as the presenter's view and as the toolbar menu listener; the toolbar gets a QR button only
 * for statuses 1 to 3.
 */
public class ProgressActivity extends BaseActivity implements ProgressContract.View,AppToolBar.ActionMenuOnClickListener {

    /**
     * Tracks whether the bottom pay bar is shown, so showOrderDetail only hides it when it is
     * actually visible and the new status is not 0.
     */
    private boolean isPayBottleVisible;
    //#region 字段区.

    private TimeUtils.TimingController cTimingController;

    /**
     * Set by OnOrderStatusChanged and consumed in onResume, so a change made elsewhere reloads the
     * detail once the user returns here.
     */
    private boolean cRefresh;

    private TextView cTextPricePay;

    private TextView cTextGoToPay;

    private TextView cTextCancelOrder;

    /**
     * Container of the pay and cancel buttons; hidden in initView and shown only for status 0
     * orders.
     */
    private View cBottleBottomButtons;

    private ProgressGoodsAdapter cGoodsAdapter;

    private ProgressContract.Presenter cPresenter;

    /**
     * Every header view added to the list, so resetListView can remove exactly these before a
     * rebuild.
     */
    private List<View> cHeaderViews;

    /**
     * Every footer view added to the list, including the blank spacer, kept for the same removal
     * in resetListView.
     */
    private List<View> cFooterViews;

    private SimpleDateFormat cDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

    private SimpleDateFormat cTimeFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);

    private SimpleDateFormat cDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE);

    /**
     * Used by dissectDeliveryTime when only a start shipping time exists, so that case shows the
     * date without a time.
     */
    private SimpleDateFormat cDHMFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

    private Dialog cQRDialog;

    /**
     * Written by the background task started in initView; stays null until that task finishes, and
     * showQRCode does nothing while it is null.
     */
    private Bitmap cOrderQrcode;

    //endregion

    //#region 功能常量

    public final static String EXTRA_ORDER_ID = "extra_order_id";

    /**
     * Toolbar menu id checked in onItemClick to open the QR dialog.
     */
    private static final int MENU_ITEM_QRCODE = 0x01;

    //endregion
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_progress;
    }


    //#region 订单状态变更消息处理

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnOrderStatusChanged(OrderStatusChangedMessage msg) {
        // Only messages for the order on screen count; the reload is deferred to onResume rather
        // than run while the activity may be in the background.
        if (cPresenter.getOrderId() == msg.getOrderId()) {
            cRefresh = true;
        }
    }

    //endregion

    //#region 生命周期.

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        // The bottom buttons start hidden; showPayBottle reveals them later for unpaid orders
        // only.
        getToolBar().setTitleText(getString(R.string.my_orders));
        cBottleBottomButtons = findViewById(R.id.bottle_bottom_buttons);
        cBottleBottomButtons.setVisibility(View.GONE);

        cTextPricePay = (TextView) findViewById(R.id.text_price_pay);
        cTextGoToPay = (TextView) findViewById(R.id.text_go_to_pay);
        cTextCancelOrder = (TextView) findViewById(R.id.text_cancel_order);

        // 视图初始化.
        cHeaderViews = new ArrayList<>();
        cFooterViews = new ArrayList<>();
        isPayBottleVisible = false;
        // Defaults to 0 when the launching Intent carries no order id; that 0 goes to the
        // presenter and into the QR text unchanged.
        final long orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, 0);

        cGoodsAdapter = new ProgressGoodsAdapter(this);

        //Presenter初始化.
        cPresenter = new ProgressPresenter();
        cPresenter.setView(this);
        // The presenter must have its view set before start, since its callbacks such as
        // showOrderDetail need this activity.
        cPresenter.start(orderId);

        // Registered after the presenter exists, because OnOrderStatusChanged reads
        // cPresenter.getOrderId().
        EventBus.getDefault().register(this);

        //生成订单二维码
        AsyncExecutor.create().execute(() -> {
            // Runs off the main thread; 160dp is converted to pixels so the square bitmap matches
            // screen density.
            final int qrSize = AppUtils.dp2px(getContext(), 160.0f);
            cOrderQrcode = QRCodeUtils.createQRImage(getQRCodeText(orderId), qrSize, qrSize, null);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics event each time the detail screen is created.
        MobclickAgent.onEvent(this,"open_order_detail");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    //endregion

    //region 功能方法
    private void removeQRBtn(){
        getToolBar().removeRightMenu();
    }

    private void addQRBtn(){
        // Replaces the right toolbar menu with one QR item whose clicks come back through
        // onItemClick.
        getToolBar().setRightMenuItem(Collections.singletonList(new AppToolBar.ActionMenuItem(MENU_ITEM_QRCODE, R.drawable.ic_qrcode_flag)),this);
    }

    private void addBlankToFoot(ListView listView){
        final View blankView = new View(this);
        // A 100dp tall empty view at the end of the list gives extra scroll room below the last
        // footer.
        blankView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dp2px(this, 100.0f)));
        // Passing false makes the spacer not selectable, and it is tracked in cFooterViews so a
        // rebuild removes it.
        listView.addFooterView(blankView,null,false);
        cFooterViews.add(blankView);
    }

    public String getQRCodeText(long orderId) {
        // The order id is formatted into a string resource; the same text is encoded into the QR
        // bitmap.
        return getString(R.string.order_qrcode_content, orderId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending refresh takes priority: the flag is cleared and the presenter reloads, and the
        // paused timer is left stopped instead of resumed.
        if (cRefresh) {
            cRefresh = false;
            cPresenter.refresh();
        } else if (cTimingController != null) {
            cTimingController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cTimingController != null) {
            // Stops the countdown while the screen is not visible; onResume resumes it unless a
            // refresh is pending.
            cTimingController.breakTiming();
        }
    }

    //设置商品列表
    private void bindGoodsList(ListView listView,OrderDetail orderDetail){
        List goodsPickedList =
                isGoodsListFilled(orderDetail) ? Arrays.asList(orderDetail.getMode().getGoodsList()) : Collections.emptyList();
        cGoodsAdapter.setGoodsPickedList(goodsPickedList);
        // Set after all headers and footers have been added, because ListView before API 19
        // rejects header and footer views added once an adapter is set.
        listView.setAdapter(cGoodsAdapter);
    }

    //显示二维码
    @Override
    public void showQRCode() {
        // The bitmap comes from the background task in initView; a tap before it finishes simply
        // does nothing.
        if (cOrderQrcode == null) {
            return;
        }
        // The dialog is built once and reused, so the close listener, text and image are only set
        // up on the first call.
        if (cQRDialog == null) {
            cQRDialog = new Dialog(this,R.style.AlertDialogTheme);
            cQRDialog.setContentView(R.layout.dialog_order_qrcode);

            cQRDialog.findViewById(R.id.img_close_btn).setOnClickListener(v -> closeQRCode());

            ((TextView) cQRDialog.findViewById(R.id.text_qr_desc)).setText(R.string.order_qrcode);

            final ImageView imgQrcode = (ImageView) cQRDialog.findViewById(R.id.img_qrcode);
            // Glide loads the already built bitmap into the dialog's image view.
            GlideApp.with(getContext()).load(cOrderQrcode).into(imgQrcode);
        }
        cQRDialog.show();
    }

    @Override
    public void closeQRCode() {
        if (cQRDialog != null) {
            cQRDialog.dismiss();
        }
    }

    /**
     * Groups the row container with its title and value text views so the discount loop in
     * showOrderDetail can fill them without lookups.
     */
    private static final class DiscountItemView {
        private RelativeLayout itemView;
        private TextView textTitle;
        private TextView textValue;
    }

    //#region 布局初始化方法

    private TextView addStatusTextToHead(ListView lv, ViewGroup hostView) {
        // Each section lives in the detached hostView layout; it is taken out by id and must be
        // removed from hostView first, because a view that still has a parent cannot be added to
        // the list.
        LinearLayout header = (LinearLayout) hostView.findViewById(R.id.part_top_tip);
        hostView.removeView(header);
        // List headers need AbsListView layout params, so the LinearLayout params from the
        // inflated layout are replaced.
        header.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addHeaderView(header, null, false);
        cHeaderViews.add(header);
        // Returns the inner tip text view rather than the header, because callers only set its
        // text and visibility.
        return (TextView) header.findViewById(R.id.text_top_tip);
    }

    private View addAddressToHead(ListView lv, ViewGroup hostView) {
        LinearLayout header = (LinearLayout) hostView.findViewById(R.id.bottle_address);
        hostView.removeView(header);
        header.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addHeaderView(header, null, false);
        cHeaderViews.add(header);
        return header;
    }

    private View addDeliveryToHead(ListView lv, ViewGroup hostView) {
        LinearLayout header = (LinearLayout) hostView.findViewById(R.id.bottle_delivery);
        hostView.removeView(header);
        header.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addHeaderView(header, null, false);
        cHeaderViews.add(header);
        return header;
    }

    private TextView addOrderNumberToHead(ListView lv, ViewGroup hostView) {
        LinearLayout header = (LinearLayout) hostView.findViewById(R.id.bottle_order_number);
        hostView.removeView(header);
        header.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addHeaderView(header, null, false);
        cHeaderViews.add(header);
        return (TextView) header.findViewById(R.id.text_order_number);
    }

    private View addStatusPatch(ListView lv) {
        // Inflated fresh on every call, using the list only for layout params; unlike the other
        // headers it is added as a selectable header.
        View header = LayoutInflater.from(this).inflate(R.layout.patch_order_detail_status, lv, false);
        lv.addHeaderView(header);
        cHeaderViews.add(header);
        return header;
    }


    private View addOtherInfoToFoot(ListView lv, ViewGroup hostView) {
        LinearLayout footer = (LinearLayout) hostView.findViewById(R.id.bottle_other_info);
        hostView.removeView(footer);
        footer.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addFooterView(footer, null, false);
        cFooterViews.add(footer);
        return footer;
    }

    private LinearLayout addFeeDetailsToFoot(ListView lv, ViewGroup hostView) {
        LinearLayout footer = (LinearLayout) hostView.findViewById(R.id.bottle_fee_details);
        hostView.removeView(footer);
        footer.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addFooterView(footer, null, false);
        cFooterViews.add(footer);
        return footer;
    }

    private LinearLayout addOrderDetailsToFoot(ListView lv, ViewGroup hostView) {
        LinearLayout footer = (LinearLayout) hostView.findViewById(R.id.bottle_order_details);
        hostView.removeView(footer);
        footer.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addFooterView(footer, null, false);
        cFooterViews.add(footer);
        return footer;
    }

    private LinearLayout addPickByOneself(ListView lv, ViewGroup hostView) {
        LinearLayout footer = (LinearLayout) hostView.findViewById(R.id.bottle_pick_oneself);
        hostView.removeView(footer);
        footer.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addFooterView(footer, null, false);
        cFooterViews.add(footer);
        return footer;
    }

    private LinearLayout addDeliveryToday(ListView lv, ViewGroup hostView) {
        LinearLayout footer = (LinearLayout) hostView.findViewById(R.id.bottle_delivery_today);
        hostView.removeView(footer);
        footer.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addFooterView(footer, null, false);
        cFooterViews.add(footer);
        return footer;
    }

    private LinearLayout addDeliveryMorrow(ListView lv, ViewGroup hostView) {
        LinearLayout footer = (LinearLayout) hostView.findViewById(R.id.bottle_delivery_morrow);
        hostView.removeView(footer);
        footer.setLayoutParams(buildLayoutParamsWrapHeight());
        lv.addFooterView(footer, null, false);
        cFooterViews.add(footer);
        return footer;
    }

    private void addShopAddressToBottle(Shop shop, LinearLayout footer) {
        // Inflates the shop info patch straight into the given footer, then fills its name and
        // address through applyShopInfo.
        View bottle = LayoutInflater.from(getContext()).inflate(R.layout.patch_order_shop_info,
                footer, true);
        applyShopInfo((TextView) bottle.findViewById(R.id.text_store5),
                (TextView) bottle.findViewById(R.id.text_pick_address5), shop);
    }

    private DiscountItemView buildDiscountInfoItemView() {
        RelativeLayout introItem = new RelativeLayout(getContext());
        // The row keeps at least the standard item height while still growing with its text.
        final int itemHeight = getResources().getDimensionPixelSize(R.dimen.order_detail_item_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        introItem.setMinimumHeight(itemHeight);
        introItem.setLayoutParams(params);
        final int colorBlack = ContextCompat.getColor(getContext(), R.color.black);
        // Caps the title width so a long discount title cannot run into the value text aligned at
        // the row's end.
        final int maxWidth = getResources().getDimensionPixelSize(R.dimen.detail_item_max_width);
        TextView title = new TextView(getContext());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        title.setMaxWidth(maxWidth);
        title.setLayoutParams(titleParams);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextColor(colorBlack);
        title.setTextSize(14.0f);
        introItem.addView(title);

        TextView value = new TextView(getContext());
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pins the value text to the row's end while the title stays at the start.
        valueParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        value.setLayoutParams(valueParams);
        value.setGravity(Gravity.CENTER_VERTICAL);
        value.setTextColor(colorBlack);
        value.setTextSize(14.0f);
        introItem.addView(value);

        DiscountItemView result = new DiscountItemView();
        result.itemView = introItem;
        result.textTitle = title;
        result.textValue = value;
        return result;
    }

    private AbsListView.LayoutParams buildLayoutParamsWrapHeight() {
        // The third argument is the list view type, supplied alongside match-parent width and
        // wrap-content height.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void toRefundPage(int status, long afterId) {
        // 跳转正确与否不作判断.
        switch (status) {
            // Status -1 opens the cancellation page with the after-sale id, and status 3 opens the
            // refund progress page; any other status does nothing.
            case -1:
                Intent i1 = new Intent(getContext(), CancelActivity.class);
                i1.putExtra("extra_after_id", afterId);
                getContext().startActivity(i1);
                break;
            case 3:
                Intent i2 = new Intent(getContext(), RefundProgressActivity.class);
                i2.putExtra("sale_id", afterId);
                getContext().startActivity(i2);
                break;
        }
    }

    private void setStatusTextTipIncludeAfterSaleJumper(TextView tipText, int orderStatus, final long afterId, String rawText) {
        // Only the first match of this literal phrase becomes clickable; text without it is shown
        // as is.
        Pattern p = Pattern.compile("退款售后");
        Matcher matcher = p.matcher(rawText);
        if (matcher.find()) {
            // The listener captures the order status so a click later routes through toRefundPage
            // to the page for that status.
            SimpleClickableSpan.OnClickListener listener = v -> toRefundPage(orderStatus, afterId);
            SpannableString spannableString = new SpannableString(rawText);
            spannableString.setSpan(
                    new SimpleClickableSpan(-1, true,listener),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setText(spannableString);
        } else {
            tipText.setText(rawText);
        }
    }

    private void setUserNoteTo(OrderDetail orderDetail, TextView textUserNote) {
        // An empty note hides the note text's whole parent row instead of showing a blank value.
        if (StringUtil.isEmpty(orderDetail.getUserNote())) {
            View noteParent = (View) textUserNote.getParent();
            noteParent.setVisibility(View.GONE);
        } else {
            textUserNote.setText(orderDetail.getUserNote());
        }
    }

    //endregion

    //region 处理方法

    private boolean isGoodsListFilled(OrderDetail resp) {
        // Both the mode object and its goods array must exist before bindGoodsList wraps the array
        // in a list.
        return resp.getMode() != null && resp.getMode().getGoodsList() != null;
    }

    private void showQRIfNeed(OrderDetail orderDetail){
        // Statuses -1 and 0 drop the QR menu and 1 to 3 add it; any other status keeps whatever
        // menu the toolbar already has.
        switch (orderDetail.getOrderStatus()){
            case -1:
            case 0:
                removeQRBtn();
                break;
            case 1:
            case 2:
            case 3:
                addQRBtn();
                break;
            default:
                break;
        }
    }

    private void applyShopInfo(TextView textName, TextView textAddress, Shop shop) {
        // A null shop shows a question mark in both fields instead of failing.
        if (shop == null) {
            textName.setText("?");
            textAddress.setText("?");
        } else {
            textName.setText(shop.getName());
            textAddress.setText(shop.getAddress());
        }
    }

    private void showPayBottle(final OrderDetail orderDetail) {
        isPayBottleVisible = true;
        cBottleBottomButtons.setVisibility(View.VISIBLE);
        // Listeners are rebound on every show, so the pay click always uses the most recently
        // loaded order detail.
        cTextGoToPay.setOnClickListener((v-> goToPay(orderDetail)));
        cTextCancelOrder.setOnClickListener(v -> cancel());
    }

    private void hidePayBottle() {
        isPayBottleVisible = false;
        cBottleBottomButtons.setVisibility(View.GONE);
        // Clearing the listeners stops hidden buttons from acting on a stale order.
        cTextCancelOrder.setOnClickListener(null);
        cTextGoToPay.setOnClickListener(null);
    }

    private String dissectDeliveryTime(OrderDetail orderDetail) {
        String result;
        // A zero start time means no scheduled slot, so shipping type picks a fixed label: 1 and 2
        // each get their own text, and any other type gets a placeholder.
        if (orderDetail.getShippingTime() == 0L) {
            switch (orderDetail.getShippingType()) {
                case 1:
                    result = "立即配送";
                    break;
                case 2:
                    result = "立即自提";
                    break;
                default:
                    result = " -- ";
            }
        } else if (orderDetail.getShippingTime2() == 0L) {
            // Shipping times are in seconds and are multiplied by 1000 for Date; with no end time
            // only the date is shown.
            Date d = new Date(orderDetail.getShippingTime() * 1000L);
            result = cDHMFormat.format(d);
        } else {
            Date d1 = new Date(orderDetail.getShippingTime() * 1000L);
            Date d2 = new Date(orderDetail.getShippingTime2() * 1000L);
            // With both ends set the result has the form "date start-end", for example a start and
            // end on the same day give "yyyy-MM-dd HH:mm-HH:mm", with the date taken from the
            // start.
            result = String.format(Locale.CHINESE, "%s %s-%s",
                    cDateFormat.format(d1), cTimeFormat.format(d1), cTimeFormat.format(d2));
        }
        return result;
    }

    private void setDeliveryClickEvent(View key, RigArrTextView stateTitle, final OrderDetail orderDetail) {
        // The arrow on the status title shows that the status patch can be tapped.
        stateTitle.setArrowVisibility(View.VISIBLE);
        key.setOnClickListener(v -> {
            final Intent numIntent = new Intent(getContext(), ExpressTraceActivity.class);
            // Every courier field the trace screen may need is passed as an extra, read from the
            // same detail that was on screen when the listener was bound.
            numIntent.putExtra("orderStatus", orderDetail.getOrderStatus());
            numIntent.putExtra("shippingType", orderDetail.getShippingType());
            numIntent.putExtra("createTime", orderDetail.getCreateTime());
            numIntent.putExtra("exPerson", orderDetail.getExPerson());
            numIntent.putExtra("exPhone", orderDetail.getExPhone());
            numIntent.putExtra("exTime", orderDetail.getExTime());
            numIntent.putExtra("exName", orderDetail.getExName());
            numIntent.putExtra("exId", orderDetail.getExId());
            numIntent.putExtra("finishTime", orderDetail.getFinishTime());
            startActivity(numIntent);
        });
    }

    //endregion

    //#region 核心事件回调

    //#region Function: ProgressContract.View

    @Override
    public void showOrderDetail(OrderDetail orderDetail) {
        // Repeated calls, such as after a refresh, would stack duplicate sections, so the previous
        // headers and footers are removed first.
        if (!cHeaderViews.isEmpty() || !cFooterViews.isEmpty()) {
            resetListView();
        }

        showQRIfNeed(orderDetail);

        // 加载布局.
        ViewGroup hostView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.patch_order_main_info, null);

        ListView listView = (ListView) findViewById(R.id.list_order_main_info);

        // 状态更新.
        final int orderStatus = orderDetail.getOrderStatus();
        final int shippingType = orderDetail.getShippingType();

        // The pay bar is only hidden here; for status 0 the switch below shows it again with fresh
        // listeners.
        if (orderStatus != 0 && isPayBottleVisible) {
            hidePayBottle();
        }
        // Any countdown from an earlier detail is stopped and dropped before a new one may start,
        // so two timers never update the same text.
        if (cTimingController != null) {
            cTimingController.breakTiming();
            cTimingController = null;
        }
        TextView textTopTip = addStatusTextToHead(listView, hostView);
        // The top tip starts hidden and only an unpaid order with a wallet payment shows it.
        textTopTip.setVisibility(View.GONE);
        View statusPatch = addStatusPatch(listView);
        RigArrTextView textStatusTitle = (RigArrTextView) statusPatch.findViewById(R.id.text_status_title);
        TextView textStatusDesc = (TextView) statusPatch.findViewById(R.id.text_status_desc);
        ImageView imgStatus = (ImageView) statusPatch.findViewById(R.id.img_order_status);
        switch (orderStatus) {
            case 0:
                textStatusTitle.setText(R.string.wait_for_paying);
                textStatusTitle.setArrowVisibility(View.GONE);
                imgStatus.setImageResource(R.drawable.ic_order_status_not_pay);
                if (orderDetail.getWalletPay() > 0) {
                    textTopTip.setText(R.string.os_top_tip_paid_with_wallet);
                    textTopTip.setVisibility(View.VISIBLE);
                }

                //显示底部操作按钮
                showPayBottle(orderDetail);

                // The amount still owed is the total minus the wallet part, for example 5000 minus
                // 1200 leaves 3800 to format as a price.
                int priceToPay = orderDetail.getPayMoney() - orderDetail.getWalletPay();
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("待支付:");
                ssb.append(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceToPay)));
                cTextPricePay.setText(ssb);

                cTimingController = TimeUtils.
                        startTiming(orderDetail.getExpireTime(), new OnReTimeListener(textStatusDesc));
                break;
            case 1:
                imgStatus.setImageResource(R.drawable.ic_order_status_not_delivery);
                // Shipping type 1 is courier delivery and 2 is pickup at a shop; other types leave
                // the title and description as laid out.
                switch (shippingType) {
                    case 1:
                        textStatusTitle.setText(R.string.wait_for_delivery);
                        textStatusDesc.setText(R.string.os_tip_submitted);
                        break;
                    case 2:
                        textStatusTitle.setText(R.string.wait_for_coming_to_shop);
                        textStatusDesc.setText(R.string.os_tip_help_self);
                        break;
                }
                break;
            case 2:
                textStatusTitle.setText(R.string.wait_for_accepting);
                textStatusDesc.setText(R.string.os_tip_delivery);
                imgStatus.setImageResource(R.drawable.ic_order_status_not_receive);
                break;
            case 3:
                // 是否有售后.
                if (orderDetail.getAfterSaleId() > 0) {
                    textStatusTitle.setText(R.string.os_title_refund);
                    // LinkMovementMethod is required for the clickable span to receive taps in a
                    // plain TextView.
                    textStatusDesc.setMovementMethod(LinkMovementMethod.getInstance());

                    String origin = getString(R.string.os_tip_after_sale);
                    setStatusTextTipIncludeAfterSaleJumper(textStatusDesc, orderStatus,
                            orderDetail.getAfterSaleId(), origin);

                    imgStatus.setImageResource(R.drawable.ic_order_status_after_sale);
                } else {
                    textStatusTitle.setText(R.string.completed);
                    textStatusDesc.setText(R.string.os_tip_blessing);
                    imgStatus.setImageResource(R.drawable.ic_order_status_complete);
                }
                break;
            case -1:
                textStatusTitle.setText(R.string.canceled);
                imgStatus.setImageResource(R.drawable.ic_order_status_canceled);
                if (orderDetail.getAfterSaleId() > 0) {
                    textStatusDesc.setMovementMethod(LinkMovementMethod.getInstance());

                    String c1 = getString(R.string.oi_tip_canceled2);

                    setStatusTextTipIncludeAfterSaleJumper(textStatusDesc, orderStatus,
                            orderDetail.getAfterSaleId(), c1);
                } else if(TextUtils.isEmpty(orderDetail.getRefundNote())){
                    textStatusDesc.setText(R.string.order_canceled);
                } else {
                    textStatusDesc.setText(orderDetail.getRefundNote());
                }
                break;
            default:
                // Unknown statuses clear the title and description and hide the arrow, so nothing
                // from the layout's defaults leaks through.
                textStatusTitle.setText(null);
                textStatusTitle.setArrowVisibility(View.GONE);
                textStatusDesc.setText(null);
                break;
        }

        // 送货信息.
        switch (orderStatus) {
            case 1:
            case 2:
            case 3:
                // Only delivered orders (type 1) in statuses 1 to 3 open the courier trace screen
                // from the status patch.
                if (shippingType == 1) {
                    setDeliveryClickEvent(statusPatch, textStatusTitle, orderDetail);
                }
                break;
        }

        if (shippingType == 1) {
            View address = addAddressToHead(listView, hostView);
            TextView textName = (TextView) address.findViewById(R.id.text_receiver);
            TextView textNumber = (TextView) address.findViewById(R.id.text_number);
            TextView textDefault = (TextView) address.findViewById(R.id.text_addr_default);
            TextView textDetails = (TextView) address.findViewById(R.id.text_address);

            // The order carries its address as a single value; UserAddress splits it into the
            // name, number, default flag and full address shown here.
            UserAddress ua = new UserAddress(0, orderDetail.getAddress());
            textName.setText(ua.getName());
            textNumber.setText(ua.getNumber());
            textDefault.setVisibility(ua.isDefault() ? View.VISIBLE : View.GONE);
            textDetails.setText(ua.getFullAddress());
        }

        // 服务部分.
        Shop shop = ShoppingManager.getShopById((int) orderDetail.getShopId());
        String dt = dissectDeliveryTime(orderDetail);
        // The delivery section is only added for canceled and unpaid orders; other statuses show
        // shipping details in a footer further down.
        switch (orderStatus) {
            case -1:
            case 0:
                View service = addDeliveryToHead(listView, hostView);
                TextView textServices = (TextView) service.findViewById(R.id.text_delivery_way);
                TextView textTimeTitle = (TextView) service.findViewById(R.id.text_label_delivery_time);
                TextView textTime = (TextView) service.findViewById(R.id.text_delivery_time);
                switch (shippingType) {
                    case 1:
                        textTimeTitle.setText(R.string.delivery_time);
                        textServices.setText(R.string.delivery_way_dispatching);
                        View bottle = service.findViewById(R.id.bottle_store_info);
                        // Delivered orders hide the shop block, while pickup orders fill it with
                        // the shop's name and address.
                        bottle.setVisibility(View.GONE);
                        break;
                    case 2:
                        textTimeTitle.setText(R.string.reach_goods_time);
                        textServices.setText(R.string.delivery_way_by_oneself);
                        TextView textStore = (TextView) service.findViewById(R.id.text_store);
                        TextView textStoreAddress = (TextView) service.findViewById(R.id.text_store_address);
                        applyShopInfo(textStore, textStoreAddress, shop);
                        break;
                }
                textTime.setText(dt);
                break;
        }

        // 编号.
        TextView textOrderNumber = addOrderNumberToHead(listView, hostView);
        textOrderNumber.setText(String.format(Locale.CHINESE,
                "订单编号：%d", orderDetail.getId()));


        // 费用. (基础项)
        LinearLayout details = addFeeDetailsToFoot(listView, hostView);
        TextView textGoodsFee = (TextView) details.findViewById(R.id.text_goods_amount);
        TextView textOrderFee = (TextView) details.findViewById(R.id.text_fee_count);
        textGoodsFee.setText(AppUtils.fPriceYN(orderDetail.getGoodsAmount())); // 商品费
        textOrderFee.setText(AppUtils.fPriceYN(orderDetail.getPayMoney()));    // 合计金额
        if (orderDetail.getDiscountItems() != null) {
            OrderDetail.DiscountItem[] discountArray=  orderDetail.getDiscountItems();
            // Index 1 places the first discount row right after the footer's first child, and each
            // later row goes after the previous one, keeping array order; two items land at 1 and
            // 2 and push later children down.
            int injectIndex = 1;
            for (OrderDetail.DiscountItem od : discountArray) {
                DiscountItemView discountItemView = buildDiscountInfoItemView();
                // Titles may wrap words in hash signs, which are stripped before display.
                String t = rejectProundSigns(od.getTitle());
                discountItemView.textTitle.setText(t);
                // A negative fee shows a minus sign before its absolute value; a zero fee titled
                // as freight shows a fixed free text; anything else gets a plus sign, e.g. -300
                // gives "-" and the formatted 300.
                if (od.getFee() < 0) {
                    discountItemView.textValue.setText(String.format("-%s", AppUtils.fPriceYN(Math.abs(od.getFee()))));
                } else if ("运费".equals(t) && od.getFee() == 0) {
                    discountItemView.textValue.setText("免配送费");
                } else { // 非负数.
                    discountItemView.textValue.setText(String.format("+%s", AppUtils.fPriceYN(Math.abs(od.getFee()))));
                }
                details.addView(discountItemView.itemView, injectIndex++);
            }
        }


        // 其他信息.(基础项)
        switch (orderStatus) {
            case -1:
            case 0:
                // Canceled and unpaid orders get the short info footer with creation time and
                // note; every other status gets the fuller order details footer.
                final View otherInfo = addOtherInfoToFoot(listView, hostView);
                TextView textOrderTime = (TextView) otherInfo.findViewById(R.id.text_order_time);
                // Creation time is in seconds and is scaled to milliseconds before formatting as
                // date and time.
                textOrderTime.setText(cDateTimeFormat.format(
                        new Date(orderDetail.getCreateTime() * 1000L)));
                TextView textUserNote = (TextView) otherInfo.findViewById(R.id.text_user_note);
                setUserNoteTo(orderDetail, textUserNote);
                addBlankToFoot(listView);
                bindGoodsList(listView, orderDetail);
                break;
            default:
                final LinearLayout orderInfo = addOrderDetailsToFoot(listView, hostView);
                TextView textOrderNumber2 = (TextView) orderInfo.findViewById(R.id.text_order_number2);
                TextView textOrderTime2 = (TextView) orderInfo.findViewById(R.id.text_order_time2);
                TextView textPayWay = (TextView) orderInfo.findViewById(R.id.text_pay_way);
                textOrderNumber2.setText(String.valueOf(orderDetail.getId()));
                textOrderTime2.setText(cDateTimeFormat.format(
                        new Date(orderDetail.getCreateTime() * 1000L)));
                TextView textUserNote2 = (TextView) orderInfo.findViewById(R.id.text_user_note2);
                setUserNoteTo(orderDetail, textUserNote2);
                textPayWay.setText(buildPayWayText(orderDetail.getPayType(), orderDetail.getWalletPay()));

                // 判断是否自提.
                switch (shippingType) {
                    // 自提.
                    case 2:
                        // Pickup orders add a footer with the pickup time and the shop's address.
                        final LinearLayout pickUpInfo = addPickByOneself(listView, hostView);
                        TextView textPickAddress = (TextView) pickUpInfo.findViewById(R.id.text_delivery_way2);
                        TextView textPickTime = (TextView) pickUpInfo.findViewById(R.id.text_pick_time);
                        textPickAddress.setText(R.string.delivery_way_by_oneself);
                        textPickTime.setText(dt);
                        // 添加店铺地址.
                        addShopAddressToBottle(shop, pickUpInfo);

                        addBlankToFoot(listView);
                        bindGoodsList(listView, orderDetail);
                        break;

                    case 1:
                        // Having both a courier name and phone selects the same-day layout;
                        // otherwise the next-day layout with express company and tracking id is
                        // used.
                        boolean isToday = !StringUtil.isEmpty(orderDetail.getExPerson()) &&
                              !StringUtil.isEmpty(orderDetail.getExPhone());

                        if (isToday) { // 当天送达.
                            final LinearLayout deliveryToday = addDeliveryToday(listView, hostView);
                            TextView textDeliveryW3 = (TextView) deliveryToday.findViewById(R.id.text_delivery_way3);
                            TextView textExpress = (TextView) deliveryToday.findViewById(R.id.text_express);
                            TextView textDeliveryMan = (TextView) deliveryToday.findViewById(R.id.text_delivery_man);
                            TextView textPhone = (TextView) deliveryToday.findViewById(R.id.text_man_phone);
                            TextView textDeliveryTime2 = (TextView) deliveryToday.findViewById(R.id.text_delivery_time2);

                            addShopAddressToBottle(shop, deliveryToday);
                            textDeliveryW3.setText(R.string.delivery_way_dispatching);
                            textExpress.setText(orderDetail.getExName());
                            textDeliveryMan.setText(orderDetail.getExPerson());
                            textPhone.setText(orderDetail.getExPhone());
                            textDeliveryTime2.setText(dt);

                            addBlankToFoot(listView);
                            bindGoodsList(listView, orderDetail);
                        } else { // 次日送达.
                            final LinearLayout deliveryMorrow = addDeliveryMorrow(listView, hostView);
                            TextView textDeliveryW4 = (TextView) deliveryMorrow.findViewById(R.id.text_delivery_way4);
                            TextView textExpress2 = (TextView) deliveryMorrow.findViewById(R.id.text_express_2);
                            TextView textExpressId = (TextView) deliveryMorrow.findViewById(R.id.text_express_id);
                            TextView textDeliveryTime3 = (TextView) deliveryMorrow.findViewById(R.id.text_delivery_time3);

                            addShopAddressToBottle(shop, deliveryMorrow);
                            textDeliveryW4.setText(R.string.delivery_way_dispatching);
                            // Missing express name or id falls back to a fixed placeholder text
                            // rather than an empty field.
                            textExpress2.setText(StringUtil.isEmpty(orderDetail.getExName()) ? "暂无" : orderDetail.getExName());
                            textExpressId.setText(StringUtil.isEmpty(orderDetail.getExId()) ? "暂无" : orderDetail.getExId());
                            textDeliveryTime3.setText(dt);

                            addBlankToFoot(listView);
                            bindGoodsList(listView, orderDetail);
                        }
                        break;
                    default:
                        // Every branch ends by adding the spacer and then binding goods, so the
                        // adapter is always set after the last footer.
                        addBlankToFoot(listView);
                        bindGoodsList(listView, orderDetail);
                }
                break;
        }
    }


    private String rejectProundSigns(String content) {

        // Reluctant matching pairs each hash sign with the nearest next one, so "a#b#c#d#" yields
        // "abcd" rather than one long group.
        Pattern p = Pattern.compile("#(.+?)#");
        Matcher m = p.matcher(content);

        StringBuilder out = new StringBuilder();

        int start = 0;
        int end = 0;
        while (m.find()) {
            // Text between the previous match and this one is copied, then the inner group is
            // appended without its hash signs.
            end = m.start();
            out.append(content.substring(start, end));
            out.append(m.group(1));
            start = m.end();
        }

        // A start of 0 after the loop means nothing matched, because any match ends past index 0,
        // so the whole input is returned; e.g. "a#b#c" ends with start at 4 and appends the
        // trailing "c" for "abc".
        if (start == 0) {
            out.append(content);
        } else if (start < content.length()) {
            out.append(content.substring(start));
        }
        return out.toString();
    }

    private String buildPayWayText(int payType, int walletPaid) {
        StringBuilder sb = new StringBuilder();
        // Any wallet payment adds the wallet label first; pay types 2 and 3 then add their label,
        // joined with "+" when the wallet label is present.
        if (walletPaid > 0) {
            sb.append("钱包");
        }
        switch (payType) {
            case 2:
            case 3:
                if (sb.length() > 0) {
                    sb.append("+");
                }
                switch (payType) {
                    case 2:
                        sb.append("支付宝");
                        break;
                    case 3:
                        sb.append("微信");
                        break;
                }
                break;
            // Other pay types add nothing, so an order with no wallet part and such a type returns
            // an empty string.
            default:

                break;
        }
        return sb.toString();
    }


    private void goToPay(OrderDetail orderDetail) {
        // Logs an analytics event, then packs the order's id, pictures, counts and amounts into an
        // OrderPaid for the pay screen.
        MobclickAgent.onEvent(this,"click_pay");
        final OrderPaid i = new OrderPaid();
        i.setOrderId(orderDetail.getId());
        i.setGoodsPics(orderDetail.getShortImgs());
        i.setOrderNumber(String.valueOf(orderDetail.getId()));
        i.setTotalCount(orderDetail.getGoodsNum());
        i.setTotalPrice(orderDetail.getPayMoney());
        i.setWalletPaid(orderDetail.getWalletPay());
        // Shipping type 2 is pickup, which marks the payment as bought in shop.
        i.setBuyInShop(orderDetail.getShippingType() == 2);

        Intent p = new Intent(this, PayOrderActivity.class);
        p.putExtra("extra_goods_info", i);
        startActivity(p);
    }

    private void cancel() {
        MobclickAgent.onEvent(this,"click_cancel_order");
        ContextAlertDialog dialog = new ContextAlertDialog();
        dialog.setDialogContent(getContext().getString(R.string.cancel_order_dialog_tip));
        dialog.setPositiveButton(getContext().getString(R.string.confirm),
                (dialog1, which) -> cPresenter.cancel(false));
        dialog.setNegativeButton(getContext().getString(R.string.cancel),
                (dialog1, which) -> dialog1.cancel());
        dialog.show(this);
    }

    private void resetListView() {
        ListView listView = (ListView) findViewById(R.id.list_order_main_info);
        // Footers and headers are removed using the lists filled by the add helpers, then both
        // lists are cleared so the next build starts empty.
        for (View footer : cFooterViews) {
            listView.removeFooterView(footer);
        }
        cFooterViews.clear();

        for (View header : cHeaderViews) {
            listView.removeHeaderView(header);
        }
        cHeaderViews.clear();
    }

    //endregion

    //#region Implement : OnReTimeListener

    private class OnReTimeListener implements TimeUtils.OnUpdateTimeListener {

        /**
         * The status description view that each tick rewrites with the remaining payment time.
         */
        private TextView cTextTime;

        private OnReTimeListener(TextView textTime) {
            cTextTime = textTime;
        }

        @Override
        public void onUpdateTime(long leftTimeSeconds) {
            // Each tick formats the remaining seconds through TimeUtils and prefixes a fixed
            // label.
            cTextTime.setText(String.format("剩余支付时间:%s",
                    TimeUtils.fSeconds2(leftTimeSeconds)));
        }

        @Override
        public void onTimeArrived() {
            // On expiry the pay bar is hidden and the field cleared before cancelling, so onPause
            // and onResume no longer touch a finished timer.
            hidePayBottle();
            ProgressActivity.this.cTimingController = null;
            ProgressActivity.this.cPresenter.cancel(true);
        }
    }

    //endregion

    //endregion

    //#region 选项卡点击监听

    @Override
    public void onItemClick(AppToolBar.ActionMenuItem item) {
       // Only the QR item is handled; other menu ids are ignored.
       switch (item.Id){
           case MENU_ITEM_QRCODE:
               showQRCode();
               break;
       }
    }

    //endregion
}
