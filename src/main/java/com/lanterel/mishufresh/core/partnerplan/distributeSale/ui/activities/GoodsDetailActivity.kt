/*
 * Shows a distribution goods item: an image pager with a position indicator, name, price, sales
 * count, description, income, extra HTML lines and a web page. onCreate hands the goods extra to
 * GoodsDetailPresenter and then starts it. The overrides below are the GoodsDetailContract.View
 * methods through which the page is filled. Sharing reads the goods back from the presenter rather
 * than from the intent.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.GoodsDetailContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.GoodsDetailPresenter
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView

/**
 * 分销商品详情。Opened with the Serializable extra "goods" (FindFragment, DistributeGoodsActivity,
 * AppInvokeHandler); only its id and optionSelect are used to request the detail. The share button
 * leads to ShareGoodsActivity as a distribution share.
 */
class GoodsDetailActivity : BaseActivity(), GoodsDetailContract.View {

    companion object {
        const val EXTRA_GOODS = "goods"
        /**
         * Request code passed to UserCenterManager.isLogin when sharing is tried without a login.
         */
        private const val REQC_LOGIN = 1
    }

    private val mViewPager: ViewPager by lazyBindView(R.id.pager_goods_image)
    private val mImageIndicator: TextView by lazyBindView(R.id.tv_image_indicator)
    private val mGoodsNameView: TextView by lazyBindView(R.id.tv_goods_name)
    private val mPriceView: TextView by lazyBindView(R.id.tv_current_price)
    private val mSellCountView: TextView by lazyBindView(R.id.tv_sale_num)
    private val mDescView: TextView by lazyBindView(R.id.tv_desc)
    private val mIncomeView: TextView by lazyBindView(R.id.tv_income)
    private val mGoodsExtraContainer: LinearLayout by lazyBindView(R.id.parent_goods_extra)
    private val mWebView: WebView by lazyBindView(R.id.webview)
    private val mShareBtn: TextView by lazyBindView(R.id.btn_share)

    private val mPresenter = GoodsDetailPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_distribute_goods_detail
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun initView() {
        setActionTitle("商品详情")
        // Enabled once the detail has arrived (setImcome), since sharing needs the loaded goods.
        mShareBtn.isEnabled = false
        mShareBtn.setOnClickListener { gotoShare() }
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The count is read from the current adapter each time. Selecting position 2 of 5
                // images shows 3/5; with no adapter the count falls back to 0.
                mImageIndicator.text = "${position + 1}/${mViewPager.adapter?.count ?: 0}"
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes null through the nullable cast, but an extra of another type
        // throws. The goods are set before start() because the detail request is built from them.
        mPresenter.setGoods(intent.getSerializableExtra(EXTRA_GOODS) as Goods?)
        mPresenter.start()
    }

    private fun gotoShare() {
        // A tap does nothing while the presenter holds no goods.
        val goods = mPresenter.getGoods() ?: return
        // When isLogin reports no login, the tap stops here; REQC_LOGIN is the request code it
        // receives.
        if (!UserCenterManager.isLogin(this, REQC_LOGIN)) return
        val intent = Intent(this, ShareGoodsActivity::class.java)
        intent.putExtra(ShareGoodsActivity.EXTRA_GOODS, goods)
        intent.putExtra(ShareGoodsActivity.EXTRA_IS_DISTRIBUTE, true)
        startActivity(intent)
    }

    override fun setGoodsImageAdapter(adapter: PagerAdapter?) {
        // A null adapter hides the whole image area.
        val parent = mViewPager.parent as ViewGroup
        if (adapter == null) {
            parent.visibility = View.GONE
            return
        }
        parent.visibility = View.VISIBLE
        mViewPager.adapter = adapter
        // The indicator shows only for two or more images and starts at 1/count, matching the
        // pager's first page.
        if (adapter.count > 1) {
            mImageIndicator.visibility = View.VISIBLE
            mImageIndicator.text = "1/${adapter.count}"
        } else {
            mImageIndicator.visibility = View.GONE
        }
    }

    override fun setPrice(price: Int) {
        // fPriceYN turns the integer price into its display text, and
        // makeGoodsPriceSpannableString then styles that text.
        mPriceView.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(price), 18)
    }

    override fun setGoodsName(googsName: CharSequence) {
        mGoodsNameView.text = googsName
    }

    override fun setSellCount(count: Int) {
        mSellCountView.text = "已售${count}件"
    }

    override fun setDesc(hint: CharSequence) {
        // An empty hint hides the view, but the text is still set from the parsed HTML.
        mDescView.visibility = if (AppUtils.isEmpty(hint)) View.GONE else View.VISIBLE
        mDescView.text = Html.fromHtml(hint.toString())
    }

    override fun setImcome(scale: Float, money: Int) {
        // Same wording as the distribution goods list.
        mIncomeView.text = "占比：${String.format("%.02f", scale)}%  赚：${AppUtils.fPriceYN(money)}"
        mShareBtn.text = "分享赚${AppUtils.fPriceYN(money)}"
        mShareBtn.isEnabled = true
    }

    override fun addGoodsExtra(index: Int, content: String) {
        mGoodsExtraContainer.visibility = View.VISIBLE
        val extraView = TextView(this)
        extraView.textSize = 13f
        extraView.setTextColor(ContextCompat.getColor(this, R.color.app_content_text_dark_color))
        // The content is parsed as HTML, so tags in it render as styled text rather than showing
        // literally.
        extraView.text = Html.fromHtml(content)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Every line but the first gets an 8dp gap above it.
        if (index != 0) {
            layoutParams.topMargin = AppUtils.dp2px(this, 8f)
        }
        // Lines are appended in call order; index decides only the top margin, not the position.
        mGoodsExtraContainer.addView(extraView, layoutParams)
    }

    override fun loadGoodsWebPage(uri: String) {
        // JavaScript and DOM storage are switched on again on every call, always before the page
        // loads.
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        // Links open inside this WebView.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        mWebView.loadUrl(uri)
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    /**
     * The empty-state hooks of the contract do nothing on this page.
     */
    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }
}
