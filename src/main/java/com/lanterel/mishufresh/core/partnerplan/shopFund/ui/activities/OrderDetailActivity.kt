/*
 * Loads one fund order by the id passed in the intent and shows its details, and lets the user
 * quit the fund or phone customer service. onCreate starts requestFundOrderDetail, which stores a
 * successful response in mOrderDetail and calls fillingViews; fillingViews hands the order to
 * setters that format each view, with text chosen by orderStatus 1 or 2. Quitting takes two server
 * calls: requestQuit(false) fetches a warning that askQuit shows, and confirming runs
 * requestQuit(true), which reloads the order and opens TakeCashActivity with the refund. Calling
 * service shows a reused confirmation dialog and asks for CALL_PHONE under request code 1 if
 * needed, with onRequestPermissionsResult placing the call once permission is granted.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.style.AbsoluteSizeSpan
import android.util.Pair
import android.view.View
import android.view.ViewGroup

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashActivity
import com.lanterel.mishufresh.entity.http.FundOrder
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.QuitFund
import com.lanterel.mishufresh.http.api.FundApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import com.lanterel.mishufresh.utils.ToastUtils
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog

import android.widget.TextView
import com.lanterel.mishufresh.utils.kotlin.lazyBindView

import java.util.Date

class OrderDetailActivity : BaseActivity(), BaseView {
    private val btn_goback: View by lazyBindView(R.id.btn_goback)
    private val btn_call_server: View by lazyBindView(R.id.btn_call_server)
    private val btn_quit: View by lazyBindView(R.id.btn_quit)
    private val tv_top_price: TextView by lazyBindView(R.id.tv_top_price)
    private val tv_total: TextView by lazyBindView(R.id.tv_total)
    private val tv_income_desc: TextView by lazyBindView(R.id.tv_income_desc)
    private val tv_price: TextView by lazyBindView(R.id.tv_price)
    private val tv_run_time: TextView by lazyBindView(R.id.tv_run_time)
    private val tv_shop_name: TextView by lazyBindView(R.id.tv_shop_name)
    private val tv_income_range: TextView by lazyBindView(R.id.tv_income_range)
    private val tv_rebackway: TextView by lazyBindView(R.id.tv_rebackway)
    private val tv_time: TextView by lazyBindView(R.id.tv_time)
    private val tv_income_start_time: TextView by lazyBindView(R.id.tv_income_start_time)
    private val tv_income_end_time: TextView by lazyBindView(R.id.tv_income_end_time)

    companion object {
        // Read as a Long in onCreate; a missing extra becomes -1.
        const val EXTRA_ORDER_ID = "order_id"
    }

    /**
     * Empty-view hooks are no-ops here, so a failed load leaves the layout's default text in
     * place.
     */
    override fun showEmptyView() {

    }

    /**
     * The toolbar is hidden, and the layout's btn_goback provides the back action instead.
     */
    override fun isShowToolBar(): Boolean {
        return false
    }

    override fun initView() {
        btn_goback.setOnClickListener { finish() }
        btn_call_server.setOnClickListener { askTelephoneService() }
    }

    override fun hideEmptyView() {
    }

    /**
     * Set only by a successful detail response and null until then. requestQuit sends id 0 while
     * it is null.
     */
    var mOrderDetail: FundOrder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val orderId = intent.getLongExtra(EXTRA_ORDER_ID, -1L)

        // Non-positive ids, including the -1 default, skip the request, so no data is ever loaded.
        if (orderId <= 0L) {
            return
        }

        requestFundOrderDetail(orderId, true)
    }

    private fun setShopIncome(order: FundOrder) {
        // Status 1 shows the principal alone and status 2 shows principal plus userYield. Any
        // other status leaves the view untouched.
        if (order.orderStatus == 1) {
            tv_top_price.text = AppUtils.makeTextStyleSpannableString(AppUtils.fPriceNY(order.price), mutableListOf(Pair.create<String, Any>("元", AbsoluteSizeSpan(15, true))))
        } else if (order.orderStatus == 2) {
            tv_top_price.text = AppUtils.makeTextStyleSpannableString(AppUtils.fPriceNY(order.price + order.userYield), mutableListOf(Pair.create<String, Any>("元", AbsoluteSizeSpan(15, true))))
        }
    }

    private fun setUserIncome(order: FundOrder) {
        if (order.orderStatus == 1) {
            // The rate is multiplied by 100 and truncated to Int before formatting, e.g. 12.345
            // becomes 1234. The first character of the formatted string is then dropped before "%"
            // is added.
            val minRateText = AppUtils.fPriceYN((order.yieldRateMin * 100).toInt()).substring(1) + "%"
            val maxRateText = AppUtils.fPriceYN((order.yieldRateMax * 100).toInt()).substring(1) + "%"
            tv_total.text = "预计年化收益率" + minRateText + " ~ " + maxRateText
        } else if (order.orderStatus == 2) {
            // On a status 2 order, a zero or negative userYield is shown as having quit with no
            // earnings.
            if (order.userYield <= 0) {
                tv_total.text = "您已退出不计算收益"
            } else {
                tv_total.text = "获取总收益" + AppUtils.fPriceNY(order.userYield)
            }
        }
    }

    private fun setIncomeDescription(order: FundOrder) {
        // On status 2 the whole parent row is hidden when userYield is not positive, so the
        // description is shown only when there are earnings.
        if (order.orderStatus == 2) {
            if (order.userYield <= 0) {
                (tv_income_desc.parent as ViewGroup).visibility = View.GONE
            } else {
                (tv_income_desc.parent as ViewGroup).visibility = View.VISIBLE
                // Here the rate is divided by 100 and multiplied by the price in float math, then
                // truncated. For example, yieldRateMin 5 and price 10000 give 500.
                val guaranteedYield = (order.yieldRateMin / 100 * order.price).toInt()
                val shopEarn = order.shopYield
                if (shopEarn > 0) {
                    // The dividend is whatever userYield exceeds the guaranteed part. For example,
                    // userYield 800 with guaranteed 500 gives 300.
                    val personalYield: Int = order.userYield - guaranteedYield
                    tv_income_desc.text = "门店清算获得收益" + AppUtils.fPriceNY(shopEarn) + "，个人分红" + AppUtils.fPriceNY(personalYield) + "，享受保底收益" + AppUtils.fPriceNY(guaranteedYield) + "。"
                } else {
                    // A zero or negative shopYield is reported as a loss of its absolute value.
                    tv_income_desc.text = "门店清算亏损" + AppUtils.fPriceNY(Math.abs(shopEarn)) + "，暂无个人分红，享受保底收益" + AppUtils.fPriceNY(guaranteedYield) + "。"
                }
            }
        } else if (order.orderStatus == 1 && AppConfig.getServerTime() >= (mOrderDetail?.endTime
                        ?: 0)) {
            tv_income_desc.text = "正在清算门店收益，3个工作日清算完毕。"
        } else {
            // Covers status 1 before endTime and every status other than 1 and 2.
            tv_income_desc.text = "到期后3个工作日内清算发放门店收益。"
        }
    }

    private fun setPrice(price: Int) {
        tv_price.text = AppUtils.fPriceNY(price)
    }

    private fun setRunTime(month: Int) {
        tv_run_time.text = month.toString() + "月"
    }

    private fun setShopName(shopId: Int) {
        val shop = ShoppingManager.getShopById(shopId)
        // An id the ShoppingManager lookup cannot resolve shows an empty name.
        tv_shop_name.text = shop?.name ?: ""
    }

    private fun setIncomeRange(minYieldRate: Float, maxYieldRate: Float) {
        val incomeMin = AppUtils.fPriceYN((minYieldRate * 100).toInt()).substring(1) + "%"
        val incomeMax = AppUtils.fPriceYN((maxYieldRate * 100).toInt()).substring(1) + "%"
        tv_income_range.text = incomeMin + " ~ " + incomeMax
    }

    private fun setIncomeType(income: String) {
        tv_rebackway.text = income
    }

    /**
     * Times arrive in seconds and are multiplied by 1000L, so the product is a Long and avoids Int
     * overflow before building the Date.
     */
    private fun setStartTime(createTime: Int) {
        tv_time.text = TimeUtils.formatDate(Date(createTime * 1000L), "yyyy-MM-dd HH:mm:ss")
    }

    private fun calculateStartTime(startTime: Int) {
        tv_income_start_time.text = TimeUtils.formatDate(Date(startTime * 1000L), "yyyy-MM-dd")
    }

    private fun calculateEndTime(endTime: Int) {
        tv_income_end_time.text = TimeUtils.formatDate(Date(endTime * 1000L), "yyyy-MM-dd")
    }

    private fun fillingViews() {

        // Returns without touching the views when no order has been stored.
        val order = mOrderDetail ?: return

        setShopIncome(order)

        setUserIncome(order)

        setIncomeDescription(order)

        setPrice(order.price)

        setRunTime(order.runMonth)

        setShopName(order.shopId)

        setIncomeRange(order.yieldRateMin, order.yieldRateMax)

        setIncomeType(order.yieldType ?: "")

        setStartTime(order.createTime)

        calculateStartTime(order.startTime)

        calculateEndTime(order.endTime)

        // Quit is offered unless the order is status 2 or a status 1 order past endTime. For
        // example, status 1 before endTime shows the button, and so does any other status such as
        // 3. Tapping first asks the server for a warning.
        if (order.orderStatus != 2 && !(order.orderStatus == 1 && AppConfig.getServerTime() >= order.endTime)) {
            btn_quit.visibility = View.VISIBLE
            btn_quit.setOnClickListener { requestQuit(false) }
        } else {
            btn_quit.visibility = View.GONE
        }
    }

    /**
     * withProgress is false on the reload after quitting, so no second spinner appears over the
     * quit request's own progress.
     */
    fun requestFundOrderDetail(orderId: Long, withProgress: Boolean) {
        if (withProgress) {
            showProgress()
        }
        FundApi
                .getFundOrderDetial(orderId)
                .subscribe(object : DefaultSubscriber<HttpEntity<FundOrder>>() {
                    override fun onNext(data: HttpEntity<FundOrder>?) {
                        hideProgress()
                        // A null response or a statusCode below 1 counts as failure: the message
                        // is shown and the stored order is kept.
                        if ((data?.statusCode ?: 0) < 1) {
                            showMessage(data?.errorMessage ?: "")
                            return
                        }
                        // Replaces the stored order and redraws every view, which is how the page
                        // refreshes after a quit.
                        mOrderDetail = data?.d as FundOrder
                        fillingViews()
                    }

                    // Only the progress is hidden on error; views keep their previous content.
                    override fun onError(t: Throwable?) {
                        super.onError(t)
                        hideProgress()
                    }
                })
    }

    /**
     * Only the positive button continues, by sending the confirming quit request; the negative
     * button just closes the dialog.
     */
    fun askQuit(desc: String) {
        android.app.AlertDialog
                .Builder(this)
                .setMessage(desc)
                .setPositiveButton("立即退出", { _, _ -> requestQuit(true) })
                .setNegativeButton("我在想想", { _, _ -> })
                .create()
                .show()
    }

    private fun requestQuit(sure: Boolean) {
        FundApi
                .quitFund(mOrderDetail?.id ?: 0L, !sure)
                .subscribe(object : ProgressSubscriber<HttpEntity<QuitFund>>(this) {
                    override fun onNext(data: HttpEntity<QuitFund>?) {
                        val statusCode = data?.statusCode ?: 0
                        if (statusCode < 1) {
                            showMessage(data?.errorMessage)
                            return
                        }
                        // The reload and the navigation start together; the reload finishes
                        // asynchronously, so the page behind TakeCashActivity updates later.
                        if (sure) {
                            requestFundOrderDetail(mOrderDetail?.id ?: 0L, false)
                            gotoTakeCash((data?.d as QuitFund).refundMoney)
                        } else {
                            // On the first call, the server's warning text becomes the
                            // confirmation dialog's message.
                            val msg = (data?.d as QuitFund).warning
                            askQuit(msg)
                        }
                    }
                })
    }


    fun gotoTakeCash(money: Int) {
        val intent = Intent(this, TakeCashActivity::class.java)
        // TakeCashActivity receives the refund amount under this extra key.
        intent.putExtra("take_cash_money", money)
        startActivity(intent)
    }


    /**
     * Built on the first tap and reused for later taps, so the content and buttons are set only
     * once.
     */
    private var mTelephoneServiceDialog: ContextAlertDialog? = null

    private fun askTelephoneService() {
        if (mTelephoneServiceDialog == null) {
            mTelephoneServiceDialog = ContextAlertDialog()
            // The service number string is placed into the tip template, while the call itself
            // dials R.string.service_number.
            val content = getString(R.string.call_service_dialog_tip, getString(R.string.service_number_text))
            mTelephoneServiceDialog?.setDialogContent(content)
            mTelephoneServiceDialog?.setNegativeButton(getString(R.string.no), { dialog, _ -> dialog.cancel() })
            mTelephoneServiceDialog?.setPositiveButton(getString(R.string.yes), { _, _ -> callCustomService() })
        }
        mTelephoneServiceDialog?.show(this)
    }

    private fun callCustomService() {
        // The call goes ahead directly only when CALL_PHONE is already granted. Otherwise the
        // request below uses code 1, which onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall()
        } else {
            // 申请权限
            AppUtils.requestPermissions(this, 1, android.Manifest.permission.CALL_PHONE)
        }
    }

    private fun makeAPhoneCall() {
        val result = AppUtils.callPhone(this, getString(R.string.service_number));
        // callPhone returning false is reported as no app being able to place the call.
        if (!result) {
            ToastUtils.showShortToast(getString(R.string.no_app_to_call))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first grant result is checked because this request asks for CALL_PHONE alone; a
        // denial does nothing.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeAPhoneCall()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fund_order_detail
    }

    /**
     * The BaseView progress hooks map onto the base activity's loading bar, which the detail
     * request shows and hides.
     */
    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }


}
