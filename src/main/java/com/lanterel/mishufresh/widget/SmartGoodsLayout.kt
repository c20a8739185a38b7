/*
 * After each normal layout pass, checks whether the member-flag row runs into the add-to-cart
 * control. If the reduce button is showing and they overlap, the row is stacked vertically. Once
 * both conditions clear, it goes back to horizontal. Either switch re-measures the view and lays
 * it out again in place.
 */
package com.lanterel.mishufresh.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView

class SmartGoodsLayout : RelativeLayout {

    val mAddSCarView by lazyBindView<View>(R.id.parent_add_scar)
    val mMemberFlagView by lazyBindView<View>(R.id.iv_member_flag)
    /**
     * Screen height in pixels, used as the AT_MOST height limit when re-measuring.
     */
    var mScreenH: Int = 0

    constructor(context: Context?) : super(context) {
        // The context must be an Activity, or this cast throws during construction.
        mScreenH = AppUtils.getScreenSize(context as Activity).y
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mScreenH = AppUtils.getScreenSize(context as Activity).y
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val memberLayout = mMemberFlagView.parent as LinearLayout //线性父局部
        val scoreLayout = memberLayout.parent as ViewGroup //外层父局部
        val reduceBtnView = mAddSCarView.findViewById<View>(R.id.btn_reduce) as View //减号视图
        // Right edge of the flag row: for example, an outer left of 20 plus a row width of 150
        // gives 170, which overlaps a cart control whose left is 160.
        val positionRight = scoreLayout.left + memberLayout.getWidth()
        val positionLeft = mAddSCarView.left
        //会员标识与加购按钮重叠时改为竖排，不再重叠时恢复横排
        if (memberLayout.orientation === LinearLayout.HORIZONTAL && reduceBtnView.visibility == View.VISIBLE
                && positionRight > positionLeft) {
            memberLayout.setOrientation(LinearLayout.VERTICAL) //变竖向
            val flagParams = mMemberFlagView.layoutParams as LinearLayout.LayoutParams
            flagParams.leftMargin = 0
            flagParams.topMargin = AppUtils.dp2px(context, 3f)
            // Re-measures with the current width as the cap so the stacked row gets a new height.
            measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(mScreenH, MeasureSpec.AT_MOST))
            // Keeps the left, top and right edges and takes the bottom from the new measured
            // height.
            layout(l, t, r, t + measuredHeight)
        } else if (memberLayout.orientation === LinearLayout.VERTICAL && reduceBtnView.visibility != View.VISIBLE
                && positionRight <= positionLeft) {
            // Horizontal comes back only when the reduce button is hidden and the edges no longer
            // overlap.
            memberLayout.setOrientation(LinearLayout.HORIZONTAL) //恢复横向
            val flagParams = mMemberFlagView.layoutParams as LinearLayout.LayoutParams
            flagParams.leftMargin = AppUtils.dp2px(context, 3f)
            flagParams.topMargin = 0
            measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(mScreenH, MeasureSpec.AT_MOST))
            layout(l, t, r, t + measuredHeight)
            requestLayout()
        }
    }
}
