/*
 * Flow layout of text tags built from a CharSequence array, with single or multiple selection.
 * Setters keep the child style in fields and push each change to existing children; setAttentions
 * builds one AttentionChild per entry from those fields. A click on an unselected child selects it
 * and calls the private callback, which updates mSelectedList (clearing the others in single mode)
 * and passes the listener the selection as (text, index) pairs. onMeasure counts rows with the
 * same wrapping rules onLayout uses to place children, and layoutLines optionally shifts each
 * finished row to center it.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可单选或多选的标签流式布局
 */
public class SelectAttentionView extends ViewGroup {


  /**
   * Dp values that become the default child padding, left/right and top/bottom respectively, when
   * no padding attribute is given.
   */
  private static final int TOP_PADDING = 5;
  private static final int LEFT_PADDING = 10;
  /**
   * Selected children keyed by their index in mAttentions; SparseArray keeps keys ascending, so
   * every array built from it is ordered by index.
   */
  private SparseArray<AttentionChild> mSelectedList = new SparseArray<>();

  //每行之间的垂直间距
  private int mLinesMargin;
  //每个child之间的水平间距
  private int mChildMargin;
  //每个child的left Padding
  private int mChildLeftPadding;
  //每个child的top Padding
  private int mChildTopPadding;
  //每个child的right Padding
  private int mChildRightPadding;
  //每个child的bottom Padding
  private int mChildBottomPadding;

  //child背景资源Id
  private int mChildBackgroundResId;

  //child文字颜色
  private ColorStateList mChildTextColor;
  //child文字大小
  private int mChildTextSize;

  //是否单选
  private boolean isSelectSingle;

  /**
   * When true, layoutLines shifts each row right by half of the space left after its last child.
   */
  private boolean isHorizontalCenter;

  private OnAttentionSelectListener mAttentionSelectListener;

  private CharSequence[] mAttentions;


  private interface Callback {
    void onSelected(AttentionChild child, boolean isSelected);
  }

  /**
   * Every selection change from a child arrives here, keeping mSelectedList in step with the
   * children's selected state.
   */
  private Callback mChildSelectCallback = new Callback() {
    @Override
    public void onSelected(AttentionChild child, boolean isSelected) {
      if (isSelectSingle) {
        if (isSelected) {
          // In single mode every earlier selection is visually cleared and dropped before the new
          // child is stored, so the list holds at most one entry.
          if (mSelectedList.size() > 0) {
            for (int i = 0; i < mSelectedList.size(); i++) {
              mSelectedList.valueAt(i).setSelected(false);
            }
            mSelectedList.clear();
          }
          mSelectedList.put(child.getPosition(), child);
        } else {
          mSelectedList.delete(child.getPosition());
        }
      } else {
        if (isSelected) {
          mSelectedList.put(child.getPosition(), child);
        } else {
          mSelectedList.delete(child.getPosition());
        }
      }
      if (mAttentionSelectListener != null) {
        // Built fresh on each change; the listener always gets the full current selection, not
        // just the child that changed.
        Pair[] selected = new Pair[SelectAttentionView.this.mSelectedList.size()];
        for (int i = 0; i < mSelectedList.size(); i++) {
          selected[i] = Pair.create(mSelectedList.valueAt(i).getAttention(), mSelectedList.valueAt(i).getPosition());
        }
        mAttentionSelectListener.onSelect(selected);
      }
    }
  };

  public SelectAttentionView(Context context) {
    this(context, null);
  }

  public SelectAttentionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Defaults are set before the attributes are read, so any attribute left out keeps these
    // values.
    setChildTextColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
            R.color.app_content_text_dark_color)));
    setChildTextSize(AppUtils.sp2px(getContext(), 12));
    setChildBackground(R.drawable.attention_item_selector);
    setSelectSingle(false);


    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SelectAttentionView);
    // getIndexCount and getIndex visit only the attributes actually present, in whatever order the
    // array holds them.
    for (int i = 0; i < array.getIndexCount(); i++) {
      int index = array.getIndex(i);
      switch (index) {
        case 0:
          // Children take the style fields current at this moment; any setters handled later in
          // the loop update them in place.
          setAttentions(array.getTextArray(index));
          break;
        case 1:
          setChildBackground(array.getResourceId(index, R.drawable.attention_item_selector));
          break;
        case 12:
          setSelectSingle(array.getBoolean(index, false));
          break;

        case 7:
          ColorStateList colorStateList = array.getColorStateList(index);
          if (colorStateList == null) {
            colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                    R.color.app_content_text_dark_color));
          }
          setChildTextColor(colorStateList);
          break;

        case 8:
          setChildTextSize(array.getDimensionPixelOffset(index, AppUtils.sp2px(getContext(), 12)));
          break;

        case 4:
          setChildMargin(array.getDimensionPixelOffset(index, 0));
          break;

        case 11:
          setLinesMargin(array.getDimensionPixelSize(index, 0));
          break;
        case 10:
          // The true default only matters when the attribute is present; without it the field
          // stays false.
          setHorizontalCenter(array.getBoolean(index, true));
          break;
        default:
          break;
      }
    }
    int defaultLeftPadding = AppUtils.dp2px(context, LEFT_PADDING);
    int defaultTopPadding = AppUtils.dp2px(context, TOP_PADDING);
    int leftPadding = array.getDimensionPixelOffset(3, defaultLeftPadding);
    int topPadding = array.getDimensionPixelOffset(9, defaultTopPadding);
    int rightPadding = array.getDimensionPixelOffset(6, defaultLeftPadding);
    int bottomPadding = array.getDimensionPixelOffset(2, defaultTopPadding);

    // A value at index 5 overrides all four individual paddings; -1 marks it as absent.
    int padding = array.getDimensionPixelOffset(5, -1);
    if (padding != -1) {
      this.setChildPadding(padding, padding, padding, padding);
    } else {
      this.setChildPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }
    array.recycle();
  }

  public void setAttentions(CharSequence[] attentions) {
    // Null or empty input is ignored, leaving the current children and selection unchanged.
    if (attentions == null || attentions.length == 0) return;
    this.mAttentions = attentions;
    removeAllViews();
    // The selection is dropped because its keys are indices into the array being replaced.
    mSelectedList.clear();
    for (int i = 0; i < mAttentions.length; i++) {
      AttentionChild child = new AttentionChild(getContext(), mAttentions[i], mChildTextSize,
              mChildTextColor, mChildBackgroundResId,
              mChildLeftPadding, mChildTopPadding, mChildRightPadding, mChildBottomPadding,
              i, mChildSelectCallback);
      // Added without layout params, so generateDefaultLayoutParams supplies wrap_content for both
      // sides.
      addView(child);
    }

  }

  public void setChildBackground(int backgroundResId) {
    this.mChildBackgroundResId = backgroundResId;
    if (getChildCount() > 0) {
      for (int i = 0; i < getChildCount(); i++) {
        // Every child is cast to TextView, so these setters rely on the children being
        // AttentionChild views.
        TextView childAt = (TextView) getChildAt(i);
        childAt.setBackgroundResource(backgroundResId);
      }
    }
  }

  public void setChildTextColor(int color) {
    setChildTextColor(ColorStateList.valueOf(color));
  }

  public void setChildTextColor(ColorStateList colorStateList) {
    this.mChildTextColor = colorStateList;
    if (getChildCount() > 0) {
      for (int i = 0; i < getChildCount(); i++) {
        TextView childAt = (TextView) getChildAt(i);
        childAt.setTextColor(this.mChildTextColor);
      }
    }
  }

  public void setChildTextSize(float textSize) {
    // Treats the float as scaled pixels and converts it with AppUtils.sp2px; the int overload
    // below takes pixels directly.
    setChildTextSize(AppUtils.sp2px(getContext(), textSize));
  }

  public void setChildTextSize(int textSize) {
    this.mChildTextSize = textSize;
    if (getChildCount() > 0) {
      for (int i = 0; i < getChildCount(); i++) {
        TextView childAt = (TextView) getChildAt(i);
        childAt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mChildTextSize);
      }
    }
  }

  public void clearSelect() {
    // This unselects the views and empties mSelectedList. No listener is called.
    if (getChildCount() > 0) {
      for (int i = 0; i < getChildCount(); i++) {
        TextView childAt = (TextView) getChildAt(i);
        childAt.setSelected(false);
      }
    }
    mSelectedList.clear();
  }

  public void setLinesMargin(int linesMargin) {
    // Skips relayout when the value is unchanged; otherwise row breaks and height must be
    // recomputed.
    if (this.mLinesMargin == linesMargin) return;
    this.mLinesMargin = linesMargin;
    requestLayout();
    invalidate();
  }

  public void setChildMargin(int childMargin) {
    if (this.mChildMargin == childMargin) return;
    this.mChildMargin = childMargin;
    requestLayout();
    invalidate();
  }

  public void setHorizontalCenter(boolean isHorizontalCenter) {
    if (this.isHorizontalCenter == isHorizontalCenter) return;
    this.isHorizontalCenter = isHorizontalCenter;
    requestLayout();
  }

  public void setChildPadding(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
    this.mChildLeftPadding = leftPadding;
    this.mChildTopPadding = topPadding;
    this.mChildRightPadding = rightPadding;
    this.mChildBottomPadding = bottomPadding;

    if (getChildCount() > 0) {
      for (int i = 0; i < getChildCount(); i++) {
        TextView childAt = (TextView) getChildAt(i);
        childAt.setPadding(this.mChildLeftPadding, this.mChildTopPadding, this.mChildRightPadding, this.mChildBottomPadding);
      }
    }
  }

  public void setSelectSingle(boolean selectSingle) {
    // Only affects later clicks; a multi-selection already made stays as it is when switching to
    // single mode.
    this.isSelectSingle = selectSingle;
  }

  public CharSequence[] getSelected() {
    // Texts come out in ascending index order, not in click order.
    CharSequence[] select = new CharSequence[mSelectedList.size()];
    for (int i = 0; i < mSelectedList.size(); i++) {
      select[i] = mSelectedList.valueAt(i).getAttention();
    }
    return select;
  }

  public void setAttentionSelectListener(OnAttentionSelectListener attentionSelectListener) {
    this.mAttentionSelectListener = attentionSelectListener;
  }

  @Override
  public ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The spec size is used as the width in every measure mode, and rows wrap against it minus
    // horizontal padding.
    int width = MeasureSpec.getSize(widthMeasureSpec);

    int validWidth = width - getPaddingLeft() - getPaddingRight();

    // Children must be measured first because the row counting below reads their measured widths.
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    int totalLine = 1;
    int lineWidth = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      int childMeasuredWidth = child.getMeasuredWidth();

      // A child whose width plus margin reaches validWidth, or that exactly fills the current row,
      // closes the row; the next child starts a fresh one.
      if (childMeasuredWidth + mChildMargin >= validWidth ||
              lineWidth + mChildMargin + childMeasuredWidth == validWidth) {
        totalLine++;
        lineWidth = 0;
      } else if (lineWidth + mChildMargin + childMeasuredWidth > validWidth) {
        // The child does not fit, so the row is closed and the same child is tried again on a
        // fresh row; e.g. validWidth 300, margin 10, widths 100,100,100: the rows reach 110 and
        // 220, the third would make 330, so totalLine becomes 2.
        --i;
        totalLine++;
        lineWidth = 0;
      } else {
        lineWidth += (childMeasuredWidth + mChildMargin);
      }
    }
    // All rows are assumed to have the first child's height.
    int childHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    // With two rows of 40px, lines margin 8 and padding 5 top and bottom, the height is 40*2 + 8*1
    // + 10 = 98.
    int height = childHeight * totalLine + mLinesMargin * (totalLine - 1)
            + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int validWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    int x = 0, y = 0;
    // The first child and each child after a wrap begin at the left padding with no leading
    // margin; other children get mChildMargin before them.
    boolean shouldStartNewLine = true;
    List<Pair<View, Rect>> lines = new ArrayList<>();
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (shouldStartNewLine) {
        if (i == 0) {
          x = getPaddingLeft();
          y = getPaddingTop();
        } else {
          // Rows are queued in lines and placed only when the next row begins, so layoutLines can
          // center each row by its last child.
          layoutLines(lines);
          lines.clear();
          x = getPaddingLeft();
          y += (mLinesMargin + child.getMeasuredHeight());
        }
        shouldStartNewLine = false;
      } else {
        x += mChildMargin;
      }
      // A child at least as wide as the content area is placed at once at the left edge on its own
      // row, and the flag makes the next child begin below it.
      if (child.getMeasuredWidth() >= validWidth) {
        x = getPaddingLeft();
        if (i != 0) {
          y += (mLinesMargin + child.getMeasuredHeight());
        }
        shouldStartNewLine = true;
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
      } else if (x - getPaddingLeft() + child.getMeasuredWidth() > validWidth) {
        shouldStartNewLine = true;
        --i;
      } else {
        Rect rect = new Rect(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        lines.add(Pair.create(child, rect));
        x += child.getMeasuredWidth();
        // The last row has no following row to trigger a flush, so it is placed here.
        if (i == getChildCount() - 1) {
          layoutLines(lines);
        }
      }
    }
  }

  private void layoutLines(List<Pair<View, Rect>> lines) {
    if (lines.size() > 0) {
      int dx = 0;
      if (isHorizontalCenter) {
        Rect last = lines.get(lines.size() - 1).second;
        // Shifts the row by half the space right of its last child: width 320, right padding 10,
        // last.right 250 gives dx 30.
        dx = (getWidth() - getPaddingRight() - last.right) / 2;
      }
      for (Pair<View, Rect> line : lines) {
        line.first.layout(line.second.left + dx, line.second.top, line.second.right + dx,
                line.second.bottom);
      }
    }
  }


  /**
   * One tag view; it stores its text and its index in the parent's array, which serves as its key
   * in mSelectedList.
   */
  private static class AttentionChild extends AppCompatTextView implements View.OnClickListener {
    private CharSequence mAttention;
    private int mTextSize;
    private ColorStateList mTextColor;

    private int mPositionInParent;
    private int mBackgroundResId;

    private int mLeftPadding;
    private int mTopPadding;
    private int mRightPadding;
    private int mBottomPadding;


    private Callback mCallback;

    public AttentionChild(Context context, CharSequence content, int textSize,
                          ColorStateList textColor, int backgroundResId,
                          int leftPadding, int topPadding, int rightPadding, int bottomPadding,
                          int positionInParent, Callback callback) {
      super(context);
      this.mAttention = content;
      this.mTextSize = textSize;
      this.mTextColor = textColor;
      this.mPositionInParent = positionInParent;
      this.mBackgroundResId = backgroundResId;
      this.mCallback = callback;

      this.mLeftPadding = leftPadding;
      this.mTopPadding = topPadding;
      this.mRightPadding = rightPadding;
      this.mBottomPadding = bottomPadding;

      setOnClickListener(this);
      setText(mAttention);
      setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
      setGravity(Gravity.CENTER);
      setSingleLine(true);
      setEllipsize(TextUtils.TruncateAt.END);
      setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
      setTextColor(mTextColor);
      setBackgroundResource(mBackgroundResId);
    }

    public CharSequence getAttention() {
      return mAttention;
    }

    public int getPosition() {
      return mPositionInParent;
    }

    @Override
    public void onClick(View v) {
      // A click only selects: clicking a child that is already selected does nothing and sends no
      // callback.
      if (!isSelected()) {
        setSelected(true);
        mCallback.onSelected(this, isSelected());
      }
    }
  }

  public interface OnAttentionSelectListener {
    /**
     * 选择的回调
     * first 为选中项的内容
     * second 为选中项在attentions数组中的下标
     */
    void onSelect(Pair<CharSequence, Integer>[] selectedComment);
  }
}
