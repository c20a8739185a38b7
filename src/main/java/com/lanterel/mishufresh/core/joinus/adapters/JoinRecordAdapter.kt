/*
 * Binds one apply record to a row of item_joinus_record. Entries in the record's info list are
 * matched by their key text and written to text views; one key fills both tv_join_way and tv_way.
 * The creation time is shown as a formatted date.
 */
package com.lanterel.mishufresh.core.joinus.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.http.JoinusRecord
import com.lanterel.mishufresh.utils.TimeUtils
import java.util.Date

class JoinRecordAdapter(data: MutableList<JoinusRecord.ApplyRecord>?) : BaseQuickAdapter<JoinusRecord.ApplyRecord, BaseViewHolder>(R.layout.item_joinus_record, data) {
    override fun convert(helper: BaseViewHolder?, item: JoinusRecord.ApplyRecord?) {
        item?.joinUsApply?.infoList?.forEach {
            if(it.key == "合作方式") {
                helper?.setText(R.id.tv_join_way, it.text)
                helper?.setText(R.id.tv_way, it.text)
            }
            if(it.key == "申请区域") {
                helper?.setText(R.id.tv_join_area, it.text)
            }
        }
        // createTime is treated as seconds and multiplied by 1000 for Date. A null record or time
        // gives 0, which is the epoch.
        val creatTime = TimeUtils.formatDate(Date((item?.createTime ?: 0) * 1000L), "yyyy-MM-dd HH:mm:ss")
        helper?.setText(R.id.tv_join_time, creatTime)
    }
}
