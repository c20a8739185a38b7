/*
 * Drives the user account screen. The fragment inflates the layout, binds its views, and registers
 * each tappable view through setOnClickListener. That method records, in two sparse arrays keyed
 * by view id, whether the tap needs login and which Runnable it runs, and one shared listener
 * checks both. The UserPresenter created in onCreate is started at the end of onViewCreated and
 * feeds data back through the UserContract.View setters and unsetters. A flag set in onPause and
 * by EventBus wallet, coupon and bonus events makes the next onResume ask the presenter to refresh
 * assets. Ad and banner taps go through executeJumpTo or AppInvokeHandler, and an action blocked
 * by login is stored so onActivityResult can replay it.
 */
package com.lanterel.mishufresh.core.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.app.glide.GlideRequest;
import com.lanterel.mishufresh.core.WebActivity;
import com.lanterel.mishufresh.core.address.AddressListActivity;
import com.lanterel.mishufresh.core.bonus.BonusStoreActivity;
import com.lanterel.mishufresh.core.bonus.MyBonusActivity;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.core.coupons.CouponsCenterActivity;
import com.lanterel.mishufresh.core.group.MyGroupsActivity;
import com.lanterel.mishufresh.core.joinus.ui.activities.JoinUs1Activity;
import com.lanterel.mishufresh.core.member.MemberCenterActivity;
import com.lanterel.mishufresh.core.msgter.MsgCenterActivity;
import com.lanterel.mishufresh.core.orders.OrderListActivity;
import com.lanterel.mishufresh.core.partnerplan.PartnerMainActivity;
import com.lanterel.mishufresh.core.receipt.MyReceiptActivity;
import com.lanterel.mishufresh.core.refund.RefundSaleActivity;
import com.lanterel.mishufresh.core.setting.SettingsActivity;
import com.lanterel.mishufresh.core.user.adapters.UserAdsAdapter;
import com.lanterel.mishufresh.core.user.interfaces.UserContract;
import com.lanterel.mishufresh.core.user.presenters.UserPresenter;
import com.lanterel.mishufresh.core.wallet.WalletActivity;
import com.lanterel.mishufresh.entity.BannerItem;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.event.BonusUpdateEventMessage;
import com.lanterel.mishufresh.entity.event.CouponUpdateEventMessage;
import com.lanterel.mishufresh.entity.event.CurrentShopChangeEventMessage;
import com.lanterel.mishufresh.entity.event.UserModuleNoticeEventMessage;
import com.lanterel.mishufresh.entity.event.WalletUpdateEventMessage;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.FlymeUtils;
import com.lanterel.mishufresh.utils.MIUIUtils;
import com.lanterel.mishufresh.utils.QRCodeUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * Fragment that serves as the presenter's view and as the item click listener of the ads list;
 * most fields are views bound once in onViewCreated and reused by the setters.
 */
@SuppressWarnings("Convert2MethodRef")
public class UserFragment extends BaseFragment implements UserContract.View, BaseQuickAdapter.OnItemClickListener {

    // Runs the action registered for the view, or asks for login first when the view requires it
    private final View.OnClickListener onClickListener = view -> {
        // requirements.get returns false for ids never registered, so only views registered with
        // needLogin true are gated; functions.get works here because every view given this
        // listener was first registered in setOnClickListener with a Runnable.
        if (UserFragment.this.requirements.get(view.getId()) && !UserFragment.this.mPresenter.isLogin()) {
            goToLogin();
        } else {
            UserFragment.this.functions.get(view.getId()).run();
        }
    };
    /**
     * Request code passed to UserCenterManager.isLogin from the partner banner; onActivityResult
     * acts only on REQUEST_LOGIN, so no stored action is replayed for this code.
     */
    private final int REQC_LOGIN = 1;
    /**
     * Request code for a login started from executeJumpTo; onActivityResult matches it together
     * with RESULT_OK before replaying cInvokeAction.
     */
    private final int REQUEST_LOGIN = 11111;
    private TextView cTextPlusFlag;
    private TextView cTextPartnerPhrase;
    private TextView cTextNickname;
    private TextView cTextAccountMoney;
    private TextView cTextCouponsCount;
    private TextView cTextPointsTotal;
    private TextView cTextOrdersPay;
    private TextView cTextOrdersDelivery;
    private TextView cTextOrdersAccepting;
    private RoundImageView cImgHead;
    private RecyclerView cRecyclerAds;
    private UserPresenter mPresenter;
    private SparseArray<Runnable> functions;
    private SparseBooleanArray requirements;
    /**
     * Formats partner expiry dates with a fixed pattern and a fixed locale, so the text does not
     * change with the device locale.
     */
    private SimpleDateFormat cDateFormat = new SimpleDateFormat("yyyy-MM-dd到期", Locale.CHINA);
    /**
     * Set when the screen pauses or when a wallet, coupon or bonus event arrives; onResume
     * consumes it and asks the presenter for fresh asset values, so changes made on other screens
     * show on return.
     */
    private boolean cRefreshWalletValue;
    /**
     * Written by the background task in setUserCode and read by openUserCode; while it is still
     * null the dialog shows no image.
     */
    private Bitmap cQRBitmap;
    /**
     * Built lazily on the first openUserCode call and reused afterwards.
     */
    private Dialog cQRDialog;
    private UserAdsAdapter cAdsAdapter;
    /**
     * Guards executeJumpTo against repeated taps. It is set on entry and cleared when nothing was
     * launched or when the invoke failed for a reason other than login. Otherwise it stays set
     * until onResume clears it.
     */
    private boolean cClickedMsg = false;

    /**
     * Registers a tap target: the login requirement and the action are stored under the view id,
     * and the view gets the shared listener. It calls getView(), so it only works once the
     * fragment view exists, as in onViewCreated. Registering an id again replaces its stored
     * entries, because SparseArray.append falls back to put for a key that is not larger than the
     * last one.
     */
    private void setOnClickListener(@IdRes int viewId, boolean needLogin, Runnable callback) {
        requirements.append(viewId, needLogin);
        functions.append(viewId, callback);
        getView().findViewById(viewId).setOnClickListener(onClickListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arrays live as long as the fragment instance rather than its view, so a recreated
        // view re-registers the same ids over the existing entries.
        functions = new SparseArray<>();
        requirements = new SparseBooleanArray();
        mPresenter = new UserPresenter(this);
    }

    private View mStatusBarBgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        mStatusBarBgView = view.findViewById(R.id.view_status_bar_bg);
        // The placeholder view is made exactly as tall as the system status bar;
        // changeStatusBarColor decides whether it is shown.
        mStatusBarBgView.getLayoutParams().height = AppUtils.getStatusBarHeight(getActivity());
        changeStatusBarColor();

        GridLayout gridLayout = (GridLayout) view.findViewById(R.id.grid_user_functions);
        // Menu entries switched off in AppConfig are removed from the grid here; onViewCreated
        // then finds them missing and skips their click registration.
        if(!AppConfig.isShowCouponCenterMenu()){
            View ccView = gridLayout.findViewById(R.id.menu_coupons_achieve);
            gridLayout.removeView(ccView);
        }
        if(!AppConfig.isShowMyGroupMenu()){
            View myGroupView = gridLayout.findViewById(R.id.menu_my_group);
            gridLayout.removeView(myGroupView);
        }

        // These unread dots must be bound before checkUnreadMessage runs, because it sets their
        // visibility directly.
        mCouponNoReadPointView = view.findViewById(R.id.iv_coupon_point);
        mPartnerNoReadPointView = view.findViewById(R.id.iv_partner_point);
        mVipNoReadPointView = view.findViewById(R.id.iv_member_point);
        mCCNoReadPointView = view.findViewById(R.id.iv_cc_point);
        checkUnreadMessage();

        // Registration is paired with unregister in onDestroyView. EventBus throws when the same
        // subscriber registers twice, so both calls must stay tied to the view lifecycle.
        EventBus.getDefault().register(this);
        // Analytics page tracking starts here and ends in onDestroyView; onHiddenChanged ends and
        // restarts it while the fragment is hidden and shown.
        MobclickAgent.onPageStart("我的");
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar color is applied again and the unread dots are rechecked every time the
        // fragment is shown; hiding only ends the analytics page.
        if(!hidden){
            changeStatusBarColor();
            checkUnreadMessage();
        }

        if (hidden) {
            MobclickAgent.onPageEnd("我的");
        } else {
            MobclickAgent.onPageStart("我的");
        }
    }

    @Override
    public void setMlmAd(BannerItem bannerItem){
        // A null banner leaves the image view in its layout state.
        if(bannerItem == null) return;
        int benefitWidth;
        int benefitHeight;
        ViewGroup.LayoutParams benefitParams;
        ImageView ivBenefit = (ImageView) getView().findViewById(R.id.iv_partner_benefit);
        benefitParams = ivBenefit.getLayoutParams();
        benefitParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The banner spans the screen width minus a 15dp margin on each side, and its height is
        // 23% of that width. On a 1080px screen at density 3, 15dp is 45px, so the width is 990px
        // and the height is 227px after the int cast drops the fraction of 227.7.
        benefitWidth = AppUtils.getScreenSize(getActivity()).x - AppUtils.dp2px(getContext(), 15) * 2;
        benefitHeight = (int) (benefitWidth * 0.23);
        benefitParams.height = benefitHeight;

        ivBenefit.setVisibility(View.VISIBLE);
        GlideRequest request;
        String url;
        // A non-empty GIF address wins and is loaded as an animated GIF; otherwise the static
        // image address is loaded as a bitmap.
        if (!AppUtils.isEmpty(bannerItem.getGif())) {
            request = GlideApp.with(ivBenefit).asGif();
            url = bannerItem.getGif();
        } else {
            request = GlideApp.with(ivBenefit).asBitmap();
            url = bannerItem.getImage();
        }

        request.load(url).fitCenter().into(ivBenefit);
        ivBenefit.setOnClickListener(v -> {
            // A banner without a jump target can still be tapped but does nothing.
            if (!AppUtils.isEmpty(bannerItem.getJumpTo())) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                Uri uri = Uri.parse(bannerItem.getJumpTo());
                AppInvokeHandler.InvokeResult result =
                        AppInvokeHandler.handleInvoke(baseActivity, uri);
                // failure reason 1: the target needs a logged-in user
                if (!result.isSucceed && result.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                    UserCenterManager.isLogin(UserFragment.this, REQC_LOGIN);
                }
            }

        });
    }

    private void changeStatusBarColor() {
        // One fixed color is used for the status bar on every path below.
        int color = Color.parseColor("#FF4E34");
        // On API 19 and 20 the window has no setStatusBarColor, so the placeholder view is shown
        // and painted instead; below 19 neither the view nor the window is touched here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < 21) {
            mStatusBarBgView.setVisibility(View.VISIBLE);
            mStatusBarBgView.setBackgroundColor(color);
        } else if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the placeholder is hidden and the window paints the bar itself, which
            // needs FLAG_TRANSLUCENT_STATUS cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added
            // for setStatusBarColor to take effect.
            mStatusBarBgView.setVisibility(View.GONE);
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                // On API 23 and up only the light-status-bar bit is cleared and every other system
                // UI flag is kept, so the bar icons are drawn light.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        }

        // These vendor helpers run on every API level, after the standard settings above.
        MIUIUtils.setStatusBarLightMode(getActivity().getWindow(), true);
        FlymeUtils.setStatusBarDarkIcon(getActivity(), true);
    }

    private void setHorizontalRecycler(RecyclerView recyclerView) {
        // The ads list starts hidden; setUserAds shows it only when there is at least one ad.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A transparent 10dp divider spaces the horizontal items, and clipToPadding false lets
        // items scroll into the list's padding instead of being cut off at it.
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .size(AppUtils.dp2px(getContext(), 10)).color(Color.TRANSPARENT).build());
        recyclerView.setClipToPadding(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        cImgHead = (RoundImageView) getView().findViewById(R.id.img_head);
        cTextPlusFlag = (TextView) getView().findViewById(R.id.text_plus_flag);
        // The plus badge and the partner text start in their default state until the presenter
        // calls setVipExpire and setPartnerExpire.
        cTextPlusFlag.setVisibility(View.GONE);
        cTextPartnerPhrase = (TextView) getView().findViewById(R.id.text_partner_phrase);
        cTextPartnerPhrase.setText(R.string.label_hhr_plan_desc);
        cTextNickname = (TextView) getView().findViewById(R.id.text_nickname);
        cTextAccountMoney = (TextView) getView().findViewById(R.id.text_money_saved);
        cTextCouponsCount = (TextView) getView().findViewById(R.id.text_count_coupons);
        cTextPointsTotal = (TextView) getView().findViewById(R.id.text_total_points);
        cTextOrdersPay = (TextView) getView().findViewById(R.id.text_orders_pay);
        cTextOrdersDelivery = (TextView) getView().findViewById(R.id.text_orders_delivery);
        cTextOrdersAccepting = (TextView) getView().findViewById(R.id.text_orders_accepting);
        cRecyclerAds = (RecyclerView) getView().findViewById(R.id.recycler_ads);

        // The order count badges start hidden; the setNumOrders methods show them only for
        // non-zero counts.
        cTextOrdersPay.setVisibility(View.GONE);
        cTextOrdersDelivery.setVisibility(View.GONE);
        cTextOrdersAccepting.setVisibility(View.GONE);
        setHorizontalRecycler(cRecyclerAds);
        cAdsAdapter = new UserAdsAdapter();
        cAdsAdapter.setOnItemClickListener(this);
        cRecyclerAds.setAdapter(cAdsAdapter);

        // Every target except settings requires login; the shared listener sends a logged-out user
        // to LoginActivity instead of running the action.
        setOnClickListener(R.id.img_head, true, this::openUserDatum);

        setOnClickListener(R.id.label_account_money, true, this::openWallet);
        setOnClickListener(R.id.label_coupons, true, this::openCoupons);
        setOnClickListener(R.id.label_my_points, true, this::openPoints);

        setOnClickListener(R.id.text_all_orders, true, () -> openOrders("all"));
        setOnClickListener(R.id.label_wait_for_paying, true, () -> openOrders("pay"));
        setOnClickListener(R.id.label_wait_for_delivery, true, () -> openOrders("delivery"));
        setOnClickListener(R.id.label_wait_for_accepting, true, () -> openOrders("accept"));
        setOnClickListener(R.id.label_after_pay, true, this::openAfter);


        setOnClickListener(R.id.menu_my_wallet, true, this::openWallet);
        setOnClickListener(R.id.menu_coupons_center, true, this::openCoupons);
        setOnClickListener(R.id.menu_address_for_accepting, true, this::openAddresses);
        setOnClickListener(R.id.menu_messages_center, true, this::openMessages);
        setOnClickListener(R.id.menu_service_online, true, this::customerService);
        setOnClickListener(R.id.menu_settings, false, this::openSettings);
        // This null check matches the grid removal in onCreateView; without it, setOnClickListener
        // would dereference a view that is no longer in the layout.
        if(getView().findViewById(R.id.menu_coupons_achieve)!=null){
            setOnClickListener(R.id.menu_coupons_achieve, true, this::openCouponsCenter);
        }
        setOnClickListener(R.id.text_sign_in, true, this::openSignIn);
        setOnClickListener(R.id.bottle_user_info, true, this::openUserDatum);
        if(getView().findViewById(R.id.menu_my_group)!=null){
            setOnClickListener(R.id.menu_my_group, true, this::openMyGroup);
        }

        setOnClickListener(R.id.text_user_code, true, this::openUserCode);
        setOnClickListener(R.id.bottle_member_benefit_container, true, this::openHHRPlan);
        setOnClickListener(R.id.menu_member_benefit_2, true, this::openMemberBenefit);
        setOnClickListener(R.id.menu_receip_service, true, this::openReceipService);
        setOnClickListener(R.id.menu_join_us, true, this::openJoinUs);

        // The presenter starts last, after every view and listener exists, so any setter it calls
        // finds the views bound.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always marks assets stale, so any trip to another screen refreshes them on the
        // next resume.
        cRefreshWalletValue = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponChanged(CouponUpdateEventMessage event) {
        cRefreshWalletValue = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBonusChanged(BonusUpdateEventMessage event) {
        cRefreshWalletValue = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletChanged(WalletUpdateEventMessage event) {
        cRefreshWalletValue = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopChanged(CurrentShopChangeEventMessage message) {
        // The ad list of the new current shop replaces the ads on display.
        setUserAds(message.shop.getMyAds());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserModuleNoticeEvent(UserModuleNoticeEventMessage message) {
        checkUnreadMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming clears the repeat-tap guard, so a link that opened another screen can be tapped
        // again on return.
        cClickedMsg = false;
        mPresenter.onResume();
        // The flag is false on the first resume, so no asset refresh starts from here then; later
        // it is set by onPause and the event handlers.
        if (cRefreshWalletValue) {
            cRefreshWalletValue = false;
            mPresenter.refreshUserAsset();
        }

        // isVisible is false while the fragment is hidden, so the dots are checked on resume only
        // when it is shown; onHiddenChanged rechecks them once it is shown again.
        if (isVisible()) {
            checkUnreadMessage();
        }
    }

    private View mCouponNoReadPointView;
    private View mPartnerNoReadPointView;
    private View mVipNoReadPointView;
    private View mCCNoReadPointView;

    private void checkUnreadMessage() {
        // Each dot is visible exactly when its UserCenterManager check reports something unread,
        // and GONE otherwise, so it takes no layout space.
        mCouponNoReadPointView.setVisibility(UserCenterManager.checkCouponHasNoRead() ? View.VISIBLE : View.GONE);
        mPartnerNoReadPointView.setVisibility(UserCenterManager.checkTakeCashHasNoRead() ? View.VISIBLE : View.GONE);
        mVipNoReadPointView.setVisibility(UserCenterManager.checkVipHasNoRead() ? View.VISIBLE : View.GONE);
        mCCNoReadPointView.setVisibility(UserCenterManager.checkCouponCenterHasNoRead() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd("我的");
    }

    @Override
    public void goToLogin() {
        // LoginActivity is started directly, not for a result, so nothing in onActivityResult
        // follows this login.
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void goTo(Class activityClass) {
        startActivity(new Intent(getContext(), activityClass));
    }

    @Override
    public void setHeadImage(String url) {
        // Glide shows the unknown-head drawable until the image at url has loaded.
        GlideApp.with(this)
                .load(url)
                .placeholder(R.drawable.ic_head_unknown)
                .into(cImgHead);
    }

    @Override
    public void setNickname(String text) {
        cTextNickname.setText(text);
    }

    @Override
    public void setAccountMoney(int fees) {
        String strFees = AppUtils.fPriceYN(fees);
        // Zero and negative amounts both show a fixed zero price instead of the formatted value.
        if (fees <= 0) strFees = "￥0.00";
        SpannableString spannableString = new SpannableString(strFees);
        // The first character, which is the currency sign in the zero case, is drawn at 14dp (the
        // true flag makes the size device-independent), while the rest keeps the view's text size.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cTextAccountMoney.setText(spannableString);
    }

    @Override
    public void setCouponsCount(int count) {
        cTextCouponsCount.setText(String.valueOf(count));
    }

    @Override
    public void setTotalOfPoints(int num) {
        cTextPointsTotal.setText(String.valueOf(num));
    }

    @Override
    public void setNumOrdersPay(int num) {
        // A zero count hides the badge; any other value, including a negative one, is shown as
        // decimal text.
        if (num == 0) {
            cTextOrdersPay.setVisibility(View.GONE);
        } else {
            cTextOrdersPay.setVisibility(View.VISIBLE);
            cTextOrdersPay.setText(String.valueOf(num));
        }
    }

    @Override
    public void setNumOrdersDelivery(int num) {
        if (num == 0) {
            cTextOrdersDelivery.setVisibility(View.GONE);
        } else {
            cTextOrdersDelivery.setVisibility(View.VISIBLE);
            cTextOrdersDelivery.setText(String.valueOf(num));
        }
    }

    @Override
    public void setNumOrdersAccepting(int num) {
        if (num == 0) {
            cTextOrdersAccepting.setVisibility(View.GONE);
        } else {
            cTextOrdersAccepting.setVisibility(View.VISIBLE);
            cTextOrdersAccepting.setText(String.valueOf(num));
        }
    }

    @Override
    public void setVipExpire(long expDate) {
        // The badge follows the VIP-plus state held by UserCenterManager; the expDate argument is
        // not read.
        if (UserCenterManager.isVipPlus()) {
            cTextPlusFlag.setVisibility(View.VISIBLE);
        } else
            cTextPlusFlag.setVisibility(View.GONE);
    }

    @Override
    public void setPartnerExpire(long expDate) {
        // A value of -1 means there is no partner expiry, and the plan description is shown. Any
        // other value is taken as seconds and multiplied by 1000 for Date, in long arithmetic, so
        // 1,600,000,000 becomes 1,600,000,000,000 milliseconds without overflow.
        if (expDate == -1) {
            cTextPartnerPhrase.setText(R.string.label_hhr_plan_desc);
        } else {
            cTextPartnerPhrase.setText(cDateFormat.format(new Date(expDate * 1000)));
        }
    }


    @Override
    public void setUserCode(long uid) {
        // The QR image is built off the main thread by EventBus's AsyncExecutor and only stored;
        // openUserCode displays it later. The side is 160dp in pixels, which is 480px at density
        // 3, and a null logo is passed.
        AsyncExecutor.create().execute(() -> {
            int imgSide = AppUtils.dp2px(getContext(), 160);
            Bitmap logo = null;
            cQRBitmap = QRCodeUtils.createQRImage(getQRCodeText(uid), imgSide, imgSide, logo);
        });
    }

    @Override
    public void unsetHeadImage() {
        cImgHead.setImageResource(R.drawable.ic_head_unknown);
    }

    @Override
    public void unsetNickname() {
        cTextNickname.setText(R.string.login_immediately);
    }

    @Override
    public void unsetAccountMoney() {
        cTextAccountMoney.setText("--");
    }

    @Override
    public void unsetCouponsCount() {
        cTextCouponsCount.setText("--");
    }

    @Override
    public void unsetTotalOfPoints() {
        cTextPointsTotal.setText("--");
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void unsetUserCode() {

    }

    @Override
    public void openWallet() {
        startActivity(new Intent(getContext(), WalletActivity.class));
    }

    @Override
    public void openCoupons() {
        goTo(CouponActivity.class);
    }

    @Override
    public void openPoints() {
        goTo(MyBonusActivity.class);
    }

    @Override
    public void openBonusStore() {
        goTo(BonusStoreActivity.class);
    }

    @Override
    public void openOrders(String type) {
        Intent intent = new Intent(getContext(), OrderListActivity.class);
        intent.putExtra("ORDER_TYPE", type);
        startActivity(intent);
    }

    @Override
    public void openAfter() {
        startActivity(new Intent(getContext(), RefundSaleActivity.class));
    }

    @Override
    public void openAddresses() {
        startActivity(new Intent(getContext(), AddressListActivity.class));
    }

    @Override
    public void openMessages() {
        goTo(MsgCenterActivity.class);
    }

    @Override
    public void openFeedback() {

    }

    @Override
    public void openSettings() {
        goTo(SettingsActivity.class);
    }

    @Override
    public void openUserDatum() {
        goTo(UserDatumActivity.class);
    }

    @Override
    public void openReceipt() {
        goTo(MyReceiptActivity.class);
    }

    @Override
    public void setHHRActions(List actions) {

    }

    @Override
    public void setUserAds(List<Shop.AD> ads) {
        // A null list and an empty list both hide the ads; the adapter's own data list is cleared
        // in place and the adapter notified, so no stale items remain if the list is shown again.
        if (ads != null && !ads.isEmpty()) {
            cRecyclerAds.setVisibility(View.VISIBLE);
            cAdsAdapter.setNewData(ads);
        } else {
            cRecyclerAds.setVisibility(View.GONE);
            cAdsAdapter.getData().clear();
            cAdsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserLevel(int level) {

    }

    public void openMemberBenefit() {
        goTo(MemberCenterActivity.class);
    }

    public void openCouponsCenter() {
        goTo(CouponsCenterActivity.class);
    }

    public void openSignIn() {
        goTo(SignInActivity.class);
    }

    public void openMyGroup() {
        goTo(MyGroupsActivity.class);
    }

    public void openReceipService() {
        goTo(MyReceiptActivity.class);
    }

    public void openJoinUs() {
        goTo(JoinUs1Activity.class);
    }

    /**
     * This request code only has to match the check in onRequestPermissionsResult.
     */
    private final int REQUEST_CALL = 0xc9;

    private void customerService() {
        goTo(CustomerServiceActivity.class);
    }

    private void callOnlineService(){
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_CALL);
        }
    }
    private void makeAPhoneCall() {
        // When callPhone returns false, a short toast says that no app can place the call.
        if (!AppUtils.callPhone(getContext(), getString(R.string.service_number))) {
            ToastUtils.showShortToast(getString(R.string.no_app_to_call));
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL) {
            // grantResults is empty when the request was interrupted; only the first entry is
            // checked because a single permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeAPhoneCall();
            }
        }
    }

    private String getQRCodeText(long uid) {
        // The user id is formatted into a fixed address pattern with a fixed locale, so the digits
        // do not depend on the device locale.
        return String.format(Locale.CHINA, "http://www.grocer-app.example/?uid=%d", uid);
    }

    private void putQRBitmapOnDialog(Bitmap qrBitmap) {
        ImageView imgView = (ImageView) cQRDialog.findViewById(R.id.img_qrcode);
        // A null bitmap, meaning the QR image has not been built yet, clears any image shown
        // before instead of leaving it in place.
        if (qrBitmap == null) {
            imgView.setImageDrawable(null);
        } else {
            GlideApp.with(getContext())
                    .load(qrBitmap)
                    .into(imgView);
        }
    }

    private void openUserCode() {
        // The dialog is created and wired only once; later opens reuse it and just refresh the
        // image from the current bitmap.
        if (cQRDialog == null) {
            cQRDialog = new Dialog(getContext(), R.style.AlertDialogTheme);
            cQRDialog.setContentView(R.layout.dialog_order_qrcode);
            cQRDialog.findViewById(R.id.img_close_btn).setOnClickListener(view -> cQRDialog.dismiss());
            ((TextView) cQRDialog.findViewById(R.id.text_qr_desc)).setText(R.string.member_code);
        }
        putQRBitmapOnDialog(cQRBitmap);
        cQRDialog.show();
    }

    private void openHHRPlan() {
        startActivity(new Intent(getContext(), PartnerMainActivity.class));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped position indexes the adapter's current data, whose items are the Shop.AD
        // objects passed to setUserAds.
        executeJumpTo(((Shop.AD) adapter.getData().get(position)).getJumpTo());
    }

    private void executeJumpTo(String url) {
        // A call made while an earlier jump is still pending returns at once. The guard is cleared
        // in the null branch and after a failure not caused by login; otherwise onResume clears
        // it.
        if (cClickedMsg) return;
        cClickedMsg = true;
        if (url == null) {
            cClickedMsg = false;
        }
        else if (url.toLowerCase().startsWith("http://")
                || url.toLowerCase().startsWith("https://")) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            // Any other scheme goes to AppInvokeHandler, and this cast expects the host activity
            // to be a BaseActivity.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            Uri uri = Uri.parse(url);
            AppInvokeHandler.InvokeResult result =
                    AppInvokeHandler.handleInvoke(baseActivity, uri);
            // failure reason 1: the target needs a logged-in user; retried after login
            if (!result.isSucceed && result.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                // The blocked action is kept so that onActivityResult can replay it once a login
                // started under REQUEST_LOGIN returns RESULT_OK.
                cInvokeAction = result.action;
                UserCenterManager.isLogin(UserFragment.this, REQUEST_LOGIN);
            } else {
                cClickedMsg = false;
            }
        }
    }

    private AppInvokeHandler.AppInvokeAction cInvokeAction;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login started from executeJumpTo replays the stored action; cancelled
        // logins and other request codes are ignored.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (cInvokeAction != null) {
                AppInvokeHandler.handleInvoke((BaseActivity) getActivity(), cInvokeAction);
            }
        }
    }
}
