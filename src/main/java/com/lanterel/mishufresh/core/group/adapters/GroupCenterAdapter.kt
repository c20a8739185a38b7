/*
 * Binds a two-type list for group buying. Timer rows show when a batch of groups opens, or how
 * long until it ends. Group rows show an image, the price cut, the group price, a title with an
 * optional tag, and a people-count button. For a timer row, convert compares the row's start and
 * end seconds with AppConfig.getServerTime(). Before the start it writes a start-time label and
 * posts a StartTimerTask, which launches a HasStartCountDownTimer at the start; after the start it
 * launches that timer directly. Each countdown rewrites the label every second and finally hands
 * the row's groups to the OnTimerFinishListener.
 */
package com.lanterel.mishufresh.core.group.adapters

import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.group.preseters.GroupCenterPresenter
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import java.util.Date
import java.util.Locale
import kotlin.math.absoluteValue

/**
 * convert casts each item by its itemType, so type 1 items must be
 * GroupCenterPresenter.OpenRangeEntity and type 2 items must be GroupCenterPresenter.GroupEntity.
 */
class GroupCenterAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {


    companion object {
        /**
         * Each type key is tied to its layout in init; convert switches on the same keys.
         */
        const val VIEW_TYPE_OPEN_RANGE = 1
        const val VIEW_TYPE_GROUP = 2
    }

    /**
     * Stays null until setTimerFinishListener is called, and countdowns skip the callback while it
     * is null.
     */
    private var mOnTimerFinishListener: OnTimerFinishListener? = null

    init {
        addItemType(VIEW_TYPE_OPEN_RANGE, R.layout.item_group_timer)
        addItemType(VIEW_TYPE_GROUP, R.layout.item_group)
    }

    fun setTimerFinishListener(listener: OnTimerFinishListener) {
        this.mOnTimerFinishListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (item!!.itemType) {
            VIEW_TYPE_OPEN_RANGE -> {
                // Start and end are epoch seconds, as the multiplications by 1000L into Date
                // milliseconds show.
                val item = item as GroupCenterPresenter.OpenRangeEntity
                val startTime = item.startTime
                val endTime = item.entTime
                val server = AppConfig.getServerTime()
                val tvTimerText = helper!!.getView<TextView>(R.id.tv_timer_text)
                // A start strictly after the server time means the batch has not opened yet.
                if (startTime > server) {
                    val dateMillis = startTime * 1000L
                    // The day gap picks the label prefix: 0 gives none, 1 gives tomorrow, 2 gives
                    // the day after, and larger gaps show month and day. A start that is a whole
                    // multiple of 3600 seconds, such as 7200, drops the minute field, while 7260
                    // keeps it.
                    val day = TimeUtils.calculateTimeDaySpacing(server * 1000L, dateMillis)
                    val pattern = when (day) {
                        0 -> if (startTime % 3600 == 0) "HH点开团" else "HH点mm分开团"
                        1 -> if (startTime % 3600 == 0) "明天HH点开团" else "明天HH点mm分开团"
                        2 -> if (startTime % 3600 == 0) "后天HH点开团" else "后天HH点mm分开团"
                        else -> if (startTime % 3600 == 0) "MM月dd日 HH点开团" else "MM月dd日 HH点mm分开团"
                    }
                    tvTimerText?.let {
                        val startTimeText = TimeUtils.formatDate(Date(dateMillis), pattern)
                        tvTimerText.text = startTimeText
                    }

                    // The task waits (start minus current server time) seconds, so a start 90
                    // seconds away posts with a 90000 ms delay.
                    val startTimerTask = StartTimerTask(
                        tvTimerText,
                        helper.adapterPosition,
                        item.groups,
                        startTime,
                        endTime
                    )
                    //还未开始  通过startTime 创建定时任务
                    helper.itemView.postDelayed(
                        startTimerTask,
                        1000L * (startTime - AppConfig.getServerTime())
                    )
                    // The pending task is kept as the item view's tag, in the same slot the
                    // started branch reads.
                    helper.itemView.tag = startTimerTask
                } else {
                    // When the server time equals the end, this test fails and the row counts as
                    // started, with zero milliseconds left on its countdown.
                    if (server > endTime) {
                        //已结束
                        tvTimerText?.let {
                            it.text = "已结束"
                        }
                    } else {
                        //已开始
                        if (helper.itemView.tag != null) {
                            // A recycled view may still carry a running timer from its last bind;
                            // cancelling it keeps two timers from writing the same label.
                            if (helper.itemView.tag is CountDownTimer) {
                                (helper.itemView.tag as CountDownTimer).cancel()
                            }
                        }
                        val countDownInterval = 1000L
                        // The remaining time is (end minus current server time) seconds in
                        // milliseconds, and one tick is one second.
                        helper.itemView.tag = HasStartCountDownTimer(
                            tvTimerText,
                            helper.adapterPosition,
                            item.groups,
                            1000L * (endTime - AppConfig.getServerTime()),
                            countDownInterval
                        ).apply { start() }

                        // The label is also written here, so it shows the remaining time as soon
                        // as the row is bound.
                        val timerStr = formateCountDownTime(endTime - AppConfig.getServerTime())
                        tvTimerText?.let {
                            // The timer substring is paired with a color span, so only the digits
                            // take the primary group color.
                            it.text = AppUtils.makeTextStyleSpannableString(
                                "距结束仅剩$timerStr",
                                mutableListOf(
                                    Pair.create(
                                        timerStr,
                                        ForegroundColorSpan(
                                            ContextCompat.getColor(
                                                helper.itemView.context,
                                                R.color.group_primary_color
                                            )
                                        ) as Any
                                    )
                                )
                            )
                        }
                    }
                }
            }
            VIEW_TYPE_GROUP -> {
                val item = item as GroupCenterPresenter.GroupEntity
                val group =
                    item.group
                // The image loads as a bitmap with a 300 ms cross-fade into the row's image view.
                GlideApp.with(helper!!.itemView).asBitmap()
                    .load(group.listImage)
                    .transition(BitmapTransitionOptions.withCrossFade(300))
                    .into(helper.getView<View>(R.id.iv_image) as ImageView)
                //直降价格
                helper.setText(
                    R.id.tv_reduce_price,
                    "直降${AppUtils.fPriceYN((group.marketPrice - group.groupPrice).absoluteValue)}"
                )
                //原价
                helper.setText(R.id.tv_old_price, "市场价${AppUtils.fPriceYN(group.marketPrice)}")
                //不显示原价
                val tvOldPrice = helper.getView<View>(R.id.tv_old_price)
                // The market-price text is still set above, but the view is hidden on every bind.
                tvOldPrice.visibility = View.GONE

                val ffPriceStr = AppUtils.fPriceYN(group.groupPrice)
                // substring(1) drops the first character of the fPriceYN result. The label adds
                // its own currency sign and sizes the number at 20 dp.
                helper.setText(
                    R.id.tv_group_price,
                    AppUtils.makeTextStyleSpannableString(
                        "拼团价￥${ffPriceStr.substring(1)}",
                        mutableListOf(
                            Pair.create(
                                ffPriceStr.substring(1),
                                AbsoluteSizeSpan(20, true) as Any
                            )
                        )
                    )
                )
                val tvTag = helper.getView<TextView>(R.id.tv_tag)
                val tvName = helper.getView<TextView>(R.id.tv_name)
                // With no tag text, the tag is hidden and the title shows as is.
                if (AppUtils.isEmpty(group.titleIconText)) {
                    tvTag.visibility = View.GONE
                    tvName.text = group.title
                } else {
                    tvTag.visibility = View.VISIBLE
                    tvTag.text = group.titleIconText
                    // The tag width is its left and right padding plus the measured text. The
                    // title is prefixed with enough spaces to clear that width.
                    val tagSize = measureTagSize(group.titleIconText, tvTag)
                    val spacePartInTitle = calculateTitleNeedSpace(tagSize, tvName)
                    tvName.text = spacePartInTitle + group.title
                }
                // Every bind resets the button background to the failed-action color, because
                // views are recycled. It is then overridden for groups that have not started.
                val btnGroup = helper.getView<TextView>(R.id.btn_group)
                (btnGroup.background as GradientDrawable).setColor(
                    ContextCompat.getColor(
                        helper.itemView.context,
                        R.color.group_failed_action_btn_color
                    )
                )
                btnGroup.text = "${group.maxPeopelNum}人团"
                btnGroup.isClickable = false
                // A group whose start is still ahead gets the disabled color. The button stays
                // non-clickable in both cases.
                if (AppConfig.getServerTime() < group.startTime) {
                    (btnGroup.background as GradientDrawable).setColor(
                        ContextCompat.getColor(
                            helper.itemView.context,
                            R.color.widget_disable
                        )
                    )
                }

                // A divider shows only when the row above is also a group row, so the first row
                // and rows right after a timer row have none.
                if (helper.adapterPosition > 0) {
                    val preEntry = getItem(helper.adapterPosition - 1)
                    helper.setVisible(R.id.divider, preEntry!!.itemType == VIEW_TYPE_GROUP)
                } else {
                    helper.setVisible(R.id.divider, false)
                }
            }
        }
    }

    private fun measureTagSize(tagStr: String, tagView: TextView): Int {
        return (tagView.paddingLeft + tagView.paddingRight + tagView.paint.measureText(tagStr)).toInt()
    }

    private fun calculateTitleNeedSpace(tagSize: Int, tvName: TextView): String {
        val spaceSize = tvName.paint.measureText(" ").toInt()
        // The count rounds down, then adds one space, so the spaces always cover the tag. For
        // example, a 50 px tag with 6 px spaces gives 50/6 = 8, plus 1 = 9 spaces, or 54 px.
        val spaceNum = tagSize / spaceSize + 1
        val spaceBuilder = StringBuilder()
        for (i in 1..spaceNum) {
            spaceBuilder.append(' ')
        }
        return spaceBuilder.toString()
    }

    /**
     * 秒转时分秒
     */
    private fun formateCountDownTime(second: Int): String {
        // The day field appears only when it is positive. For example, 90061 s gives "01:01:01:01"
        // and 3725 s gives "01:02:05".
        val day = second / 86400
        val hour = second % 86400 / 3600
        val minute = second % 3600 / 60
        val remainSec = second % 60

        return if (day > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d:%02d", day, hour, minute, remainSec)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, remainSec)
        }
    }


    /**
     * This is an inner class, so it reads the adapter's listener and uses formateCountDownTime.
     */
    inner class HasStartCountDownTimer(
        private val mView: TextView?,
        private val mPosition: Int,
        private val mGroups: List<Group>,
        totalCountTime: Long,
        interval: Long
    ) : CountDownTimer(totalCountTime, interval) {

        override fun onFinish() {
            mView?.let {
                // Text changes only while the view is shown, so a detached or hidden label is left
                // alone.
                if (it.isShown) {
                    it.text = "已结束"
                }
            }
            // The groups passed in at construction are handed to the listener so it can act on
            // exactly that batch.
            if (mOnTimerFinishListener != null) {
                mOnTimerFinishListener?.onFinish(mGroups)
            }
        }

        override fun onTick(time: Long) {
            mView?.let {
                if (it.isShown) {
                    // Milliseconds are truncated to whole seconds, so 5999 ms displays as 5
                    // seconds.
                    val timerStr = formateCountDownTime((time / 1000).toInt())
                    it.text = AppUtils.makeTextStyleSpannableString(
                        "距结束仅剩$timerStr",
                        mutableListOf(
                            Pair.create(
                                timerStr, ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        it.context,
                                        R.color.group_primary_color
                                    )
                                ) as Any
                            )
                        )
                    )
                }
            }
        }
    }


    inner class StartTimerTask(
        private val mView: TextView?,
        private val mPosition: Int,
        private val mGroups: List<Group>,
        private val mStartTime: Int,
        private val mEndTime: Int
    ) : Runnable {
        /**
         * This runs when the start is reached. The duration is therefore end minus start, not a
         * value read from the current server time.
         */
        override fun run() {
            //开始执行倒计时任务
            HasStartCountDownTimer(
                mView,
                mPosition,
                mGroups,
                (mEndTime - mStartTime) * 1000L,
                1000L
            ).start().apply {
                (mView?.parent as ViewGroup).tag = this
            }
            // The label is written right away, in the same form that onTick uses.
            val timerStr = formateCountDownTime(mEndTime - mStartTime)
            mView?.text = AppUtils.makeTextStyleSpannableString(
                "距结束仅剩$timerStr",
                mutableListOf(
                    Pair.create(
                        timerStr, ForegroundColorSpan(
                            ContextCompat.getColor(
                                mView!!.context,
                                R.color.group_primary_color
                            )
                        ) as Any
                    )
                )
            )
        }
    }

    /**
     * The listener receives the group list of a timer row once its countdown finishes.
     */
    interface OnTimerFinishListener {
        /**
         * 定时器结束回调
         * @param groupList  拼团对象列表
         */
        fun onFinish(groupList: List<Group>)
    }
}
