/*
 * Draws a horizontal row of round page dots and animates a gradient pill that stretches from the
 * current dot to the target dot and then shrinks onto it. The setters push colors and size into
 * each Indicator and into one shared GradientDrawable. setCount builds the Indicator list, and
 * onMeasure gives each dot its bounds, which both onDraw and the pill drawing read. setSelected
 * starts a ValueAnimator whose updates store the progress and call invalidate, so onDraw paints
 * the dots and then the pill. The current position changes only when an animation ends, and only
 * if no newer animation has replaced its state.
 */
package com.lanterel.mishufresh.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import com.lanterel.mishufresh.utils.AppUtils

class PagerIndicatorView : View {

    /**
     * Dots in position order, so each list index equals Indicator.position; setCount fills the
     * list and onMeasure positions the dots.
     */
    private val mIndicatorList = ArrayList<Indicator>()
    var mPointSize : Int = 0
    var mUnselectColor : Int = 0
    var mSelectedColor : Int = 0
    var mGradientColor : Int = 0
    /**
     * Set when a move animation starts and cleared when it ends; it holds the two dots the pill
     * spans.
     */
    var mAnimState : AnimState? = null   // 位置动画状态
    val mPaint : Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 0..1 is the stretch phase and 1..2 the shrink phase; a negative value means onDraw skips the
     * pill.
     */
    var mAnimProgress : Float = -1f   // 位置变化动画进度

    /**
     * One pill drawable is shared by all moves; its corner radius is half the dot size, which
     * rounds the ends.
     */
    var mAnimDrawable : GradientDrawable = GradientDrawable()
    /**
     * Updated only when an animation ends, so during a move it still points at the dot being left.
     */
    var mCurrPosition : Int = 0   // 当前指示点位
    private var mAnimator : ValueAnimator? = null

    constructor(context: Context?) : this(context,null){
        mAnimDrawable!!.shape = GradientDrawable.RECTANGLE
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    /**********************************************************************************************************/
    /********************************************** 对外方法 ****************************************************/

    fun setSelectedColor(selectedColor: Int) {
        this.mSelectedColor = selectedColor
        // Keeps the pill gradient running from the selected color to the gradient color.
        mAnimDrawable.colors = intArrayOf(selectedColor,mGradientColor)
        if (mIndicatorList.size <= 0) return
        for (indicator: Indicator in mIndicatorList) {
            // Only existing dots are updated; dots built later by setCount take Indicator's
            // default colors, so call setCount before the color setters.
            indicator.mSelectedColor = selectedColor
        }
    }

    fun setUnselectColor(unselectColor: Int) {
        this.mUnselectColor = unselectColor
        if (mIndicatorList.size <= 0) return
        for (indicator: Indicator in mIndicatorList) {
            indicator.mUnselectColor = unselectColor
        }
    }

    fun setGradientColor(gradientColor: Int) {
        this.mGradientColor = gradientColor
        mAnimDrawable.colors = intArrayOf(mSelectedColor,gradientColor)
    }

    fun setPointSize(pointSize: Int) {
        // Negative sizes clamp to 0; a size of 24 gives a corner radius of 12.
        this.mPointSize = if(pointSize < 0) 0 else pointSize
        mAnimDrawable.cornerRadius = mPointSize.toFloat() / 2
    }

    fun setCount(count: Int) {
        // A zero or negative count keeps the old list.
        if (count <= 0) return
        mIndicatorList.clear()
        for (i in 0 until count) {
            val indicator = Indicator(position = i)
            mIndicatorList.add(indicator)
            // mCurrPosition survives a new count; if it is past the end, no dot starts selected.
            if (i == mCurrPosition) {
                indicator.isSelected = true
            }
        }
        invalidate()
    }

    fun setSelected(position : Int){
        // Re-selecting the current dot or passing a negative position does nothing.
        if (position < 0 || mCurrPosition == position) return
        animChangePosition(position)
    }
    /********************************************** 对外方法 ****************************************************/
    /**********************************************************************************************************/


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mIndicatorList.size <= 0) {
            setMeasuredDimension(0,0)
            return
        }
        // A fixed 10dp gap between neighbouring dots.
        val pointMargin: Int = AppUtils.dp2px(context,10f)
        val vh: Int = mPointSize + paddingTop + paddingBottom
        // The measure specs are ignored. With 3 dots of 20px, a 30px gap and no padding, the view
        // is 3*20 + 2*30 = 120 wide and 20 tall.
        val vw: Int = mPointSize * mIndicatorList.size +
                pointMargin * (mIndicatorList.size - 1) + paddingLeft + paddingRight
        val fl: Int = paddingLeft
        val ft: Int = paddingTop
        for (i in mIndicatorList.indices) {
            val indicator: Indicator = mIndicatorList.get(i)
            // Dot i starts at paddingLeft + i*(size + gap); in the example, dot 2 spans 80..100.
            indicator.mLeft = fl + pointMargin * i + mPointSize * i
            indicator.mTop = ft
            indicator.mRight = indicator.mLeft + mPointSize
            indicator.mBottom = indicator.mTop + mPointSize
        }
        setMeasuredDimension(
            vw,
            vh
        )
    }

    override fun onDraw(canvas: Canvas?) {
        // Dots are drawn first, so the pill paints over them.
        if (canvas == null || mIndicatorList.size <= 0) return
        for (indicator: Indicator in mIndicatorList) {
            indicator.drawPoint(canvas)
        }
        if (mAnimProgress >= 0) {
            // 位置变化动画
            drawAnimPositionChange(canvas)
        }
    }

    /**********************************************************************************************************/
    /********************************************** 内部类 ****************************************************/

    inner class Indicator(var mLeft : Int = 0, var mTop: Int = 0, var mRight:Int = 0,
                          var mBottom:Int = 0, var mSelectedColor:Int = Color.parseColor("#FF4F35"),
                          var mUnselectColor:Int = Color.parseColor("#CCCCCC"), var isSelected: Boolean = false,
                          var position: Int){
        fun drawPoint(canvas: Canvas){
            // The paint is shared by all dots, so its color is reset for each dot.
            mPaint.color = if (isSelected) mSelectedColor else mUnselectColor
            mPaint.style = Paint.Style.FILL
            canvas.save()
            // Translating lets the circle be centred at (size/2, size/2) with radius size/2,
            // filling the dot's square.
            canvas.translate(mLeft.toFloat(),mTop.toFloat())
            canvas.drawCircle((mPointSize.toFloat())/2,
                (mPointSize.toFloat())/2,
                (mPointSize.toFloat())/2,
                mPaint)
            canvas.restore()
        }
    }
    inner class AnimState(val currIndicator: Indicator,val tarIndicator: Indicator)

    /********************************************** 内部类 ****************************************************/
    /**********************************************************************************************************/

    private fun drawAnimPositionChange(canvas: Canvas){
        mAnimState ?: return
        val currIndicator = mAnimState!!.currIndicator
        val tarIndicator = mAnimState!!.tarIndicator
        /**
         * True when moving right, to a higher index.
         */
        val isPositive = currIndicator.position < tarIndicator.position
        val isClockwise = isPositive
        /**
         * The pill spans from the outer edge of the leftmost of the two dots to the outer edge of
         * the rightmost.
         */
        val left = if (isPositive) currIndicator.mLeft else tarIndicator.mLeft
        val right = if (isPositive) tarIndicator.mRight else currIndicator.mRight
        val top = currIndicator.mTop

        mAnimDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        // 根据动画进度和方向计算渐变宽度和方向，和偏移量
        if (mAnimProgress <= 1) {
            // 朝着移动方向拉长的阶段
            val length: Float = (mPointSize) + (Math.abs((left - right)) - mPointSize) * mAnimProgress
            // Stretch phase: the length grows from one dot to the full span. Moving from dot 0 to
            // dot 2 in the example, the span is 100, so at progress 0.5 the length is 20 + 80*0.5
            // = 60.
            mAnimDrawable.setBounds(0, 0, length.toInt(), mPointSize)

            mAnimDrawable.setGradientCenter((length) / 2, (mPointSize) / 2.toFloat())
            mAnimDrawable.orientation =
                if (isClockwise) GradientDrawable.Orientation.RIGHT_LEFT else GradientDrawable.Orientation.LEFT_RIGHT

            if (isClockwise) {
                // 正方向，向右
                canvas.save()
                // Moving right, the left end stays pinned on the old dot, so the pill grows
                // rightward.
                canvas.translate(left.toFloat(),top.toFloat())
                mAnimDrawable.draw(canvas)
                canvas.restore()
                return
            } else {
                // 负方向，反过来
                canvas.save()
                // Moving left, the right end stays pinned on the old dot, so the pill grows
                // leftward.
                canvas.translate((right - mAnimDrawable.bounds.width()).toFloat(),top.toFloat())
                mAnimDrawable.draw(canvas)
                canvas.restore()
                return
            }
        } else{
            // 收缩阶段
            val length: Float = (mPointSize) + (Math.abs((left - right)) - mPointSize) * (2f - mAnimProgress)
            // Shrink phase: the factor 2 - progress runs from 1 to 0, so progress 1.5 gives 60
            // again and progress 2 gives one dot.
            mAnimDrawable.setBounds(0, 0, length.toInt(), mPointSize)
            mAnimDrawable.setGradientCenter((length) / 2, (mPointSize) / 2.toFloat())
            // 负方向朝右渐变
            mAnimDrawable.orientation =
                if (isClockwise) GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.RIGHT_LEFT
            if (isClockwise) {
                // 正方向，收缩的时候，相当于朝着正方向收缩
                canvas.save()
                // Moving right, the right end is pinned on the target dot, so the tail withdraws
                // from the old dot.
                canvas.translate((right - mAnimDrawable.bounds.width()).toFloat(),top.toFloat())
                mAnimDrawable.draw(canvas)
                canvas.restore()
            } else {
                // 负方向移动，收缩的时候，相当于朝着负方向收缩
                canvas.save()
                // Moving left, the left end is pinned on the target dot.
                canvas.translate(left.toFloat(),top.toFloat())
                mAnimDrawable.draw(canvas)
                canvas.restore()
            }
        }

    }
    private fun animChangePosition(newPosition: Int){
        val currIndicator : Indicator = mIndicatorList[mCurrPosition]
        val tarIndicator : Indicator = mIndicatorList[newPosition]
        // A fresh state object lets the end listener tell whether a newer move has replaced this
        // one.
        val state = AnimState(currIndicator, tarIndicator)
        mAnimState = state
        // Cancelling a running animator also fires its onAnimationEnd, which returns early because
        // mAnimState now holds the new state.
        mAnimator?.cancel()
        // One run of 0..2 covers both phases in 200 ms.
        val animator = ValueAnimator.ofFloat(0f,2f)
        animator.duration = 200
        mAnimator = animator
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                // The old dot loses its color at once, so only the pill marks the selection during
                // the move.
                currIndicator.isSelected = false
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Identity check, so a replaced animation cannot select its own target.
                if (mAnimState !== state) return
                tarIndicator.isSelected = true
                mCurrPosition = newPosition
                mAnimState = null
            }

        })
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                // Each frame stores the progress and redraws.
                mAnimProgress = animator.animatedValue as Float
                invalidate()
            }

        })
        animator.start()
    }
}
