/*
 * Runs the order confirmation screen. It hands the goods, scan-order flag, group coupon and
 * pre-sale flag, taken from the intent or a saved bundle, to a ConfirmOrderPresenter, which then
 * calls back into the View methods here to fill in address, delivery way and time, discounts,
 * points, totals and the amount to pay. Taps on rows go through onClick or through sub-screens
 * started for a result, and onActivityResult passes those answers back to the presenter. The
 * chosen payment methods are kept as a bit set in mPayway, turned into an ordered list by
 * getPayWays, and sent to a PayOrderPresenter as a numeric pay type, with a wallet password dialog
 * first when needed. The isPaying flag links that pay call to toPayOrder and to the EventBus
 * pay-result handler, both of which can open the pay status screen.
 */
package com.lanterel.mishufresh.core.shopping;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.address.AddressListActivity;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.core.orders.OrderListActivity;
import com.lanterel.mishufresh.core.orders.contacts.PayOrderContact;
import com.lanterel.mishufresh.core.orders.presenters.PayOrderPresenter;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.payment.PayFor;
import com.lanterel.mishufresh.core.payment.PayWay;
import com.lanterel.mishufresh.core.shopping.interfaces.ConfirmOrderContract;
import com.lanterel.mishufresh.core.shopping.presenters.ConfirmOrderPresenter;
import com.lanterel.mishufresh.core.wallet.security.SetPssActivity;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.enums.DeliverWay;
import com.lanterel.mishufresh.entity.event.PayResultEventMessage;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.SelectBonusWheelView;
import com.lanterel.mishufresh.widget.dialog.BonusUseConditionDialog;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.lanterel.mishufresh.widget.dialog.InputPssDialog;
import com.lanterel.mishufresh.widget.dialog.SelectBonusDialog;
import com.lanterel.mishufresh.widget.dialog.SelectDeliverTimeDialog;
import com.lanterel.mishufresh.widget.dialog.SelectRefundWayDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmOrderActivity extends BaseActivity implements ConfirmOrderContract.View, PayOrderContact.View,View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. EXTRA_GOODS must hold a serializable ArrayList of Goods,
     * because onCreate casts it to that type.
     */
    public static final String EXTRA_GOODS = "goods_list";
    public static final String EXTRA_IS_PRE_GOODS = "is_pre_sale_goods";
    public static final String EXTRA_IS_SCAN_ORDER = "is_scan_order";
    public static final String EXTRA_GROUP_COUPON_ID = "group_coupon_id";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    public static final String KEY_GOODS_LIST = "key_goods_list";
    public static final String KEY_PAY_ORDER_ENTITY = "key_pay_order_entity";

    /**
     * Request codes for sub-screens started for a result. Each one selects its own branch in
     * onActivityResult.
     */
    private static final int REQC_EDIT_REMARKS = 1;
    private static final int REQC_SELECT_BONUS = 2;
    private static final int REQC_SELECT_ADDRESS = 3;
    private static final int REQC_SET_PASSWD = 4;
    private static final int REQC_SELECT_USE_ACTIVITY = 5;

    /**
     * One bit per payment method in mPayway: wallet at bit 0, Alipay at bit 4 and WeChat at bit 8.
     * The wallet can be combined with one gateway, and selectAlipay and selectWechat clear each
     * other's bit.
     */
    private static final int WALLET_PAY_WAY_MASK = 0x00000001;
    private static final int ALIPAY_PAY_WAY_MASK = 0x00000010;
    private static final int WECHAT_PAY_WAY_MASK = 0x00000100;


    @BindView(R.id.iv_image1)
    ImageView mGoodsImage1View;
    @BindView(R.id.iv_image2)
    ImageView mGoodsImage2View;
    @BindView(R.id.iv_image3)
    ImageView mGoodsImage3View;
    @BindView(R.id.tv_total_num)
    TextView mGoodsTotalNumView;
    @BindView(R.id.parent_address)
    FrameLayout mAddrContainter;
    @BindView(R.id.parent_select_addr)
    ViewGroup mSelectAddrParent;
    @BindView(R.id.tv_out_range_hint)
    TextView mOutRangeHintView;

    @BindView(R.id.radio_wallet)
    RadioButton mWalletRadioBtn;
    @BindView(R.id.menu_my_wallet)
    ViewGroup mMyWalletMenu;
    @BindView(R.id.text_wallet_money)
    TextView mWalletMoneyView;
    @BindView(R.id.btn_alipay)
    RadioButton mAlipayRadioBtn;
    @BindView(R.id.alipay_menu)
    ViewGroup mAlipayMenu;
    @BindView(R.id.text_money_1)
    TextView mAlipayMoneyView;
    @BindView(R.id.btn_wechat)
    RadioButton mWechatRadioBtn;
    @BindView(R.id.wechat_menu)
    ViewGroup mWechatMenu;
    @BindView(R.id.text_money_2)
    TextView mWechatMoneyView;

    @BindView(R.id.btn_confirm)
    TextView mConfirmBtn;

    @BindView(R.id.tv_deliver_time)
    TextView mDeliverTimeView;
    @BindView(R.id.tv_remarks)
    TextView mRemarksView;
    @BindView(R.id.tv_coupon_money)
    TextView mCouponMoneyView;
    @BindView(R.id.tv_refund_hint)
    TextView mRefundHintView;
    @BindView(R.id.tv_deliver_money)
    TextView mDeliverMoneyView;
    @BindView(R.id.tv_activity_discount_money)
    TextView mActivityDiscountMoneyView;
    @BindView(R.id.btn_bonus_use_condition)
    View mBonusUseConditionBtn;
    @BindView(R.id.tv_bonus_values_desc)
    TextView mBonusValueView;
    @BindView(R.id.cb_use_bonus)
    CheckBox mUseBonusCB;
    @BindView(R.id.view_select_bonus)
    View mSelectBonusView;

    @BindView(R.id.tv_deliver_time_sub)
    TextView mDeliverTimeSubView;
    @BindView(R.id.cb_deliver)
    CheckBox mDeliverCB;
    @BindView(R.id.cb_self_mention)
    CheckBox mSelfMentionCB;
    @BindView(R.id.tv_store_name)
    TextView mStoreNameView;
    @BindView(R.id.tv_store_addr)
    TextView mStoreAddrView;
    @BindView(R.id.tv_total_money)
    TextView mOrderTotalMoneyView;
    @BindView(R.id.tv_total_weight)
    TextView mOrderTotalWeightView;
    @BindView(R.id.tv_pay)
    TextView mPayMoneyView;
    @BindView(R.id.clear_weight_hint_view)
    View mClearWeightHintView;

    @BindView(R.id.tag_cannot_use_coupon)
    View mMutexedCoupons;

    /**
     * Holds the goods, address, coupon, points and delivery state and drives most View callbacks.
     * onCreate creates it before calling any of its setters.
     */
    private ConfirmOrderPresenter mConfirmPresenter;
    /**
     * Tracks the wallet balance and password state and sends the actual pay request. It gets this
     * activity through setView.
     */
    private PayOrderPresenter mPayPresenter;

    /**
     * Once set to true it is never cleared, so setHintClearWeight shows its hint at most once per
     * activity instance.
     */
    private boolean isShowClearWeightView;

    /**
     * Set just before a pay request is sent in payWithPss or payNoPss, and cleared by
     * onPayResultEvent. While it is true and an order exists, toPayOrder opens the status screen
     * instead of starting a second payment.
     */
    private boolean isPaying;

    /**
     * wallet, alipay, wechat
     */
    private int mPayway = 0;

    /**
     * Runs on the main thread for each PayResultEventMessage. Only a failed result for an ORDER
     * whose id matches the presenter's current order opens the status screen with status 2 and the
     * event's pay way, then closes this screen. Successful results and other orders only reset
     * isPaying.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(final PayResultEventMessage event) {
        isPaying = false;
        if (!event.isSuccessful()) {
            if (event.getPayFor()== PayFor.ORDER &&
                    event.getOrderId() == mConfirmPresenter.getPayOrderEntity().getOrderId()) {
                Intent intent = new Intent(this, OrderPayStatusActivity.class);
                intent.putExtra("extra_pay_info", mConfirmPresenter.getPayOrderEntity());
                intent.putExtra("pay_status", 2);
                intent.putExtra("pay_way", event.getPayWay());
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_order;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    /**
     * Views are bound first because every later line uses them. Points start unchecked with their
     * detail hidden. The refund-hint and delivery-fee rows start hidden until setRefundHint,
     * setAddress or setDeliverMoney shows them.
     */
    @Override
    protected void initView() {
        setActionTitle("我的订单");
        ButterKnife.bind(this);

        mUseBonusCB.setChecked(false);
        mSelectBonusView.setVisibility(View.GONE);

        ((ViewGroup) mRefundHintView.getParent()).setVisibility(View.GONE);
        ((ViewGroup) mDeliverMoneyView.getParent()).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfirmPresenter = new ConfirmOrderPresenter(this);

        // The pay presenter gets this activity as its view through setView, not through a
        // constructor argument.
        mPayPresenter = new PayOrderPresenter();
        mPayPresenter.setView(this);

        // After a restore, the goods and any created order come from the bundle. The scan-order
        // flag is always read from the intent.
        if (savedInstanceState != null) {
            // Both keys are optional, and each is restored only when present. A restored OrderPaid
            // tells onBackPressed and the password retry that an order already exists.
            if (savedInstanceState.getSerializable(KEY_GOODS_LIST) != null) {
                mConfirmPresenter.setOrderGoods((ArrayList<Goods>) savedInstanceState.getSerializable(KEY_GOODS_LIST));
            }

            if (savedInstanceState.getSerializable(KEY_PAY_ORDER_ENTITY) != null) {
                OrderPaid orderPaid = (OrderPaid) savedInstanceState.getSerializable(KEY_PAY_ORDER_ENTITY);
                mConfirmPresenter.setPayOrderEntity(orderPaid);
            }
        } else {
            // On a first launch the goods come from the intent. A missing extra passes null on to
            // the presenter.
            mConfirmPresenter.setOrderGoods((ArrayList<Goods>) getIntent().getSerializableExtra(EXTRA_GOODS));
        }
        mConfirmPresenter.setIsScanOrder(
                getIntent().getBooleanExtra(EXTRA_IS_SCAN_ORDER, false));

        // Only a positive id creates a group coupon, so the default of -1 and zero both leave it
        // unset. The Coupon carries nothing but its id.
        int groupCouponId = getIntent().getIntExtra(EXTRA_GROUP_COUPON_ID, -1);
        if (groupCouponId > 0) {
            Coupon coupon = new Coupon();
            coupon.setId(groupCouponId);
            mConfirmPresenter.setGroupCoupon(coupon);
        }

        mConfirmPresenter.setIsPreSaleGoods(getIntent().getBooleanExtra(EXTRA_IS_PRE_GOODS, false));

        // start() runs only after every setter above has been called. EventBus registration
        // follows it and is undone in onDestroy.
        mConfirmPresenter.start();

        EventBus.getDefault().register(this);

        // Records an Umeng analytics event each time the screen is created, including recreation
        // after a restore.
        MobclickAgent.onEvent(this, "open_order");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards every return to the foreground to the pay presenter.
        mPayPresenter.onResume();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showProgress() {
        showLoadingProgressBar();
    }

    @Override
    public void hideProgress() {
        hideLoadingProgressBar();
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void onBackPressed() {
        // Once an order exists, back does not leave at once. The negative button only closes the
        // dialog. The positive button opens the order list with ORDER_TYPE "pay" and finishes this
        // screen.
        if (mConfirmPresenter.getPayOrderEntity() != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.leave_payment_title)
                    .setMessage(R.string.leave_payment_description)
                    .setNegativeButton(R.string.continue_to_pay, (dialog, which) -> {
                    })
                    .setPositiveButton(R.string.confirm_leave, (dialog, which) -> {
                        final Intent intent = new Intent(getActivity(), OrderListActivity.class);
                        // CLEAR_TOP together with SINGLE_TOP reuses an order list already in the
                        // back stack and removes the screens above it, instead of stacking a new
                        // copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("ORDER_TYPE", "pay");
                        intent.putExtra("extra_back_to_user_page", true);
                        startActivity(intent);
                        finish();
                    })
                    .create()
                    .show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the created order so that a recreated screen still offers the leave-payment dialog
        // and can retry pay after the password screen.
        if (mConfirmPresenter.getPayOrderEntity() != null) {
            outState.putSerializable(KEY_PAY_ORDER_ENTITY, mConfirmPresenter.getPayOrderEntity());
        }
        if (mConfirmPresenter.getOrderGoods() != null) {
            // The cast requires the presenter's list to be an ArrayList. Any other List type would
            // throw ClassCastException here.
            outState.putSerializable(KEY_GOODS_LIST, (ArrayList<Goods>) mConfirmPresenter.getOrderGoods());
        }
    }

    @Override
    public void setHintClearWeight() {
        // Later calls return here, because the flag set below is never reset.
        if (isShowClearWeightView) {
            return;
        }
        isShowClearWeightView = true;
        mClearWeightHintView.setVisibility(View.VISIBLE);
        // Hides the hint again 7000 ms later by posting to the decor view's message queue.
        getWindow().getDecorView().postDelayed(() -> {
            mClearWeightHintView.setVisibility(View.GONE);
        }, 7000);
    }

    /**
     * For several rows the listener sits on the container, not the text view, so onClick matches
     * them by the parent ids. The three pay menus bypass onClick and call the select methods
     * directly.
     */
    @Override
    public void setViewListener() {
        mSelectAddrParent.setOnClickListener(this);
        mDeliverCB.setOnClickListener(this);
        mSelfMentionCB.setOnClickListener(this);
        ((ViewGroup) mRemarksView.getParent()).setOnClickListener(this);
        ((ViewGroup) mCouponMoneyView.getParent()).setOnClickListener(this);
        ((ViewGroup) mRefundHintView.getParent()).setOnClickListener(this);
        ((ViewGroup) mDeliverTimeView.getParent()).setOnClickListener(this);
        mBonusUseConditionBtn.setOnClickListener(this);
        mUseBonusCB.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        // Taps on a pay menu go to its select method, which keeps the radio buttons and the
        // mPayway bits in step.
        mMyWalletMenu.setOnClickListener((view) -> { selectWallet(); });
        mAlipayMenu.setOnClickListener((view) -> { selectAlipay(); });
        mWechatMenu.setOnClickListener((view) -> { selectWechat(); });
    }

    /**
     * Uses the same view as setAddressOutRange, so whichever call runs last decides this hint's
     * text and visibility. A later setAddressOutRange(false) also hides this shop-time text.
     */
    @Override
    public void setShopDeliverTime(String shopOpenTime) {
        mOutRangeHintView.setVisibility(View.VISIBLE);
        mOutRangeHintView.setText(shopOpenTime);
        mOutRangeHintView.setSelected(true);
    }

    /**
     * Marks the empty delivery-time field with a red hint and opens the time picker straight away.
     */
    @Override
    public void hintSelectDeliverTime(String hint) {
        mDeliverTimeView.setHintTextColor(Color.RED);
        mDeliverTimeView.setHint(hint);
        showSelectDeliverTime();
    }

    /**
     * Clears the container first, so repeated calls replace the address card instead of adding a
     * second one.
     */
    @Override
    public void setAddress(UserAddress address) {
        mAddrContainter.removeAllViews();
        // With no address, shows the add-address layout and hides the delivery-fee row, since no
        // fee can apply yet.
        if (address == null) {
            getLayoutInflater().inflate(R.layout.view_add_new_post_address, mAddrContainter, true);
            //不显示默认运费
            ((ViewGroup) mDeliverMoneyView.getParent()).setVisibility(View.GONE);
            return;
        }

        // Fills name, phone, full address and the default-address marker, then shows the
        // delivery-fee row again.
        View view = getLayoutInflater().inflate(R.layout.view_post_address, mAddrContainter, true);
        TextView tvUserName = (TextView) view.findViewById(R.id.tv_post_user_name);
        TextView tvPhoneNum = (TextView) view.findViewById(R.id.tv_phone_num);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_post_address);

        tvUserName.setText(address.getName());
        tvPhoneNum.setText(address.getNumber());
        tvAddress.setText(String.format("%s", address.getFullAddress()));
        View tvDefIcon = view.findViewById(R.id.tv_def_icon);
        tvDefIcon.setVisibility(address.isDefault() ? View.VISIBLE : View.GONE);
        //显示默认运费
        ((ViewGroup) mDeliverMoneyView.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void setSelfMentionStore(Shop shop) {
        mStoreNameView.setText("自提门店：" + shop.getName());
        mStoreAddrView.setText(shop.getAddress());
    }

    /**
     * goods feeds up to three thumbnails. goods2 is the full list, used for the stock check and
     * for the goods list screen that opens on tap. A null goods skips everything, including the
     * stock check.
     */
    @Override
    public void setOrderGoods(List<Goods> goods, List<Goods> goods2) {
        if (goods == null) {
            return;
        }
        // If any item in goods2 has no stock left, the result is set to -1, which equals
        // Activity.RESULT_OK, for the screen that started this one. The scan stops at the first
        // such item.
        for (Goods goods1 : goods2) {
            if (goods1.getInventory() <= 0) {
                setResult(-1);
                break;
            }
        }
        // Fills slots 0 to 2 in order and stops at the first slot with no item, clearing only that
        // slot. With two goods, images 1 and 2 load, image 3 is cleared and the loop ends. With
        // one good, image 2 is cleared and image 3 keeps what it had.
        for (int i = 0; i <= 2; i++) {
            ImageView image;
            if (i == 0) {
                image = mGoodsImage1View;
            } else if (i == 1) {
                image = mGoodsImage2View;
            } else {
                image = mGoodsImage3View;
            }

            if (i >= goods.size()) {
                image.setImageDrawable(null);
                break;
            }

            Goods item = goods.get(i);
            GlideApp.with(this).asBitmap().load(item.getListImage()).into(image);
        }
        TextView preSaleTitle = (TextView) findViewById(R.id.tv_pre_sale_title);
        preSaleTitle.setVisibility(mConfirmPresenter.isPreSaleGoods() ? View.VISIBLE : View.GONE);
        ((ViewGroup) mGoodsImage1View.getParent()).setOnClickListener((view) -> {
            // The lambda captures goods2 and casts it to ArrayList when tapped. A different List
            // type would throw at that point.
            startActivity(new Intent(ConfirmOrderActivity.this, OrderGoodsListActivity.class).putExtra("goods_list", (ArrayList<Goods>) goods2));
        });
    }

    @Override
    public void setGoodsInfo(OrderPaid orderPaid) {

    }

    @Override
    public void setRefundHint(String hint) {
        ((ViewGroup) mRefundHintView.getParent()).setVisibility(View.VISIBLE);
        mRefundHintView.setText(hint);
    }

    /**
     * Switches the address and store rows between delivery and self-pickup, and sets up a fixed
     * window for NEXT_DAY. Any other DeliverWay leaves the views unchanged.
     */
    @Override
    public void setDevilerWay(DeliverWay devilerWay) {
        // VISIT and SELF_MENTION check their own box but do not uncheck the other here.
        // deliverWayChecked does that for taps.
        if (devilerWay == DeliverWay.VISIT || devilerWay == DeliverWay.SELF_MENTION) {
            if (devilerWay == DeliverWay.VISIT) {
                ((ViewGroup) mAddrContainter.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) mStoreNameView.getParent()).setVisibility(View.GONE);
                mDeliverCB.setChecked(true);
                mDeliverTimeSubView.setText("配送时间");
            } else {
                ((ViewGroup) mAddrContainter.getParent()).setVisibility(View.GONE);
                ((ViewGroup) mStoreNameView.getParent()).setVisibility(View.VISIBLE);
                mDeliverTimeSubView.setText("提货时间");
                mSelfMentionCB.setChecked(true);
                //自提隐藏配送费
                ((ViewGroup) mDeliverMoneyView.getParent()).setVisibility(View.GONE);
            }
        } else if (devilerWay == DeliverWay.NEXT_DAY) {
            ((ViewGroup) mAddrContainter.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) mSelfMentionCB.getParent()).setVisibility(View.GONE);
            mDeliverCB.setVisibility(View.GONE);
            ((ViewGroup) mStoreNameView.getParent()).setVisibility(View.GONE);
            mDeliverTimeSubView.setText("配送时间");
            // Next-day delivery hides both way choices and builds the window from server time.
            // getServerTime() is multiplied by 1000 to give milliseconds.
            Calendar calendarToday = Calendar.getInstance();
            long currentTime = AppConfig.getServerTime() * 1000;
            calendarToday.setTimeInMillis(currentTime);

            long time;
            Calendar calendar;
            int hour = calendarToday.get(Calendar.HOUR_OF_DAY);
            // From 18:00 on, the window moves two days ahead instead of one, with hours read in
            // the device's default time zone. At 19:30 the result is the day after tomorrow, 09:00
            // to 18:00. At 10:00 it is tomorrow, with the same hours.
            if (hour >= 18) {
                time = currentTime + 24 * 60 * 60 * 1000 * 2;
            } else {
                time = currentTime + 24 * 60 * 60 * 1000;
            }
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // Hour and minute are cleared, then the hour is set to 9 for the start and to 18 for
            // the end, both on the same calendar day.
            calendar.clear(Calendar.HOUR_OF_DAY);
            calendar.clear(Calendar.MINUTE);
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            long startTime = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 18);
            long endTime = calendar.getTimeInMillis();
            // The window goes back through the presenter, not straight to setDeliverTime.
            mConfirmPresenter.changeDeliverTime(startTime, endTime);
        }
    }

    /**
     * The delivery-time row is clickable and shows its arrow only when canSelect is true. The
     * text's right margin is 33dp when the arrow shows and 15dp when it is hidden.
     */
    @Override
    public void setCanSelectDeliverTime(boolean canSelect) {
        ViewGroup viewGroup = (ViewGroup) mDeliverTimeView.getParent();
        viewGroup.setClickable(canSelect);
        viewGroup.findViewById(R.id.iv_deliver_time_arrow).setVisibility(canSelect ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mDeliverTimeView.getLayoutParams();
        if (canSelect) {
            layoutParams.rightMargin = AppUtils.dp2px(this, 33);
        } else {
            layoutParams.rightMargin = AppUtils.dp2px(this, 15);
        }
        mDeliverTimeView.setLayoutParams(layoutParams);
    }

    /**
     * Shows each way's row according to its flag.
     */
    @Override
    public void setEnableDevilerWay(boolean devilerWayVisit, boolean deliverWaySelfMention) {
        ((ViewGroup) mDeliverCB.getParent()).setVisibility(devilerWayVisit ? View.VISIBLE : View.GONE);
        ((ViewGroup) mSelfMentionCB.getParent()).setVisibility(deliverWaySelfMention ? View.VISIBLE : View.GONE);
        // When only one way is available, its row stays visible but its checkbox is hidden, so the
        // single choice is shown without a toggle.
        if (devilerWayVisit && !deliverWaySelfMention) {
            mDeliverCB.setVisibility(View.GONE);
        } else if (deliverWaySelfMention && !devilerWayVisit) {
            mSelfMentionCB.setVisibility(View.GONE);
        }
    }

    /**
     * A negative start means no time is chosen and blanks the field. Zero means immediate: it
     * shows "pick up now" for self-pickup and "deliver now" otherwise. showSelectDeliverTime sends
     * zero when the immediate button is used.
     */
    @Override
    public void setDeliverTime(long deliverTimeStart, long deliverTimeEnd) {
        if (deliverTimeStart < 0) {
            mDeliverTimeView.setText("");
            return;
        }

        if (deliverTimeStart == 0) {
            mDeliverTimeView.setText(mConfirmPresenter.getDeliverWay() == DeliverWay.SELF_MENTION ? "立即自提" : "立即配送");
            return;
        }
        // A window within one day prints one date and two clock times, such as "MM-dd
        // 09:00~18:00".
        if (TimeUtils.checkSameDay(deliverTimeStart, deliverTimeEnd)) {
            String date = TimeUtils.formatDate(new Date(deliverTimeStart), "MM-dd");
            String fromTime = TimeUtils.formatDate(new Date(deliverTimeStart), "HH:mm");
            String toTime = TimeUtils.formatDate(new Date(deliverTimeEnd), "HH:mm");
            mDeliverTimeView.setText(date + " " + fromTime + "~" + toTime);
            mDeliverTimeView.setSelected(true);
        } else {
            String fromDate = TimeUtils.formatDate(new Date(deliverTimeStart), "MM-dd HH:mm");
            String toDate = TimeUtils.formatDate(new Date(deliverTimeEnd), "MM-dd HH:mm");
            // A window ending at midnight on a later day prints only "~00:00" after the start, so
            // 20:00 to the next midnight reads "MM-dd 20:00~00:00". Other windows that cross days
            // print both full dates.
            if (toDate != null && toDate.endsWith("00:00")) {
                mDeliverTimeView.setText(fromDate + "~00:00");
            } else {
                mDeliverTimeView.setText(fromDate + "~" + toDate);
            }
            mDeliverTimeView.setSelected(true);
        }
    }

    @Override
    public void setRemarks(CharSequence remarks) {
        mRemarksView.setText(remarks);
    }

    /**
     * The amount always gets a leading minus, even when it is zero. The mutex tag is shown when
     * isMutex is true.
     */
    @Override
    public void setActivityDiscountMoney(int activityDiscountMoney, boolean isMutex) {
        if (activityDiscountMoney <= 0) {
            ((ViewGroup) mActivityDiscountMoneyView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) mActivityDiscountMoneyView.getParent()).setVisibility(View.VISIBLE);
        }
        mMutexedCoupons.setVisibility(isMutex ? View.VISIBLE : View.GONE);
        mActivityDiscountMoneyView.setText("-" + AppUtils.fPriceYN(activityDiscountMoney));

        ((ViewGroup) mActivityDiscountMoneyView.getParent()).setOnClickListener((preView) -> {
            // The click listener is attached again on each call. The sub-screen receives the
            // current use flag, and its answer returns under REQC_SELECT_USE_ACTIVITY.
            Intent intent = new Intent(ConfirmOrderActivity.this, SelectUseActivityActivity.class);
            intent.putExtra("use_activity", mConfirmPresenter.isUseActivity());
            startActivityForResult(intent, REQC_SELECT_USE_ACTIVITY);
        });
    }

    /**
     * The row is visible only when isNeedPay is true. An empty amount string blanks the text
     * instead of being formatted.
     */
    @Override
    public void setDeliverMoney(boolean isNeedPay, String devilerMoney) {
        ((ViewGroup) mDeliverMoneyView.getParent()).setVisibility(isNeedPay ? View.VISIBLE : View.GONE);
        if (AppUtils.isEmpty(devilerMoney)) {
            mDeliverMoneyView.setText("");
        } else {
            mDeliverMoneyView.setText(AppUtils.makeDiscountTitleText(devilerMoney));
        }
    }

    /**
     * The label shows the point total and the 10-point minimum. The checkbox appears only when
     * canUsePoint is true, and its checked state follows usePoint.
     */
    @Override
    public void setBounsValue(int bounsValue, boolean canUsePoint, boolean usePoint) {
        mBonusValueView.setText(String.format(Locale.getDefault(), "共%d积分，满10积分可用", bounsValue));
        mUseBonusCB.setVisibility(canUsePoint ? View.VISIBLE : View.GONE);
        mUseBonusCB.setChecked(usePoint);

        int useBonus = mConfirmPresenter.getUseBonus();
        // When points are in use but no amount is chosen yet (getUseBonus() <= 0), the detail
        // shows the maximum usable amount instead.
        showBonusView(usePoint, useBonus <= 0 ? mConfirmPresenter.getUseBonusMaxValue() : useBonus);
    }

    /**
     * The summary line shows count and formatted weight. The total price is drawn at size 18, and
     * the header repeats the goods count.
     */
    @Override
    public void setOrderTotalMoney(int goodsNum, int goodsWeight, int price) {
        mOrderTotalWeightView.setText(String.format(Locale.getDefault(), "共%d件商品，%s  合计：", goodsNum, AppUtils.formateGoodsWeight(goodsWeight)));
        mOrderTotalMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(price), 18));
        mGoodsTotalNumView.setText("共计" + goodsNum + "件商品");
    }

    @Override
    public void setTotalPayMoney(int payMoney) {
        String payTitle = String.format(Locale.getDefault(), "待支付：%s", AppUtils.fPriceYN(payMoney));
        // The whole "to pay" line is built first. Then the price text minus its first character is
        // found and enlarged with AbsoluteSizeSpan(18, true), where true means the size is in dip.
        mPayMoneyView.setText(AppUtils.makeTextStyleSpannableString(
                payTitle, Collections.singletonList(
                        Pair.create(AppUtils.fPriceYN(payMoney).substring(1),
                                new AbsoluteSizeSpan(18, true)))));
    }

    @Override
    public void selectRefundType() {
        showSelectRefund();
    }

    /**
     * With a coupon in use, nouseCouponNumber is shown as a negative amount, or left blank when it
     * is zero or less. Without one, the row shows how many coupons are usable, or stays blank when
     * there are none.
     */
    @Override
    public void setCouponOff(boolean hadUesedCoupon, int nouseCouponNumber) {
        if (hadUesedCoupon) {
            if (nouseCouponNumber <= 0) {
                mCouponMoneyView.setText("");
            } else {
                mCouponMoneyView.setText("-" + AppUtils.fPriceYN(nouseCouponNumber));
            }
        } else {
            List<Coupon> coupons = mConfirmPresenter.getCanUseCouponList();
            if (coupons == null || coupons.size() == 0) {
                mCouponMoneyView.setText("");
            } else {
                mCouponMoneyView.setText(coupons.size() + "张优惠券");
            }
        }
    }

    /**
     * Out of range shows the warning and disables the confirm button. In range re-enables it and
     * hides the hint view, including any text put there by setShopDeliverTime.
     */
    @Override
    public void setAddressOutRange(boolean out) {
        if (out) {
            mOutRangeHintView.setVisibility(View.VISIBLE);
            mOutRangeHintView.setText("当前地址已超出门店配送范围");
            mConfirmBtn.setEnabled(false);
        } else {
            mOutRangeHintView.setVisibility(View.GONE);
            mConfirmBtn.setEnabled(true);
        }
    }

    /**
     * Shows the wallet balance at size 15.
     */
    @Override
    public void setWalletMoney(int money) {
        mWalletMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(money), 15));

        // A zero or negative balance forces the wallet off and clears its bit, so getPayWays can
        // no longer include it.
        if (money <= 0) {
            mWalletRadioBtn.setChecked(false);
            mPayway = mPayway & ~WALLET_PAY_WAY_MASK;
        }
    }

    /**
     * Clears every choice, then selects WeChat. Because its radio was just unchecked, selectWechat
     * runs its full path and sets the WeChat bit and amount text.
     */
    @Override
    public void resetSelectPayway() {
        mPayway = 0;
        mWalletRadioBtn.setChecked(false);
        mAlipayRadioBtn.setChecked(false);
        mWechatRadioBtn.setChecked(false);
        selectWechat();
    }

    /**
     * While a payment is in flight for an existing order, this opens the status screen with status
     * 1 instead of paying again. The pay way shown is the last entry of getPayWays: the gateway
     * when one is chosen, otherwise the wallet. So [wallet, Alipay] gives alipay and [wallet]
     * gives wallet.
     */
    @Override
    public void toPayOrder(OrderPaid payOrder) {
        if (isPaying && mConfirmPresenter.getPayOrderEntity() != null) {
            List<Integer> payWayData = getPayWays();
            PayWay payWay = PayWay.wallet;
            if (payWayData != null && payWayData.size() > 0
                    && payWayData.get(payWayData.size() - 1) != WALLET_PAY_WAY_MASK) {
                payWay = (payWayData.get(payWayData.size() - 1) == WECHAT_PAY_WAY_MASK) ? PayWay.wechat : PayWay.alipay;
            }

            Intent intent = new Intent(this, OrderPayStatusActivity.class);
            intent.putExtra("extra_pay_info", mConfirmPresenter.getPayOrderEntity());
            intent.putExtra("pay_status", 1);
            intent.putExtra("pay_way", payWay);
            startActivity(intent);
            return;
        }
        // Otherwise the order is paid with the current selection.
        pay(payOrder);
    }

    /**
     * Forwards mountMoney to the confirm presenter's cutWalletPaidMoney.
     */
    @Override
    public void subtractPayMoney(int mountMoney) {
        mConfirmPresenter.cutWalletPaidMoney(mountMoney);
    }

    /**
     * Toggles the wallet. A checked wallet is unchecked only when a gateway is also checked, so
     * the wallet cannot be turned off while it is the only method. The remaining gateway then
     * shows the full amount to pay.
     */
    private void selectWallet() {

        if (mWalletRadioBtn.isChecked()) {
            if (mAlipayRadioBtn.isChecked() || mWechatRadioBtn.isChecked()) {
                mWalletRadioBtn.setChecked(false);
                mPayway = mPayway & ~WALLET_PAY_WAY_MASK;

                if (mAlipayRadioBtn.isChecked()) {
                    mAlipayMoneyView.setVisibility(View.VISIBLE);
                    mAlipayMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(
                            AppUtils.fPriceYN(mConfirmPresenter.getPayMoney()), 15));
                }

                if (mWechatRadioBtn.isChecked()) {
                    mWechatMoneyView.setVisibility(View.VISIBLE);
                    mWechatMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(
                            AppUtils.fPriceYN(mConfirmPresenter.getPayMoney()), 15));
                }
            }
        } else {
            // An unchecked wallet can be turned on only with a positive balance. With no balance,
            // the tap changes nothing.
            if (mPayPresenter.getWalletMoney() > 0) {
                mWalletRadioBtn.setChecked(true);
                mPayway |= WALLET_PAY_WAY_MASK;

                // When the balance covers the whole amount, both gateways are dropped. Otherwise
                // the checked gateway shows the remainder: for an amount of 5000 and a balance of
                // 2000 it shows 3000, formatted by fPriceYN.
                if (mPayPresenter.getWalletMoney() >= mConfirmPresenter.getPayMoney()) {
                    mPayway = mPayway & ~ALIPAY_PAY_WAY_MASK;
                    mPayway = mPayway & ~WECHAT_PAY_WAY_MASK;

                    mAlipayRadioBtn.setChecked(false);
                    mWechatRadioBtn.setChecked(false);

                    mAlipayMoneyView.setVisibility(View.GONE);
                    mWechatMoneyView.setVisibility(View.GONE);
                } else {

                    if (mAlipayRadioBtn.isChecked()) {
                        mAlipayMoneyView.setVisibility(View.VISIBLE);
                        mAlipayMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(
                                AppUtils.fPriceYN(mConfirmPresenter.getPayMoney() - mPayPresenter.getWalletMoney()), 15));
                    }

                    if (mWechatRadioBtn.isChecked()) {
                        mWechatMoneyView.setVisibility(View.VISIBLE);
                        mWechatMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(
                                AppUtils.fPriceYN(mConfirmPresenter.getPayMoney() - mPayPresenter.getWalletMoney()), 15));
                    }
                }
            }
        }
    }

    /**
     * Does nothing if Alipay is already checked. Otherwise it checks Alipay, unchecks WeChat and
     * clears the WeChat bit, then works out what Alipay must cover.
     */
    private void selectAlipay() {
        if (!mAlipayRadioBtn.isChecked()) {
            mAlipayRadioBtn.setChecked(true);
            mPayway |= ALIPAY_PAY_WAY_MASK;
            mAlipayMoneyView.setVisibility(View.VISIBLE);

            mWechatRadioBtn.setChecked(false);
            mPayway = mPayway & ~WECHAT_PAY_WAY_MASK;
            mWechatMoneyView.setVisibility(View.GONE);

            int unPayMoney;

            if (mWalletRadioBtn.isChecked()) {
                // 钱包全付，切换时，取消钱包
                if (mPayPresenter.getWalletMoney() >= mConfirmPresenter.getPayMoney()) {
                    mWalletRadioBtn.setChecked(false);
                    mPayway = mPayway & ~WALLET_PAY_WAY_MASK;
                    unPayMoney = mConfirmPresenter.getPayMoney();
                } else {
                    // A wallet that covers only part of the amount stays checked, and Alipay shows
                    // the amount to pay minus the balance.
                    unPayMoney = mConfirmPresenter.getPayMoney() - mPayPresenter.getWalletMoney();
                }
            } else {
                unPayMoney = mConfirmPresenter.getPayMoney();
            }

            mAlipayMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(
                    AppUtils.fPriceYN(unPayMoney) ,15));
        }
    }

    /**
     * Mirrors selectAlipay with the two gateways swapped: a wallet that covers everything is
     * dropped, and a partial wallet leaves WeChat with only the remainder.
     */
    private void selectWechat() {
        if (!mWechatRadioBtn.isChecked()) {
            mWechatRadioBtn.setChecked(true);
            mPayway |= WECHAT_PAY_WAY_MASK;
            mWechatMoneyView.setVisibility(View.VISIBLE);

            mAlipayRadioBtn.setChecked(false);
            mPayway = mPayway & ~ALIPAY_PAY_WAY_MASK;
            mAlipayMoneyView.setVisibility(View.GONE);

            int unPayMoney;

            if (mWalletRadioBtn.isChecked()) {
                // 钱包全付，切换时，取消钱包
                if (mPayPresenter.getWalletMoney() >= mConfirmPresenter.getPayMoney()) {
                    mWalletRadioBtn.setChecked(false);
                    mPayway = mPayway & ~WALLET_PAY_WAY_MASK;
                    unPayMoney = mConfirmPresenter.getPayMoney();
                } else {
                    unPayMoney = mConfirmPresenter.getPayMoney() - mPayPresenter.getWalletMoney();
                }
            } else {
                unPayMoney = mConfirmPresenter.getPayMoney();
            }

            mWechatMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(
                    AppUtils.fPriceYN(unPayMoney), 15));
        }
    }

    /**
     * Builds the ordered list the pay code reads. The wallet, if chosen, always comes first,
     * followed by at most one gateway, and WeChat wins if both gateway bits are set. The possible
     * results are empty, [wallet], [WeChat], [Alipay], [wallet, WeChat] and [wallet, Alipay].
     */
    private List<Integer> getPayWays() {
        List<Integer> payWays = new ArrayList<>();
        // wallet + pay
        if ((mPayway & WALLET_PAY_WAY_MASK) == WALLET_PAY_WAY_MASK) payWays.add(WALLET_PAY_WAY_MASK);
        if ((mPayway & WECHAT_PAY_WAY_MASK) == WECHAT_PAY_WAY_MASK) payWays.add(WECHAT_PAY_WAY_MASK);
        else if ((mPayway & ALIPAY_PAY_WAY_MASK) == ALIPAY_PAY_WAY_MASK) payWays.add(ALIPAY_PAY_WAY_MASK);

        return payWays;
    }

    /**
     * An empty list only shows a toast. If WeChat is in either position, the WeChat SDK checks
     * that the WeChat app is installed, and the method stops before anything starts if it is not.
     */
    private void pay(OrderPaid payOrder) {List<Integer> payWays = getPayWays();
        if (payWays.size() > 0) {
            if ((payWays.get(0) == WECHAT_PAY_WAY_MASK) ||
                    ((payWays.size() > 1 && payWays.get(1) == WECHAT_PAY_WAY_MASK))) {
                IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
                if (!wxApi.isWXAppInstalled()) {
                    showMessage(getString(R.string.no_wechat_tip));
                    return;
                }
            }
            // Runs for every non-empty selection that passed the WeChat check, before any password
            // prompt.
            mPayPresenter.onStart(payOrder);
            if (payWays.get(0) == WALLET_PAY_WAY_MASK) {
                // With the wallet first and a password set, a dialog asks for it. It shows the
                // smaller of the balance and the amount to pay, so a balance of 2000 against 5000
                // shows 2000. Without a password, the set-password prompt appears instead.
                if (mPayPresenter.isSetPss()) {
                    final InputPssDialog inputPssDialog = new InputPssDialog(getActivity());
                    inputPssDialog.setPriceToPay(
                            (mPayPresenter.getWalletMoney() >= mConfirmPresenter.getPayMoney()) ?
                                    mConfirmPresenter.getPayMoney() : mPayPresenter.getWalletMoney());
                    inputPssDialog.setOnFinishInputListener((password) -> {
                        payWithPss(inputPssDialog, payWays, password);
                    });

                    // Cancelling the password dialog opens the status screen with status 2 and the
                    // wallet way, but leaves this screen open.
                    inputPssDialog.setOnCancelListener((dialog)->{
                        Intent intent = new Intent(this, OrderPayStatusActivity.class);
                        intent.putExtra("extra_pay_info", mConfirmPresenter.getPayOrderEntity());
                        intent.putExtra("pay_status", 2);
                        intent.putExtra("pay_way", PayWay.wallet);
                        startActivity(intent);
                    });
                    inputPssDialog.show();
                } else {
                    showSetPasswd(payWays);
                }
            } else {
                // Gateway-only payments send a wallet amount of 0 and no password.
                payNoPss(payWays, 0);
            }
        } else {
            ToastUtils.showShortToast("未选择任何支付方式");
        }
    }

    /**
     * Dismisses the dialog, then maps the selection to a pay type: wallet 10, Alipay 1, WeChat 2,
     * and for two entries 10 plus the gateway's code, so [wallet, WeChat] gives 12. The full
     * wallet balance is sent with the password, whatever the order amount.
     */
    private void payWithPss(InputPssDialog inputPssDialog, List<Integer> payWays, String pss) {
        inputPssDialog.dismiss();
        int payType = 0;
        if (payWays.size() == 1) {
            payType = payWays.get(0) == WALLET_PAY_WAY_MASK ? 10
                    : (payWays.get(0) == ALIPAY_PAY_WAY_MASK ? 1 : 2);
        } else if (payWays.size() == 2) {
            payType = 10 + (payWays.get(1) == ALIPAY_PAY_WAY_MASK ? 1 : 2);
        }

        // Set before the request so that toPayOrder and onPayResultEvent both see it.
        isPaying = true;
        mPayPresenter.pay(payType, mPayPresenter.getWalletMoney(), pss);
    }

    /**
     * Uses the same pay-type mapping as payWithPss, but the caller supplies the wallet amount: 0
     * from pay, or the full balance from the set-password prompt's decline button. The password is
     * always null.
     */
    private void payNoPss(List<Integer> payWays, int walletMoney) {
        int payType = 0;
        if (payWays.size() == 1) {
            payType = payWays.get(0) == WALLET_PAY_WAY_MASK ? 10
                    : (payWays.get(0) == ALIPAY_PAY_WAY_MASK ? 1 : 2);
        } else if (payWays.size() == 2) {
            payType = 10 + (payWays.get(1) == ALIPAY_PAY_WAY_MASK ? 1 : 2);
        }

        isPaying = true;
        mPayPresenter.pay(payType, walletMoney, null);
    }

    /**
     * The result returns under REQC_SET_PASSWD, where pay is retried.
     */
    private void goToSetPss() {
        Intent intent = new Intent(getActivity(), SetPssActivity.class);
        intent.setAction("action_set_pss");
        startActivityForResult(intent, REQC_SET_PASSWD);
    }

    /**
     * Dispatches clicks from the views registered in setViewListener and from the points selector
     * registered in showBonusView. Ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_deliver_time: {
                showSelectDeliverTime();
                break;
            }
            case R.id.parent_refund_hint: {
                showSelectRefund();
                break;
            }
            case R.id.parent_coupon_money: {
                gotoSelectCoupon();
                break;
            }
            case R.id.parent_edit_remarks: {
                gotoEditRemarks();
                break;
            }
            case R.id.cb_use_bonus: {
                useBonusViewChecked(((CheckBox) v).isChecked());
                break;
            }
            case R.id.btn_bonus_use_condition: {
                showBonusUseCondition();
                break;
            }
            case R.id.btn_to_select_bonus: {
                showSelectBonus();
                break;
            }
            case R.id.parent_select_addr: {
                gotoSelectAddr();
                break;
            }
            case R.id.btn_confirm: {
                MobclickAgent.onEvent(this, "click_pay");
                // Before confirming, counts goods that are out of stock. If all of them are short,
                // or the list is null, the dialog only informs the user. If just some are short,
                // the user can go on with the rest.
                int shortageProductCount = mConfirmPresenter.checkHasShortageGoods();
                if(shortageProductCount > 0) {
                    ContextAlertDialog dialog = new ContextAlertDialog();
                    if(mConfirmPresenter.getOrderGoods() == null ||
                            mConfirmPresenter.getOrderGoods().size() == shortageProductCount) {
                        dialog.setDialogContent("商品缺货无法下单");
                        dialog.setPositiveButton("知道了", null);
                    } else {
                        dialog.setDialogContent("部分商品缺货，其他商品是否继续下单？");
                        dialog.setNegativeButton("否", null);
                        dialog.setPositiveButton("继续下单", (dialogInterface, which) -> {
                            mConfirmPresenter.confirmOrder();
                        });
                    }
                    dialog.show(this);
                } else {
                    mConfirmPresenter.confirmOrder();
                }
                break;
            }
            // A CheckBox toggles itself before onClick runs, so isChecked already reports the new
            // state.
            case R.id.cb_deliver: {
                deliverWayChecked((CheckBox) v, mDeliverCB.isChecked());
                break;
            }
            case R.id.cb_self_mention: {
                deliverWayChecked((CheckBox) v, mSelfMentionCB.isChecked());
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQC_EDIT_REMARKS: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String remarks = data.getStringExtra("remarks");
                        mConfirmPresenter.setOrderRemarks(remarks);
                    }
                }
                break;
            }
            // An OK result without data clears the coupon. With data, the coupon extra is passed
            // on, and a missing extra also passes null.
            case REQC_SELECT_BONUS: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Coupon coupon = (Coupon) data.getSerializableExtra("6xMCPXtw");
                        mConfirmPresenter.setUseCoupon(coupon);
                    } else {
                        mConfirmPresenter.setUseCoupon(null);
                    }
                }
                break;
            }
            case REQC_SELECT_ADDRESS: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Only a non-null picked address replaces the current one. Cancelled or
                        // empty results keep it.
                        UserAddress address = (UserAddress) data.getSerializableExtra("extra_picked_address");
                        if (address != null) {
                            mConfirmPresenter.setDeliverAddress(address);
                        }
                    }
                }
                break;
            }
            // pay is retried with the saved order whatever the result. Only RESULT_OK tells the
            // pay presenter that a password now exists.
            case REQC_SET_PASSWD: {
                if (resultCode == RESULT_OK) {
                    mPayPresenter.setPasswd(true);
                }
                pay(mConfirmPresenter.getPayOrderEntity());
                break;
            }
            case REQC_SELECT_USE_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK and no data, activities count as in use. With data, a missing
                    // extra reads as false.
                    boolean isUseActivity = true;
                    if (data != null) {
                        isUseActivity = data.getBooleanExtra("use_activity", false);
                    }

                    mConfirmPresenter.setUseActivity(isUseActivity);
                }
                break;
            }
        }
    }

    /**
     * Passes the current address id, or -1L when there is none. The picked address returns under
     * REQC_SELECT_ADDRESS.
     */
    private void gotoSelectAddr() {
        Intent intent = new Intent(this, AddressListActivity.class);
        intent.setAction("com.lanterel.mishufresh.ChooseOneAddress");
        intent.putExtra("extra_picked_id", mConfirmPresenter.getDeliverAddress() == null ? -1L
                : mConfirmPresenter.getDeliverAddress().getId());
        startActivityForResult(intent, REQC_SELECT_ADDRESS);
    }

    private void gotoEditRemarks() {
        Intent intent = new Intent(this, EditOrderRemarksActivity.class);
        intent.putExtra("remarks", mConfirmPresenter.getOrderRemarks());
        startActivityForResult(intent, REQC_EDIT_REMARKS);
    }

    /**
     * Sends every coupon and the id of the coupon in use, or -1, to the coupon screen. The cast
     * requires the presenter's list to be an ArrayList, and the choice returns under
     * REQC_SELECT_BONUS.
     */
    private void gotoSelectCoupon() {
        Intent intent = new Intent(this, CouponActivity.class);
        intent.setAction("0M9WeSXQ");
        intent.putExtra("4kUKCVxW", (ArrayList<Coupon>) mConfirmPresenter.getAllCouponList());
        intent.putExtra("whz8SFzj", mConfirmPresenter.getUseCoupon() == null ? -1 : mConfirmPresenter.getUseCoupon().getId());
        startActivityForResult(intent, REQC_SELECT_BONUS);
    }

    /**
     * The dialog cannot be cancelled, and its key listener consumes the back key press, so the
     * user must pick a button. Going to settings opens SetPssActivity. Declining pays at once with
     * the full wallet balance and no password.
     */
    private void showSetPasswd(List<Integer> payWays) {
        //当钱包支付需要密码并且没有设置密码时，提示设置密码
        new AlertDialog.Builder(this)
                .setMessage("您还没有设置钱包密码")
                .setPositiveButton("前往设置", (DialogInterface dialog, int which) -> {
                    goToSetPss();
                })
                .setNegativeButton("下次再说", (DialogInterface dialog, int which) -> {
                    payNoPss(payWays, mPayPresenter.getWalletMoney());
                })
                .setCancelable(false)
                .setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
                })
                .create()
                .show();
    }

    /**
     * Points are offered in steps of 10 up to the usable maximum, and below 10 nothing opens. A
     * maximum of 35 gives items for 10, 20 and 30 with indexes 1 to 3. The item equal to the
     * current amount is preselected, and none is if no step matches.
     */
    private void showSelectBonus() {
        int maxUseBonus = mConfirmPresenter.getUseBonusMaxValue();
        if (maxUseBonus < 10) {
            return;
        }
        List<SelectBonusWheelView.BonusItem> bonusItems = new ArrayList<>();
        SelectBonusWheelView.BonusItem checkedBonusItem = null;
        for (int i = 1; i <= maxUseBonus / 10; i++) {
            SelectBonusWheelView.BonusItem item = new SelectBonusWheelView.BonusItem(i * 10, i);
            bonusItems.add(item);
            if (mConfirmPresenter.getUseBonus() == i * 10) {
                checkedBonusItem = item;
            }
        }

        SelectBonusDialog.create(bonusItems, checkedBonusItem, (result) -> {
            mConfirmPresenter.setUseBonusValue(result.getBonus(), true);
        }).show(getSupportFragmentManager());
    }

    private void showBonusUseCondition() {
        new BonusUseConditionDialog().show(getSupportFragmentManager());
    }

    /**
     * Needs the current shop and its open and end times as parsed by strTime2HHMMSS. A missing
     * shop returns silently, and an unparsable time shows a toast and a debug log.
     */
    private void showSelectDeliverTime() {
        Shop currentShop = ShoppingManager.getCurrentShop();
        if(currentShop == null){
            return;
        }

        String openTime = currentShop.getOpenTime();
        String endTime = currentShop.getEndTime();

        int[] start = AppUtils.strTime2HHMMSS(openTime);
        int[] end = AppUtils.strTime2HHMMSS(endTime);

        if (start == null || end == null) {
            ToastUtils.showShortToast("请确认门店营业时间是否有问题，openTime -- " + openTime + ", " +
                    " endTime -- " + endTime);
            L.d("时间格式有误， openTime -- " + openTime + "，endTime -- " + endTime);
            return;
        }

        int startHour = start[0];
        int startMin = start[1];
        int endHour = end[0];
        int endMin = end[1];


        // The immediate button is offered only for self-pickup when the shop is in range or the
        // order is a scan order.
        boolean showNowBtn = false;
        if (mConfirmPresenter.getDeliverWay() == DeliverWay.SELF_MENTION &&
                (mConfirmPresenter.isInShopDeliverRanage() || mConfirmPresenter.isScanOrder())) {
            showNowBtn = true;
        }
        String title = mConfirmPresenter.getDeliverWay() == DeliverWay.SELF_MENTION ? "自提时间" : "配送时间";
        // A final copy of the flag, so the lambda can capture it. isImmediate is ignored unless
        // the button was offered, and the chosen start time is used instead.
        final boolean showNowBtnFinal = showNowBtn;
        SelectDeliverTimeDialog.create(startHour, startMin, endHour, endMin,
                showNowBtn, mConfirmPresenter.getDeliverWay(), title,
                (startTime, endTimeVal, isImmediate, isJustNow) -> {
                    //如果主动选择立即提货，设置startTime=0
                    mConfirmPresenter.changeDeliverTime(showNowBtnFinal && isImmediate ? 0 : startTime, endTimeVal);
                }).show(getSupportFragmentManager());
    }

    /**
     * A presenter refund type of 2 preselects partial refund, and any other value preselects order
     * cancellation. The dialog's answer maps back as cancellation to 1 and anything else to 2.
     */
    private void showSelectRefund() {
        SelectRefundWayDialog.RefundWay refundWay = (mConfirmPresenter.getRefundType() == 2) ?
                SelectRefundWayDialog.RefundWay.PART_REFUND : SelectRefundWayDialog.RefundWay.CANCLE_ORDER;
        SelectRefundWayDialog.create(refundWay, (refundTypeVal) -> {
            int type = (refundTypeVal == SelectRefundWayDialog.RefundWay.CANCLE_ORDER) ?
                    1 : 2;
            mConfirmPresenter.setRefundType(type);
        }).show(getSupportFragmentManager());
    }

    /**
     * Checking turns points on with the current amount, or with the maximum when none is set yet.
     * Unchecking sets the amount to 0. The detail view is updated directly here.
     */
    private void useBonusViewChecked(boolean checked) {
        if (checked) {
            int usedBonus = mConfirmPresenter.getUseBonus();
            usedBonus = usedBonus <= 0 ? mConfirmPresenter.getUseBonusMaxValue() : usedBonus;
            mConfirmPresenter.setUseBonusValue(usedBonus, true);
            showBonusView(true, usedBonus);
        } else {
            mConfirmPresenter.setUseBonusValue(0, true);
            showBonusView(false, 0);
        }
    }

    /**
     * The money line is the point amount divided by 100, shown with one decimal, so 250 points
     * reads 2.5. The select button is registered with onClick each time the view is shown.
     */
    private void showBonusView(boolean checked, int usedBonus) {
        if (checked) {
            mSelectBonusView.setVisibility(View.VISIBLE);
            View viewSelect = mSelectBonusView.findViewById(R.id.btn_to_select_bonus);
            viewSelect.setOnClickListener(this);
            ((TextView) viewSelect.findViewById(R.id.tv_selected_bonsu_value)).setText(usedBonus + "");

            TextView viewTransformed = (TextView) mSelectBonusView.findViewById(R.id.tv_transform_money);
            viewTransformed.setText(String.format(Locale.getDefault(), "%.1f", usedBonus / 100f));
        } else {
            mSelectBonusView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the box's new state. Tapping a way that is already checked would uncheck it, so it
     * is toggled back and nothing else happens. A way can change only by choosing the other one.
     */
    private void deliverWayChecked(CheckBox checkbox, boolean toChecked) {
        if (!toChecked) {
            checkbox.toggle();
            return;
        }

        // The two boxes are separate CheckBoxes, so the other one is unchecked by hand before the
        // presenter is told.
        if (checkbox == mDeliverCB) {
            mSelfMentionCB.setChecked(false);
            mConfirmPresenter.changeDeliverWay(DeliverWay.VISIT);
        } else if (checkbox == mSelfMentionCB) {
            mDeliverCB.setChecked(false);
            mConfirmPresenter.changeDeliverWay(DeliverWay.SELF_MENTION);
            // Self-pickup clears any out-of-range state, which re-enables the confirm button and
            // hides the range warning.
            setAddressOutRange(false);
        }

    }
}
