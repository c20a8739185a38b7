/*
 * A RecyclerView decoration that splits a list into two parts. It leaves a gap above the item at
 * cDividePosition and draws a centred label with a line on each side in that gap. It can also add
 * a margin above the first item and below the last one. getItemOffsets reserves the space and
 * onDraw paints into it, so both methods use the same position and DIVIDER_HEIGHT.
 */
package com.lanterel.mishufresh.core.coupons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;

public class InvalidItemDecoration extends RecyclerView.ItemDecoration {
    private final int MARGIN;
    private final int DIVIDER_HEIGHT;
    private final int LINE_WIDTH = 1;
    private final int MARGIN_TEXT_LINE;
    private final int LINES_COLOR = 0xFFE6E6E6;
    private final int TEXT_COLOR = 0xFFB3B3B3;
    private final String INVALID_TEXT;
    /**
     * Width of one coupon row; the side lines stay inside a strip of this width, centred in the
     * parent.
     */
    private final float LAYOUT_WIDTH;
    private boolean cHeadMarginEnable, cFootMarginEnable;
    /**
     * Adapter position of the first item below the label; -1 means no label and no gap.
     */
    private int cDividePosition;
    private Paint cPaint, cTextPaint, cLinePaint;

    public InvalidItemDecoration(Context context, @StringRes int stringRes) {
        this(context, context.getString(stringRes));
    }

    public InvalidItemDecoration(Context context, String invalidText) {
        MARGIN = AppUtils.dp2px(context, 10);
        DIVIDER_HEIGHT = AppUtils.dp2px(context, 35);
        MARGIN_TEXT_LINE = AppUtils.dp2px(context, 5);
        INVALID_TEXT = invalidText;
        LAYOUT_WIDTH = context.getResources().getDimension(R.dimen.coupon_item_layout_width);

        cPaint = new Paint();
        cPaint.setStyle(Paint.Style.STROKE);
        cPaint.setColor(Color.BLUE);
        cPaint.setStrokeWidth(1);

        cTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cTextPaint.setColor(TEXT_COLOR);
        cTextPaint.setTextSize(AppUtils.sp2px(context, 13));

        cLinePaint = new Paint();
        cLinePaint.setColor(LINES_COLOR);
        cLinePaint.setStrokeWidth(LINE_WIDTH);

        cDividePosition = -1;
    }

    public void setDividePosition(int dividePosition) {
        cDividePosition = dividePosition;
    }

    public void setHeadMarginEnable(boolean headMarginEnable) {
        cHeadMarginEnable = headMarginEnable;
    }

    public void setFootMarginEnable(boolean footMarginEnable) {
        cFootMarginEnable = footMarginEnable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Draws nothing while no position is set or when the position lies past the last item.
        if (cDividePosition < 0 || cDividePosition > state.getItemCount() - 1) return;
        int childCount = parent.getChildCount();
        // Only child views on screen are checked, so the label is drawn only while the item below
        // it is visible.
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(child);
            if (adapterPosition == cDividePosition) {
                float textWidth = cTextPaint.measureText(INVALID_TEXT);
                float textHeight = Math.abs(cTextPaint.ascent()) + cTextPaint.descent();
                // top is where the text ends at the bottom. For example, with a 35dp gap and 20px
                // of text, it sits (35dp - 20px) / 2 above the child, which centres the text in
                // the gap.
                float top = child.getTop() - (DIVIDER_HEIGHT - textHeight) / 2;
                float parentWidth = parent.getWidth();
                float x = (parentWidth - textWidth) / 2;
                // Lifting the baseline by the descent puts the bottom of the text exactly at top.
                float y = top - cTextPaint.descent();
                c.drawText(INVALID_TEXT, x, y, cTextPaint);
                // For example, with a 1080px parent and a 1000px row width, the lines start at
                // 40px and the right line ends at 1040px. A narrower parent makes them run from
                // edge to edge.
                float startX = parentWidth > LAYOUT_WIDTH ? (parentWidth - LAYOUT_WIDTH) / 2 : 0;
                // Both lines are drawn at half the text height, level with the middle of the
                // label.
                y = top - textHeight / 2;
                float stopX = x - MARGIN_TEXT_LINE;
                c.drawLine(startX, y, stopX, y, cLinePaint);

                stopX = parentWidth - startX;
                // The right line starts MARGIN_TEXT_LINE past the end of the text, just as the
                // left line stops that far before it.
                startX = x + textWidth + MARGIN_TEXT_LINE;
                c.drawLine(startX, y, stopX, y, cLinePaint);
                break;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Layout position, not adapter position, is used here, and onDraw compares with the
        // adapter position; the two agree unless the adapter has changes that are not yet laid
        // out.
        int layoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (cHeadMarginEnable && layoutPosition == 0) {
            outRect.top = MARGIN;
        }

        // This runs after the head margin, so when the label sits above item 0 the gap height
        // replaces the head margin.
        if (layoutPosition == cDividePosition) {
            outRect.top = DIVIDER_HEIGHT;
        }

        if (cFootMarginEnable && layoutPosition == state.getItemCount() - 1) {
            outRect.bottom = MARGIN;
        }
    }
}
