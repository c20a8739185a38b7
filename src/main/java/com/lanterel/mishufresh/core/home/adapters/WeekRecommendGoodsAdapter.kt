/*
 * Binds goods into fixed-width items for the weekly recommendation strip. View holder creation
 * sizes each item from the screen width, and convert fills in the image, name, price and an
 * optional discount badge for each goods.
 */
package com.lanterel.mishufresh.core.home.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.utils.AppUtils

class WeekRecommendGoodsAdapter : BaseQuickAdapter<Goods, BaseViewHolder> {

    /**
     * A null list is replaced with an empty one, so the adapter always starts with a list to bind.
     */
    constructor(data: MutableList<Goods>?) : super(R.layout.item_week_recommend_goods, data ?: ArrayList<Goods>())

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        // Assumes the parent's context is an Activity. The division runs before the multiply, so a
        // 1080-pixel-wide screen gives 1080 / 7 = 154, then 308 pixels per item.
        val point = AppUtils.getScreenSize(parent.context as Activity)
        // Each item takes two sevenths of the screen width
        holder.itemView.layoutParams = ViewGroup.LayoutParams(point.x / 7 * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
        return holder
    }

    override fun convert(helper: BaseViewHolder, item: Goods) {
        GlideApp.with(helper.itemView)
                .load(item.getListImage())
                .into(helper.getView<View>(R.id.iv_image) as ImageView)
        helper.setText(R.id.tv_name, item.fullName)
        val priceRes = findGoodsPrice(item)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)
        tvPrice.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceRes.price), 18)
        // The badge is shown or hidden on every bind, so a recycled view never keeps the previous
        // goods' badge.
        if (!AppUtils.isEmpty(item.getDiscountIcon())) {
            helper.setVisible(R.id.iv_discount, true)
            GlideApp.with(helper.itemView)
                    .load(item.getDiscountIcon())
                    .into(helper.getView<View>(R.id.iv_discount) as ImageView)
        } else {
            helper.setVisible(R.id.iv_discount, false)
        }
    }

    /**
     * Uses vip.v3 with vip.v2 and a true flag when v3 is zero or more. Otherwise it uses vip.v2
     * with goods.price and a false flag.
     */
    private fun findGoodsPrice(goods: Goods): HomeAdapter.PriceResult {
        val vip = goods.vipPrice
        return if (vip.v3 >= 0) {
            HomeAdapter.PriceResult(vip.v3, vip.v2, true)
        } else {
            HomeAdapter.PriceResult(vip.v2, goods.price, false)
        }
    }

}
