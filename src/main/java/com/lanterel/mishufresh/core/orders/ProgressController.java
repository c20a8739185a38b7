/*
 * Colours a step progress bar whose views are registered in order as point, line, line, point, and
 * so on, so every index divisible by three is a point. addComplete locks registration only when
 * the count fits that pattern, and setProgress does nothing until then.
 */
package com.lanterel.mishufresh.core.orders;

import android.view.View;

import com.lanterel.mishufresh.R;

import java.util.ArrayList;

public class ProgressController {
    /** 进度条的点和线 */
    private ArrayList<View> cPointsAndLines = new ArrayList<>();
    private boolean isAddComplete;
    private static final int RED_LINE_COLOR = 0xFFF14311;
    private static final int GRAY_LINE_COLOR = 0xFFF5F5F5;

    public void addViewId(View v) {
        if (!isAddComplete) {
            cPointsAndLines.add(v);
        }
    }

    public void addComplete() {
        int len = cPointsAndLines.size();
        // Valid counts are 1, 4, 7 and so on, meaning n points plus 2(n-1) lines; any other count
        // leaves registration open.
        if (len > 0 && (len + 2) % 3 == 0) {
            isAddComplete = true;
        }
    }

    public void setProgress(int status) {
        if (!isAddComplete) {
            return;
        }
        int len = cPointsAndLines.size();
        for (int i = 0; i < len; i++) {
            View pl = cPointsAndLines.get(i);
            // Status 2 gives an offset of 3, so views 0 to 3 turn red and the rest gray. Status 1
            // turns only the first point red, and status 0 or less leaves everything gray.
            int statusOffset = (status - 1) * 3;
            if (i % 3 == 0) {
                if (i <= statusOffset) {
                    pl.setBackgroundResource(R.drawable.red_filled_circle);
                } else {
                    pl.setBackgroundResource(R.drawable.gray_filled_circle);
                }
            } else {
                if (i <= statusOffset) {
                    pl.setBackgroundColor(RED_LINE_COLOR);
                } else {
                    pl.setBackgroundColor(GRAY_LINE_COLOR);
                }
            }
        }
    }
}
