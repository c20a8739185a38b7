/*
 * Lays out all its children as a grid of equal squares, four columns with 5dp gaps by default.
 * onMeasure gives every child the same square from the available width and adds up the rows for
 * its own height. onLayout then places the children row by row, in child order, using those
 * measured sizes. The setters only store values, which take effect on the next measure and layout.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanterel.mishufresh.utils.AppUtils;

public class PublishGridLayout extends ViewGroup {
    private int mColumnNum=4;
    private int mItemMargin;
    public PublishGridLayout(Context context) {
        this(context,null);
    }

    public PublishGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemMargin = AppUtils.dp2px(context,5);
    }

    public void setColumnNum(int columnNum){
        // Must be positive, since onMeasure divides by it. Call requestLayout afterwards for the
        // change to show.
        this.mColumnNum = columnNum;
    }
    public void setHorizontalSpacing(int spacing){
        // The same spacing is also used between rows.
        this.mItemMargin = spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int validWidthSize = widthSize - getPaddingLeft() - getPaddingRight();
        // Four columns share the width left after padding and three gaps, e.g. (1080 - 3 * 15) / 4
        // = 258 px per square.
        final int childWidth = (validWidthSize - mItemMargin * (mColumnNum - 1)) / mColumnNum;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            childView.measure(widthSpec, heightSpec);
        }
        int rows;
        int measuredHeight = 0;
        // Rounds the row count up, e.g. five children give 5 / 4 + 1 = 2 rows.
        if (getChildCount() % mColumnNum == 0) {
            rows = getChildCount() / mColumnNum;
        } else {
            rows = getChildCount() / mColumnNum + 1;
        }

        // Adds the height of the first child of the last row once per row, e.g. 2 * 258 = 516. A
        // 15 px gap and the padding are added below.
        for (int i = 1; i <= rows; i++) {
            measuredHeight += getChildAt(mColumnNum * (rows - 1)).getMeasuredHeight();
        }

        measuredHeight += (rows - 1) * mItemMargin + getPaddingTop() + getPaddingBottom();
        // An exact height from the parent is used as is; otherwise the computed grid height is
        // used.
        setMeasuredDimension(widthSize,MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.EXACTLY?MeasureSpec.getSize(heightMeasureSpec):measuredHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        int left =getPaddingLeft();;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left+child.getMeasuredWidth(), top+child.getMeasuredHeight());
            if (i==getChildCount()-1){
                break;
            }
            // After every mColumnNum children, moves down one square plus the gap and returns to
            // the left padding.
            if ((i+1)%mColumnNum == 0){
                top += child.getMeasuredHeight()+mItemMargin;
                left = getPaddingLeft();
            } else {
                left += child.getMeasuredWidth()+mItemMargin;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
