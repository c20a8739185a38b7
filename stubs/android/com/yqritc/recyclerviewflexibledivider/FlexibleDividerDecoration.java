/*
 * Stand-in for the RecyclerView-FlexibleDivider library (com.yqritc.recyclerviewflexibledivider),
 * which no registry here serves: the common part of the horizontal and vertical divider
 * decorations. It leaves room for a divider after each row (setItemOffsets) and paints it
 * (getDividerBound), asking the optional providers whether to hide a divider and which colour it
 * has. Positions given to the providers are adapter positions (in a GridLayoutManager, row
 * indexes).
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SIZE = 2;
    private static final int DEFAULT_COLOR = 0xFFE0E0E0;

    protected final int mSize;
    protected final ColorProvider mColorProvider;
    protected final VisibilityProvider mVisibilityProvider;
    protected final boolean mShowLastDivider;
    private final Paint mPaint = new Paint();

    protected FlexibleDividerDecoration(Builder builder) {
        mSize = builder.mSize;
        mShowLastDivider = builder.mShowLastDivider;
        mVisibilityProvider = builder.mVisibilityProvider != null ? builder.mVisibilityProvider
                : new VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        return false;
                    }
                };
        if (builder.mColorProvider != null) {
            mColorProvider = builder.mColorProvider;
        } else {
            final int color = builder.mColor;
            mColorProvider = new ColorProvider() {
                @Override
                public int dividerColor(int position, RecyclerView parent) {
                    return color;
                }
            };
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Where the divider after child (at row index position) is painted. */
    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    /** Leaves room for the divider of row index position. */
    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        int lastDividerOffset = getLastDividerOffset(parent);
        int childCount = parent.getChildCount();
        int lastChildPosition = -1;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition == RecyclerView.NO_POSITION || childPosition < lastChildPosition) {
                continue;
            }
            lastChildPosition = childPosition;
            if (!mShowLastDivider && childPosition >= itemCount - lastDividerOffset) {
                continue;
            }
            if (wasDividerAlreadyDrawn(childPosition, parent)) {
                continue;
            }
            int groupIndex = getGroupIndex(childPosition, parent);
            if (mVisibilityProvider.shouldHideDivider(groupIndex, parent)) {
                continue;
            }
            int color = mColorProvider.dividerColor(groupIndex, parent);
            if (Color.alpha(color) == 0) {
                continue;
            }
            mPaint.setColor(color);
            c.drawRect(getDividerBound(groupIndex, parent, child), mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        if (!mShowLastDivider && position >= itemCount - getLastDividerOffset(parent)) {
            return;
        }
        int groupIndex = getGroupIndex(position, parent);
        if (mVisibilityProvider.shouldHideDivider(groupIndex, parent)) {
            return;
        }
        setItemOffsets(outRect, groupIndex, parent);
    }

    /** How many positions at the end belong to the last row (1 outside a grid). */
    private int getLastDividerOffset(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof GridLayoutManager && parent.getAdapter() != null) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
            int spanCount = layoutManager.getSpanCount();
            int itemCount = parent.getAdapter().getItemCount();
            for (int i = itemCount - 1; i >= 0; i--) {
                if (lookup.getSpanIndex(i, spanCount) == 0) {
                    return itemCount - i;
                }
            }
        }
        return 1;
    }

    /** In a grid, only the first item of a row paints the row's divider. */
    private boolean wasDividerAlreadyDrawn(int position, RecyclerView parent) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            return layoutManager.getSpanSizeLookup().getSpanIndex(position, layoutManager.getSpanCount()) > 0;
        }
        return false;
    }

    private int getGroupIndex(int position, RecyclerView parent) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            return layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, layoutManager.getSpanCount());
        }
        return position;
    }

    /** Decides, per position, whether the divider after it is left out (no room, no paint). */
    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    /** Gives the colour of the divider after each position. */
    public interface ColorProvider {
        int dividerColor(int position, RecyclerView parent);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder> {

        protected final Context mContext;
        private int mSize = DEFAULT_SIZE;
        private int mColor = DEFAULT_COLOR;
        private ColorProvider mColorProvider;
        private VisibilityProvider mVisibilityProvider;
        private boolean mShowLastDivider = false;

        public Builder(Context context) {
            mContext = context;
        }

        /** Divider thickness in pixels. */
        public T size(int size) {
            mSize = size;
            return (T) this;
        }

        public T color(int color) {
            mColor = color;
            mColorProvider = null;
            return (T) this;
        }

        public T colorResId(@ColorRes int colorId) {
            return color(ContextCompat.getColor(mContext, colorId));
        }

        public T colorProvider(ColorProvider provider) {
            mColorProvider = provider;
            return (T) this;
        }

        public T visibilityProvider(VisibilityProvider provider) {
            mVisibilityProvider = provider;
            return (T) this;
        }

        /** Also puts a divider after the last row (left out by default). */
        public T showLastDivider() {
            mShowLastDivider = true;
            return (T) this;
        }
    }
}
