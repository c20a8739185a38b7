/*
 * Creates one ImageView per BannerItem for a banner pager. It loads the gif when one is present
 * and the static image otherwise. Tapping a banner with a non-empty jumpTo passes that link to
 * AppInvokeHandler.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.BannerItem
import com.lanterel.mishufresh.manager.AppInvokeHandler
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.widget.adapter.BaseQuickPagerAdapter

class DistributeBannerPagerAdapter(dataList: List<BannerItem>?) :
    BaseQuickPagerAdapter<BannerItem>(dataList) {
    override fun convert(context: Context?, item: BannerItem?): View {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // This asserts that the item is non-null, so a null entry in the list throws here. The
        // smart cast also lets the listener below use item without checks.
        item!!
        if (!AppUtils.isEmpty(item.gif)) {
            GlideApp.with(imageView).asGif().load(item.gif).fitCenter().into(imageView)
        } else {
            GlideApp.with(imageView)
                .asBitmap()
                .load(item.image)
                .fitCenter()
                .into(imageView)
        }

        // The tap handler casts the pager's context to BaseActivity. A banner inside any other
        // context throws on tap, but only when jumpTo is non-empty.
        imageView.setOnClickListener {
            if (!AppUtils.isEmpty(item.jumpTo))
                AppInvokeHandler.handleInvoke(
                    context as BaseActivity, Uri.parse(item.jumpTo)
                )
        }

        return imageView
    }


}
