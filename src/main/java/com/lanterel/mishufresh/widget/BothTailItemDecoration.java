/*
 * Adds vertical spacing to RecyclerView items so there is a gap above the first item and below
 * every item, giving a divider at both ends of the list. A Builder sets the size in dp or pixels
 * and passes it to the protected constructor; the decoration only reads that one pixel value.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * 两端都加分割线
 *
 */
public class BothTailItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels; 0 unless a Builder size method was called.
     */
    private int cDividerSize;

    protected BothTailItemDecoration(Builder builder) {
        cDividerSize = builder.cDividerSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int vertical = 0;
        // Example with size 8: item 0 gets 8 above and 8 below, each later item 8 below, so the
        // list edges and every gap between items are 8 px. NO_POSITION (-1) falls to the else
        // branch.
        int position = layoutParams.getViewAdapterPosition();
        if (position == 0) {
            vertical = cDividerSize;
            outRect.set(0, vertical, 0, vertical);
        } else {
            outRect.set(0, 0, 0, cDividerSize);
        }
    }

    public static class Builder {
        private int cDividerSize;
        /**
         * Kept only so size() can read display metrics.
         */
        private Context cContext;

        public Builder(Context context) {
            cContext = context;
        }

        /**
         * Whichever size method is called last wins.
         */
        public Builder size(int dp) {
            Resources resources = cContext.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Example: 10 dp at density 2.0 gives 20 px; the cast drops any fraction.
            cDividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
            return this;
        }

        public Builder size_px(int px) {
            cDividerSize = px;
            return this;
        }

        public BothTailItemDecoration build() {
            return new BothTailItemDecoration(this);
        }


    }
}
