/*
 * Draws the steps of a cash withdrawal as a vertical timeline, with one Process row per step
 * showing its remark and time. Each row's connector lines, icon and divider depend on its adapter
 * position. The first row has a shorter, hidden top line, a different icon and a bold remark. The
 * last row hides its bottom line and divider, so the line stops at both ends.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import java.util.Date

class TakeCashProsessAdapter(processList: List<TakeCashProsessAdapter.Process>)
    : BaseQuickAdapter<TakeCashProsessAdapter.Process, BaseViewHolder>(R.layout.item_express_trace, processList) {


    override fun convert(helper: BaseViewHolder?, item: TakeCashProsessAdapter.Process?) {
        val viewIcon = helper!!.getView<ViewGroup>(R.id.parent_trace_icon)
        val pos = helper.adapterPosition
        // The first row shows child 0 of the icon container and hides child 1, and other rows do
        // the reverse. Both branches set the top line height, 12dp for the first row and 16dp
        // otherwise, because recycled views keep the values from the row they last showed.
        if (pos == 0) {
            val viewTopLine = helper.getView<View>(R.id.view_top_icon_line)
            viewTopLine.visibility = View.INVISIBLE
            val layoutParams = viewTopLine.layoutParams
            layoutParams.height = AppUtils.dp2px(helper.itemView.context, 12f)
            val c0 = viewIcon.getChildAt(1)
            c0.visibility = View.GONE
            val c1 = viewIcon.getChildAt(0)
            c1.visibility = View.VISIBLE
        } else {
            val viewTopLine = helper.getView<View>(R.id.view_top_icon_line)
            viewTopLine.visibility = View.VISIBLE
            val layoutParams = viewTopLine.layoutParams
            layoutParams.height = AppUtils.dp2px(helper.itemView.context, 16f)
            val c0 = viewIcon.getChildAt(1)
            c0.visibility = View.VISIBLE
            val c1 = viewIcon.getChildAt(0)
            c1.visibility = View.GONE
        }

        if (helper.adapterPosition == data.size - 1) {
            val viewBottomLine = helper.getView<View>(R.id.view_bottom_icon_line)
            viewBottomLine.visibility = View.INVISIBLE
            helper.setVisible(R.id.divider, false)
        } else {
            val viewBottomLine = helper.getView<View>(R.id.view_bottom_icon_line)
            viewBottomLine.visibility = View.VISIBLE
            helper.setVisible(R.id.divider, true)
        }

        helper.setText(R.id.tv_remark, item?.remark)
        if (helper.adapterPosition == 0) {
            val tvRemark = helper.getView<TextView>(R.id.tv_remark)
            tvRemark.typeface = Typeface.DEFAULT_BOLD
        } else {
            val tvRemark = helper.getView<TextView>(R.id.tv_remark)
            tvRemark.typeface = Typeface.DEFAULT
        }
        // The time is in seconds, and multiplying by 1000L widens it to Long milliseconds before
        // building the Date. A zero, negative or null-item time leaves the time text empty.
        if ((item?.time ?: 0) <= 0) {
            helper.setText(R.id.tv_time, "")
        } else {
            helper.setText(R.id.tv_time, TimeUtils.dateToString(Date((item?.time
                    ?: 0) * 1000L), "yyyy-MM-dd HH:mm:ss"))
        }
    }

    class Process(val remark: String, val time: Int) {

    }
}
