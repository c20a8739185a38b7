/*
 * Passes the remaining upward fling speed from a list to its nearest NestedScrollView ancestor
 * once the list reaches its top. On attach it looks for that ancestor, and if there is none,
 * fling, scroll and state callbacks go straight to the superclass. An upward fling starts a
 * VelocityTracker, and onScrolled adds the running scroll distance as move events. When scrolling
 * goes idle with the first item at the top, the measured velocity is passed to the ancestor's
 * fling.
 */
package com.lanterel.mishufresh.widget.fnesroll;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class InnerRecyclerView extends RecyclerView {
    public InnerRecyclerView(Context context) {
        super(context);
    }

    public InnerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private NestedScrollView cParentScrollView;
    private final String TAG = "Carter";

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mMaximumVelocity = ViewConfiguration.get(getContext())
                .getScaledMaximumFlingVelocity();
        //查找最近的NestedScrollView父布局，找不到则不处理fling
        ViewParent parent = getParent();
        // Walks the whole parent chain, so the NestedScrollView need not be the direct parent; the
        // first one found is used.
        while (parent != null) {
            if (parent instanceof NestedScrollView) {
                cParentScrollView = (NestedScrollView) parent;
                break;
            }
            parent = parent.getParent();
        }
        // Recomputed on each attach, so attaching under a different parent updates it.
        disable = cParentScrollView == null;
    }

    private long start_time;
    private int start_y;
    private VelocityTracker velocityTracker;
    private int mMaximumVelocity;
    private boolean listen;

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (disable) {
            return super.fling(velocityX, velocityY);
        }
        // Negative velocity scrolls toward the start of the list; start_y begins at 0 and becomes
        // a running total of dy.
        if (velocityY < 0) {
            start_y = 0;
            listen = true;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
            start_time = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(start_time, start_time, MotionEvent.ACTION_DOWN, 0, start_y, 0);
            velocityTracker.addMovement(event);
            event.recycle();
        } else {
            // Downward flings clear listen, so no hand-off happens for them.
            listen = false;
        }
        return super.fling(velocityX, velocityY);
    }

    private boolean disable;

    @Override
    public void onScrolled(int dx, int dy) {
        if (disable) {
            super.onScrolled(dx, dy);
        } else {
            if (listen) {
                if (velocityTracker != null) {
                    // Upward scrolling gives negative dy, so -40 then -30 makes start_y -70 and
                    // the tracker reports a negative velocity in the fling's direction.
                    start_y += dy;
                    MotionEvent event = MotionEvent.obtain(start_time, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_MOVE, 0, start_y, 0);
                    velocityTracker.addMovement(event);
                    event.recycle();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (disable) {
            super.onScrollStateChanged(state);
        } else {
            if (state == SCROLL_STATE_IDLE) {
                if (listen) {
                    if (velocityTracker != null) {
                        LayoutManager layoutManager = getLayoutManager();
                        // Position 0 has a view only while it is laid out; if it has scrolled away
                        // nothing is handed off, but the tracker is still released.
                        View top = layoutManager.findViewByPosition(0);
                        if (top != null) {
                            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                            int yVelocity = (int) velocityTracker.getYVelocity();
                            // A top of 0 means the list is at its very start; the negative
                            // velocity then flings the ancestor upward.
                            if (top.getTop() == 0 && yVelocity != 0) {
                                cParentScrollView.fling(yVelocity);
                            }
                        }
                        velocityTracker.recycle();
                        velocityTracker = null;
                        listen = false;
                    }
                }
            }
        }
    }

}
