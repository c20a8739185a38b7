/*
 * Shows one in-app banner over the current top activity's content and removes it after seven
 * seconds, or when the user taps it or swipes it to the right. The static showNotication makes one
 * shared manager on first use and hands each Notication to show. show reuses one LinearLayout
 * container, inflates a fresh banner row into it and attaches it to android.R.id.content. The
 * container, the gesture detector and the current notification are shared state that
 * mAutoRemoveNoticationTask clears, and each show restarts the timer, so only the latest banner
 * stays.
 */
package com.lanterel.mishufresh.manager

import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.MishuApplication
import com.lanterel.mishufresh.utils.AppUtils

class AppInnerNotificationManager {

    /**
     * Created on the first show and then reused. Each show detaches and empties it before adding
     * the new banner row.
     */
    private var mContainterView: LinearLayout? = null

    private var mGestureDetector: GestureDetector? = null

    /**
     * Read on a tap to get the intent to start, and cleared together with the banner.
     */
    private var mCurrNotication: Notication? = null

    /**
     * Runs from the main handler after the delay, or directly after a tap or swipe. It drops the
     * detector and the current notification so a later show starts fresh.
     */
    private val mAutoRemoveNoticationTask = Runnable {
        if (mContainterView != null) {
            (mContainterView?.parent as ViewGroup).removeView(mContainterView)
            mContainterView?.removeAllViews()
        }
        mGestureDetector = null
        mCurrNotication = null
    }

    private fun show(notication: Notication) {
        // With no top activity there is nothing to attach to, so the notification is dropped.
        val activity = MishuApplication.getTopActivity() ?: return
        //加入到contentview中
        if (mContainterView == null) {
            // The margins keep 15dp at each side, and the top margin of one status-bar height puts
            // the banner below the status bar.
            mContainterView = LinearLayout(activity.applicationContext)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.leftMargin = AppUtils.dp2px(activity, 15f)
            params.rightMargin = AppUtils.dp2px(activity, 15f)
            params.topMargin = AppUtils.getStatusBarHeight(activity)
            mContainterView?.layoutParams = params
        }
        // A container still attached from an earlier show, possibly in another activity, must
        // leave that parent, because a view can have only one parent.
        if (mContainterView?.parent != null) {
            (mContainterView?.parent as ViewGroup).removeView(mContainterView)
        }
        mContainterView?.removeAllViews()

        val view = activity.layoutInflater.inflate(R.layout.view_app_inner_notification, mContainterView, false)
        view.layoutParams.height = AppUtils.dp2px(activity, 70f)
        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        mContainterView?.addView(view)

        val tv_title = view.findViewById<TextView>(R.id.tv_title)!!
        val tv_content = view.findViewById<TextView>(R.id.tv_content)!!
        val iv_arrow = view.findViewById<ImageView>(R.id.iv_arrow)!!
        tv_title.visibility = if (AppUtils.isEmpty(notication.title)) View.GONE else View.VISIBLE
        tv_content.visibility = if (AppUtils.isEmpty(notication.content)) View.GONE else View.VISIBLE
        // The arrow is shown only when there is an intent to open on a tap.
        iv_arrow.visibility = if (notication.intent == null) View.GONE else View.VISIBLE
        tv_title.text = notication.title
        tv_content.text = notication.content

        mGestureDetector = GestureDetector(activity, NoticationGestureListener())
        // Returning true consumes every event, so this view keeps getting the move and up events
        // that the detector needs.
        view.setOnTouchListener { v, event ->
            mGestureDetector?.onTouchEvent(event)
            true
        }
        //添加到Content中
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        content.addView(mContainterView)
        //下拉几秒后自动消失
        MishuApplication.getMainHandler().removeCallbacks(mAutoRemoveNoticationTask)
        // Cancelling the previous banner's timer first stops it from removing this banner early; 7
        // * 1000L is 7000 ms.
        MishuApplication.getMainHandler().postDelayed(mAutoRemoveNoticationTask, 7 * 1000L)
        mCurrNotication = notication
    }

    private inner class NoticationGestureListener : GestureDetector.SimpleOnGestureListener() {

        private var mDownX = 0f
        override fun onDown(e: MotionEvent): Boolean {
            // Kept so that onScroll can measure how far the finger has moved across.
            mDownX = e?.x ?: 0f
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val activity = MishuApplication.getTopActivity()
            if (activity != null) {
                activity.startActivity(mCurrNotication?.intent)
                // The pending timer is cancelled before the task runs directly, so it does not run
                // a second time later.
                MishuApplication.getMainHandler().removeCallbacks(mAutoRemoveNoticationTask)
                mAutoRemoveNoticationTask.run()
                return true
            }
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // The banner is dismissed once the finger is more than 400 px right of where it went
            // down. For example, down at x=100 and now at x=520 gives 420. Moves to the left never
            // dismiss it.
            if ((e2?.x ?: 0f) - mDownX > 400) {
                MishuApplication.getMainHandler().removeCallbacks(mAutoRemoveNoticationTask)
                mAutoRemoveNoticationTask.run()
                return true
            }
            return false
        }


    }

    /**
     * An empty title or content hides its text view, and a null intent hides the arrow.
     */
    class Notication(val title: String, val content: String, val intent: Intent?)

    companion object {

        private var mInstance: AppInnerNotificationManager? = null

        /**
         * 以应用内通知的形式展示给用户
         */
        @JvmStatic
        fun showNotication(title: String, content: String, intent: Intent) {
            val notication = Notication(title, content, intent)
            if (mInstance == null) {
                mInstance = AppInnerNotificationManager()
            }
            mInstance?.show(notication)
        }

    }

}
