/*
 * Shows a list of strings as plain TextViews in a RecyclerView, with each row built in code at
 * full width and a height that fits its text. The nested Builder copies all styling into the
 * adapter and fills in a text size of 14 and an app color when none was given. The adapter has no
 * setters of its own, so its style is fixed at build time. The style is applied when each row view
 * is created, and convert only swaps the text.
 */
package com.lanterel.mishufresh.widget.adapter;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;

import java.util.List;

/**
 * 简单文字列表适配器
 */

public class SimpleTextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int mItemBackroundResId;
    /**
     * -1 means "not set"; Builder.build replaces it with 14.
     */
    private float mTextSize = -1;
    private ColorStateList mTextColor;
    private int mLeftPadding;
    private int mTopPadding;
    private int mRightPadding;
    private int mBottomPadding;
    private int mGravity;

    public SimpleTextAdapter(@Nullable List<String> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
        textView.setBackgroundResource(mItemBackroundResId);
        // The one-argument setTextSize reads the value in scaled pixels, so 14 means 14sp.
        textView.setTextSize(mTextSize);
        textView.setTextColor(mTextColor);
        textView.setGravity(mGravity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width row whose height fits
        // the text.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, -2);
        textView.setLayoutParams(lp);
        // Style is applied once per created holder; recycled holders keep it and only get new text
        // in convert.
        return createBaseViewHolder(textView);
    }

    /**
     * itemView is the TextView created in onCreateDefViewHolder, so the cast holds.
     */
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ((TextView)helper.itemView).setText(item);
    }

    public static class Builder {

        private int mItemBackroundResId;
        /**
         * Same -1 sentinel as the adapter field; a caller who passes exactly -1 gets the default
         * of 14.
         */
        private float mTextSize = -1;
        private ColorStateList mTextColor;
        private int mLeftPadding;
        private int mTopPadding;
        private int mRightPadding;
        private int mBottomPadding;
        private int mGravity;

        public Builder setItemBackgroundResId(int resId) {
            this.mItemBackroundResId = resId;
            return this;
        }

        public Builder setItemTextSize(float textSize) {
            this.mTextSize = textSize;
            return this;
        }

        /**
         * Pixel values, passed straight to setPadding in left, top, right, bottom order.
         */
        public Builder setItemPadding(int left, int top, int right, int bottom) {
            this.mLeftPadding = left;
            this.mRightPadding = right;
            this.mTopPadding = top;
            this.mBottomPadding = bottom;
            return this;
        }

        /**
         * Wraps a single color int in a ColorStateList that uses that color for every state.
         */
        public Builder setItemTextColor(int textColor) {
            mTextColor = ColorStateList.valueOf(textColor);
            return this;
        }

        public Builder setItemTextColor(ColorStateList textColor) {
            this.mTextColor = textColor;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.mGravity = gravity;
            return this;
        }

        public SimpleTextAdapter build(List<String> data) {
            SimpleTextAdapter adapter = new SimpleTextAdapter(data);
            // The defaults are written into the Builder's own fields, so a reused Builder keeps 14
            // and the fallback color for later builds.
            if (mTextSize == -1) mTextSize = 14;
            // The fallback color is resolved from the application instance, so no Context is
            // needed here.
            if (mTextColor == null) mTextColor = ColorStateList.valueOf(ContextCompat.getColor(MishuApplication.getInstance(), R.color.app_content_text_dark_color));
            // Fields are copied one by one; the nested Builder can write the outer class's private
            // fields directly.
            adapter.mItemBackroundResId = mItemBackroundResId;
            adapter.mTextSize = mTextSize;
            adapter.mTextColor = mTextColor;
            adapter.mLeftPadding = mLeftPadding;
            adapter.mTopPadding = mTopPadding;
            adapter.mRightPadding = mRightPadding;
            adapter.mBottomPadding = mBottomPadding;
            adapter.mGravity = mGravity;
            return adapter;
        }
    }
}
