/*
 * Shows a bottom dialog that lists goods bundles, one row per bundle, each with its title and
 * weight, a price, a count, a reduce button and a disabled increase button. The list and the
 * reduce listener are set through create() before the dialog is shown, or replaced later through
 * update(). bindView rebuilds every row from mWeightBundleList and installs a layout listener that
 * caps the dialog height at half the screen. Tapping reduce hands the goods and a select id to the
 * listener and leaves any change in the list to that listener.
 */
package com.lanterel.mishufresh.widget.dialog

import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog

class ScarChangeGoodsNumDialog : BaseBottomDialog() {

    /**
     * Holds the rows to draw; bindView reads it each time it runs, so create() must fill it before
     * first layout and update() swaps it and redraws.
     */
    private var mWeightBundleList: List<Goods.WeightGoodsBundle>? = null

    private var mOnReduceGoodsNumListener: OnReduceGoodsNumListener? = null

    /**
     * Kept so the previous height-cap listener can be removed before a new one is added, which
     * stops repeated update() calls from stacking listeners on the same tree observer.
     */
    private var mLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_scar_change_goods_num
    }

    /**
     * Redraws against the fragment's current view, so it only has an effect once that view exists.
     */
    fun update(weightBundleList: List<Goods.WeightGoodsBundle>?) {
        mWeightBundleList = weightBundleList
        bindView(view)
    }

    override fun bindView(v: View?) {
        val goodsContainer = v?.findViewById<LinearLayout>(R.id.goods_containter)
        // Clearing first lets bindView run repeatedly: rows from an earlier list are dropped
        // before the new list is added.
        goodsContainer?.removeAllViews()

        mWeightBundleList?.let { weightBundleList ->
            if (weightBundleList.isNotEmpty()) {
                // Screen height in pixels; the cap below is half of it, so a 1920 px screen limits
                // the dialog to 960 px.
                val y = AppUtils.getScreenSize((context as Activity?)!!).y
                // Limit the dialog height to half of the screen
                val observer = v!!.viewTreeObserver
                mLayoutListener?.let { observer.removeOnGlobalLayoutListener(it) }
                mLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Runs on every layout pass but only shrinks: a short list keeps its
                        // wrapped height, and once clamped to y / 2 the check stays false.
                        if (v.height > y / 2) {
                            val layoutParams = v.layoutParams
                            layoutParams.height = y / 2
                            v.layoutParams = layoutParams
                        }
                    }
                }
                observer.addOnGlobalLayoutListener(mLayoutListener)

                for (goods in weightBundleList) {
                    goodsContainer?.addView(makeItemView(goods), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
    }

    private fun makeItemView(bundle: Goods.WeightGoodsBundle): View {
        val goodsItem = layoutInflater.inflate(R.layout.item_scar_change_num, null)
        val tvTitle = goodsItem.findViewById<TextView>(R.id.tv_title)
        val tvGoodsPrice = goodsItem.findViewById<TextView>(R.id.tv_goods_price)
        val tvOldGoodsPrice = goodsItem.findViewById<TextView>(R.id.tv_old_price)
        val tvGoodsNum = goodsItem.findViewById<TextView>(R.id.tv_count)
        val btnReduce = goodsItem.findViewById<FrameLayout>(R.id.btn_reduce)
        btnReduce.tag = bundle

        val btnIncrease = goodsItem.findViewById<FrameLayout>(R.id.btn_increase)

        val goods = bundle.goods
        // The -1 default makes the discounted-price test below fail when vipPrice is null, and
        // orgDiscount then stays 0.
        var disCountDiscount = -1
        var orgDiscount = 0
        if (goods.vipPrice != null) {
            orgDiscount = goods.vipPrice!!.v2
            disCountDiscount = goods.vipPrice!!.v3
        }

        var price = -1
        // The discounted value replaces bundle.price only when the bundle weight equals the goods'
        // own weight, that value is above 0, and vipExpire is later than server time; a 250 g
        // bundle of 500 g goods always uses bundle.price.
        if (bundle.weight == goods.weight && disCountDiscount > 0 && UserCenterManager.getUser().vipLevel == 3 && UserCenterManager.getUser().vipExpire > AppConfig.getServerTime()) { // 是贵宾，则取会员价格, 3是贵宾
            price = disCountDiscount
        } else {
            price = bundle.price
        }

        tvTitle.text = "${goods.title} ${bundle.weight}g"
        tvGoodsPrice.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(price))

        val oldPrice = AppUtils.fPriceYN(orgDiscount)
        tvOldGoodsPrice.text = oldPrice
        val paint = tvOldGoodsPrice.paint
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        tvGoodsNum.text = bundle.num.toString()
        // The struck-out price is shown only for bundles whose weight differs from the goods' base
        // weight.
        tvOldGoodsPrice.visibility = if (bundle.weight != goods.weight) View.VISIBLE else View.GONE

        // Increase is always disabled, so this dialog can only lower counts.
        btnIncrease.isClickable = false
        (btnIncrease.getChildAt(0) as ImageView).setImageResource(R.drawable.ic_cannot_increase)

        btnReduce.setOnClickListener {
            if (mOnReduceGoodsNumListener != null) {
                var selectId = ""
                val weightGoodsBundle = it.tag as Goods.WeightGoodsBundle
                weightGoodsBundle.tagList?.let {
                    // The first tag's m is passed only when the tag count equals the bundle count,
                    // for example 3 tags with num 3; otherwise the listener gets an empty string.
                    if (it.isNotEmpty() && it.size == weightGoodsBundle.num) {
                        selectId = it[0].m
                    }
                }
                mOnReduceGoodsNumListener?.onReduceNum(goods, selectId)
            }
        }
        return goodsItem
    }

    /**
     * Uses v3 with v2 as the compare value and flag true when v3 is 0 or more, otherwise v2 with
     * goods.price and flag false; vipPrice must be non-null.
     */
    private fun findGoodsPrice(goods: Goods): HomeAdapter.PriceResult {
        val discount: Int
        val orgDiscount: Int
        val discountFlag: Boolean

        if (goods.vipPrice!!.v3 >= 0) {
            discount = goods.vipPrice!!.v3
            orgDiscount = goods.vipPrice!!.v2
            discountFlag = true
        } else {
            discount = goods.vipPrice!!.v2
            orgDiscount = goods.price
            discountFlag = false
        }

        return HomeAdapter.PriceResult(discount, orgDiscount, discountFlag)
    }

    interface OnReduceGoodsNumListener {
        fun onReduceNum(goods: Goods, m : String)
    }

    companion object {
        fun create(weightBundleList: List<Goods.WeightGoodsBundle>, listener: OnReduceGoodsNumListener): ScarChangeGoodsNumDialog {
            val fragment = ScarChangeGoodsNumDialog()
            fragment.mWeightBundleList = weightBundleList
            fragment.mOnReduceGoodsNumListener = listener
            return fragment
        }
    }
}
