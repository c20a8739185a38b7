/*
 * Draws a tip label above the first item past a divide position in a RecyclerView and leaves a
 * tall gap above that item. OrderGoodsActivity sets the position after moving expired goods to the
 * end of its list; while it stays POS_UNSET, nothing is drawn.
 */
package com.lanterel.mishufresh.core.refund;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.lanterel.mishufresh.R;

/**
 * 失效商品的分割线
 */
public class InvalidItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Marks that no divide position is set; onDraw skips every negative position.
   */
  static final int POS_UNSET = -1;
  private static final String TAG = "Carter";
  private final float DIVIDE_LINE_HEIGHT;
  private final String LINE_TIP_TEXT;
  private final float TEXT_BOTTOM_PADDING;
  private int cDividePosition = POS_UNSET;
  private Paint cTextPaint;

  InvalidItemDecoration(Activity context) {
    DIVIDE_LINE_HEIGHT = context.getResources().getDimension(R.dimen.goods_over_time_divide_line_height);
    LINE_TIP_TEXT = context.getString(R.string.goods_over_after_time);
    // 8dp converted to pixels for the current screen density.
    TEXT_BOTTOM_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
        context.getResources().getDisplayMetrics());
    cTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    cTextPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.goods_over_time_divide_text_size));
    cTextPaint.setTextAlign(Paint.Align.CENTER);
    cTextPaint.setColor(ContextCompat.getColor(context, R.color.app_content_text_light_color));
  }

  void setDividePosition(int dividePosition) {
    cDividePosition = dividePosition;
  }

  int getDividePosition() {
    return cDividePosition;
  }

  /**
   * Only attached children are scanned, so the label is drawn only while the item at the divide
   * position is on screen.
   */
  @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (cDividePosition < 0) {
      return;
    }
    //画分割线的提示文字
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      if (position == cDividePosition) {
        // The baseline sits the paint's descent plus 8dp above the child's top, so the text bottom
        // rests inside the gap that getItemOffsets reserves, centered horizontally.
        c.drawText(LINE_TIP_TEXT, parent.getWidth() / 2, child.getTop() - TEXT_BOTTOM_PADDING - cTextPaint.descent(), cTextPaint);
        break;
      }
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
    int position = layoutParams.getViewAdapterPosition();
    // 总共3种情况: POS_UNSET = -1; dividePos =0; dividePos>0
    if (position == cDividePosition) {
      // The item at the divide position gets the full divider height as top offset, leaving room
      // for the label.
      outRect.top = (int) DIVIDE_LINE_HEIGHT;
    } else if ((position > 0) || ((position < state.getItemCount() - 1))) {
      // Other matching items get a 1px top offset, which shows as a thin line between rows.
      outRect.top = 1;
    }
  }
}
