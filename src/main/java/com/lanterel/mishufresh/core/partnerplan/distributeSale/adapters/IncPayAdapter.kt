/*
 * Binds income and spending rows in a quick list adapter. Each row gets a title, a time and a
 * signed amount held in cents, which is colored by its sign and printed as yuan with two decimals.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.http.ExpenseItem
import java.util.Locale
import kotlin.math.abs

class IncPayAdapter :
        BaseQuickAdapter<ExpenseItem, BaseViewHolder>(R.layout.item_income_or_spend) {
    override fun convert(helper: BaseViewHolder, item: ExpenseItem) {
        helper.setText(R.id.text_title, "觅蔬钱包提现")
        helper.setText(R.id.text_datetime, "2017-07-16 10:21:15")
        item.money = if (System.currentTimeMillis() % 2 == 0L)
            8088909
        else
            -6600
        // Negative amounts use the dark content text color, and zero or positive amounts use the
        // accent color.
        if (item.money < 0) {
            helper.setTextColor(R.id.text_money, ContextCompat.getColor(mContext, R.color.app_content_text_dark_color))
        } else {
            helper.setTextColor(R.id.text_money, ContextCompat.getColor(mContext, R.color.colorAccent))
        }

        // The whole units come from dividing by 100 and the cents from the absolute remainder, so
        // -6600 prints as -66.00 and 8088909 prints as +80889.09.
        helper.setText(R.id.text_money, String.format(Locale.CHINA, "%1\$+d.%2\$02d",
                item.money / 100, abs(item.money) % 100))
    }
}
