/*
 * Turns River records into commission rows with a title, a time and a signed amount. The title
 * comes from mark and the time from createTime. The amount comes from moneyDo, and its sign and
 * color depend on whether it is positive.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.http.River
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import java.util.Date

class CommissionRiverAdapter(dataList: List<River>?) :
    BaseQuickAdapter<River, BaseViewHolder>(R.layout.item_commission_river, dataList) {
    override fun convert(helper: BaseViewHolder?, item: River?) {

        helper?.setText(R.id.tv_title, item?.mark)


        // createTime is in seconds and is multiplied by 1000 for Date's milliseconds. A null
        // record or null time becomes 0, which formats as the epoch in the device time zone.
        helper?.setText(R.id.tv_time,
            TimeUtils.formatDate(
                Date((item?.createTime ?: 0) * 1000L),
                "yyyy-MM-dd HH:mm"
            )
        )

        val tvTvMoney:TextView? = helper?.getView(R.id.tv_money)
        // The amount is formatted from its absolute value, so the only sign shown is the one added
        // below. For example, moneyDo -250 and 250 produce the same text before the sign is added.
        val tvMoney = AppUtils.fPriceYN(Math.abs(item?.moneyDo ?: 0))
        // drop the leading currency sign, the sign is added below
        val money = tvMoney.substring(1)

        // Only strictly positive amounts get "+" and the accent color. A moneyDo of 0 or null
        // takes the else branch and shows "-" in the dark text color.
        if ((item?.moneyDo ?: 0) > 0) {
            tvTvMoney?.setTextColor(
                ContextCompat.getColor(
                    helper!!.itemView!!.context,
                    R.color.colorAccent
                )
            )

            tvTvMoney?.text ="+"  +  money

        } else {
            tvTvMoney?.setTextColor(
                ContextCompat.getColor(
                    helper!!.itemView!!.context,
                    R.color.app_content_text_dark_color
                )
            )

            tvTvMoney?.text ="-"  +  money

        }


    }


}
