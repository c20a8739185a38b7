/*
 * Shows a bottom dialog that lists order blocks so the user can pick one to pay. bindView adds one
 * card per OrderBlock and caps the dialog height at half the screen. Each card is built by
 * makeOrderView from that block alone. The card shows a pre-sale title with a coloured expected
 * ship date, or a regular title, along with the total piece count, the pay amount and a row of 70
 * dp thumbnails. Tapping a card's order button passes that block to the listener and closes the
 * dialog.
 */
package com.lanterel.mishufresh.widget.dialog

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.shopping.presenters.ShoppingCarPresenter
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog

import java.util.Date

import kotlin.jvm.JvmStatic

class SelectPayOrderDialog : BaseBottomDialog() {

    /**
     * Set only through create(); bindView reads it once when the view is built.
     */
    private var mOrderList: List<ShoppingCarPresenter.OrderBlock>? = null

    private var mOnOrderListener: OnOrderListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_select_pay_order
    }

    override fun bindView(v: View?) {
        val orderContainer = v?.findViewById<LinearLayout>(R.id.order_containter)

        // A null list leaves the container empty, but the height cap below is still installed.
        mOrderList?.let {
            for (order in mOrderList!!) {
                orderContainer?.addView(makeOrderView(order))
            }
        }

        val displayMetrics = AppUtils.getScreenSize(context as Activity)
        // Limit the dialog height to half of the screen
        v?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (v.height > displayMetrics.y / 2) {
                    val layoutParams = v.layoutParams
                    layoutParams.height = displayMetrics.y / 2
                    v.layoutParams = layoutParams
                }
            }
        })
    }

    private fun makeOrderView(order: ShoppingCarPresenter.OrderBlock): View? {
        val orderView = layoutInflater?.inflate(R.layout.item_pay_order, null)
        val tvOrderTitle = orderView?.findViewById<TextView>(R.id.tv_title)
        val tvTotal = orderView?.findViewById<TextView>(R.id.tv_total)
        val tvGoodsNum = orderView?.findViewById<TextView>(R.id.tv_goods_num)
        val parentGoods = orderView?.findViewById<LinearLayout>(R.id.parent_goods)

        if (order.isPreOrder) {
            val orderGoods = order.orderGoods
            if (orderGoods != null && orderGoods.size > 0) {
                // The ship date comes from the first item only; a null first item gives time 0.
                val saleTime = orderGoods[0]?.preSaleTime ?: 0

                // preSaleTime is taken as seconds and multiplied by a Long 1000 for Date's
                // milliseconds, so 1,000,000 s becomes 1,000,000,000 ms without Int overflow.
                val preDate = Date(saleTime * 1000L)
                val preTimeStr = "（预计${TimeUtils.getMonth(preDate)}月${TimeUtils.getDay(preDate)}日发货）"
                val preOrderTitle = "预售商品$preTimeStr"
                // Only the bracketed date text is paired with the accent colour span, so the rest
                // of the title keeps its normal colour.
                val spanSet = mutableListOf(
                        Pair.create<String, Any>(preTimeStr, ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.colorAccent)))
                )
                tvOrderTitle!!.setText(AppUtils.makeTextStyleSpannableString(preOrderTitle, spanSet))
            } else {
                tvOrderTitle!!.text = "预售商品"
            }

        } else {
            tvOrderTitle!!.text = "普通商品"
        }

        // Counts pieces rather than lines, so items with carNumber 2 and 3 give 5.
        var goodsNum = 0
        val orderGoods = order.orderGoods
        if (orderGoods != null) {
            for (orderGood in orderGoods) {
                goodsNum += orderGood.carNumber
            }
        }
        tvGoodsNum!!.text = "共计${goodsNum}件商品"

        val total = order.total
        tvTotal!!.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(total.payMoney))

        for (i in orderGoods!!.indices) {
            val orderGood = orderGoods[i]
            val goodsImage = ImageView(context)
            goodsImage.scaleType = ImageView.ScaleType.CENTER_CROP
            GlideApp.with(context!!).asBitmap().load(orderGood.listImage).into(goodsImage)

            val goodsImageWidth = AppUtils.dp2px(context, 70f)
            val goodsImageHeight = AppUtils.dp2px(context, 70f)
            val params = LinearLayout.LayoutParams(goodsImageWidth, goodsImageHeight)
            // Margins go only between thumbnails, so three images get two 10 dp gaps and the first
            // sits flush left.
            if (i != 0) {
                params.leftMargin = AppUtils.dp2px(context, 10f)
            }
            parentGoods!!.addView(goodsImage, params)
        }

        // Explicit params are set because the card was inflated with no parent; they make it fill
        // the container width.
        orderView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val btnOrder = orderView.findViewById<View>(R.id.btn_order)
        btnOrder.setOnClickListener(View.OnClickListener {
            // Dismissal happens only when a listener exists; without one the tap does nothing.
            if (mOnOrderListener != null) {
                mOnOrderListener?.onOrder(order)
                dismiss()
            }
        })
        return orderView
    }

    interface OnOrderListener {
        fun onOrder(order: ShoppingCarPresenter.OrderBlock)
    }

    companion object {

        /**
         * With JvmStatic, Java callers can call SelectPayOrderDialog.create directly instead of
         * going through Companion.
         */
        @JvmStatic
        fun create(orderList: List<ShoppingCarPresenter.OrderBlock>, listener: OnOrderListener): SelectPayOrderDialog {
            val fragment = SelectPayOrderDialog()
            fragment.mOrderList = orderList
            fragment.mOnOrderListener = listener
            return fragment
        }
    }
}
