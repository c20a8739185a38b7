/*
 * Fills each order-record row's GoodsPickedLayout with the order id, goods count, paid amount, a
 * status label and thumbnail images, and shows the commission in a separate text. The status label
 * comes from two steps: the commission status and the order status are first reduced to a code
 * from 1 to 4, and then that code picks the label.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.OROrder
import com.lanterel.mishufresh.http.HttpRequestManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.widget.GoodsPickedLayout

/**
 * 订单记录
 */
class OrderRecordAdapter : BaseQuickAdapter<OROrder, BaseViewHolder>(R.layout.item_user_order_rec) {

    override fun convert(helper: BaseViewHolder, item: OROrder) {
        val goodsPicked = helper.getView<GoodsPickedLayout>(R.id.bottle_goods_picked)
        goodsPicked.setOrderNumber(item.id)
        goodsPicked.setPriceTextColor(ContextCompat.getColor(mContext, R.color.app_title_text_color))
        goodsPicked.setStatusTextBold(true)
        goodsPicked.setGoodsCount(item.goods_num)
        goodsPicked.setGoodsPrice(item.pay_money)

        // The commission status is checked first: -1 gives 4 and 2 gives 3 whatever the order
        // status is. Only status 1 looks at the order, where order status 3 gives 2 and order
        // status 1 or 2 gives 1. Every other combination gives -1000.
        val result = when {
            item.mlm_status == -1 -> {
                4//order invalid
            }
            item.mlm_status == 2 -> {
                3//order settled
            }
            item.mlm_status == 1 -> {
                when {
                    item.order_status == 3 -> {
                        2//order completed
                    }
                    item.order_status == 2 || item.order_status == 1 -> {
                        1//order paid
                    }
                    else -> -1000//exception
                }
            }
            else -> {
                -1000
            }
        }

        when (result) {
            1 -> goodsPicked.setOrderStatus("已付款")
            2 -> goodsPicked.setOrderStatus("已完成")
            3 -> goodsPicked.setOrderStatus("已结算")
            4 -> goodsPicked.setOrderStatus("已失效")
            else -> {
                goodsPicked.setOrderStatus("")
            }
        }

        // short_img holds a JSON array of image URLs. When it is null or empty, null is passed so
        // the layout gets no image list.
        if (!TextUtils.isEmpty(item.short_img)) {
            // A string that is not a JSON array of strings makes Gson throw, and any exception
            // here leads to the same null image list as a missing string.
            try {
                val images = HttpRequestManager.getGson().fromJson(item.short_img, Array<String>::class.java)
                goodsPicked.loadImages(images)
            } catch (e: Exception) {
                goodsPicked.loadImages(null)
            }
        } else {
            goodsPicked.loadImages(null)
        }

        helper.setText(R.id.text_brokerage, AppUtils.fPriceYN(item.mlm_money))
    }
}
