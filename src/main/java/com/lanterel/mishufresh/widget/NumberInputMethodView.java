/*
 * Builds a 4 by 3 keypad in code. KEYS is walked in order and a new horizontal row starts every
 * third key, with each key an equally weighted TextView. Clicks become InputReceiver calls: a
 * digit gives receive(false, digit), delete gives receive(true, 0) and hide gives hide(). The
 * receiver is set later through setInputReceiver and may be null.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字键盘：1-9、0、删除和收起。按键结果交给 InputReceiver
 */
public class NumberInputMethodView extends LinearLayout {

    /**
     * Negative codes mark the two non-digit keys, so createKey can tell them from digits 0-9 with
     * key >= 0.
     */
    private static final int KEY_HIDE = -1;
    private static final int KEY_DEL = -2;
    /** Row by row, as on a phone keypad. */
    private static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, KEY_HIDE, 0, KEY_DEL};

    private InputReceiver mInputReceiver;

    public NumberInputMethodView(Context context) {
        this(context, null);
    }

    public NumberInputMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#D2D5DB"));
        int gap = dp2px(1);
        int keyHeight = dp2px(50);
        // The top padding of one gap plus each row's bottom margin frame every row in
        // background-coloured lines.
        setPadding(0, gap, 0, 0);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A row starts at indices 0, 3, 6 and 9, so row is already set before the first key is
            // added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight);
                rowParams.bottomMargin = gap;
                addView(row, rowParams);
            }
            // Width 0 with weight 1 splits each row equally among its three keys.
            LayoutParams keyParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Keys are separated by 1dp gaps through which the background shows.
            keyParams.leftMargin = i % 3 == 0 ? 0 : gap;
            row.addView(createKey(context, KEYS[i]), keyParams);
        }
    }

    public void setInputReceiver(InputReceiver inputReceiver) {
        this.mInputReceiver = inputReceiver;
    }

    private View createKey(Context context, final int key) {
        TextView keyView = new TextView(context);
        keyView.setGravity(Gravity.CENTER);
        keyView.setTextColor(Color.parseColor("#333333"));
        // Digit keys are white and the two function keys light grey.
        keyView.setBackgroundColor(key >= 0 ? Color.WHITE : Color.parseColor("#F2F3F5"));
        if (key == KEY_HIDE) {
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            keyView.setText("收起");
        } else if (key == KEY_DEL) {
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            keyView.setText("删除");
        } else {
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            keyView.setText(String.valueOf(key));
        }
        keyView.setOnClickListener(v -> {
            // Taps before a receiver is set are ignored.
            if (mInputReceiver == null) return;
            if (key == KEY_HIDE) {
                mInputReceiver.hide();
            } else if (key == KEY_DEL) {
                mInputReceiver.receive(true, 0);
            } else {
                mInputReceiver.receive(false, key);
            }
        });
        return keyView;
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5, which truncates to
        // 138.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface InputReceiver {
        /**
         * @param isDel  true for the delete key, in which case number is 0
         * @param number the digit pressed, 0-9
         */
        void receive(boolean isDel, int number);

        /** The hide key was pressed. */
        void hide();
    }
}
