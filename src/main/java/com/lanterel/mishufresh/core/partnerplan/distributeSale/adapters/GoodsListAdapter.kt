/*
 * Binds OROrderGoods order lines: image, title, description, quantity and discount price. It also
 * builds a brokerage line as a single SpannableString, in which the label and the commission
 * amount get different colors and the amount digits are enlarged.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.OROrderGoods
import com.lanterel.mishufresh.utils.AppUtils

class GoodsListAdapter : BaseQuickAdapter<OROrderGoods, BaseViewHolder>(R.layout.item_goods_distri) {
    override fun convert(helper: BaseViewHolder, item: OROrderGoods) {
        GlideApp.with(mContext).load(item.list_img).into(helper.getView<ImageView>(R.id.img_goods_1))
        helper.setText(R.id.text_goods_1, item.title)
        helper.setText(R.id.text_weight, item.description)
        helper.setText(R.id.text_goods_count, "x" + item.number)
        helper.setText(R.id.text_goods_price, AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(item.discount_price)))

        val textColor = ContextCompat.getColor(mContext, R.color.near_black)
        val priceColor = ContextCompat.getColor(mContext, R.color.colorAccent)

        // textLen marks where the label ends, so the spans below split the text at that point. For
        // example, a 4-character label and a 6-character amount give textLen 4 and length 10. The
        // label is colored over 0–4 and the amount over 4–10, and the 15dp size applies over 5–10.
        val builder = StringBuilder()
        builder.append(mContext.getString(R.string.label_brokerage))
        val textLen = builder.length
        builder.append(AppUtils.fPriceYN(item.mlm_money))
        val ss = SpannableString(builder)

        // With exclusive-exclusive spans, text inserted at either edge would not take on the
        // style. This string is never edited after it is built.
        ss.setSpan(ForegroundColorSpan(textColor), 0, textLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(priceColor), textLen, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // enlarge the amount, leaving the currency sign at normal size
        ss.setSpan(AbsoluteSizeSpan(15, true), textLen + 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        helper.setText(R.id.text_brokerage, ss)

    }
}
