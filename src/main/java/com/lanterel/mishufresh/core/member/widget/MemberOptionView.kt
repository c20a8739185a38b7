/*
 * A single member plan row that inflates its item layout into itself and shows a title, a
 * subtitle, a discounted price and a struck-through original price. Prices arrive as integer cents
 * and fPriceN turns them into yuan text. MemberOptionLayout sets viewIndex and itemId when it adds
 * the row. A click sends viewIndex back to that parent so it can update the selection.
 */
package com.lanterel.mishufresh.core.member.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lanterel.mishufresh.R
import java.util.Locale

/**
 * Description:  会员条目选项view
 */
class MemberOptionView(context: Context) : FrameLayout(context) {

    /**
     * 右边价格字体大小
     */
    private val rightSize: Int

    /**
     * 左边价格字体大小
     */
    private val leftSize: Int

    /**
     * 获取该view在容器中的索引
     */
    var viewIndex: Int = 0

    /**
     * 获取该view的itemId
     */
    var itemId: Long = 0

    /**
     * 标题控件
     */
    private val textTitle: TextView by lazy { findViewById<TextView>(R.id.text_title) }

    /**
     * 副标题控件
     */
    private val textSubTitle: TextView by lazy { findViewById<TextView>(R.id.text_subtitle) }

    /**
     * 特惠价格
     */
    private
    val textRightPrice: TextView by lazy { findViewById<TextView>(R.id.text_right_price) }

    /**
     * 原价格
     */
    private
    val textOriginPrice: TextView by lazy { findViewById<TextView>(R.id.text_origin_price) }

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout. The
        // lazy findViewById lookups depend on this happening first.
        LayoutInflater.from(context).inflate(R.layout.item_member_option, this, true)
        // 点击时通知父容器切换选中
        setOnClickListener { onClick(it) }
        // The sp sizes are converted to pixels once, using the display metrics and font scale at
        // construction.
        leftSize = spToPixel(10F).toInt()
        rightSize = spToPixel(20F).toInt()
    }

    /**
     * 从sp转化为为px
     */
    private fun spToPixel(sp: Float): Float {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp, context.resources.displayMetrics)
    }

    /**
     * Trailing zeros in the cents are dropped. For example, 1800 becomes "18", 990 becomes "9.9",
     * 2795 becomes "27.95" and 5 becomes "0.05".
     */
    private fun fPriceN(cent: Int): String {
        return when {
            (cent % 100) == 0 -> "${cent / 100}"
            (cent % 10) == 0 -> String.format(Locale.CHINA, "%1\$d.%2\$d", cent / 100, (cent % 100) / 10)
            else -> String.format(Locale.CHINA, "%1\$d.%2\$02d", cent / 100, cent % 100)
        }
    }

    fun displayTitle(title: String) {
        textTitle.text = title
    }

    fun displaySubTitle(subTitle: String) {
        textSubTitle.text = subTitle
    }

    fun displayRightPrice(price: Int) {
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append("特惠价\uffe5")
        // The small size covers only the prefix. Exclusive spans do not extend over the digits
        // appended after it.
        stringBuilder.setSpan(AbsoluteSizeSpan(leftSize), 0, stringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val spanStart = stringBuilder.length
        stringBuilder.append(fPriceN(price))
        val spanEnd = stringBuilder.length
        // The larger size applies only to the digits, from spanStart to spanEnd.
        stringBuilder.setSpan(AbsoluteSizeSpan(rightSize), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textRightPrice.text = stringBuilder
    }

    fun displayOriginPrice(price: Int) {
        val str = String.format("\uffe5%s", fPriceN(price))
        val spannableString = SpannableString(str)
        // The strikethrough covers the whole string, including the currency sign.
        spannableString.setSpan(StrikethroughSpan(), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textOriginPrice.text = spannableString
    }

    private fun onClick(view: View) {
        // 如果父容器为[MemberOptionLayout],则告知父容器状态变更
        val parent = parent
        // The click only has an effect when the direct parent is a MemberOptionLayout. Under any
        // other parent it does nothing.
        if (parent is MemberOptionLayout) {
            parent.check(viewIndex)
        }
    }
}
