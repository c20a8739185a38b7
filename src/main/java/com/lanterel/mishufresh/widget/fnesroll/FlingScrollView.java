/*
 * Scrolls an outer header region out of view before letting an inner RecyclerView scroll, and
 * carries fling speed across that boundary. During nested scrolling it takes downward content
 * scrolls and flings for itself while its offset is below getTopViewHeight. A positive fling seeds
 * a VelocityTracker, and onScrollChanged feeds it the scroll offsets. When the offset reaches
 * getTopViewHeight, the measured speed goes to the RecyclerView given through setRecyclerView,
 * which has to be set before such a fling reaches that point.
 */
package com.lanterel.mishufresh.widget.fnesroll;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 外层滚动到底部时，把剩余的fling速度交给内部的RecyclerView。
 */
public class FlingScrollView extends NestedScrollView {
    public FlingScrollView(Context context) {
        super(context);
    }

    public FlingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecyclerView getRecyclerView() {
        return cRecyclerView;
    }


    public void setRecyclerView(RecyclerView recyclerView) {
        this.cRecyclerView = recyclerView;
    }

    /**
     * Receives the leftover fling speed; it is set by the owner and not found automatically.
     */
    private RecyclerView cRecyclerView;

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        cOnScrollChangedListener = listener;
    }

    private OnScrollChangedListener cOnScrollChangedListener;

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mMaximumVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
    }


    public int getTopViewHeight() {
        // Maximum scroll offset, the child height minus this view's height, so 2400 - 1800 = 600;
        // a child shorter than the view gives 0.
        int overHeight = getChildAt(0).getHeight() - getHeight();
        if (overHeight >= 0) {
            return overHeight;
        } else {
            return 0;
        }
    }

    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Once the header is fully scrolled away the child flings itself; before that this view
        // flings and returns true, so the child does not.
        if (getScrollY() >= getTopViewHeight()) {
            return false;
        } else {
            fling((int) velocityY);
            //不给子的滚动机会。自己fling。
            return true;
        }
    }

    private int start_y;
    private long start_time;
    private int velocityY;
    private VelocityTracker velocityTracker;
    private int mMaximumVelocity;

    @Override
    public void fling(int velocityY) {
        // Only positive velocity, which scrolls content downward, is tracked; a DOWN event at the
        // current offset starts the measurement.
        if (velocityY > 0) {
            start_y = getScrollY();
            this.velocityY = velocityY;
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
            // Zero velocity keeps onScrollChanged from recording or handing off during upward
            // flings.
            this.velocityY = 0;
        }
        super.fling(velocityY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (cOnScrollChangedListener != null) {
            cOnScrollChangedListener.onScrollChanged(l, t);
        }
        if (velocityY > 0) {
            if (velocityTracker != null) {
                // Uses the scroll offset t as the event's y coordinate, so the tracker measures
                // how fast this view itself scrolls.
                MotionEvent event = MotionEvent.obtain(start_time, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_MOVE, 0, t, 0);
                velocityTracker.addMovement(event);
                event.recycle();
            }
        }
        // Reaching exactly the maximum offset ends this view's part of the fling. Speed is
        // computed in pixels per second, capped at the system maximum, and passed to the list, and
        // then the tracker is released.
        if (t == getTopViewHeight()) {
            if (velocityY > 0) {
                velocityY = 0;
                if (velocityTracker == null) {
                    return;
                }
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                RecyclerView recyclerView = getRecyclerView();
                recyclerView.fling(0, (int) velocityTracker.getYVelocity());
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Positive dy moves content up; while the header is still partly visible this view scrolls
        // by dy and reports all of it consumed, leaving none for the child.
        boolean hiddenTop = dy > 0 && getScrollY() < getTopViewHeight();
        if (hiddenTop) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }




    private int mNestedScrollAxes;

    public void onNestedScrollAccepted(View child, View target, int axes) {
        // Keeps the axes itself; getNestedScrollAxes returns this value and onStopNestedScroll
        // resets it.
        mNestedScrollAxes = axes;
    }

    public int getNestedScrollAxes() {
        return mNestedScrollAxes;
    }

    public void onStopNestedScroll(View target) {
        mNestedScrollAxes = SCROLL_AXIS_NONE;
    }

    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only nested scrolls that include the vertical axis.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t);
    }
}
