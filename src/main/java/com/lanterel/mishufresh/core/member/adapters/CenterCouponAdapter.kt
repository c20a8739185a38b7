/*
 * Binds each Coupon to a fixed-size grid cell showing its claim state, a generated description and
 * a large value figure. Amounts arrive as integer cents and are formatted by moneyValue, and
 * discounts arrive as integer tenths and are formatted by discountValue; both helpers feed the
 * description and the value views in convert. onCreateDefViewHolder sizes every new cell to half
 * the screen width less 15dp and 80dp tall, which gives two cells per row.
 */
package com.lanterel.mishufresh.core.member.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.Coupon
import com.lanterel.mishufresh.utils.AppUtils

import java.util.Locale

/**
 * 会员中心优惠券适配器
 */
class CenterCouponAdapter(data: MutableList<Coupon>?) : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout
        .item_member_center_coupon, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: Coupon?) {
        val statusParentView = helper?.getView<ViewGroup>(R.id.parent_coupon_status)
        // The flag shows only for a claimed coupon (v_is_get 1); in the status group the first
        // child is the label, and the second child is hidden once the coupon is claimed.
        helper?.setVisible(R.id.tv_status_flag, item != null && item.v_is_get == 1)
        if (item != null && item.v_is_get == 1) {
            (statusParentView?.getChildAt(0) as TextView).text = "已领取"
            statusParentView.getChildAt(1).visibility = View.GONE
        } else {
            (statusParentView?.getChildAt(0) as TextView).text = "立即领取"
            statusParentView.getChildAt(1).visibility = View.VISIBLE
        }
        var scale = ""
        // A discount_scale of 0 means there is no spending threshold, so the text names only the
        // value: type 1 with discount_do 1500 gives 15元优惠券, while discount_scale 10000 gives
        // 满100减15元优惠券.
        if (item != null && item.discount_scale == 0) {
            when (item.type) {
                1 -> scale = String.format(Locale.CHINA, "%s元优惠券", moneyValue(item.discount_do))
                2 -> scale = String.format(Locale.CHINA, "%s折优惠券", discountValue(item.discount_do))
                3 -> scale = String.format(Locale.CHINA, "单笔订单免单券")
            }
        } else when (item?.type) {
            2 -> scale = String.format(Locale.CHINA, "满%s打%s折优惠券", moneyValue(item.discount_scale)
                    , discountValue(item.discount_do))
            1 -> scale = String.format(Locale.CHINA, "满%s减%s元优惠券", moneyValue(item.discount_scale)
                    , moneyValue(item.discount_do))
            3 -> scale = String.format(Locale.CHINA, "单笔订单超过%s元免单券", moneyValue(item.discount_scale))
        }
        helper?.setText(R.id.tv_title, item?.title)
        helper?.setText(R.id.tv_desc, scale)
        val symbol: TextView = helper?.getView(R.id.tv_momey_value1)!!
        val money: TextView = helper.getView(R.id.tv_momey_value2)
        // Type 1 puts a small currency sign before a large amount, type 2 swaps the sizes so the
        // large view holds the discount and the small one holds 折, and any other type blanks both
        // views.
        when (item?.type) {
            1 -> {
                symbol.textSize = 24f
                symbol.text = "￥"
                money.textSize = 40f
                money.text = moneyValue(item.discount_do)
            }
            2 -> {
                symbol.textSize = 40f
                symbol.text = discountValue(item.discount_do)
                money.textSize = 24f
                money.text = "折"
            }
            3 -> {
                symbol.textSize = 35f
                symbol.text = "免单"
                money.text = ""
            }
            else -> {
                symbol.text = ""
                money.text = ""
            }
        }
    }

    /**
     * 获取金额字符串【最多保留两位小数】
     */
    private fun moneyValue(cent: Int): String {
        // Whole yuan print without decimals, and anything else uses the Float string: 1500 gives
        // 15 and 1250 gives 12.5.
        return if (cent % 100 == 0) {
            (cent / 100).toString()
        } else {
            (cent / 100.0f).toString()
        }
    }

    /**
     * 获取折扣字符串
     */
    private fun discountValue(discountDo: Int): String {
        // The same rule applies in tenths: 80 gives 8 and 85 gives 8.5.
        return if (discountDo % 10 == 0) {
            (discountDo / 10).toString()
        } else {
            (discountDo / 10.0f).toString()
        }
    }

    /**
     * 重写 onCreateDefViewHolder(parent,viewType)
     *      按屏幕宽度设置单项的 width/height（每行两项）
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        //重置 width/height
        val itemView = holder.itemView
        var layoutParams = itemView.layoutParams
        // A missing LayoutParams is replaced so that width and height can be set; the zero sizes
        // are overwritten next.
        if (layoutParams == null) {
            layoutParams = RecyclerView.LayoutParams(0, 0)
        }
        // If the screen is 1080px wide and dp2px turns 15dp into 45px, each cell is (1080 - 45) /
        // 2 = 517px wide; the parent's context must be an Activity for the cast.
        layoutParams.width = (AppUtils.getScreenSize(parent?.context as Activity).x - AppUtils.dp2px(parent!!
                .context, 15f)) / 2
        layoutParams.height = AppUtils.dp2px(parent.context, 80f)
        itemView.layoutParams = layoutParams
        return holder
    }
}
