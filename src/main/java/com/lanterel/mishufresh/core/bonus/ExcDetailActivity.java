/*
 * Shows one bonus goods item in either exchange mode or result mode, chosen by the intent action.
 * onCreate picks ExcDetailPresenter or ExcResultPresenter, hands it the goods from the intent and
 * starts it; the presenter then fills the page through the setters of both view contracts. The
 * exchange button opens a confirmation dialog whose positive button calls the presenter's
 * exchange, and exchangeSucceed moves on to ExcCompleteActivity with the same goods.
 */
package com.lanterel.mishufresh.core.bonus;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.bonus.interfaces.ExcDetailContract;
import com.lanterel.mishufresh.core.bonus.interfaces.ExcResultContract;
import com.lanterel.mishufresh.core.bonus.presenters.ExcDetailPresenter;
import com.lanterel.mishufresh.core.bonus.presenters.ExcResultPresenter;
import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;

import java.util.Locale;

public class ExcDetailActivity extends BaseActivity implements
        ExcDetailContract.View, ExcResultContract.View{
    /**
     * Intent extra key for the serialized BonusGoods, shared by the store, this page and the
     * completion page.
     */
    public static final String EXTRA_BONUS_GOODS = "bonus_goods";
    public static final String ACTION_EXC_DETAIL = "com.lanterel.mishufresh.exc_bonus_detail";
    /**
     * Any action other than ACTION_EXC_DETAIL, this one or none, opens the page in result mode.
     */
    public static final String ACTION_SHOW_EXC_RESULT = "com.lanterel.mishufresh.exc_bonus_result";
    /**
     * These fields are filled by ExcDetailActivity_ViewBinding when ButterKnife.bind runs in
     * initView.
     */
    @BindView(R.id.parent_image)
    ViewGroup mImageParent;
    @BindView(R.id.tv_goods_name)
    TextView mGoodsNameView;
    @BindView(R.id.tv_desc)
    TextView mGoodDescView;
    @BindView(R.id.tv_price)
    TextView mPriceView;
    @BindView(R.id.parent_goods_extra)
    LinearLayout mGoodsExtraContainter;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.tv_exc_result_status)
    TextView mResultStatusView;
    @BindView(R.id.tv_exc_result)
    TextView mPasswdView;
    @BindView(R.id.btn_exchange)
    TextView mExchangeBtn;
    private ExcDetailPresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exc_bonus_detail;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        setActionTitle("商品详情");
        // Binding must run before mImageParent is used on the next line, or it is still null.
        ButterKnife.bind(this);
        ViewGroup.LayoutParams layoutParams = mImageParent.getLayoutParams();
        // The image area is made square: its height equals the screen width, e.g. 1080 px on a
        // 1080 px wide screen.
        layoutParams.height = AppUtils.getScreenSize(this).x;
        mImageParent.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound views are null until initView runs, so this code relies on initView having run
        // inside super.onCreate.
        if (ACTION_EXC_DETAIL.equals(getIntent().getAction())) {
            mResultStatusView.setVisibility(View.GONE);
            mPasswdView.setVisibility(View.GONE);
            // Exchange mode hides both the result status and the password.
            mPresenter = new ExcDetailPresenter(this);
        }else {
            mResultStatusView.setVisibility(View.VISIBLE);
            mPasswdView.setVisibility(View.GONE);
            // ExcResultPresenter is stored in the ExcDetailPresenter field, so it is a subtype of
            // it. Result mode shows the status; the password stays hidden until setPasswd gets a
            // non-empty value.
            mPresenter = new ExcResultPresenter(this);
        }
        // The goods are passed as read from the extra, null if the extra is missing.
        mPresenter.setBonusGoods((BonusGoods) getIntent().getSerializableExtra(EXTRA_BONUS_GOODS));
        mPresenter.start();
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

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
    public void setViewListener() {
        // The tap only opens the confirmation dialog; the exchange itself runs from the dialog's
        // positive button.
        mExchangeBtn.setOnClickListener(v -> {if (mPresenter != null) showExchangeDialog();});
    }

    @Override
    public void setGoodsName(CharSequence name) {
        mGoodsNameView.setText(name);
    }

    @Override
    public void setPrice(int price) {
        // For example a price of 500 is shown as "500积分".
        mPriceView.setText(price + "积分");
    }

    @Override
    public void setDesc(String desc) {
        mGoodDescView.setText(desc);
    }

    @Override
    public void addGoodsExtra(int index, String extra) {
        // Only the first extra (index 0) pads the container, 10 dp left and right and 15 dp top
        // and bottom, so a goods item with no extras leaves the container unpadded.
        if (index == 0) {
            int padding = AppUtils.dp2px(this, 15);
            int left = AppUtils.dp2px(this, 10);
            mGoodsExtraContainter.setPadding(left, padding, left, padding);
        }

        mGoodsExtraContainter.addView(makeExtra(index, extra));
    }

    @Override
    public void setGoodsImageAdapter(PagerAdapter adapter) {
        ((ViewPager)mImageParent.getChildAt(0)).setAdapter(adapter);
    }

    @Override
    public void setResultStatus(String status) {
        mResultStatusView.setText(status);
    }

    @Override
    public void setPasswd(String passwd) {
        // An empty password leaves the view hidden; otherwise the label and the password appear on
        // two lines.
        if (!AppUtils.isEmpty(passwd)) {
            mPasswdView.setVisibility(View.VISIBLE);
            mPasswdView.setText("兑换密码\n" + passwd);
        }
    }

    @Override
    public void setCanExchange(boolean can, String reason) {
        // The text passed as reason replaces the button label whether or not exchange is allowed.
        mExchangeBtn.setEnabled(can);
        mExchangeBtn.setText(reason);
    }

    @Override
    public void loadGoodsWebPage(String url) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }});
        // The load is posted to the window's decor view, so it runs after the current UI work
        // finishes.
        getWindow().getDecorView().post(() -> {
            L.d("积分商品详情的Url -- " + url);
            mWebView.loadUrl(url);
        });
    }

    @Override
    public void exchangeSucceed() {
        // The completion page gets the presenter's goods so it can reopen this page in result
        // mode; finish removes this detail page from the back stack.
        startActivity(new Intent(this, ExcCompleteActivity.class)
                .putExtra(EXTRA_BONUS_GOODS, mPresenter.getBonusGoods()));
        finish();
    }

    /**
     * Builds one extra line as a 13 sp text view; every line after the first gets an 8 dp top
     * margin, e.g. index 0 gets none and index 1 gets 8 dp.
     */
    private View makeExtra(int index, String text) {
        int margin = AppUtils.dp2px(this, 8);
        TextView textView = new TextView(this);
        textView.setTextSize(13);
        textView.setTextColor(ContextCompat.getColor(this, R.color.app_content_text_dark_color));
        textView.setText(AppUtils.makeDiscountTitleText(text));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (index != 0) {
            lp.topMargin = margin;
        }

        textView.setLayoutParams(lp);
        return textView;
    }

    private void showExchangeDialog() {
        // For example a cost of 500 gives "确定使用500积分兑换？"; the next call colors the "500" in that
        // text.
        String str = String.format(Locale.getDefault(), "确定使用%d积分兑换？", mPresenter.getBonusGoods().getBonus());

        ContextAlertDialog dialog = new ContextAlertDialog();
        dialog.setDialogContent(AppUtils.makeForegroundColorSpannableString(str
                , mPresenter.getBonusGoods().getBonus() + "", ContextCompat.getColor(this, R.color.bonus_text_color), null))
                .setNegativeButton("暂时不换", null)
                .setPositiveButton(AppUtils.makeForegroundColorSpannableString("立即兑换", "立即兑换"
                        , ContextCompat.getColor(this, R.color.bonus_text_color)
                        , null), (dialog1, which) -> mPresenter.exchange())
                .show(this);
    }
}
