/*
 * Binds withdrawal record rows, showing the creation time, status text, amount and withdrawal way,
 * each read from the item with null-safe calls.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.http.TakeCashRecord
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import java.util.Date

class TakeCashRecordAdapter(data: MutableList<TakeCashRecord>?)
    : BaseQuickAdapter<TakeCashRecord, BaseViewHolder>(R.layout.item_take_cash_record, data) {
    override fun convert(helper: BaseViewHolder?, item: TakeCashRecord?) {
        // createTime is in seconds and is scaled by 1000L into milliseconds; a null item formats
        // as the epoch instead of failing.
        helper?.setText(R.id.tv_time, TimeUtils.formatDate(Date((item?.createTime ?: 0) * 1000L), "yyyy-MM-dd HH:mm:ss"))
        helper?.setText(R.id.tv_status, item?.statusText)
        helper?.setText(R.id.tv_money, AppUtils.fPriceNY(item?.money ?: 0))
        helper?.setText(R.id.tv_take_way, item?.takeCashWayText + "提现")
    }
}
