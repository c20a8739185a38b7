/*
 * Renders each Coupon as a row in the coupon center list, drawing its text from a CouponLabel
 * built from that coupon. Coupons with auto == 3 use the member color and a yellow button, and all
 * others use the accent color and a red button. Which status texts and buttons show depends on
 * v_is_get and num. The button's click is registered as a child click, so the host's item-child
 * listener decides what a tap does.
 */
package com.lanterel.mishufresh.core.coupons

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.Coupon

class CCenterAdapter(val context: Context,
                     listData: MutableList<Coupon>) : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_coupon_achieve, listData) {
    /**
     * Both colors are resolved once from the context when the adapter is built, not on each bind.
     */
    private val exclusiveColor = ContextCompat.getColor(context, R.color.member_primary_color)
    private val commonColor = ContextCompat.getColor(context, R.color.colorAccent)

    /**
     * Sizes the parts of the value text in dp. Type 1 with discount_do 1050 gives "￥10.5": 18dp on
     * the currency sign and 35dp on "10.5". Type 2 with 85 gives "8.5" at 35dp and the suffix at
     * 12dp. Type 3 gives its fixed word at 28dp with no suffix span.
     */
    private fun generateValueText(label: CouponLabel): SpannableString {
        return if (label.isvalueprice()) {
            val value = "￥${label.value()}"
            SpannableString(value).apply {
                setSpan(AbsoluteSizeSpan(18, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(35, true), 1, value.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            val value = label.value()
            val suffix = label.valuesuffix()
            val txt = "$value$suffix"
            SpannableString(txt).apply {
                // Only types 1 and 2 count as numbers and get the larger 35dp size; type 3 and
                // unknown types get 28dp.
                if (label.isvaluenumber()) {
                    setSpan(AbsoluteSizeSpan(35, true), 0, value.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    setSpan(AbsoluteSizeSpan(28, true), 0, value.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // An empty suffix gets no span, because a zero-length range would have nothing to
                // style.
                if (suffix.isNotEmpty()) {
                    setSpan(AbsoluteSizeSpan(12, true), value.length, txt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Rows are recycled, so every branch sets the visibility of the surplus text, the spacer and
     * the button. Otherwise a row could keep what it showed for an earlier coupon. In this
     * library, setGone(id, true) shows a view and false removes it from layout.
     */
    override fun convert(helper: BaseViewHolder?, item: Coupon?) {
        if (helper == null) {
            return
        }
        if (item == null) {
            with(helper) {
                // setVisible(false) keeps the exclusive label's space in the layout, unlike
                // setGone.
                setVisible(R.id.label_plus_exclusive, false)
                setText(R.id.text_coupon_value, "")
                setText(R.id.text_coupon_title, "")
                setText(R.id.text_coupon_desc, "")
                setText(R.id.text_coupon_explanation, "")
                setGone(R.id.text_surplus, false)
                setGone(R.id.space_surplus_achieve, false)
                setGone(R.id.btn_achieve, false)
            }
        } else {
            val label = CouponLabel(item)
            val isCoupon = item.auto == 3
            val isAchieve = item.v_is_get == 1
            with(helper) {
                setVisible(R.id.label_plus_exclusive, isCoupon)
                if (isCoupon) {
                    setTextColor(R.id.text_coupon_value, exclusiveColor)
                    setBackgroundRes(R.id.btn_achieve, R.drawable.achieve_yellow_rounded_button)
                } else {
                    setTextColor(R.id.text_coupon_value, commonColor)
                    setBackgroundRes(R.id.btn_achieve, R.drawable.achieve_red_rounded_button)
                }
                addOnClickListener(R.id.btn_achieve)
                // The button is disabled only when the coupon is unclaimed and num is 0. That is
                // the sold-out case below, where the button stays visible.
                getView<Button>(R.id.btn_achieve).isEnabled = isAchieve || item.num != 0
                setText(R.id.text_coupon_value, generateValueText(label))
                setText(R.id.text_coupon_title, label.title())
                setText(R.id.text_coupon_desc, label.desc())
                setText(R.id.text_coupon_explanation, label.subtitle())
                // Claimed coupons show a claimed label. The "use now" button appears only if
                // jump_to is non-empty, since a tap has nowhere to go otherwise.
                if (isAchieve) {
                    setGone(R.id.text_surplus, true)
                    setText(R.id.text_surplus, "已领取")
                    if (TextUtils.isEmpty(item.jump_to)) {
                        setGone(R.id.space_surplus_achieve, false)
                        setGone(R.id.btn_achieve, false)
                    } else {
                        setGone(R.id.space_surplus_achieve, true)
                        setGone(R.id.btn_achieve, true)
                        setText(R.id.btn_achieve, "立即使用")
                    }
                } else {
                    // num == -1 means an unlimited quantity
                    if (item.num > 0 || item.num == -1) {
                        setGone(R.id.text_surplus, true)
                        // For example, num 5 shows "仅剩5份" (only 5 left), and -1 shows the
                        // unlimited-quantity text.
                        if (item.num > 0) {
                            setText(R.id.text_surplus, "仅剩${item.num}份")
                        } else {
                            setText(R.id.text_surplus, "数量不限")
                        }
                        setGone(R.id.space_surplus_achieve, true)
                        setGone(R.id.btn_achieve, true)
                        setText(R.id.btn_achieve, "立即领取")
                    } else {
                        // At num 0 the surplus text is hidden and a disabled sold-out button is
                        // shown.
                        if (item.num == 0) {
                            setGone(R.id.text_surplus, false)
                            setGone(R.id.space_surplus_achieve, false)
                            setGone(R.id.btn_achieve, true)
                            setText(R.id.btn_achieve, "已抢光")
                        } else {
                            setGone(R.id.space_surplus_achieve, false)
                            setGone(R.id.text_surplus, false)
                            setGone(R.id.btn_achieve, false)
                        }
                    }
                }
            }
        }
    }


}
