/*
 * Binds each Group row of a group-buy list: a cross-faded product bitmap, price-drop and
 * group-price text, an optional tag badge and a status-driven action button. convert runs once per
 * bound row. It reads the tag's padding and paint to work out how many spaces to put before the
 * title, so the badge sits over the title's first characters. The button's label and background
 * color follow the status code, and its clicks go to the adapter's child-click listener.
 */
package com.lanterel.mishufresh.core.group.adapters

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.text.style.AbsoluteSizeSpan
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.app.glide.GlideRequest
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.AppUtils.fPriceYN
import com.lanterel.mishufresh.utils.AppUtils.makeTextStyleSpannableString
import com.lanterel.mishufresh.utils.TimeUtils.formatDate
import java.util.Date
import kotlin.math.abs

/**
 * Description:拼团列表
 *
 */
class GroupAdapter(data: List<Group>?) : BaseQuickAdapter<Group, BaseViewHolder>(R.layout.item_group, data) {
    override fun convert(helper: BaseViewHolder?, item: Group?) {
        // Both helper and item are force-unwrapped, so a null from the base adapter throws here.
        val request: GlideRequest<Bitmap> = GlideApp.with(helper!!.itemView)
                .asBitmap()
        request
                .load(item!!.listImage)
                .transition(BitmapTransitionOptions.withCrossFade(300))
                .into(helper.getView<View>(R.id.iv_image) as ImageView)
        // The absolute difference is shown, so a group price above the market price still appears
        // as a positive drop.
        helper.setText(R.id.tv_reduce_price, "直降" + fPriceYN(abs(item.marketPrice.minus(item.groupPrice))))
        helper.setText(R.id.tv_old_price, "市场价" + fPriceYN(item.marketPrice))
        helper.getView<View>(R.id.tv_old_price).visibility = View.GONE
        // The first character of the formatted price is dropped so that this text follows the ￥
        // already in the label; the same string then locates the part given the 20dp span.
        val groupPrice = fPriceYN(item.groupPrice).substring(1)
        helper.setText(R.id.tv_group_price
                , makeTextStyleSpannableString("拼团价￥" + groupPrice
                , mutableListOf(
                Pair.create(groupPrice, AbsoluteSizeSpan(20, true))
        )))
        val tvtag = helper.getView<TextView>(R.id.tv_tag)
        val tvname = helper.getView<TextView>(R.id.tv_name)
        if (AppUtils.isEmpty(item.titleIconText)) {
            tvtag.visibility = View.GONE
            tvname.text = item.title
        } else {
            tvtag.visibility = View.VISIBLE
            tvtag.text = item.titleIconText
            // Leading spaces as wide as the measured badge push the title text past the tag view
            // laid over it.
            tvname.text = calculateTitleNeedSpace(measureTagSize(item.titleIconText!!, tvtag), tvname) + item.title
        }

        val btnGroup = helper.getView<TextView>(R.id.btn_group)
        val gradientDrawable = btnGroup.background as GradientDrawable
        // Reset on every bind because rows are recycled; only status 2 with a positive expiry
        // turns it back on.
        helper.setVisible(R.id.tv_coupun_outtime, false)
        // Status 1 to 4 each get a label and color; any other value falls to the failed state.
        when (item.status) {
            1 -> {
                btnGroup.text = "继续邀请"
                gradientDrawable.setColor(ContextCompat.getColor(helper.itemView.context, R.color.group_invite_action_btn_color))
            }
            2 -> {
                btnGroup.text = "立即购买"
                gradientDrawable.setColor(ContextCompat.getColor(helper.itemView.context, R.color.group_complete_action_btn_color))
                if (item.couponOuttime > 0) {
                    helper.setVisible(R.id.tv_coupun_outtime, true)
                    // couponOuttime is treated as seconds and multiplied by 1000 for the
                    // millisecond Date constructor.
                    helper.setText(R.id.tv_coupun_outtime, formatDate(Date(item.couponOuttime * 1000L), "有效期截止yyyy-MM-dd"))
                }
            }
            3 -> {
                btnGroup.text = "拼团完成"
                gradientDrawable.setColor(ContextCompat.getColor(helper.itemView.context, R.color.group_finish_action_btn_color))
            }
            4 -> {
                btnGroup.text = "拼团过期"
                gradientDrawable.setColor(ContextCompat.getColor(helper.itemView.context, R.color.widget_disable))
            }
            else -> {
                btnGroup.text = "拼团失败"
                gradientDrawable.setColor(ContextCompat.getColor(helper.itemView.context, R.color.widget_disable))
            }
        }
        // Registers the button so its clicks reach the adapter's child-click listener, not the row
        // click.
        helper.addOnClickListener(R.id.btn_group)
    }

    private fun measureTagSize(tagText: String, view: TextView): Int {
        // Width is the badge's horizontal padding plus its text width, truncated to whole pixels.
        return (view.paddingLeft + view.paddingRight + view.paint.measureText(tagText)).toInt()
    }

    // Builds a run of spaces wide enough to leave room for the tag in front of the title
    private fun calculateTitleNeedSpace(tagSize: Int, view: TextView): String {
        val spaceWidth = view.paint.measureText(" ").toInt()
        // Integer division rounds down. For example, a 130px tag with 12px spaces gives 10, and
        // the loop then appends 11 spaces.
        val spaceCount = tagSize / spaceWidth
        val stringBuilder = StringBuilder()
        for (index in 1..spaceCount + 1) {
            stringBuilder.append(" ")
        }
        return stringBuilder.toString()
    }
}
