/*
 * Shows home-screen promotion images in two stacked sections: one full-width banner on top and,
 * below it, a grid of up to four cells. Every item is inflated from the same layout and bound by
 * initActivityItemView, which loads a GIF or bitmap with Glide. setActivityList reuses the
 * existing item views when the child count matches the new list, and rebuilds them otherwise after
 * cancelling the CountDownTimer kept as the tag of each cell's timer text. A grid cell with a
 * clock runs a NotStartTimer until the start time, then a DoingTimer that writes an HH:MM:SS
 * countdown every second. onMeasure sizes the banner and grid as fractions of the content width.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.app.glide.GlideRequest;
import com.lanterel.mishufresh.core.home.interfaces.OnAcitivtyClickListener;
import com.lanterel.mishufresh.entity.HotActivity;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;
import java.util.Locale;

public class HomeActivityView extends LinearLayout {
    /**
     * Grid section; its own layout measures and places only the first four children.
     */
    private Activity2Containter mActivity2Containter;
    /**
     * Holds the single banner item; its layout params carry a bottom margin of 1.5 × dp_10.
     */
    private LinearLayout mActivity1Containter;
    private OnAcitivtyClickListener mOnAcitivtyClickListener;

    public HomeActivityView(Context context) {
        this(context, null);
    }

    public HomeActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mActivity1Containter = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = (int) (getResources().getDimensionPixelOffset(R.dimen.dp_10) * 1.5f);
        addView(mActivity1Containter, layoutParams);

        mActivity2Containter = new Activity2Containter(getContext());
        addView(mActivity2Containter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both sections start hidden and become visible only when setActivityList gets a non-empty
        // list for them.
        mActivity1Containter.setVisibility(GONE);
        mActivity2Containter.setVisibility(GONE);
    }

    /**
     * Only the first item of activity1List is shown; a null or empty list hides that section.
     */
    public void setActivityList(List<HotActivity> activity1List, List<HotActivity> activity2List) {
        if (activity1List != null && activity1List.size() > 0) {
            mActivity1Containter.setVisibility(VISIBLE);
            HotActivity hotActivity = activity1List.get(0);
            // Rebinding the existing child keeps its click listener; the new tag makes clicks
            // report the new item.
            if (mActivity1Containter.getChildCount() == 1) {
                initActivityItemView(mActivity1Containter.getChildAt(0), hotActivity, false, 0, 0);
            } else {
                mActivity1Containter.removeAllViews();
                mActivity1Containter.addView(makeActivityItemView(hotActivity, false, 0, 0), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            mActivity1Containter.setVisibility(GONE);
        }

        if (activity2List != null && activity2List.size() > 0) {
            mActivity2Containter.setVisibility(VISIBLE);
            // With the same number of cells, each one is rebound in place; initCountDownTimer
            // cancels the cell's old timer before starting a new one.
            if (mActivity2Containter.getChildCount() == activity2List.size()) {
                for (int i = 0; i < mActivity2Containter.getChildCount(); i++) {
                    initActivityItemView(mActivity2Containter.getChildAt(i), activity2List.get(i), true, i, activity2List.size());
                }
            } else {
                // Timers are cancelled before the views are removed, because a CountDownTimer
                // keeps running until cancelled and would go on writing to a detached view.
                for (int i = 0; i < mActivity2Containter.getChildCount(); i++) {
                    Object timer = mActivity2Containter.getChildAt(i).findViewById(R.id.tv_down_timer).getTag();
                    if (timer instanceof CountDownTimer) {
                        ((CountDownTimer) timer).cancel();
                    }
                }
                mActivity2Containter.removeAllViews();
                for (int i = 0; i < activity2List.size(); i++) {
                    // The list size is passed as the column count, which picks the timer text
                    // size, height and title rules in initCountDownTimer.
                    mActivity2Containter.addView(makeActivityItemView(activity2List.get(i), true, i, activity2List.size()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        } else {
            mActivity2Containter.setVisibility(GONE);
        }
    }

    public void setAcitivtyClickListener(OnAcitivtyClickListener l) {
        mOnAcitivtyClickListener = l;
    }

    /**
     * With no listener set, clicks are ignored.
     */
    private void clickActivity(HotActivity activity) {
        if (mOnAcitivtyClickListener != null) {
            mOnAcitivtyClickListener.onActivityClicked(activity);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size set by super is replaced below; it is used only to read the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Content width. For example, 1080 px with 30 px padding on each side gives l = 1020, a
        // banner height of (int)(357 + 0.5) = 357 and a grid height of 510.
        float l = width - getPaddingLeft() - getPaddingRight();
        measureChild(mActivity1Containter, MeasureSpec.makeMeasureSpec((int) l, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (l * .35f + 0.5f), MeasureSpec.EXACTLY));
        measureChild(mActivity2Containter, MeasureSpec.makeMeasureSpec((int) l, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (l * .5f + 0.5f), MeasureSpec.EXACTLY));

        LayoutParams lp1 = (LayoutParams) mActivity1Containter.getLayoutParams();
        LayoutParams lp2 = (LayoutParams) mActivity2Containter.getLayoutParams();
        // A hidden section adds no height, and a visible grid with no children also counts as 0.
        int activiy1Height = mActivity1Containter.getVisibility() == GONE ? 0 : mActivity1Containter.getMeasuredHeight();
        int activity2Height = (mActivity2Containter.getVisibility() != GONE && mActivity2Containter.getChildCount() > 0) ? mActivity2Containter.getMeasuredHeight() : 0;

        // The grid's top margin is added only when the grid has height, so an empty grid leaves no
        // gap. The banner's bottom margin is added only when both sections have height.
        int height = getPaddingTop() + getPaddingBottom() + activiy1Height + (activiy1Height > 0 && activity2Height > 0 ? lp1.bottomMargin : 0)
                + (activity2Height > 0 ? lp2.topMargin : 0) + activity2Height;
        // Width comes straight from the spec size; height is the computed sum and ignores the
        // height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private View makeActivityItemView(HotActivity item, boolean isGridItem, int cellIndex, int columnCount) {
        // Inflated without a parent, so the item's size comes from the params given to addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_activity, null);
        // The item is read from the tag at click time rather than captured, so a later
        // initActivityItemView changes what is reported.
        view.setOnClickListener(v -> clickActivity((HotActivity) v.getTag()));
        initActivityItemView(view, item, isGridItem, cellIndex, columnCount);
        return view;
    }

    private void initActivityItemView(View view, HotActivity item, boolean isGridItem, int cellIndex, int columnCount) {
        view.setTag(item);
        ImageView imageView = view.findViewById(R.id.iv_activity_image);
        GlideRequest request;
        String url;
        // A non-empty GIF URL takes priority over the static image.
        if (!AppUtils.isEmpty(item.getGif())) {
            request = GlideApp.with(view).asGif();
            url = item.getGif();
        } else {
            request = GlideApp.with(view).asBitmap();
            url = item.getImage();
        }
        request.load(url)
                .fitCenter()
                .into(imageView);

        // Only grid cells with a clock get a timer; the banner and clockless cells hide both timer
        // views and cancel any timer left from an earlier binding.
        if (isGridItem && item.getClock() != null) {
            initCountDownTimer(view, item.getClock(), cellIndex, columnCount);
        } else {
            TextView timerView = view.findViewById(R.id.tv_down_timer);
            TextView timerTitleView = view.findViewById(R.id.tv_timer_title);
            timerView.setVisibility(GONE);
            timerTitleView.setVisibility(GONE);
            if (timerView.getTag() != null && timerView.getTag() instanceof CountDownTimer) {
                ((CountDownTimer) timerView.getTag()).cancel();
            }
        }
    }

    /**
     * Text size and placement depend on the cell count. With 1 or 2 cells, every timer is 13sp and
     * 30dp tall, raised 30dp, and may show a title. With 3 cells, only the first cell gets that
     * style and a title. With 4 cells, all timers are 10sp and 20dp with no margin and no title.
     */
    private void initCountDownTimer(View view, HotActivity.ActivityClock clock, int cellIndex, int columnCount) {
        TextView timerView = view.findViewById(R.id.tv_down_timer);
        TextView timerTitleView = view.findViewById(R.id.tv_timer_title);
        boolean isNeedClockTitle = false;
        switch (columnCount) {
            case 1:
            case 2:
                isNeedClockTitle = true;
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) timerView.getLayoutParams();
                lp2.height = AppUtils.dp2px(getContext(), 30);
                lp2.bottomMargin = AppUtils.dp2px(getContext(), 30);
                timerView.setTextSize(13);
                break;
            case 3:
                isNeedClockTitle = cellIndex == 0;
                RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) timerView.getLayoutParams();
                if (cellIndex == 0) {
                    timerView.setTextSize(13);
                    lp3.height = AppUtils.dp2px(getContext(), 30);
                    lp3.bottomMargin = AppUtils.dp2px(getContext(), 30);
                } else {
                    timerView.setTextSize(10);
                    lp3.height = AppUtils.dp2px(getContext(), 20);
                    lp3.bottomMargin = 0;
                }
                break;
            case 4:
                RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) timerView.getLayoutParams();
                timerView.setTextSize(10);
                lp4.height = AppUtils.dp2px(getContext(), 20);
                lp4.bottomMargin = 0;
                break;
        }
        // Server and clock times are in seconds: their differences are multiplied by 1000 to give
        // the timer's milliseconds.
        int currentTime = AppConfig.getServerTime();
        if (timerView.getTag() != null && timerView.getTag() instanceof CountDownTimer) {
            ((CountDownTimer) timerView.getTag()).cancel();
        }
        // Three phases. Before the start, the views stay hidden while a NotStartTimer waits. From
        // the start through the end, inclusive, the countdown is shown. After the end, both views
        // are hidden and no timer runs. For example, now = 100 and start = 160 gives a 60000 ms
        // NotStartTimer.
        if (currentTime < clock.getStartTime()) {
            timerView.setVisibility(GONE);
            timerTitleView.setVisibility(GONE);
            CountDownTimer countDownTimer = new NotStartTimer(timerView, timerTitleView, isNeedClockTitle, clock, (clock.getStartTime() - currentTime) * 1000L);
            countDownTimer.start();
            // Kept in the tag so a later rebind or rebuild can cancel it.
            timerView.setTag(countDownTimer);
        } else if (currentTime <= clock.getEndTime()) {
            timerView.setVisibility(VISIBLE);
            if (isNeedClockTitle && !AppUtils.isEmpty(clock.getTitle())) {
                timerTitleView.setVisibility(VISIBLE);
                timerTitleView.setText(clock.getTitle());
            } else {
                timerTitleView.setVisibility(GONE);
            }
            CountDownTimer countDownTimer = new DoingTimer(timerView, timerTitleView, (clock.getEndTime() - currentTime) * 1000L);
            countDownTimer.start();
            timerView.setTag(countDownTimer);
        } else {
            timerView.setVisibility(GONE);
            timerTitleView.setVisibility(GONE);
        }
    }

    /**
     * Waits until the start time; its tick interval equals the whole delay and onTick does
     * nothing, so only onFinish matters.
     */
    private static class NotStartTimer extends CountDownTimer {

        private TextView mTimerView;
        private TextView mTitleView;
        private HotActivity.ActivityClock mClock;
        private boolean isNeedTitle;

        public NotStartTimer(TextView timerView, TextView titleView, boolean isNeedTitle, HotActivity.ActivityClock clock, long
                millisInFuture) {
            super(millisInFuture, millisInFuture);
            mTimerView = timerView;
            mTitleView = titleView;
            mClock = clock;
            this.isNeedTitle = isNeedTitle;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // A clock lasting one second or less leaves the views hidden and starts no countdown.
            if (mClock.getEndTime() - mClock.getStartTime() <= 1) {
                return;
            }
            mTitleView.setText(mClock.getTitle());
            // The first text shows the full start-to-end span before any tick; for example, a span
            // of 3725 s shows 01:02:05.
            mTimerView.setText("距结束" + "  " + formateCountDownText((mClock.getEndTime() - mClock.getStartTime()) * 1000L));
            if (isNeedTitle && !AppUtils.isEmpty(mClock.getTitle())) {
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setText(mClock.getTitle());
            } else {
                mTitleView.setVisibility(GONE);
            }
            mTimerView.setVisibility(VISIBLE);
            // The follow-on countdown runs for the full start-to-end span and replaces this timer
            // in the tag, so it can still be cancelled.
            CountDownTimer countDownTimer = new DoingTimer(mTimerView, mTitleView, (mClock.getEndTime() - mClock.getStartTime()) * 1000L);
            countDownTimer.start();
            mTimerView.setTag(countDownTimer);
        }
    }

    private static class DoingTimer extends CountDownTimer {

        private TextView mTimerView;
        private TextView mTitleView;

        public DoingTimer(TextView timerView, TextView titleView, long millisInFuture) {
            // Ticks once a second; each tick rewrites the text with the time remaining.
            super(millisInFuture, 1000L);
            mTimerView = timerView;
            mTitleView = titleView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTimerView.setText("距结束" + "  " + formateCountDownText(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // When the end is reached, the title and countdown are both hidden.
            mTitleView.setVisibility(GONE);
            mTimerView.setVisibility(GONE);
        }
    }

    /**
     * Integer division drops the sub-second part, and hours are not wrapped at 24. For example,
     * 90061000 ms gives 90061 s, shown as 25:01:01.
     */
    private static String formateCountDownText(long millis) {
        int duration = (int) (millis / 1000);
        int hour = duration / 3600;
        int min = (duration % 3600) / 60;
        int seconds = duration % 60;
        return String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", min) + ":" + String.format(Locale
                .getDefault(), "%02d", seconds);
    }

    /**
     * Places one to four children in two columns separated by a dp_5 gap. One child fills
     * everything. Two sit side by side at full height. With three, the first is full height on the
     * left and the other two are stacked on the right. Four form a 2×2 grid.
     */
    private static class Activity2Containter extends ViewGroup {
        public Activity2Containter(Context context) {
            super(context);
        }

        public Activity2Containter(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = getChildCount();
            // With no children, the grid collapses to zero size.
            if (childCount <= 0) {
                setMeasuredDimension(0, 0);
                return;
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int margin = getResources().getDimensionPixelOffset(R.dimen.dp_5);

            // Children past the fourth are neither measured nor laid out.
            for (int i = 0; i < (childCount > 4 ? 4 : childCount); i++) {
                View child = getChildAt(i);
                switch (i) {
                    case 0:
                        // For example, a width of 1020 and a 15 px gap give cells 502 wide; a lone
                        // child takes the full width.
                        int cItemWidth = childCount > 1 ? (width - margin) / 2 : width;
                        int cItemHeight = childCount == 4 ? (height - margin) / 2 : height;
                        measureChild(child, MeasureSpec.makeMeasureSpec(cItemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cItemHeight,
                                MeasureSpec.EXACTLY));
                        break;
                    case 1:
                        int cItemWidth2 = (width - margin) / 2;
                        int cItemHeight2 = childCount == 2 ? height : (height - margin) / 2;
                        measureChild(child, MeasureSpec.makeMeasureSpec(cItemWidth2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cItemHeight2,
                                MeasureSpec.EXACTLY));
                        break;
                    case 2:
                    case 3:
                        int cItemWidth3 = (width - margin) / 2;
                        int cItemHeight3 = (height - margin) / 2;
                        measureChild(child, MeasureSpec.makeMeasureSpec(cItemWidth3, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cItemHeight3,
                                MeasureSpec.EXACTLY));
                        break;
                }
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int childCount = getChildCount();
            if (childCount <= 0) return;
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            int margin = getResources().getDimensionPixelOffset(R.dimen.dp_5);

            for (int i = 0; i < (childCount > 4 ? 4 : childCount); i++) {
                View child = getChildAt(i);
                int cl, ct, cr, cb;
                switch (i) {
                    case 0:
                        cl = 0;
                        ct = 0;
                        cr = child.getMeasuredWidth() + cl;
                        cb = child.getMeasuredHeight() + ct;
                        child.layout(cl, ct, cr, cb);
                        break;
                    case 1:
                        // The right column starts at (width + margin) / 2; with 1020 and 15 that
                        // is 517, leaving a 15 px gap after the left cell, which ends at 502.
                        cl = (width + margin) / 2;
                        ct = 0;
                        cr = child.getMeasuredWidth() + cl;
                        cb = child.getMeasuredHeight() + ct;
                        child.layout(cl, ct, cr, cb);
                        break;
                    case 2:
                        // With three children, the third goes under the second in the right
                        // column; with four, it starts the bottom row at the left.
                        cl = childCount == 4 ? 0 : (width + margin) / 2;
                        ct = (height + margin) / 2;
                        cr = child.getMeasuredWidth() + cl;
                        cb = child.getMeasuredHeight() + ct;
                        child.layout(cl, ct, cr, cb);
                        break;
                    case 3:
                        cl = (width + margin) / 2;
                        ct = (height + margin) / 2;
                        cr = child.getMeasuredWidth() + cl;
                        cb = child.getMeasuredHeight() + ct;
                        child.layout(cl, ct, cr, cb);
                        break;
                }
            }
        }
    }
}
