/*
 * Draws a seven-day sign-in strip with one inflated status item per day, gift icons above the
 * items and connecting lines between them. The constructor inflates and labels the seven items and
 * caches them in a list whose order matches the child order. setSignInData stores the signed and
 * gift days, switches the signed items' views, and requests a new layout and redraw. onMeasure and
 * onLayout spread the items across the full width below a fixed top band, where dispatchDraw
 * paints the icons and lines before the children.
 */
package com.lanterel.mishufresh.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.utils.AppUtils

class SignInView : ViewGroup {
    /**
     * Holds the seven item roots in child order, so index 0 is day 1 and index 6 is day 7;
     * onLayout relies on this matching getChildAt.
     */
    private val mSignStatusViewList = mutableListOf<ViewGroup>()
    private var mGiftDrawable: Drawable? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stroke width of the connecting lines, 2dp converted to pixels once.
     */
    private var mLineStroke = AppUtils.dp2px(context, 2f)
    /**
     * Day numbers 1..7 stored by setSignInData and read again on every draw.
     */
    private var hasSignInDays: MutableList<Int>? = null
    private var hasGiftDays: MutableList<Int>? = null

    constructor(context: Context?) : this(context,null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val layoutInflater = LayoutInflater.from(context)
        // Each inflate attaches one item to this view, so seven calls give children 0..6.
        layoutInflater.inflate(R.layout.view_signin_status, this, true)
        layoutInflater.inflate(R.layout.view_signin_status, this, true)
        layoutInflater.inflate(R.layout.view_signin_status, this, true)
        layoutInflater.inflate(R.layout.view_signin_status, this, true)
        layoutInflater.inflate(R.layout.view_signin_status, this, true)
        layoutInflater.inflate(R.layout.view_signin_status, this, true)
        layoutInflater.inflate(R.layout.view_signin_status, this, true)

        mSignStatusViewList.add(getChildAt(0) as ViewGroup)
        mSignStatusViewList.add(getChildAt(1) as ViewGroup)
        mSignStatusViewList.add(getChildAt(2) as ViewGroup)
        mSignStatusViewList.add(getChildAt(3) as ViewGroup)
        mSignStatusViewList.add(getChildAt(4) as ViewGroup)
        mSignStatusViewList.add(getChildAt(5) as ViewGroup)
        mSignStatusViewList.add(getChildAt(6) as ViewGroup)

        val size = mSignStatusViewList.size
        // Days run 1..7, so the list index is i2 - 1; day 7 gets its own fixed label and days 1..6
        // are converted with number2hanzi.
        for (i2 in 1..size) {
            val viewGroup = mSignStatusViewList[i2 - 1]
            if (i2==7)
                viewGroup.findViewById<TextView>(R.id.tv_day_of_week).text = "星期日"
            else
                viewGroup.findViewById<TextView>(R.id.tv_day_of_week).text = "星期${AppUtils.number2hanzi(i2)}"
            // The first child of parent_status shows the day number; setSignInData hides it for
            // signed days and shows the second child.
            val textView = viewGroup.findViewById<FrameLayout>(R.id.parent_status).getChildAt(0) as TextView
            textView.text = i2.toString()

        }

        mGiftDrawable = ContextCompat.getDrawable(context!!, R.drawable.ic_signin_gift)
        // Bounds sit at the origin, so realDrawIcon only shifts the icon horizontally and it is
        // drawn inside the 39dp top band.
        mGiftDrawable!!.setBounds(0, 0, AppUtils.dp2px(context, 25f), AppUtils.dp2px(context, 31f))
    }

    fun setSignInData(hasSignInDays: MutableList<Int>?, hasGiftDays: MutableList<Int>?) {
        this.hasGiftDays = hasGiftDays
        this.hasSignInDays = hasSignInDays
        // Values outside 1..7 are skipped here.
        hasSignInDays?.forEach {
            if (it in 1..7) {
                val parentStatus = mSignStatusViewList[it - 1].findViewById<FrameLayout>(R.id.parent_status)
                parentStatus.getChildAt(0).visibility = GONE
                parentStatus.getChildAt(1).visibility = View.VISIBLE
            }
        }
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val deltaTop = AppUtils.dp2px(context, 39f)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Height is one item's height plus the 39dp band that holds the gift icons. Example: items
        // 60px high at density 2 give 60 + 78 = 138px.
        val height = mSignStatusViewList[0].measuredHeight + deltaTop
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val deltaTop = AppUtils.dp2px(context, 39f)
        // The spare width is split into six equal gaps by integer division. Example: width 700 and
        // items 80 give (700 - 560) / 6 = 23, so items start at 0, 103, 206 … 515.
        val itemMargin = (measuredWidth - mSignStatusViewList[0].measuredWidth * 7) / 6
        mSignStatusViewList.forEachIndexed { index, item ->
            when (index) {
                0 -> {
                    item.layout(0, deltaTop, mSignStatusViewList[0].measuredWidth, mSignStatusViewList[0].measuredHeight + deltaTop)
                }

                // The last item is pinned to the right edge, so the remainder of the division goes
                // into the final gap; in the example above it starts at 620, leaving a gap of 25.
                mSignStatusViewList.size - 1 -> {
                    mSignStatusViewList[6].layout(measuredWidth - mSignStatusViewList[6].measuredWidth, deltaTop, measuredWidth, mSignStatusViewList[6].measuredHeight + deltaTop)
                }
                else -> {
                    val lastView = getChildAt(index - 1)
                    mSignStatusViewList[index].layout(lastView.right + itemMargin, deltaTop, lastView.right + mSignStatusViewList[index].measuredWidth + itemMargin, mSignStatusViewList[index].measuredHeight + deltaTop)
                }
            }
        }

    }

    override fun dispatchDraw(canvas: Canvas?) {
        canvas?.let { drawGiftIcon(it) }
        canvas?.let { drawLines(it) }
        // Icons and lines are drawn before super, so the children paint over the ends of the
        // lines.
        super.dispatchDraw(canvas)
    }

    private fun drawGiftIcon(canvas: Canvas) {
        hasGiftDays?.forEach {
            when (it) {
                1 -> {
                    // Each case centers the icon over its item: the item's left edge plus half its
                    // width, minus half the icon width.
                    realDrawIcon(canvas, (mSignStatusViewList[0].width / 2 - mGiftDrawable!!.bounds.width() / 2).toFloat())
                }
                7 -> {
                    realDrawIcon(canvas, (mSignStatusViewList[6].left + mSignStatusViewList[6].width / 2 - mGiftDrawable!!.bounds.width() / 2).toFloat())
                }
                else -> {
                    realDrawIcon(canvas, (mSignStatusViewList[it - 1].left + mSignStatusViewList[it - 1].measuredWidth / 2 - mGiftDrawable!!.bounds.width() / 2).toFloat())
                }
            }
        }
    }

    private fun realDrawIcon(canvas: Canvas, translateValue: Float) {
        canvas.save()
        canvas.translate(translateValue, 0f)
        mGiftDrawable!!.draw(canvas)
        canvas.restore()
    }

    private fun drawLines(canvas: Canvas) {
        // Lines run through the item tops plus 12.5dp.
        val y = mSignStatusViewList[0].top + (AppUtils.dp2px(context, 25f) / 2)
        // Draws six segments, each from the center of day i - 1 to the center of day i.
        for (i in 2..7) {
            // A segment is highlighted only when both of its days are signed. Example: signed days
            // {1, 2, 4} highlight only the segment from 1 to 2.
            val color = if (hasSignInDays?.contains(i) == true) {
                if (hasSignInDays!!.contains(i - 1))
                    Color.parseColor("#FFB72D")
                else Color.WHITE
            } else Color.WHITE
            realDrawLine(canvas, mSignStatusViewList[i - 2].left + mSignStatusViewList[i - 2].measuredWidth / 2, y, mSignStatusViewList[i - 1].left + mSignStatusViewList[i - 1].measuredWidth / 2, y, color)
        }

    }

    private fun realDrawLine(canvas: Canvas, startX: Int, startY: Int, endX: Int, endY: Int, lineColor: Int) {
        mPaint.color = lineColor
        mPaint.strokeWidth = mLineStroke.toFloat()
        canvas.drawLine(startX.toFloat(), startY.toFloat(), endX.toFloat(), endY.toFloat(), mPaint)
    }

}
