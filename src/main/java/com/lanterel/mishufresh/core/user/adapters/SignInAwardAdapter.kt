/*
 * Shows sign-in rewards in a multi-type list: each award wrapper is flattened into an optional
 * title row plus one row per integral (type 1) or coupon (type 2) award, and convert binds each
 * row by its item type. Coupon and integral rows share one layout and differ only in how the value
 * and description are filled. A status-1 claim button is enabled only when the stored sign-in day
 * count reaches the award's signinNum, so setSigninDays must run before rows are bound.
 */
package com.lanterel.mishufresh.core.user.adapters

import android.support.v4.content.ContextCompat
import android.text.style.AbsoluteSizeSpan
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.http.SignInData
import com.lanterel.mishufresh.utils.AppUtils

import java.util.ArrayList
import java.util.Locale

/**
 * The base adapter starts from an empty ArrayList and the init block appends the flattened
 * wrappers, so a null data argument yields an empty list rather than a null one.
 */
class SignInAwardAdapter(data: List<SignInData.AwardWrapper>?) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(ArrayList()) {
    /**
     * Item type codes that convert dispatches on; each entity class returns one of them and init
     * maps it to a layout.
     */
    companion object {
        const val VIEW_TYPE_COUPON: Int = 1
        const val VIEW_TYPE_INTEGRAL: Int = 2
        const val VIEW_TYPE_TITLE: Int = 3
    }

    init {
        addItemType(VIEW_TYPE_COUPON, R.layout.item_coupon_achieve)
        addItemType(VIEW_TYPE_INTEGRAL, R.layout.item_coupon_achieve)
        addItemType(VIEW_TYPE_TITLE, R.layout.item_signin_award_title)
        getData().addAll(flatData(data) ?: listOf())
    }

    /**
     * Defaults to 0, so status-1 awards with a positive signinNum stay disabled until
     * setSigninDays is called.
     */
    private var signinDays: Int = 0

    fun addData(data: List<SignInData.AwardWrapper>?) {
        if (data != null)
            // Delegates to the base adapter's addData for entity collections, appending the
            // flattened rows after the existing ones; a null list adds nothing.
            addData(flatData(data) ?: listOf())
    }

    fun setSigninDays(days: Int) {
        // Only stores the count; rows already bound keep their button state until they are bound
        // again.
        signinDays = days
    }

    // Flattens each wrapper into an optional title item followed by its award items.
    private fun flatData(data: List<SignInData.AwardWrapper>?): List<MultiItemEntity>? {
        data ?: return null

        val flatData = ArrayList<MultiItemEntity>()
        for (wrapper in data) {
            var sectionHeader: TitleEntity? = null
            if (wrapper.condition != null) sectionHeader = TitleEntity(wrapper.condition!!.title)
            // A title is added only when the wrapper has an award list, even an empty one; a
            // wrapper with a null awardList contributes no rows at all.
            if (wrapper.awardList != null) {
                if (sectionHeader != null) flatData.add(sectionHeader)
                for (award in wrapper.awardList!!) {
                    // Award type 1 becomes an integral row and type 2 a coupon row; an award of
                    // any other type gets no row.
                    if (award.type == 1)
                        flatData.add(IntegralEntity(award))
                    else if (award.type == 2)
                        flatData.add(CouponEntity(award))
                }
            }
        }
        return flatData
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (item?.itemType) {
            VIEW_TYPE_COUPON -> {
                val couponAward = (item as CouponEntity).couponAward

                // Both award kinds share item_coupon_achieve, so the exclusive label is hidden on
                // every bind.
                helper?.getView<View>(R.id.label_plus_exclusive)?.visibility = View.GONE

                if (couponAward.model != null && helper != null)
                    fillingCouponView(helper, couponAward.model!!)

                // A num of -1 selects the unlimited-quantity label; otherwise the count is shown,
                // e.g. 50 gives the limited-to-50 label.
                helper?.setText(R.id.text_surplus, if (couponAward.num == -1) "数量不限"
                else "限量${couponAward.num}份")
                val btnAchieve = helper?.getView<Button>(R.id.btn_achieve)
                btnAchieve?.setBackgroundResource(R.drawable.achieve_red_rounded_button)
                when {
                    // Status 1 means claimable: e.g. with 5 signed-in days an award needing
                    // signinNum 7 stays disabled; -1 and -2 always disable the button with the
                    // claimed and sold-out labels.
                    couponAward.status == 1 -> {
                        btnAchieve?.text = "立即领取"
                        btnAchieve?.isEnabled = signinDays >= couponAward.signinNum
                    }
                    couponAward.status == -1 -> {
                        btnAchieve?.isEnabled = false
                        btnAchieve?.text = "已领取"
                    }
                    couponAward.status == -2 -> {
                        btnAchieve?.isEnabled = false
                        btnAchieve?.text = "已抢光"
                    }
                }

                // Registers the button so that taps reach the base adapter's item-child click
                // listener.
                helper?.addOnClickListener(R.id.btn_achieve)
            }
            VIEW_TYPE_INTEGRAL -> {
                helper?.getView<View>(R.id.label_plus_exclusive)?.visibility = View.GONE

                val integralAward = (item as IntegralEntity).integralAward
                helper?.setTextColor(R.id.text_coupon_value,
                        ContextCompat.getColor(helper.itemView.context, R.color.sign_in_primary_color))

                if (integralAward.model != null && helper != null) {
                    helper.setText(R.id.text_coupon_title, "签到奖励积分")
                    helper.setText(R.id.text_coupon_desc, integralAward.model!!.desc)
                    val interval = integralAward.model!!.integral.toString()
                    val spans = ArrayList<Pair<String, Any>>()
                    // Only the number is enlarged to 35dp inside the 18sp text, e.g. integral 200
                    // renders as 200分 with 200 large.
                    spans.add(Pair.create(interval, AbsoluteSizeSpan(35, true)))
                    val valueView = helper.getView<TextView>(R.id.text_coupon_value)
                    valueView.textSize = 18f
                    valueView.text = AppUtils.makeTextStyleSpannableString("${integralAward.model!!.integral}分", spans)
                }

                helper?.setText(R.id.text_surplus, if (integralAward.num == -1) "数量不限"
                else "限量${integralAward.num}份")
                val btnAchieve = helper?.getView<Button>(R.id.btn_achieve)
                btnAchieve?.setBackgroundResource(R.drawable.achieve_red_rounded_button)
                when {
                    integralAward.status == 1 -> {
                        btnAchieve?.text = "立即领取"
                        btnAchieve?.isEnabled = signinDays >= integralAward.signinNum
                    }
                    integralAward.status == -1 -> {
                        btnAchieve?.isEnabled = false
                        btnAchieve?.text = "已领取"
                    }
                    integralAward.status == -2 -> {
                        btnAchieve?.isEnabled = false
                        btnAchieve?.text = "已抢光"
                    }
                }

                helper?.addOnClickListener(R.id.btn_achieve)
            }
            VIEW_TYPE_TITLE -> {
                if (helper != null) {
                    val lp = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                    // Only the title at adapter position 1 gets a 10dp top margin; the margin is
                    // set on every bind so that a recycled title does not keep it.
                    lp.topMargin = if (helper.adapterPosition == 1)
                        AppUtils.dp2px(helper.itemView.context, 10f) else 0
                }
                (helper?.itemView as TextView).text = (item as TitleEntity).title
            }
        }
    }

    /**
     * Builds the explanation from discountScale (a threshold in cents, 0 for none) and discountDo,
     * then fills the shared coupon views.
     */
    private fun fillingCouponView(helper: BaseViewHolder, item: SignInData.AwardModel) {
        var explanation = ""
        if (item.discountScale == 0)
            when (item.type) {
                1 -> explanation = String.format(Locale.CHINA, "%s元优惠券", moneyValue(item.discountDo))
                2 -> explanation = String.format(Locale.CHINA, "%s折优惠券", discountValue(item.discountDo))
                3 -> explanation = String.format(Locale.CHINA, "单笔订单免单券")
            }
        else
            when (item.type) {
                // Example: type 1 with discountScale 10000 and discountDo 1500 gives 满100减15元优惠券.
                1 -> explanation = String.format(Locale.CHINA, "满%s减%s元优惠券",
                        moneyValue(item.discountScale), moneyValue(item.discountDo))
                2 -> explanation = String.format(Locale.CHINA, "满%s打%s折优惠券",
                        moneyValue(item.discountScale), discountValue(item.discountDo))
                3 -> explanation = String.format(Locale.CHINA, "单笔订单超过%s元免单券",
                        moneyValue(item.discountScale))
            }
        helper.setText(R.id.text_coupon_title, "签到奖励券")
        helper.setText(R.id.text_coupon_desc, item.desc)
        helper.setText(R.id.text_coupon_explanation, explanation)

        val valueView = helper.getView<TextView>(R.id.text_coupon_value)
        helper.setTextColor(R.id.text_coupon_value,
                ContextCompat.getColor(helper.itemView.context, R.color.sign_in_primary_color))
        // Type 1 shows a yuan sign before the amount, type 2 shows the tenths discount, type 3
        // shows fixed free-order text at 28sp, and any other type shows an empty string; in types
        // 1 and 2 only the number is enlarged to 35dp.
        when (item.type) {
            1 -> {
                val interval = moneyValue(item.discountDo)
                val spans = ArrayList<Pair<String, Any>>()
                spans.add(Pair.create(interval, AbsoluteSizeSpan(35, true)))
                valueView.textSize = 18f
                valueView.text = AppUtils.makeTextStyleSpannableString("￥" + interval, spans)
            }
            2 -> {
                val interval = discountValue(item.discountDo)
                val spans = ArrayList<Pair<String, Any>>()
                spans.add(Pair.create(interval, AbsoluteSizeSpan(35, true)))
                valueView.textSize = 18f
                valueView.text = AppUtils.makeTextStyleSpannableString("${interval}折", spans)
            }
            3 -> {
                valueView.textSize = 28f
                valueView.text = "免单"
            }
            else -> helper.setText(R.id.text_coupon_value, "")
        }
    }

    // Discount is stored in tenths (e.g. 85 -> "8.5").
    private fun discountValue(discountDo: Int): String {
        // Whole values print without a fraction, e.g. 80 gives 8; all other values use float
        // division, e.g. 75 gives 7.5.
        return if (discountDo % 10 == 0) "${discountDo / 10}" else "${discountDo / 10f}"
    }

    // Converts an amount in cents to yuan.
    private fun moneyValue(cent: Int): String {
        // For example, 1500 gives 15 and 1550 gives 15.5, so whole amounts get no trailing .0.
        return if (cent % 100 == 0) "${cent / 100}" else "${cent / 100f}"
    }

    /**
     * A row for a section heading; convert writes its title straight into the row's TextView.
     */
    private class TitleEntity(val title: String) : MultiItemEntity {
        override fun getItemType(): Int = VIEW_TYPE_TITLE
    }

    /**
     * Row wrapper around an award; flatData creates this one for award type 2 and IntegralEntity
     * for type 1.
     */
    class CouponEntity(val couponAward: SignInData.Award) : MultiItemEntity {
        override fun getItemType(): Int = VIEW_TYPE_COUPON
    }

    class IntegralEntity(val integralAward: SignInData.Award) : MultiItemEntity {
        override fun getItemType(): Int = VIEW_TYPE_INTEGRAL
    }
}
