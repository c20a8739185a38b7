/*
 * Draws its color as a parallelogram filling the bounds. The top edge runs from 12 pixels in from
 * the left to the right edge, and the bottom edge from the left edge to 12 pixels short of the
 * right, so both sides slant the same way.
 */
package com.lanterel.mishufresh.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;

public class ShapeDrawable extends ColorDrawable {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();

    public ShapeDrawable(@ColorInt int color) {
        super(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // The color is read on every draw, so a later setColor shows on the next draw.
        mPaint.setColor(getColor());
        mPaint.setStyle(Paint.Style.FILL);
        Rect bounds = getBounds();
        mPath.reset();
        mPath.moveTo(bounds.right, bounds.top);
        mPath.lineTo(bounds.right - 12, bounds.bottom);
        mPath.lineTo(bounds.left, bounds.bottom);
        mPath.lineTo(bounds.left + 12, bounds.top);
        mPath.close();

        canvas.drawPath(mPath, mPaint);
    }
}
