/*
 * Shows the amount due for a fund investment, lets the user choose WeChat Pay or Alipay, and
 * starts the chosen payment. onCreate reads the amount and Fund from the intent, builds both
 * payment clients and preselects WeChat. The two select methods keep the radios, the row
 * highlight, the per-method amount text and mPayWay in step. Tapping pay sends mPayWay and the
 * fund id to FundApi, and the returned order string goes to realPay, which hands it to the WeChat
 * SDK or to SimpleAlipay.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.payment.PayFor
import com.lanterel.mishufresh.core.payment.PayWay
import com.lanterel.mishufresh.core.payment.Result
import com.lanterel.mishufresh.core.payment.SimpleAlipay
import com.lanterel.mishufresh.entity.Fund
import com.lanterel.mishufresh.entity.http.FundPayData
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.FundApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.utils.AppUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONObject

class PayFundActivity : BaseActivity(), BaseView {

  companion object {
    /**
     * Codes stored in mPayWay and sent to FundApi.getFundPayData; 0 means no method has been
     * chosen yet.
     */
    const val PAY_WAY_ALIPAY = 2
    const val PAY_WAY_WECHAT = 3

    /**
     * Intent keys: the amount is read as an Int with -1 as the default, and the fund as a
     * Serializable Fund.
     */
    const val EXTRA_PAY_MONEY = "pay_money"
    const val EXTRA_FUND = "fund"
  }

  /**
   * Each view is looked up on first access and then cached, so the first use must come after the
   * layout is in place.
   */
  private val mPayMoneyView: TextView by lazy { findViewById<TextView>(R.id.tv_pay_money) }
  private val mWechatRadio: RadioButton by lazy { findViewById<RadioButton>(R.id.radio_wechat) }
  private val mAlipayRadio: RadioButton by lazy { findViewById<RadioButton>(R.id.radio_alipay) }
  private val mWechatMoneyView: TextView by lazy { findViewById<TextView>(R.id.tv_wechat_money) }
  private val mAlipayMoneyView: TextView by lazy { findViewById<TextView>(R.id.tv_alipay_money) }
  private val mWechatMenu: RelativeLayout by lazy {
    findViewById<RelativeLayout>(R.id.menu_wechat)
  }
  private val mAlipayMenu: RelativeLayout by lazy {
    findViewById<RelativeLayout>(R.id.menu_alipay)
  }
  private val mPayBtn: TextView by lazy {
    findViewById<TextView>(R.id.btn_pay)
  }


  override fun isShowToolBar(): Boolean {
    return true
  }

  override fun showProgress() {
    showLoadingProgressBar()
  }

  override fun hideProgress() {
    hideLoadingProgressBar()
  }

  override fun showEmptyView() {
  }

  override fun hideEmptyView() {
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_pay_fund
  }

  override fun initView() {
    setActionTitle("门店投资")

    mWechatMenu.setOnClickListener {
      selectWechat()
    }

    mAlipayMenu.setOnClickListener {
      selectAlipay()
    }

    mPayBtn.setOnClickListener {
      requestFundPay()
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A missing extra gives -1. That value, and any zero or negative amount, ends setup here and
    // leaves mFund, both payment clients and the default selection unset.
    mPayMoney = intent.getIntExtra(EXTRA_PAY_MONEY, -1)

    if (mPayMoney <= 0) {
      return
    }

    // The cast throws if the extra is absent or is not a Fund.
    mFund = intent.getSerializableExtra(EXTRA_FUND) as Fund

    mAlipay = SimpleAlipay(this, PayFor.FUND)

    mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")

    setPayMoney(mPayMoney)

    // Preselecting also sets mPayWay to PAY_WAY_WECHAT and shows the amount in the WeChat row.
    selectWechat()
  }

  private fun setPayMoney(money: Int) {
    // Drops the first character of the fPriceYN text before showing it.
    mPayMoneyView.text = AppUtils.fPriceYN(money).substring(1)
  }

  /**
   * Only the selected method's row shows the amount; the other row is cleared.
   */
  private fun setWechatMoney(money: Int) {
    mWechatMoneyView.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(money), 20)
    mAlipayMoneyView.text = ""
  }

  private fun setAlipayMoney(money: Int) {
    mAlipayMoneyView.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(money), 20)
    mWechatMoneyView.text = ""
  }


  private fun selectWechat() {
    // The guard makes a tap on the row that is already selected do nothing.
    if (!mWechatRadio.isChecked) {
      mWechatRadio.isChecked = true
      mAlipayRadio.isChecked = false

      setWechatMoney(mPayMoney)

      mPayWay = PAY_WAY_WECHAT

      mWechatMenu.isSelected = true
      mAlipayMenu.isSelected = false
    }
  }

  private fun selectAlipay() {
    if (!mAlipayRadio.isChecked) {
      mAlipayRadio.isChecked = true
      mWechatRadio.isChecked = false
      setAlipayMoney(mPayMoney)
      mPayWay = PAY_WAY_ALIPAY


      mWechatMenu.isSelected = false
      mAlipayMenu.isSelected = true

    }
  }

  private var mFund: Fund? = null

  private var mPayMoney: Int = 0
  private var mPayWay = 0

  private var mAlipay: SimpleAlipay? = null
  private var mWXAPI: IWXAPI? = null

  private fun requestFundPay() {

    // Blocks a second tap from starting a parallel request; onNext and onError both make the
    // button clickable again.
    mPayBtn.isClickable = false
    // A null mFund sends fund id 0.
    FundApi.getFundPayData(mPayWay, mFund?.id ?: 0).subscribe(object : ProgressSubscriber<HttpEntity<*>>(this) {
      override fun onNext(t: HttpEntity<*>?) {
        mPayBtn.isClickable = true
        // A null response counts as status 0. Any status below 1 shows the server's message and
        // stops before payment.
        if ((t?.statusCode ?: 0) < 1) {
          showMessage(t?.errorMessage)
          return
        }
        val orderStr = (t?.d as FundPayData).orderStr
        realPay(orderStr)
      }

      override fun onError(t: Throwable?) {
        super.onError(t)
        mPayBtn.isClickable = true
      }
    })
  }

  /**
   * payParams is the server's order string: parsed as JSON for WeChat, passed unchanged to Alipay.
   */
  private fun realPay(payParams: String) {
    if (mPayWay != PAY_WAY_WECHAT && mPayWay != PAY_WAY_ALIPAY) {
      showMessage("请选择支付方式")
      return
    }

    if (mFund == null) {
      showMessage("未选择基金")
      return
    }

    when (mPayWay) {
      PAY_WAY_WECHAT -> {
        // The install check runs only when the WeChat client exists.
        if (null != mWXAPI && !mWXAPI!!.isWXAppInstalled) {
          showMessage(getString(R.string.no_wechat_tip))
          return
        }
        // getString throws JSONException if any of the seven keys is missing from the order JSON.
        val payJson = JSONObject(payParams)
        val req = PayReq()
        req.appId = payJson.getString("appid")
        req.partnerId = payJson.getString("partnerid")
        req.prepayId = payJson.getString("prepayid")
        req.packageValue = payJson.getString("package")
        req.nonceStr = payJson.getString("noncestr")
        req.timeStamp = payJson.getString("timestamp")
        req.sign = payJson.getString("sign")

        // The request's extData carries, as text, the pay way, the FUND purpose and the fund id.
        val data = Result()
        data.payWay = PayWay.wechat
        data.payFor = PayFor.FUND
        val rData = JSONObject()
        rData.put("fund_id", mFund?.id ?: 0)
        data.data = rData
        req.extData = data.toString()
        showMessage(getString(R.string.start_pay_with_wx))
        mWXAPI?.sendReq(req)
      }
      PAY_WAY_ALIPAY -> {
        // Alipay gets the same fund id payload through its data field, which must be set before
        // pay is called.
        val rData = JSONObject()
        rData.put("fund_id", mFund?.id ?: 0)

        mAlipay?.data = rData

        mAlipay?.pay(payParams)
      }
    }
  }
}
