/*
 * Binds each FundOrder to the item_fund_order row: the shop name looked up through
 * ShoppingManager, the order id, a status label, the price, the yield range and the start and end
 * dates.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.entity.http.FundOrder
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import java.util.Date

class OrderListAdapter(data: List<FundOrder>?) : BaseQuickAdapter<FundOrder, BaseViewHolder>(R.layout.item_fund_order, data) {

    override fun convert(helper: BaseViewHolder?, item: FundOrder?) {
        // A null item or null shopId falls back to shop id 0; whatever that lookup returns, a null
        // shop shows as "null" in the order id text.
        val shop = ShoppingManager.getShopById(item?.shopId ?: 0)
        helper?.setText(R.id.tv_order_id, "${shop?.name}：${item?.id}")
        // orderStatus: 1 = bought, 2 = settled
        val status = when {
            // Status 1 is split by the current server time: before endTime it takes the first
            // label, at or after endTime the second; any status other than 1 or 2 gets the
            // fallback label.
            item?.orderStatus == 1 && AppConfig.getServerTime() < item.endTime -> "投资中"
            item?.orderStatus == 1 && AppConfig.getServerTime() >= item.endTime -> "结算中"
            item?.orderStatus == 2 -> "已结算"
            else -> "状态未知"
        }
        helper?.setText(R.id.tv_status, status)
        helper?.setText(R.id.tv_price, AppUtils.fPriceNY(item?.price ?: 0))
        // Rates are scaled by 100 and truncated before formatting, so 0.0575 becomes 5;
        // substring(1) drops the first character of each formatted result.
        val income = "${AppUtils.fPriceYN(((item?.yieldRateMin ?: 0f) * 100).toInt())
                .substring(1)}% ~ ${AppUtils.fPriceYN(((item?.yieldRateMax ?: 0f) * 100).toInt()).substring(1)}%"
        helper?.setText(R.id.tv_income, income)

        // startTime and endTime are multiplied by 1000 because Date takes milliseconds; a null
        // time gives the 1970 epoch date.
        val begin = TimeUtils.formatDate(Date((item?.startTime ?: 0) * 1000L), "yyyy-MM-dd")
        val end = TimeUtils.formatDate(Date((item?.endTime ?: 0) * 1000L), "yyyy-MM-dd")
        helper?.setText(R.id.tv_time_range, "${begin}至$end")
    }
}
