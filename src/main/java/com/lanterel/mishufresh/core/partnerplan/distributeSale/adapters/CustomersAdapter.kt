/*
 * Renders MCTeam rows: nickname, team size with a suffix, formatted contribution and avatar. Each
 * row also has a join-team button whose state depends on the member's in_parent_team flag and on a
 * level the host sets through setLevel.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.widget.Button
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.http.MCTeam
import com.lanterel.mishufresh.utils.AppUtils

class CustomersAdapter : BaseQuickAdapter<MCTeam, BaseViewHolder>(R.layout.item_customer) {
    private var mLevel: Int = 0

    /**
     * The level changes every row's button state, so a real change redraws the whole list. Setting
     * the same level again does nothing.
     */
    fun setLevel(level: Int) {
        if (mLevel != level) {
            mLevel = level
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder, item: MCTeam) {

        helper.setText(R.id.text_customer_name, item.nickname)

        helper.setText(R.id.text_team_size, "${item.team_num}人")

        helper.setText(R.id.text_contribute, AppUtils.fPriceN(item.push_money))

        GlideApp.with(mContext)
            .load(item.avatar)
            .placeholder(R.drawable.ic_head_unknown)
            .into(helper.getView<ImageView>(R.id.img_customer))

        val but = helper.getView<Button>(R.id.but_join_team)

        // A flag of 1 marks a customer who has already joined. That button stays disabled whatever
        // the level is.
        if (item.in_parent_team == 1) {
            but.isEnabled = false
            but.text = "已加入"
        } else {
            but.text = "加入团队"
            // only levels 2 and 3 may add customers to the team
            when (mLevel) {

                2,
                3 -> {
                    but.isEnabled = true
                    helper.addOnClickListener(R.id.but_join_team)
                }
                else -> but.isEnabled = false
            }


        }
        // This runs for every row, whatever the branch above chose. A disabled button delivers no
        // clicks, so only the enabled rows reach the host's child-click handler.
        helper.addOnClickListener(R.id.but_join_team)


    }
}
