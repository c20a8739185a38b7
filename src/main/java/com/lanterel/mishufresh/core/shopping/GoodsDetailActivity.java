/*
 * Shows one product's detail page and serves as the View half of GoodsDetailContract, with
 * GoodsDetailPresenter pushing data into it. onCreate reads the Goods and LogFrom extras, builds
 * the presenter, hands it the Goods and starts it; the presenter then calls the setters here
 * (prices, coupons, discounts, images, web page) to fill the layout. Taps on add-to-cart, buy-now,
 * cart, share, member and coupon areas pass a login check through UserCenterManager, then go back
 * to the presenter or open another activity. The activity stays registered with EventBus from
 * onCreate to onDestroy so cart count updates reach the badge.
 */
package com.lanterel.mishufresh.core.shopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.coupons.CouponsCenterActivity;
import com.lanterel.mishufresh.core.member.MemberBenefitActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.ShareGoodsActivity;
import com.lanterel.mishufresh.core.shopping.interfaces.GoodsDetailContract;
import com.lanterel.mishufresh.core.shopping.presenters.GoodsDetailPresenter;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.event.GoodsListInvalidEventMessage;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.FlymeUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.utils.MIUIUtils;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.lanterel.mishufresh.widget.dialog.GoodsDiscountsDialog;
import com.lanterel.mishufresh.widget.dialog.SelectStandardDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品详情
 */

public class GoodsDetailActivity extends BaseActivity implements GoodsDetailContract.View,
        View.OnClickListener {
    /**
     * Intent extra key for the Serializable Goods that onCreate casts and hands to the presenter;
     * callers must put it before starting this activity.
     */
    public static final String EXTRA_GOODS = "goods";
    /**
     * Extra key for a ServerLogApi.LogFrom value read in onCreate and returned by getFrom; when
     * the extra is absent mFrom stays null.
     */
    public static final String EXTRA_FROM = "from";
    public static final int FROM_SHOPPING_CAR = 1;
    /**
     * Request code given to UserCenterManager.isLogin by each login-gated action in this class.
     */
    private static final int REQC_LOGIN = 1;
    /**
     * Image carousel; its parent container is sized in initView and hidden by setGoodsImageAdapter
     * when there is no adapter.
     */
    @BindView(R.id.pager_goods_image)
    ViewPager mViewPager;
    /**
     * Shows the current page as "n/total"; visible only when there are at least two images.
     */
    @BindView(R.id.tv_image_indicator)
    TextView mImgeIndicator;
    @BindView(R.id.btn_go_back)
    View mGoBackBtn;
    @BindView(R.id.iv_tail_image)
    ImageView mTailImage;
    @BindView(R.id.parent_member)
    ViewGroup mMemberWelfareBtn;
    /**
     * Holds one row per discount added by addGoodsDiscount; its parent is the visible, tappable
     * section.
     */
    @BindView(R.id.parent_goods_discount)
    LinearLayout mDiscountContainter;
    @BindView(R.id.iv_discount_icon)
    ImageView mDiscountIconView;
    @BindView(R.id.tv_goods_name)
    TextView mGoodsNameView;
    @BindView(R.id.tv_buy_hint)
    TextView mBuyHintView;
    @BindView(R.id.tv_transport_desc)
    TextView mTransportView;
    @BindView(R.id.tv_sale_num)
    TextView mSaleNumView;
    @BindView(R.id.iv_member_flag)
    ImageView mMemberFlag;
    @BindView(R.id.tv_current_price)
    TextView mCurrentPriceView;
    @BindView(R.id.tv_old_price)
    TextView mOldPriceView;
    @BindView(R.id.tv_plus_desc)
    TextView mMemberDescView;
    /**
     * Cart badge driven by setShoppingCarNum, both from the presenter and from cart update events.
     */
    @BindView(R.id.tv_goods_num)
    TextView mGoodsNumView;
    @BindView(R.id.btn_car)
    View mShoppingCarBtn;
    @BindView(R.id.btn_add_to_car)
    TextView mAddGoodsBtn;
    /**
     * Pre-sale block, shown with a shipping date only for pre-sale goods.
     */
    @BindView(R.id.parent_pre_sale)
    ViewGroup mPreSaleParentView;
    @BindView(R.id.btn_share)
    View mShareBtn;
    @BindView(R.id.tv_mlm_desc)
    TextView mMlmDescView;
    @BindView(R.id.parent_coupon)
    LinearLayout mCouponContainter;
    @BindView(R.id.parent_goods_extra)
    LinearLayout mGoodsExtraContainter;
    @BindView(R.id.webView)
    WebView mWebView;
    /**
     * 立即购买
     */
    @BindView(R.id.btn_buy)
    TextView mBuyBtn;
    /**
     * Created in onCreate; holds the current Goods, which the click handlers read back through
     * getGoods.
     */
    private GoodsDetailPresenter mPresenter;
    private ServerLogApi.LogFrom mFrom;
    // 按 tag 中保存的链接跳转
    private View.OnClickListener mDiscountCilckListener = v -> {
        // A tag that is missing or not a String becomes an empty string, so the check below skips
        // the invoke.
        String tag = (v.getTag() != null && v.getTag() instanceof String) ? (String) v.getTag() : "";
        if (!AppUtils.isEmpty(tag)) {
            // The tag string is parsed as a Uri and AppInvokeHandler decides where it leads.
            AppInvokeHandler.handleInvoke(this, Uri.parse(tag));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    /**
     * Delivered on the main thread because it touches views, and only while registered, that is
     * between onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCarGoodsChangedEvent(SCarGoodsUpdateEventMessage message) {
        setShoppingCarNum(message.number);
    }

    @Override
    protected void initView() {
        setActionTitle("商品详情");
        // Binds every @BindView field; any use of those fields has to come after this call.
        ButterKnife.bind(this);

        //根据屏幕适配大小
        ViewGroup parent = (ViewGroup) mViewPager.getParent();
        ViewGroup.LayoutParams layoutParam = parent.getLayoutParams();

        layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParam.height = (int) (AppUtils.getScreenSize(this).x * 0.93f);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting page 0 of 3 shows "1/3".
                mImgeIndicator.setText((position + 1) + "/" + mViewPager.getAdapter().getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Hidden until setGoodsImageAdapter learns there are at least two images.
        mImgeIndicator.setVisibility(View.GONE);

        mGoBackBtn.setOnClickListener(v -> finish());
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mGoBackBtn.getLayoutParams();
        // The status bar is translucent (see onCreate), so content draws beneath it; the back
        // button is pushed down by the status bar height to stay clear of it.
        marginLayoutParams.topMargin += AppUtils.getStatusBarHeight(this);

        marginLayoutParams = (ViewGroup.MarginLayoutParams) mDiscountIconView.getLayoutParams();
        // The discount icon gets the same status bar offset plus another 10 dp.
        marginLayoutParams.topMargin += AppUtils.getStatusBarHeight(this) + AppUtils.dp2px(this, 10);

        // Fixed tail image loaded through Glide, whatever goods is shown.
        GlideApp.with(this).load("http://static.grocer.example/public/ueditor/images/4da4af83d.jpeg").into(mTailImage);

    }

    @Override
    protected boolean isShowToolBar() {
        // No toolbar; the page relies on its own back button bound in initView.
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT; it is added to the window here, before
        // super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int ui = decorView.getSystemUiVisibility();
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; clearing it keeps the standard
            // status-bar icons, after which the MIUIUtils and FlymeUtils helpers are called with
            // true on those systems.
            ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(ui);
            if (MIUIUtils.isMIUI()) {
                MIUIUtils.setStatusBarLightMode(getWindow(), true);
            }
            if (FlymeUtils.isFlyme()) {
                FlymeUtils.setStatusBarDarkIcon(this, true);
            }
        }

        // Null when the caller gave no EXTRA_FROM.
        mFrom = (ServerLogApi.LogFrom) getIntent().getSerializableExtra(EXTRA_FROM);

        mPresenter = new GoodsDetailPresenter(this);
        // setGoods has to come before start so the presenter has the goods when it begins filling
        // the view.
        mPresenter.setGoods((Goods) getIntent().getSerializableExtra(EXTRA_GOODS));
        mPresenter.start();

        // Registered after the presenter starts, so cart events posted before this point are not
        // received here.
        EventBus.getDefault().register(this);

        MobclickAgent.onEvent(this, "open_goods_detail");
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        showLoadingProgressBar();
    }

    @Override
    public void hideProgress() {
        hideLoadingProgressBar();
    }

    /**
     * Empty-state callbacks are deliberately left as no-ops for this page.
     */
    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public ServerLogApi.LogFrom getFrom() {
        return mFrom;
    }

    /**
     * Wires only the three bottom buttons; the share, member, mlm and coupon listeners are set in
     * their own setters.
     */
    @Override
    public void setViewListener() {
        mAddGoodsBtn.setOnClickListener(this);
        mBuyBtn.setOnClickListener(this);
        mShoppingCarBtn.setOnClickListener(this);
    }

    @Override
    public void setGoodsSaleOut() {
        mBuyBtn.setVisibility(View.GONE);
        mAddGoodsBtn.setClickable(false);
        mAddGoodsBtn.setBackgroundColor(Color.parseColor("#E5E5E5"));
        mAddGoodsBtn.setText("今日售罄");
    }

    @Override
    public void setAddBtnEnable(boolean enable) {
        // Changes clickability only; the button keeps its look.
        mAddGoodsBtn.setClickable(enable);
    }

    @Override
    public void setGoodsName(CharSequence name) {
        mGoodsNameView.setText(name);
    }

    @Override
    public void setDesc(CharSequence desc) {
        // A null or empty desc leaves the hint view as it was; otherwise the text is rendered as
        // HTML.
        if (!AppUtils.isEmpty(desc)) {
            mBuyHintView.setText(Html.fromHtml(desc.toString()));
        }
    }

    @Override
    public void setPrice(boolean isMember, int currentPrice, int oldPrice) {
        // Both prices are ints turned into display strings by AppUtils.fPriceYN.
        String currentPriceStr = AppUtils.fPriceYN(currentPrice);
        String oldPriceStr = AppUtils.fPriceYN(oldPrice);

        // Members get member colours and always see the old price; non-members see the old price
        // only when it differs, so 1280 and 1280 hides it while 990 and 1280 shows it.
        if (isMember) {
            mMemberFlag.setVisibility(View.VISIBLE);
            mCurrentPriceView.setTextColor(ContextCompat.getColor(this, R.color.member_primary_color));
            mOldPriceView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            mCurrentPriceView.setText(AppUtils.makeGoodsPriceSpannableString(currentPriceStr, 18));
            mOldPriceView.setText(oldPriceStr);
        } else {
            mMemberFlag.setVisibility(View.GONE);
            mCurrentPriceView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            mOldPriceView.setTextColor(ContextCompat.getColor(this, R.color.app_others_text_color));

            mCurrentPriceView.setText(AppUtils.makeGoodsPriceSpannableString(currentPriceStr, 18));
            mOldPriceView.setText(oldPriceStr);
            mOldPriceView.setVisibility(currentPrice == oldPrice ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTransportDesc(CharSequence text) {
        mTransportView.setText(text);
    }

    @Override
    public void setSellCount(String saleCount) {
        mSaleNumView.setText(saleCount);
    }

    @Override
    public void addGoodsDiscount(int position, String tag, String title) {
        // The coupon/discount block gets a 10 dp top margin only if it has none yet, so repeated
        // calls from here and setCoupons do not stack it.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.parent_coupon_discount).getLayoutParams();
        if (layoutParams.topMargin <= 0) {
            layoutParams.topMargin = AppUtils.dp2px(this, 10);
        }
        ((ViewGroup) mDiscountContainter.getParent()).setVisibility(View.VISIBLE);
        ((ViewGroup) mDiscountContainter.getParent()).setOnClickListener(this);
        // Each call appends one row; this method does not remove earlier rows.
        View view = makeDiscount(tag, title);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row (position 0) sits flush at the top; every later row gets 10 dp above it.
        if (position > 0) {
            linearLayoutParams.topMargin = AppUtils.dp2px(this, 10);
        }
        mDiscountContainter.addView(view, linearLayoutParams);
    }

    @Override
    public void addGoodsExtra(int position, String msg) {
        ((ViewGroup) mGoodsExtraContainter.getParent()).setVisibility(View.VISIBLE);
        // Shows the extras section and appends one line; earlier lines are kept.
        mGoodsExtraContainter.addView(makeExtra(position, msg));
    }

    @Override
    public void setDiscountIcon(String img) {
        // Glide fills the icon asynchronously from the given image address.
        GlideApp.with(this).load(img).into(mDiscountIconView);
    }

    private View makeExtra(int position, String msg) {
        // 8 dp gap placed above every line except position 0.
        int xDp = AppUtils.dp2px(this, 8);

        TextView extraView = new TextView(this);
        extraView.setTextSize(13f);
        extraView.setTextColor(ContextCompat.getColor(this, R.color.app_content_text_dark_color));
        // msg is rendered as HTML, so markup in it styles the line.
        extraView.setText(Html.fromHtml(msg));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position != 0) {
            layoutParams.topMargin = xDp;
        }
        extraView.setLayoutParams(layoutParams);

        return extraView;
    }

    private View makeDiscount(String tag, String title) {
        // Inflated with a null parent, so the row root's own layout_* attributes are dropped;
        // addGoodsDiscount supplies LinearLayout params when adding it.
        View view = getLayoutInflater().inflate(R.layout.item_detail_goods_discount, null);
        TextView tagTv = view.findViewById(R.id.view_discount_tag);
        TextView titleTv = view.findViewById(R.id.tv_discount_desc);
        tagTv.setText(tag);
        titleTv.setText(AppUtils.makeDiscountTitleText(title));
        return view;
    }


    @Override
    public void setShoppingCarNum(int num) {
        // Zero or negative hides the badge; 3 shows "3".
        if (num <= 0) {
            mGoodsNumView.setVisibility(View.GONE);
        } else {
            mGoodsNumView.setVisibility(View.VISIBLE);
            mGoodsNumView.setText("" + num);
        }
    }

    @Override
    public void loadGoodsWebPage(String goodsUrl) {
        // JavaScript and DOM storage are enabled for the page, and wide viewport plus overview
        // mode shrink a wider page to the WebView width.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);  //允许JS执行
        webSettings.setSupportZoom(true);   //允许缩放
        webSettings.setBuiltInZoomControls(true); //使用内置缩放控件
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setDomStorageEnabled(true);   //开启 DOM storage API 功能,WebView 就可以支持localStorage
        webSettings.setLoadWithOverviewMode(true); //当页面宽度大于WebView宽度时，缩小使页面宽度等于WebView宽度
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Every link the page follows is loaded in this same WebView; returning true tells WebView
        // the client has handled the navigation.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                return true;
            }
        });
        // Loading is posted to the decor view's queue so it runs later on the main thread; it is
        // posted even for an empty URL.
        getWindow().getDecorView().post(() -> {
            L.d("商品详情的Url -- " + goodsUrl);
            mWebView.loadUrl(goodsUrl);
        });
        // Share is offered only for a non-empty URL.
        if (!AppUtils.isEmpty(goodsUrl)) {
            mShareBtn.setVisibility(View.VISIBLE);
            mShareBtn.setOnClickListener(v -> {
                // Proceeds only when UserCenterManager.isLogin returns true for REQC_LOGIN.
                if (UserCenterManager.isLogin(this, REQC_LOGIN)) {
                    Goods goods = mPresenter.getGoods();
                    if (goods != null) {
                        Intent intent = new Intent(this, ShareGoodsActivity.class);
                        intent.putExtra("shared_goods", goods);
                        // false marks a plain share, unlike the mlm row in setMlmDesc, which sends
                        // true.
                        intent.putExtra("is_distribute", false);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void setGoodsImageAdapter(PagerAdapter adapter) {
        // A null adapter hides the whole image area, pager and indicator alike.
        if (adapter == null) {
            ViewGroup parent = (ViewGroup) mViewPager.getParent();
            parent.setVisibility(View.GONE);
        } else {
            ViewGroup parent = (ViewGroup) mViewPager.getParent();
            parent.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(adapter);
            // With 4 images the indicator starts at "1/4" and the page listener updates it; one
            // image keeps it hidden.
            if (adapter.getCount() > 1) {
                mImgeIndicator.setVisibility(View.VISIBLE);
                mImgeIndicator.setText("1/" + adapter.getCount());
            } else {
                mImgeIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setMemberDesc(String desc) {
        mMemberDescView.setText(desc);
        ((ViewGroup) mMemberDescView.getParent()).setVisibility(AppUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        // The row with the same id as mMemberWelfareBtn gets the click listener whether or not it
        // is visible.
        ViewGroup parent = (ViewGroup) findViewById(R.id.parent_member);
        parent.setOnClickListener(v -> {
            if (UserCenterManager.isLogin(GoodsDetailActivity.this, REQC_LOGIN)) {
                startActivity(new Intent(GoodsDetailActivity.this, MemberBenefitActivity.class));
            }
        });
    }

    @Override
    public void setMlmDesc(String desc) {
        mMlmDescView.setText(desc);
        View view = findViewById(R.id.parent_mlm);
        // The mlm row is hidden for an empty desc, but its listener is still attached.
        view.setVisibility(AppUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);

        view.setOnClickListener(v -> {
            if (UserCenterManager.isLogin(GoodsDetailActivity.this, REQC_LOGIN)) {
                Goods goods = mPresenter.getGoods();

                Intent intent = new Intent(GoodsDetailActivity.this, ShareGoodsActivity.class);
                intent.putExtra("shared_goods", goods);
                // true marks the distribution share, as opposed to the plain share button.
                intent.putExtra("is_distribute", true);
                startActivity(intent);
            }
        });

        // Info dialog whose positive button does nothing beyond the default dismiss.
        findViewById(R.id.btn_mlm_hook)
                .setOnClickListener(v -> new AlertDialog.Builder(GoodsDetailActivity.this)
                        .setMessage("分享商品给好友，新用户通过分享链接下单，可获得商品佣金。")
                        .setPositiveButton("确定", (dialog, which) -> {

                        })
                        .create()
                        .show());
    }

    @Override
    public void setIsPreSaleGoods(boolean isPreSale, int saleTimestamp) {
        if (isPreSale) {
            mPreSaleParentView.setVisibility(View.VISIBLE);
            TextView saleTimeView = mPreSaleParentView.findViewById(R.id.tv_sale_time);
            // saleTimestamp is in seconds; multiplying by 1000L makes the product a long, since in
            // int arithmetic any value above 2,147,483 would overflow.
            Date date = new Date(saleTimestamp * 1000L);
            // Month and day come from TimeUtils and are inserted into the shipping-date text.
            saleTimeView.setText(String.format("预计%s月%s日发货",
                    TimeUtils.getMonth(date),
                    TimeUtils.getDay(date)));
        } else {
            mPreSaleParentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCoupons(List<Coupon> couponList) {
        // Null or empty list hides the entire coupon block and skips the rest.
        if (couponList == null || couponList.size() <= 0) {
            ((ViewGroup) mCouponContainter.getParent()).setVisibility(View.GONE);
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.parent_coupon_discount).getLayoutParams();
        if (layoutParams.topMargin <= 0) {
            layoutParams.topMargin = AppUtils.dp2px(this, 10);
        }
        ((ViewGroup) mCouponContainter.getParent()).setVisibility(View.VISIBLE);
        ((ViewGroup) mCouponContainter.getParent()).setOnClickListener(v -> {
            if (UserCenterManager.isLogin(GoodsDetailActivity.this, REQC_LOGIN)) {
                startActivity(new Intent(GoodsDetailActivity.this, CouponsCenterActivity.class));
            }
        });
        // Cleared first, so calling again replaces the chips instead of adding more.
        mCouponContainter.removeAllViews();
        for (int i = 0; i < couponList.size(); i++) {
            Coupon coupon = couponList.get(i);
            // At most two coupons are shown: the loop stops once i reaches 2, so a list of 5 adds
            // only items 0 and 1.
            if (i >= 2) break;
            View view = makeCouponView(coupon);
            // The second chip gets a 10 dp left margin; the cast holds because makeCouponView
            // inflates against the LinearLayout container.
            if (i != 0) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                linearLayoutParams.leftMargin = AppUtils.dp2px(this, 10);
            }
            mCouponContainter.addView(view);
        }
    }

    private View makeCouponView(Coupon coupon) {
        // Passing the container as parent without attaching gives the view
        // LinearLayout.LayoutParams, which setCoupons then edits.
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_gd_coupon, mCouponContainter, false);
        String text = "";
        // A discount_scale of 0 means no spending threshold. Type 1 formats a money amount, type 2
        // a discount rate and type 3 a free order; any other type leaves the text empty. For
        // example type 1 with discount_do 500 gives "5元优惠券".
        if (coupon.getDiscount_scale() == 0) {
            switch (coupon.getType()) {
                case 1:
                    text = String.format(Locale.CHINA, "%s元优惠券", moneyValue(coupon.getDiscount_do()));
                    break;
                case 2:
                    text = String.format(Locale.CHINA, "%s折优惠券", discountValue(coupon.getDiscount_do()));
                    break;
                case 3:
                    text = String.format(Locale.CHINA, "单笔订单免单券");
                    break;
            }
        } else {
            // With a threshold, type 1 with scale 5000 and discount_do 500 gives "满50减5元", and
            // type 2 with scale 10000 and discount_do 85 gives "满100打8.5折".
            switch (coupon.getType()) {
                case 1:
                    text = String.format(Locale.CHINA, "满%s减%s元", moneyValue(coupon.getDiscount_scale()), moneyValue(coupon.getDiscount_do()));
                    break;
                case 2:
                    text = String.format(Locale.CHINA, "满%s打%s折", moneyValue(coupon.getDiscount_scale()), discountValue(coupon.getDiscount_do()));
                    break;
                case 3:
                    text = String.format(Locale.CHINA, "单笔订单超过%s元免单", moneyValue(coupon.getDiscount_scale()));
                    break;
            }
        }
        tv.setText(text);
        tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv.getLayoutParams().height = AppUtils.dp2px(this, 20);
        return tv;
    }

    /**
     * The value is stored in tenths: 80 becomes "8" through integer division, while 85 becomes
     * "8.5" through float division.
     */
    private String discountValue(int rd) {
        if (rd % 10 == 0)
            return "" + rd / 10;
        else
            return "" + (rd / 10f);
    }

    /**
     * The value is stored in hundredths: 1200 becomes "12", while 1250 becomes "12.5" through
     * float division.
     */
    private String moneyValue(int rm) {
        if (rm % 100 == 0)
            return "" + rm / 100;
        else
            return "" + (rm / 100f);
    }

    @Override
    public void onClick(View v) {
        // Only these three buttons need a login; when isLogin returns false the click is dropped.
        if (v.getId() == R.id.btn_add_to_car || v.getId() == R.id.btn_buy || v.getId() == R.id.btn_car) {
            if (!UserCenterManager.isLogin(this, REQC_LOGIN)) {
                return;
            }
        }
        switch (v.getId()) {
            case R.id.btn_add_to_car: {

                MobclickAgent.onEvent(this, "click_add_scar");

                Goods goods = mPresenter.getGoods();
                // Goods with no option list, or just one option, add one unit directly; more
                // options open SelectStandardDialog to pick an option and a count.
                if (goods.getAllDealwithOptions() == null || goods.getAllDealwithOptions().size() <= 1) {
                    mPresenter.addGoodsToCar(goods, 1);
                } else {
                    SelectStandardDialog.create(goods, (selectedOption, nSelectNumber) -> {
                        // The chosen option id is appended after a comma to the existing selection
                        // on the object from AppUtils.clone rather than on goods, so "3" with
                        // option 7 becomes "3,7".
                        Goods tmpGoods = AppUtils.clone(goods);
                        tmpGoods.setOptionSelect(goods.getOptionSelect() + "," + selectedOption.getId());
                        mPresenter.addGoodsToCar(tmpGoods, nSelectNumber);
                    }).show(getSupportFragmentManager());
                }
            }
            break;
            case R.id.btn_buy: {
                Goods goods = mPresenter.getGoods();
                if (goods.getAllDealwithOptions() == null || goods.getAllDealwithOptions().size() <= 1) {
                    // Same option rule as add-to-cart, but the result goes to gotoOrder instead of
                    // the presenter.
                    gotoOrder(goods, 1);
                } else {
                    SelectStandardDialog.create(goods, (selectedOption, nSelectNumber) -> {
                        Goods tmpGoods = AppUtils.clone(goods);
                        tmpGoods.setOptionSelect(goods.getOptionSelect() + "," + selectedOption.getId());
                        gotoOrder(tmpGoods, nSelectNumber);
                    }).show(getSupportFragmentManager());
                }
            }
            break;
            case R.id.btn_car: {
                gotoShoppingCar();
            }
            break;
            // Shows the presenter's discounts in a dialog and does nothing when there are none.
            case R.id.goods_discount_containter: {
                List<Discount> discounts = mPresenter.getGoodsDiscount();
                if (discounts == null || discounts.size() <= 0)
                    return;
                GoodsDiscountsDialog.create(discounts).show(getSupportFragmentManager());
            }
            break;
        }
    }

    private void gotoOrder(Goods selectedGoods, int selectNumber) {
        // Asking for more than the stock, such as 3 against an inventory of 2, shows a message and
        // posts GoodsListInvalidEventMessage for other subscribers.
        if (selectedGoods.getInventory() < selectNumber) {
            showMessage("库存不足");
            EventBus.getDefault().post(new GoodsListInvalidEventMessage());
            return;
        }

        // A current shop status of zero or below means the address cannot be served, so a dialog
        // is shown and no order is started.
        if (ShoppingManager.getCurrentShop().getStatus() <= 0) {
            new ContextAlertDialog()
                    .setDialogContent("非常抱歉，无法配送至当前地址")
                    .setPositiveButton("确定", null).show(this);
            return;
        }

        // The object from AppUtils.clone carries the chosen count and DETAIL log info, so
        // selectedGoods itself keeps its fields.
        Goods tmpGoods = AppUtils.clone(selectedGoods);
        tmpGoods.setCarNumber(selectNumber);
        Goods.Extend extend = new Goods.Extend();
        Goods.LogInfo logInfo = new Goods.LogInfo();
        logInfo.setFrom(ServerLogApi.LogFrom.DETAIL.getFrom());
        extend.setLogInfo(logInfo);
        tmpGoods.setExtend(extend);

        ArrayList<Goods> selectedGoodsList = new ArrayList<>();
        selectedGoodsList.add(tmpGoods);

        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra("goods_list", selectedGoodsList);
        // Counts as a scan order when server time minus the last scan-add time is at most 1800: a
        // gap of 1200 gives true and 2000 gives false.
        intent.putExtra("is_scan_order", AppConfig.getServerTime() - AppConfig.getScanQrCodeAddGoodsLastTime() <= 1800);
        // Goods with any positive pre-sale time are flagged as pre-sale for the order page.
        intent.putExtra("is_pre_sale_goods", selectedGoods.getPreSaleTime() > 0);
        startActivity(intent);
    }

    private void gotoShoppingCar() {
        // When MishuApplication already tracks a ShoppingCarActivity,
        // MainActivity.gotoShoppingCarPage is used instead of starting another one.
        if (MishuApplication.getActivity(ShoppingCarActivity.class.getName()).size() > 0) {
            MainActivity.gotoShoppingCarPage(this);
        } else {
            startActivity(new Intent(this, ShoppingCarActivity.class));
        }
    }
}
