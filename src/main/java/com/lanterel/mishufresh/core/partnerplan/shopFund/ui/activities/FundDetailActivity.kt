/*
 * Shows one shop-fund offer and lets the user buy it. A fund id taken from the intent goes to
 * FundDetailPresenter, which loads the fund and answers through the FundDetailContract.View
 * methods here. Prices and rates fill the text views, a URL fills the WebView, and setBuyStatus
 * enables or disables the buy button. gotoPay reads the loaded fund back from the presenter to
 * start PayFundActivity, and each new intent repeats the same load.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.shopFund.interfaces.FundDetailContract
import com.lanterel.mishufresh.core.partnerplan.shopFund.presenters.FundDetailPresenter
import com.lanterel.mishufresh.entity.Fund
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView

import java.util.Date

/**
 * 门店投资项目详情。Opened with the int extra "fund_id" (FundFragment, and WXPayEntryActivity
 * after a fund payment with CLEAR_TOP|SINGLE_TOP, which arrives in onNewIntent). The buy button
 * leads to PayFundActivity.
 */
class FundDetailActivity : BaseActivity(), FundDetailContract.View {

    companion object {
        const val EXTRA_FUND_ID = "fund_id"
        private const val REQC_LOGIN = 1
    }

    private val mPriceView: TextView by lazyBindView(R.id.tv_price)
    private val mIncomeRangeView: TextView by lazyBindView(R.id.tv_income_range)
    private val mIncomeDescView: TextView by lazyBindView(R.id.tv_income_desc)
    private val mMlmConditionView: TextView by lazyBindView(R.id.tv_invest_amount)
    private val mMaxBuyTimesView: TextView by lazyBindView(R.id.tv_limit)
    private val mWebView: WebView by lazyBindView(R.id.webview)
    private val mBuyBtn: TextView by lazyBindView(R.id.btn_buy)

    /**
     * Created with the activity and kept for its whole life; gotoPay reads the loaded fund back
     * from it through getFund.
     */
    private val mPresenter = FundDetailPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_fund_detail
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun initView() {
        setActionTitle("门店投资")
        // Stays disabled until setBuyStatus allows buying.
        mBuyBtn.isEnabled = false
        mBuyBtn.setOnClickListener { gotoPay() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestFund(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Back from a payment: reload so the buy status shows the purchase.
        if (intent != null) {
            // Replaces the stored intent so later getIntent calls see the new fund id, not the one
            // the screen was opened with.
            setIntent(intent)
            requestFund(intent)
        }
    }

    private fun requestFund(intent: Intent) {
        // A missing extra requests id 0, which the server answers with an error message.
        mPresenter.setFundId(intent.getIntExtra(EXTRA_FUND_ID, 0))
        // The id is set before start so that the load which start begins uses it.
        mPresenter.start()
    }

    private fun gotoPay() {
        // A tap before the presenter has a fund, for example while the first load is still
        // running, does nothing.
        val fund = mPresenter.getFund() ?: return
        // The enabled check is repeated here. When isLogin returns false the tap ends without
        // opening the payment screen; REQC_LOGIN is the request code handed to it.
        if (!mBuyBtn.isEnabled || !UserCenterManager.isLogin(this, REQC_LOGIN)) return
        val intent = Intent(this, PayFundActivity::class.java)
        intent.putExtra(PayFundActivity.EXTRA_PAY_MONEY, fund.price)
        intent.putExtra(PayFundActivity.EXTRA_FUND, fund)
        startActivity(intent)
    }

    override fun setBuyStatus(status: Int, fund: Fund) {
        // Same rules as the fund list: before the sale starts nothing can be bought; 1 and -3 may
        // buy, -2 is sold out, -4 has reached the purchase limit.
        val enable: Boolean
        when {
            // saleStartTime is multiplied by 1000 to make a millisecond Date, so it and the server
            // time it is compared with are in seconds; for example 100 becomes Date(100000). The
            // server's time is used, not the device clock.
            AppConfig.getServerTime() < fund.saleStartTime -> {
                mBuyBtn.text = "${TimeUtils.formatDate(Date(fund.saleStartTime * 1000L), "yyyy.MM.dd")}发售"
                enable = false
            }
            status == 1 || status == -3 -> {
                mBuyBtn.text = "立即购买"
                enable = true
            }
            status == -4 -> {
                mBuyBtn.text = "限购${fund.rulesBuyNum}次"
                enable = false
            }
            else -> {
                mBuyBtn.text = "已售罄"
                enable = false
            }
        }
        mBuyBtn.isEnabled = enable
    }

    override fun setIncomeDescription(min: Float, max: Float, total: Int) {
        // Each rate is scaled by 100 and cut to an int before formatting, so 0.085 gives 8 and any
        // further decimals are lost. The first character of the formatted text is dropped before %
        // is appended.
        val incomeMin = AppUtils.fPriceYN((min * 100).toInt()).substring(1) + "%"
        val incomeMax = AppUtils.fPriceYN((max * 100).toInt()).substring(1) + "%"
        mIncomeDescView.text = "投资期限${total}个月，保底年化收益率$incomeMin，最高$incomeMax，到期后3个工作日内清算发放门店收益。"
    }

    override fun loadFundDetail(url: String) {
        // The settings and the client are set again on each call, so a reload from onNewIntent
        // leaves them the same.
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        // Links open inside this WebView.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                // Returning true after loading the URL in the same view tells the WebView that the
                // app has handled this navigation.
                return true
            }
        }
        mWebView.loadUrl(url)
    }

    override fun setPrice(money: Int) {
        mPriceView.text = AppUtils.fPriceNY(money)
    }

    override fun setIncomeRange(min: Float, max: Float) {
        val incomeMin = AppUtils.fPriceYN((min * 100).toInt()).substring(1) + "%"
        val incomeMax = AppUtils.fPriceYN((max * 100).toInt()).substring(1) + "%"
        mIncomeRangeView.text = "$incomeMin ~ $incomeMax"
    }

    override fun setMlmCondition(money: Int) {
        mMlmConditionView.text = "佣金满${AppUtils.fPriceNY(money)}"
    }

    override fun setMaxBuyTimes(times: Int) {
        mMaxBuyTimesView.text = "限购${times}次"
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    /**
     * Both empty-view callbacks do nothing, so an empty result leaves whatever the views already
     * show.
     */
    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }
}
