/*
 * Colors and optionally underlines a span of text, and passes taps on it to the listener given to
 * the constructor.
 */
package com.lanterel.mishufresh.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class SimpleClickableSpan extends ClickableSpan {

    private int mTextColor;
    private boolean hasUnderline;
    private OnClickListener mOnClickListener;

    public SimpleClickableSpan(int textColor, boolean hasUnderline, OnClickListener clickListener) {
        mTextColor = textColor;
        this.hasUnderline = hasUnderline;
        mOnClickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        // The listener is called without a null check, so one must be supplied.
        mOnClickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the paint's default link color and underline with the values given.
        ds.setColor(mTextColor);
        ds.setUnderlineText(hasUnderline);
    }

    public interface OnClickListener {
        void onClick(View view);
    }

}
