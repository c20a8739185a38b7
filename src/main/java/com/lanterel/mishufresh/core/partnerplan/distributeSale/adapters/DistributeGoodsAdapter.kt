/*
 * Binds Goods into distribution rows with a cross-faded list image, the full name and a price. The
 * price is the VIP price when present and the regular price otherwise. It also shows the
 * commission rate and the income it yields, and it forwards share-button clicks to the host.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.app.glide.GlideRequest
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.utils.AppUtils

/**
 * Description:分销商品adapter
 */
class DistributeGoodsAdapter(dataList: List<Goods>?)
    : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_distribute_goods, dataList) {

    override fun convert(helper: BaseViewHolder?, item: Goods?) {
        // These assertions make a null holder or item throw immediately. Both are then smart-cast
        // to non-null for the rest of the method.
        helper!!
        val request: GlideRequest<Bitmap> = GlideApp.with(helper.itemView)
                .asBitmap()
        item!!
        request.load(item.listImage)
                .transition(BitmapTransitionOptions.withCrossFade(300))
                .into(helper.getView<ImageView>(R.id.iv_image))

        helper.setText(R.id.tv_title, item.fullName)
        helper.setText(R.id.tv_price_vip, "价格" + AppUtils.fPriceYN(item.vipPrice?.v2
            ?: item.price))

        // Income is mlmRate percent of the price shown above, truncated by toInt. For example,
        // mlmRate 12.5 and price 1990 give 0.125 × 1990 = 248.75, which becomes 248.
        val income = (item.mlmRate / 100 * (item.vipPrice?.v2
            ?: item.price)).toInt()
        // The rate is shown with two decimals, so 12.5 becomes "12.50".
        val rate = String.format("%.02f", item.mlmRate)
        helper.setText(R.id.tv_income, "占比：$rate%  赚：${ AppUtils.fPriceYN(income)}")
        helper.addOnClickListener(R.id.btn_share)
    }
}
