/*
 * Binds recommended goods cards. The list image is loaded through Glide, and both the shown price
 * and the estimated income use the VIP v2 price when vipPrice is non-null, falling back to the
 * plain price otherwise.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.utils.AppUtils

class RecommendGoodsAdapter(data: List<Goods>?) : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_distirbute_recommend_goods, data) {
    override fun convert(helper: BaseViewHolder?, item: Goods?) {
        with(GlideApp.with(helper!!.itemView)) {
            load(item!!.listImage).into(helper.getView<ImageView>(R.id.iv_image))

            with(item.vipPrice) {
                helper.setText(R.id.tv_goods_price, "价格" + AppUtils.fPriceYN(this?.v2 ?: item.price))
            }

            // The estimate multiplies this rate by the chosen price as a Float and truncates the
            // result with toInt before formatting.
            val rate = (item.mlmRate / 100).toFloat()
            with(item.vipPrice) {
                helper.setText(R.id.tv_income, "预估" + AppUtils.fPriceYN((rate * (this?.v2 ?: item.price)).toInt()))
            }
        }
    }
}
