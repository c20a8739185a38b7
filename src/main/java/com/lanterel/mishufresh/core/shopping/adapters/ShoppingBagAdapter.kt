/*
 * Binds shopping-bag goods into rows showing name, price, count and reduce/increase buttons.
 * Holder creation styles the row background with a 1dp divider-coloured stroke and caps the name
 * width. Binding sets the texts and the reduce icon. The two button clicks are left to the
 * adapter's item-child click callback.
 */
package com.lanterel.mishufresh.core.shopping.adapters

import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.utils.AppUtils

class ShoppingBagAdapter(data: MutableList<Goods>?) : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_shopping_bag, data) {
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        var drawable = holder?.itemView?.background
        // The row background must be a GradientDrawable, or this cast throws.
        drawable = drawable as GradientDrawable
        val lineSize = AppUtils.dp2px(parent?.context, 1f)
        drawable.setStroke(lineSize, ContextCompat.getColor(parent!!.context, R.color.divider_color))
        return holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        val bagNameView = holder.getView<TextView>(R.id.tv_bag_name)
        // limit the name to the width of a seven-character sample text
        val widthMax = (bagNameView.paint.measureText("购物袋七个字呀") + 0.5f).toInt()
        bagNameView.maxWidth = widthMax
        return holder
    }

    override fun convert(helper: BaseViewHolder?, item: Goods?) {
        helper?.setText(R.id.tv_bag_name, item?.fullName)
        // The bag price is taken from vipPrice.v2 and falls back to 0 when the item or its price
        // is missing.
        val price = item?.vipPrice?.v2?:0
        helper?.setText(R.id.tv_price, AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(price)))
        helper?.setText(R.id.tv_count, item?.carNumber.toString())
        var reduceLayoutView = helper?.getView<ViewGroup>(R.id.btn_reduce)
        // A missing count is treated as 0, and a count of 0 or less shows the cannot-reduce icon.
        // The first child of the reduce layout must be an ImageView.
        if (item?.carNumber ?: 0 <= 0) {
            reduceLayoutView?.getChildAt(0)?.let { (it as ImageView).setImageResource(R.drawable.ic_cannot_reduce) }
        } else {
            reduceLayoutView?.getChildAt(0)?.let { (it as ImageView).setImageResource(R.drawable.ic_reduce) }
        }

        // These two calls send the button clicks to the adapter's item-child click listener
        // instead of handling them here.
        helper?.addOnClickListener(R.id.btn_reduce)
        helper?.addOnClickListener(R.id.btn_increase)
    }
}
