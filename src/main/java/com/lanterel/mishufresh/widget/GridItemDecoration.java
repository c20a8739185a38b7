package com.lanterel.mishufresh.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：格子之间留出 size 像素的间隙并用 color 填充
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSize;
    private final Paint mPaint;
    private final Rect mBounds = new Rect();

    /**
     * A color of 0 (transparent) leaves the gaps undrawn, so the background shows through.
     */
    public GridItemDecoration(int color, int sizePx) {
        mSize = sizePx;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            spanIndex = lp.getSpanIndex();
            spanSize = lp.getSpanSize();
        }
        // Items spanning the whole row (headers, footers) are not grid cells and get no gap.
        if (spanSize >= spanCount && spanCount > 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Each column gives up the same total width, so all cells stay equally wide. Example with
        // 2 columns and size 2: the left cell gets (0, 1), the right cell (1, 0).
        int left = spanIndex * mSize / spanCount;
        int right = mSize - (spanIndex + spanSize) * mSize / spanCount;
        outRect.set(left, 0, right, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint.getColor() == 0 || mSize <= 0) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            int left = mBounds.left + tx;
            int top = mBounds.top + ty;
            int right = mBounds.right + tx;
            int bottom = mBounds.bottom + ty;
            int childLeft = child.getLeft() + tx;
            int childTop = child.getTop() + ty;
            int childRight = child.getRight() + tx;
            int childBottom = child.getBottom() + ty;
            // The four strips between the decorated bounds and the child itself.
            c.drawRect(left, top, childLeft, bottom, mPaint);
            c.drawRect(childRight, top, right, bottom, mPaint);
            c.drawRect(childLeft, top, childRight, childTop, mPaint);
            c.drawRect(childLeft, childBottom, childRight, bottom, mPaint);
        }
    }
}
