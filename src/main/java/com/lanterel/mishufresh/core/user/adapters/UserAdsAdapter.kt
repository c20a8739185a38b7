/*
 * Binds Shop.AD items to item_user_centra_ad rows, loading each ad's image into img_user_ad
 * through Glide with GlideRoundTransform(5); the list starts empty and is filled through the base
 * adapter's data methods.
 */
package com.lanterel.mishufresh.core.user.adapters

import android.view.ViewGroup
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.Shop
import com.lanterel.mishufresh.widget.glide.GlideRoundTransform

import java.util.ArrayList

class UserAdsAdapter : BaseQuickAdapter<Shop.AD, BaseViewHolder>(R.layout.item_user_centra_ad, ArrayList()) {

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return super.onCreateDefViewHolder(parent, viewType)
    }

    override fun convert(helper: BaseViewHolder, item: Shop.AD) {

        val imgUserAd = helper.getView<ImageView>(R.id.img_user_ad)

        // mContext is the base adapter's context; because into() targets the recycled ImageView,
        // Glide replaces any earlier load on that view.
        GlideApp.with(mContext).load(item.image)
                .transform(GlideRoundTransform(5))
                .into(imgUserAd)
    }
}
