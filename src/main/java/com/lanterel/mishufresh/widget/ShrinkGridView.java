/*
 * Caps the GridView's measured height at a maximum taken from its first styled attribute or from
 * setMaxHeight; a maximum of 0 leaves the height uncapped.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.lanterel.mishufresh.R;

public class ShrinkGridView extends GridView {
    private int cMaxHeight;

    public ShrinkGridView(Context context) {
        super(context);
    }

    public ShrinkGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShrinkGridView);
        // Reads index 0 of the ShrinkGridView attributes in pixels; a missing value gives 0,
        // meaning no cap.
        setMaxHeight(a.getDimensionPixelSize(0, 0));
        a.recycle();
    }

    public void setMaxHeight(int maxHeight) {
        cMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The width, and any height within the cap, are kept as GridView measured them.
        if (cMaxHeight != 0 && height > cMaxHeight) {
            setMeasuredDimension(getMeasuredWidth(), cMaxHeight);
        }
    }
}
