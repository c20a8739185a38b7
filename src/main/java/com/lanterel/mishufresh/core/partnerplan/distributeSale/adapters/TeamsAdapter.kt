/*
 * Binds team member rows with the nickname, team size and contributed amount, and loads the avatar
 * through Glide with a placeholder image.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.http.MCTeam
import com.lanterel.mishufresh.utils.AppUtils

class TeamsAdapter : BaseQuickAdapter<MCTeam, BaseViewHolder>(R.layout.item_cus_team) {
    override fun convert(helper: BaseViewHolder, item: MCTeam) {
        helper.setText(R.id.text_customer_name, item.nickname)
        helper.setText(R.id.text_team_size, "${item.team_num}人")
        helper.setText(R.id.text_contribute, AppUtils.fPriceN(item.push_money))

        GlideApp.with(mContext).load(item.avatar).placeholder(R.drawable.ic_head_unknown)
                .into(helper.getView<ImageView>(R.id.img_customer))
        // Registering the button as a child click lets the host's item-child click listener
        // receive taps on it together with this row's position.
        helper.addOnClickListener(R.id.btn_take_out_team)
    }
}
