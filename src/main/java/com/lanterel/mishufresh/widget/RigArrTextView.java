/*
 * Adds a grey chevron, drawn by its own ArrowDrawable, as the right compound drawable of a text
 * view, 5dp from the text. setArrowVisibility replaces only the right slot and keeps the left, top
 * and bottom drawables in place. The arrow starts removed. Its size and stroke width come from the
 * screen density at construction.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 右侧带箭头的TextView。箭头默认隐藏，由 setArrowVisibility 控制
 */
public class RigArrTextView extends AppCompatTextView {

    private final ArrowDrawable mArrowDrawable;

    public RigArrTextView(Context context) {
        this(context, null);
    }

    public RigArrTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RigArrTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // 7 by 12 dp with a 1.5dp stroke, each size rounded to the nearest pixel. At density 3
        // this gives 21 by 36 px with a 4.5px stroke.
        mArrowDrawable = new ArrowDrawable((int) (7 * density + 0.5f), (int) (12 * density + 0.5f),
                1.5f * density);
        setCompoundDrawablePadding((int) (5 * density + 0.5f));
        setArrowVisibility(View.GONE);
    }

    /**
     * VISIBLE shows the arrow, INVISIBLE keeps its space empty and GONE removes the space too.
     */
    public void setArrowVisibility(int visibility) {
        // The array order is left, top, right, bottom, and only index 2 is replaced.
        Drawable[] drawables = getCompoundDrawables();
        if (visibility == View.GONE) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
        } else {
            // INVISIBLE keeps the drawable installed at alpha 0, so its width and padding still
            // take space. A later VISIBLE call restores alpha 255.
            mArrowDrawable.setAlpha(visibility == View.VISIBLE ? 255 : 0);
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], mArrowDrawable, drawables[3]);
        }
    }

    /** A right-pointing chevron drawn with two strokes. */
    private static class ArrowDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final int mWidth;
        private final int mHeight;

        ArrowDrawable(int width, int height, float strokeWidth) {
            mWidth = width;
            mHeight = height;
            mPaint.setColor(Color.parseColor("#999999"));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The path is inset by the stroke width so the round caps stay inside the bounds. It
            // runs from the top left to the right middle and back to the bottom left, and is
            // rebuilt whenever the bounds change.
            float inset = mPaint.getStrokeWidth();
            mPath.reset();
            mPath.moveTo(bounds.left + inset, bounds.top + inset);
            mPath.lineTo(bounds.right - inset, bounds.exactCenterY());
            mPath.lineTo(bounds.left + inset, bounds.bottom - inset);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha lives in the paint. invalidateSelf asks the host view to redraw with it.
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Translucent, because the strokes leave most of the bounds clear and alpha may be 0.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
