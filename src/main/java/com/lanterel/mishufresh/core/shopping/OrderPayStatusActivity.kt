/*
 * Shows the outcome of an order payment and, while the outcome is pending, asks the server once
 * for the real result. onCreate reads three intent extras: the OrderPaid, the initial status and
 * the PayWay. It fills the goods summary and the status views, and in the waiting state it posts
 * mPayResultRunnable for five seconds later. requestPayResult then either forwards a confirmed
 * payment to WXPayEntryActivity or switches this screen to the failed state. Back and "view order"
 * both return to OrderListActivity, and repay reopens PayOrderActivity with the same order.
 */
package com.lanterel.mishufresh.core.shopping

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.orders.OrderListActivity
import com.lanterel.mishufresh.core.orders.PayOrderActivity
import com.lanterel.mishufresh.core.payment.OrderPaid
import com.lanterel.mishufresh.core.payment.PayFor
import com.lanterel.mishufresh.core.payment.PayWay
import com.lanterel.mishufresh.core.payment.Result
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.PayEvent
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity

import java.io.Serializable
import java.util.Locale

class OrderPayStatusActivity : BaseActivity() {
    private val mStatusIconView: ImageView by lazyBindView(R.id.ic_status_icon)
    private val mStatusTextView: TextView by lazyBindView(R.id.tv_status_text)
    private val mStatusDescView: TextView by lazyBindView(R.id.tv_status_desc)

    private val mOrderView: TextView by lazyBindView(R.id.tv_order_id)
    private val mOrderMoneyView: TextView by lazyBindView(R.id.text_price)
    private val mGoodsCountView: TextView by lazyBindView(R.id.text_goods_count)
    private val mGoodsImageView1: ImageView by lazyBindView(R.id.img_goods_1)
    private val mGoodsImageView2: ImageView by lazyBindView(R.id.img_goods_2)
    private val mGoodsImageView3: ImageView by lazyBindView(R.id.img_goods_3)
    private val mViewOrderBtn: TextView by lazyBindView(R.id.btn_view_order)
    private val mRepayBtn: TextView by lazyBindView(R.id.btn_repay)

    private var mOrderPaid: OrderPaid? = null
    private lateinit var mPayWay: PayWay
    /**
     * Only STATUS_WAITING or STATUS_FAILED. It starts waiting and becomes failed after an
     * unconfirmed check.
     */
    private var mPayStatus = STATUS_WAITING
    /**
     * Kept as a field so onDestroy can remove the exact instance posted in onCreate.
     */
    private val mPayResultRunnable = Runnable { requestPayResult() }


    override fun initView() {
        setActionTitle("支付结果")
        mViewOrderBtn.setOnClickListener { gotoViewOrder() }
        mRepayBtn.setOnClickListener { repay() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 填充数据
        val paid = intent.getSerializableExtra(EXTRA_PAY_INFO) as OrderPaid
        initGoodsView(paid)
        mOrderPaid = paid

        // A missing status extra counts as waiting, which triggers the delayed server check.
        val status = intent.getIntExtra(EXTRA_PAY_STATUS, STATUS_WAITING)
        initPayStatusView(status)
        mPayStatus = status
        // mPayWay must be set before the posted check runs, because requestPayResult reads it.
        mPayWay = intent.getSerializableExtra(EXTRA_PAY_WAY) as PayWay

        // 如果是等待状态，则5秒后去获取支付结果
        if (mPayStatus == STATUS_WAITING) {
            // Posted on the decor view, so the check runs on the main thread.
            window.decorView.postDelayed(mPayResultRunnable, 5000)
        }
    }

    override fun onDestroy() {
        // Removing the callback keeps the check from firing after the screen is gone.
        window.decorView.removeCallbacks(mPayResultRunnable)
        super.onDestroy()
    }


    private fun initPayStatusView(status: Int) {
        if (status == STATUS_WAITING) {
            mStatusIconView.setImageResource(R.drawable.ic_order_status_waiting)
            mStatusTextView.text = "正在处理中..."
            mStatusDescView.visibility = View.GONE

            // While the result is pending, both buttons are made non-clickable. They are
            // re-enabled only in the failed branch.
            mRepayBtn.isClickable = false
            mViewOrderBtn.isClickable = false
        } else {
            mStatusIconView.setImageResource(R.drawable.ic_order_status_failed)
            mStatusTextView.text = "支付失败"
            mStatusDescView.visibility = View.VISIBLE
            mStatusDescView.text = "如已支付，可稍后在”我的订单”中查看，无需重新支付"

            mRepayBtn.isClickable = true
            mViewOrderBtn.isClickable = true
        }
    }

    private fun initGoodsView(op: OrderPaid) {
        mOrderView.text = String.format("订单编号:%s", op.orderNumber)
        mOrderMoneyView.text =
            AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(op.totalPrice), 15)
        mGoodsCountView.text = String.format(Locale.CHINESE, "共计%d件商品", op.totalCount)
        val pics = op.goodsPics
        // At most three thumbnails are shown. With two pictures, only the first two image views
        // are loaded, and a null list shows none.
        val count = pics?.size ?: 0
        if (count > 0)
            GlideApp.with(this).load(pics?.get(0)).into(mGoodsImageView1)
        if (count > 1)
            GlideApp.with(this).load(pics?.get(1)).into(mGoodsImageView2)
        if (count > 2)
            GlideApp.with(this).load(pics?.get(2)).into(mGoodsImageView3)
    }

    private fun requestPayResult() {
        // Falls back to order id 0 if no OrderPaid is held.
        ShoppingApi.checkPayResult(mOrderPaid?.orderId ?: 0L).subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                var enableRevert = true
                // Success needs a non-null response with statusCode 1 and a PayEvent whose event
                // is 0. Any other case, including a null response, falls through and marks the
                // payment failed. There is no second check.
                if (t != null && t.statusCode == 1) {
                    val payEvent = t.d as PayEvent
                    if (payEvent.event == 0) {
                        enableRevert = false
                        val intent = Intent(this@OrderPayStatusActivity, WXPayEntryActivity::class.java)
                        intent.putExtra("is_success", true)
                        val payResult = Result()
                        payResult.payWay = mPayWay
                        payResult.payFor = PayFor.ORDER
                        payResult.data = mOrderPaid?.toJSONObject()
                        // The Result travels as its string form under this extra key, alongside
                        // is_success set to true.
                        intent.putExtra("_wxapi_payresp_extdata", payResult.toString())
                        startActivity(intent)
                    }
                }
                if (enableRevert) {
                    mPayStatus = STATUS_FAILED
                    initPayStatusView(mPayStatus)
                }
            }
        })

    }

    /**
     * 返回订单列表
     */
    override fun onBackPressed() {
        val backIntent = Intent(this, OrderListActivity::class.java)
        // CLEAR_TOP together with SINGLE_TOP reuses an OrderListActivity already in the back stack
        // and finishes the activities above it, instead of stacking a new one.
        backIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        backIntent.putExtra("ORDER_TYPE", "pay")
        backIntent.putExtra("extra_back_to_user_page", true)
        startActivity(backIntent)
        finish()
    }

    /**
     * 点击看看订单信息
     */
    private fun gotoViewOrder() {
        val backIntent = Intent(this, OrderListActivity::class.java)
        backIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        backIntent.putExtra("ORDER_TYPE", "pay")
        backIntent.putExtra("extra_back_to_user_page", true)
        startActivity(backIntent)
        finish()
    }

    /**
     * 重新支付
     */
    private fun repay() {
        val i = Intent(this, PayOrderActivity::class.java)
        // The same OrderPaid is passed back for payment. It may be null if onCreate never set it.
        i.putExtra("extra_goods_info", mOrderPaid as Serializable?)
        startActivity(i)
    }


    override fun getLayoutId() = R.layout.activity_order_pay_status
    override fun isShowToolBar() = true

    companion object {
        const val EXTRA_PAY_STATUS = "pay_status"
        const val EXTRA_PAY_INFO = "extra_pay_info"
        const val EXTRA_PAY_WAY = "pay_way"

        const val STATUS_WAITING = 1
        const val STATUS_FAILED = 2
    }
}
