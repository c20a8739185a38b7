/*
 * Shows a list of image URLs in a grid of up to nine cells: three square columns when there are
 * several images, or one wide cell when there is a single image. Nine FrameLayout cells, each
 * holding a center-cropped ImageView, are built once in the constructor. displayImages hides the
 * cells past the list length, tags each shown cell with its index, starts a Glide load into it and
 * requests a new layout. onMeasure gathers the cells that are not GONE into mVisibleChildren, and
 * onLayout places that same list, so layout depends on a measure pass having run first.
 */
package com.lanterel.mishufresh.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LandlordGridImageLayout extends ViewGroup {
    private int mMaxItemCount = 9;
    private int mItemMargin;
    /**
     * Evaluated once at construction from the initial nine, giving three columns; a later change
     * to mMaxItemCount would not change it.
     */
    private int mColumnNum = mMaxItemCount / 3;
    private int mScreenWidth;
    private int mSelfWidth;
    /**
     * Refilled by every onMeasure and only read by onLayout, so its content reflects the last
     * measure pass.
     */
    private List<View> mVisibleChildren = new ArrayList<>();
    /**
     * Shared by all cells. The tag is the cell index set in displayImages, so a cell that never
     * received an image has a null tag and its clicks are ignored.
     */
    private OnClickListener mChildOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mGridItemOnClickListener != null && view.getTag() != null) {
                mGridItemOnClickListener.itemOnClicked(view, (Integer) view.getTag());
            }
        }
    };
    private List<String> mImageSourceList;
    private GridItemOnClickListener mGridItemOnClickListener;

    public LandlordGridImageLayout(Context context) {
        super(context);
        mItemMargin = AppUtils.dp2px(context, 5);
        // The context is cast to Activity to read the screen size, so a plain Context makes
        // construction throw ClassCastException.
        mScreenWidth = AppUtils.getScreenSize((Activity) context).x;
        // Screen width less 70dp, e.g. 1080 - 210 = 870 px at density 3.
        mSelfWidth = mScreenWidth- AppUtils.dp2px(context,70);
        initChildren();
    }

    public LandlordGridImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemMargin = AppUtils.dp2px(context, 5);
        mScreenWidth = AppUtils.getScreenSize((Activity) context).x;
        mSelfWidth = mScreenWidth- AppUtils.dp2px(context,70);
        initChildren();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The nine cells built in the constructor occupy indices 0 to 8, so removing from index 9
        // onward drops only children added from XML.
        if (getChildCount() > mMaxItemCount) {
            removeViews(mMaxItemCount, getChildCount() - mMaxItemCount);
        }
    }

    private void initChildren() {

        // All cells exist from the start and are later only switched between VISIBLE and GONE, so
        // displayImages never adds or removes views.
        for (int i = 0; i < mMaxItemCount; i++) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameLayout.setOnClickListener(mChildOnClickListener);
            frameLayout.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public void displayImages(List<String> list) {
        // A null or empty list returns at once, leaving the images and visibility from the
        // previous call untouched.
        if (list == null || list.size() == 0) {
            return;
        }
        mImageSourceList = list;
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) getChildAt(i);
            if (i > mImageSourceList.size() - 1) {
                //超出图片数量的item不显示
                frameLayout.setVisibility(GONE);
            } else {
                frameLayout.setVisibility(VISIBLE);
                //单张图片显示
                int width = list.size() == 1 ? mSelfWidth : mSelfWidth / 3;
                int height = list.size() == 1 ? (int) ((float) mSelfWidth * 0.58f) : (mSelfWidth / 3);
                ImageView pictureImg = ((ImageView) frameLayout.getChildAt(0));
                // The tag is the position handed to the click listener.
                frameLayout.setTag(i);
                displayItem(pictureImg, mImageSourceList.get(i), width, height);
            }

        }
        // Visibility changes alter the cell count, so the grid must be measured again.
        requestLayout();
    }

    public void setItemOnClickListener(GridItemOnClickListener listener) {
        this.mGridItemOnClickListener = listener;
    }

    private void displayItem(ImageView imageView, String sampleSource, int width, int height) {
        GlideApp.with(this).load(sampleSource)
                .into(imageView);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mVisibleChildren.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // INVISIBLE cells keep their slot in the grid; only GONE cells are skipped.
            if (child.getVisibility() == VISIBLE || child.getVisibility() == View.INVISIBLE) {
                mVisibleChildren.add(child);
            }
        }
        if (mVisibleChildren.size() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // A single cell fills the whole width, with a height of 0.58 of the width unless the
        // parent fixes the height exactly. Padding is not subtracted in this branch.
        if (mVisibleChildren.size() == 1) {
            int heightSize = (int) (widthSize * 0.58f);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
            }
            int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            measureChild(mVisibleChildren.get(0), widthMeasureSpec1, heightMeasureSpec1);
            setMeasuredDimension(widthSize,heightSize);

        } else {
            int validWidthSize = widthSize - getPaddingLeft() - getPaddingRight();
            // Three columns share the width left after padding and two gaps, e.g. (870 - 2 * 15) /
            // 3 = 280 px per square cell at density 3.
            final int childWidth = (validWidthSize - mItemMargin * (mColumnNum - 1)) / mColumnNum;
            for (int i = 0; i < mVisibleChildren.size(); i++) {
                View childView = mVisibleChildren.get(i);
                int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                measureChild(childView, widthSpec, heightSpec);
            }
            int rows;
            int measuredHeight = 0;
            // Rounds the row count up, e.g. four cells give 4 / 3 + 1 = 2 rows.
            if (mVisibleChildren.size() % mColumnNum == 0) {
                rows = mVisibleChildren.size() / mColumnNum;
            } else {
                rows = mVisibleChildren.size() / mColumnNum + 1;
            }

            // Adds the height of the first cell of the last row once per row. All cells get the
            // same square spec, so e.g. two rows of 280 give 560, and the gap and padding below
            // make 575.
            for (int i = 1; i <= rows; i++) {
                measuredHeight += mVisibleChildren.get(mColumnNum * (rows - 1)).getMeasuredHeight();
            }

            measuredHeight += (rows - 1) * mItemMargin + getPaddingTop() + getPaddingBottom();
            // An exact height from the parent wins over the computed one.
            setMeasuredDimension(widthSize, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : measuredHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mVisibleChildren.size() == 0) {
            return;
        }
        int left = getPaddingLeft();;
        int top = getPaddingTop();
        for (int i = 0; i < mVisibleChildren.size(); i++) {
            View child = mVisibleChildren.get(i);
            child.layout(left, top, left+child.getMeasuredWidth(), top+child.getMeasuredHeight());
            if (i==getChildCount()-1){
                break;
            }
            // After every third cell, moves down one cell height plus the gap and back to the left
            // padding.
            if ((i+1)%mColumnNum == 0){
                top += child.getMeasuredHeight()+mItemMargin;
                left = getPaddingLeft();
            } else {
                left += child.getMeasuredWidth()+mItemMargin;
            }
        }

    }


    public interface GridItemOnClickListener {
        void itemOnClicked(View view, int position);
    }
}
