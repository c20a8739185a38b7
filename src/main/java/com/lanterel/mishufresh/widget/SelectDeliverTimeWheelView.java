/*
 * Lets the user pick a delivery or pickup slot from two snapping wheels: days on the left (today
 * and tomorrow) and half-hour slots for the chosen day on the right. setServiceTimeRange must run
 * first. It builds mDayList and a slot list per day in mDayTimeMap, then copies the first day's
 * slots into mTimeList, which the hour adapter shows. One scroll listener snaps both lists to
 * whole rows; when the day list settles, it reloads mTimeList from the map and resets the hour
 * selection. Confirm turns the chosen day and slot into start and end milliseconds for the
 * listener.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.entity.enums.DeliverWay;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectDeliverTimeWheelView extends FrameLayout {

    private View mMiddleView;
    private RecyclerView mDayRecyclerView;
    private RecyclerView mHourRecyclerView;
    private View mTopMaskView;
    private TextView mConfirmBtn;
    private TextView mTitleView;

    // 单个Item的高度
    private int mItemHeight;

    /**
     * Indexes into mDayList and mTimeList, changed only by setServiceTimeRange or by a list
     * settling on a row boundary.
     */
    private int mDaySelectedPosition = 0;
    private int mHourSelectedPosition = 0;

    private List<Day> mDayList = new ArrayList<>();
    /**
     * The hour adapter is bound to this list, so it is cleared and refilled from mDayTimeMap
     * rather than replaced.
     */
    private List<HourRange> mTimeList = new ArrayList<>();
    /**
     * Day defines no equals or hashCode, so lookups only work with the same Day objects held in
     * mDayList.
     */
    private Map<Day, List<HourRange>> mDayTimeMap = new HashMap<>();

    private OnSelectDeliverTimeListener mOnSelectDeliverTimeListener;
    /**
     * Only chooses the label of the immediate row; setDeliverWay accepts VISIT and SELF_MENTION.
     */
    private DeliverWay mWay = DeliverWay.SELF_MENTION;
    /**
     * When true, today's list starts with an immediate row shown as a label instead of a time
     * range.
     */
    private boolean isNeedRightoff = true;

    public SelectDeliverTimeWheelView(Context context) {
        this(context, null);
    }

    public SelectDeliverTimeWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mItemHeight = AppUtils.dp2px(context, 40f);

        this.setBackgroundColor(Color.WHITE);

        LayoutInflater.from(context).inflate(R.layout.view_select_deliver_time_wheel, this, true);

        mMiddleView = findViewById(R.id.view_middle_select);
        mTopMaskView = findViewById(R.id.top_mask_view);
        mConfirmBtn = findViewById(R.id.btn_confirm);
        mTitleView = findViewById(R.id.tv_title);
        mDayRecyclerView = findViewById(R.id.view_day_list);
        mHourRecyclerView = findViewById(R.id.view_hour_list);

        // One listener serves both lists and tells them apart by reference.
        mDayRecyclerView.addOnScrollListener(mScrollListener);
        mHourRecyclerView.addOnScrollListener(mScrollListener);

        mDayRecyclerView.setClipToPadding(false);
        mHourRecyclerView.setClipToPadding(false);

        mDayRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mHourRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mDayRecyclerView.setAdapter(mDayAdapter);
        mHourRecyclerView.setAdapter(mHourAdapter);

        mConfirmBtn.setOnClickListener(this::clickConfirm);
    }

    /**
     * 该方法在初始化时需要调用，确定配送时间范围
     *
     * @param startHour    配送开始小时
     * @param startMinute  配送开始分钟
     * @param endHour      配送结束小时
     * @param endMinute    配送结束分钟
     * @param isNeedRightoff 是否需要立即配送立即自提
     */
    public void setServiceTimeRange(int startHour, int startMinute,
                                    int endHour, int endMinute, boolean isNeedRightoff) {
        // Ranges inside one hour, such as 9:00 to 9:45, or ranges that pass midnight are rejected,
        // and the previous lists stay as they were.
        if (startHour >= endHour) {
            return;
        }

        mDayList.clear();
        mTimeList.clear();
        mDayTimeMap.clear();

        // With 21:59 as the end, endMinNum becomes 1320, so the 21:30 to 22:00 slot still fits.
        endMinute = endMinute == 59 ? 60 : endMinute;  // 处理右边界为59分钟的情况

        int startMinNum = startHour * 60 + startMinute;
        int endMinNum = endHour * 60 + endMinute;

        // Server time is in seconds; Calendar reads it in the device's default time zone.
        long currentTimeMillis = AppConfig.getServerTime() * 1000L;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // relatedMinute is the earliest slot start today. 10:20 gives 10:30, 10:40 gives 11:00,
        // 10:58 gives 11:30. At hour 23 it passes the end of the day, so today offers no further
        // slots.
        int relatedMinute;
        // At the boundaries, 10:25 still yields 10:30 and 10:55 yields 11:00, so today's first
        // slot starts between 5 and 34 minutes after now.
        if (minute > 25 && minute <= 55) {
            if (hour == 23) {
                relatedMinute = 24 * 60;
            } else {
                relatedMinute = (hour + 1) * 60;
            }
        } else if (minute > 55) {
            if (hour == 23) {
                relatedMinute = 24 * 60 + 30;
            } else {
                relatedMinute = (hour + 1) * 60 + 30;
            }
        } else {
            relatedMinute = hour * 60 + 30;
        }

        // 今天
        mDayList.add(new Day(currentTimeMillis));
        List<HourRange> ranges = new ArrayList<>();
        // A zero-length range at the current time forms the immediate row at index 0; it is
        // removed later if isNeedRightoff is false.
        ranges.add(new HourRange(hour, minute, hour, minute));
        for (int i = relatedMinute; i < 1440; i += 30) {
            // Keeps slots that start at or after the service start and end by the service end.
            // With service 9:00 to 21:00 and now 10:40, today gets twenty slots, from 11:00 to
            // 11:30 through 20:30 to 21:00.
            if (i >= startMinNum && i + 30 <= endMinNum) {
                int startRangeHour = i / 60;
                int startRangeMinute = i % 60;
                int endRangeHour = (i + 30) / 60;
                int endRangeMinute = (i + 30) % 60;
                // A slot ending at midnight is stored with end hour 0; clickConfirm sees the end
                // hour below the start hour and moves the end to the next day.
                endRangeHour = endRangeHour == 24 ? 0 : endRangeHour;
                ranges.add(new HourRange(startRangeHour, startRangeMinute, endRangeHour, endRangeMinute));
            }
        }
        mDayTimeMap.put(mDayList.get(0), ranges);

        // 明天
        long nextTimeMillis = currentTimeMillis + 1000 * 60 * 60 * 24;
        mDayList.add(new Day(nextTimeMillis));
        ranges = new ArrayList<>();
        for (int i = 0; i < 1440; i += 30) {
            if (i >= startMinNum && i + 30 <= endMinNum) {
                int startRangeHour = i / 60;
                int startRangeMinute = i % 60;
                int endRangeHour = (i + 30) / 60;
                int endRangeMinute = (i + 30) % 60;
                endRangeHour = endRangeHour == 24 ? 0 : endRangeHour;
                ranges.add(new HourRange(startRangeHour, startRangeMinute, endRangeHour, endRangeMinute));
            }
        }
        mDayTimeMap.put(mDayList.get(1), ranges);

        this.isNeedRightoff = isNeedRightoff;
        // Without the immediate option, the zero-length row is dropped. If today then has no
        // slots, for example after the service end, today is removed and tomorrow becomes index 0.
        // With the option on, today always keeps at least its immediate row.
        if (!isNeedRightoff) {
            List<HourRange> todayHourRanges = mDayTimeMap.get(mDayList.get(0));
            todayHourRanges.remove(0);
            if (todayHourRanges.size() <= 0) {
                Day remove = mDayList.remove(0);
                mDayTimeMap.remove(remove);
            }
        }

        // Shows the first remaining day's slots and resets both selections and scroll positions to
        // the top.
        mTimeList.addAll(mDayTimeMap.get(mDayList.get(0)));
        mDaySelectedPosition = 0;
        mHourSelectedPosition = 0;

        mDayAdapter.notifyDataSetChanged();
        mHourAdapter.notifyDataSetChanged();

        mDayRecyclerView.getLayoutManager().scrollToPosition(0);
        mHourRecyclerView.getLayoutManager().scrollToPosition(0);
    }

    public void setDeliverWay(DeliverWay way) {
        // Any other way is ignored and the previous value is kept.
        if (way == DeliverWay.VISIT || way == DeliverWay.SELF_MENTION) {
            mWay = way;
        }
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setSelectTimeListener(OnSelectDeliverTimeListener listener) {
        mOnSelectDeliverTimeListener = listener;
    }

    /**
     * The Day carries the current time of day, so seconds are cleared and the slot's hour and
     * minute replace the current ones. For 23:30 to 0:00 today, start is today 23:30 and end is
     * tomorrow 0:00. The immediate row yields start equal to end at the current minute.
     */
    private void clickConfirm(View view) {
        if (mOnSelectDeliverTimeListener != null) {
            Day day = mDayList.get(mDaySelectedPosition);
            HourRange hourRange = mTimeList.get(mHourSelectedPosition);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(day.mDate);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.set(Calendar.HOUR_OF_DAY, hourRange.mStartHour);
            calendar.set(Calendar.MINUTE, hourRange.mStartMinute);
            long start = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, hourRange.mEndHour);
            calendar.set(Calendar.MINUTE, hourRange.mEndMinute);
            if (hourRange.mEndHour < hourRange.mStartHour) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            long end = calendar.getTimeInMillis();

            // isRightOff is true for the first row of the first day. When isNeedRightoff is false
            // that row is a real slot, so the listener also gets isNeedRightoff to tell the cases
            // apart.
            mOnSelectDeliverTimeListener.onSeleced(start, end, mDaySelectedPosition == 0 && mHourSelectedPosition == 0, isNeedRightoff);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each list's padding is set once, from the top mask's measured height plus one, which
        // keeps it positive so it is not recomputed.
        if (mDayRecyclerView.getPaddingTop() <= 0 || mDayRecyclerView.getPaddingBottom() <= 0) {
            int maskHeight = mTopMaskView.getMeasuredHeight() + 1;
            mDayRecyclerView.setPadding(0, maskHeight, 0, maskHeight);
        }

        if (mHourRecyclerView.getPaddingTop() <= 0 || mHourRecyclerView.getPaddingBottom() <= 0) {
            int maskHeight = mTopMaskView.getMeasuredHeight() + 1;
            mHourRecyclerView.setPadding(0, maskHeight, 0, maskHeight);
        }
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 回弹代码
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mMiddleView.getHeight() > 0) {
                    // 获取整数位滑动距离
                    int offset = recyclerView.computeVerticalScrollOffset() / mItemHeight;
                    // 获取小数位滑动距离
                    int remainOffset = recyclerView.computeVerticalScrollOffset() % mItemHeight;
                    // Snaps to the nearer row. With 120px rows, a stop at 290 scrolls back 50 to
                    // row 2 and a stop at 310 scrolls forward 50 to row 3. The snap ends in
                    // another idle state, which records the row below.
                    if (remainOffset != 0) {
                        if (remainOffset >= mItemHeight / 2) {
                            offset ++;
                            recyclerView.smoothScrollBy(0, mItemHeight - remainOffset);
                        } else {
                            recyclerView.smoothScrollBy(0, -remainOffset);
                        }
                    } else {
                        // A settled day list swaps in that day's slots and jumps the hour list to
                        // its first row, so the hour selection restarts at 0.
                        if (recyclerView == mDayRecyclerView) {
                            mDaySelectedPosition = offset;
                            Day day = mDayList.get(mDaySelectedPosition);
                            List<HourRange> hourRanges = mDayTimeMap.get(day);
                            mTimeList.clear();
                            mTimeList.addAll(hourRanges);
                            mHourAdapter.notifyDataSetChanged();
                            mHourRecyclerView.getLayoutManager().scrollToPosition(0);
                            mHourSelectedPosition = 0;
                        } else {
                            mHourSelectedPosition = offset;
                        }
                    }
                }
            }
        }
    };

    /**
     * No layout resource is used; rows are built in code as centered 14sp text views of height
     * mItemHeight, which the snapping math depends on.
     */
    private BaseQuickAdapter<Day, BaseViewHolder> mDayAdapter = new BaseQuickAdapter<Day, BaseViewHolder>(mDayList) {
        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(14);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_content_text_dark_color));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            return createBaseViewHolder(textView);
        }

        @Override
        protected void convert(BaseViewHolder helper, Day item) {

            // Today's row, judged against server time, gets an extra suffix in its date pattern.
            String dateFormat = TimeUtils.checkSameDay(AppConfig.getServerTime() * 1000L, item.mDate)
                    ? "yyyy-MM-dd" + " 今天" : "yyyy-MM-dd";

            TextView textView = ((TextView) helper.itemView);

            textView.setText(TimeUtils.formatDate(new Date(item.mDate), dateFormat));
        }
    };

    private BaseQuickAdapter<HourRange, BaseViewHolder> mHourAdapter = new BaseQuickAdapter<HourRange, BaseViewHolder>(mTimeList) {
        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(14);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_content_text_dark_color));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            return createBaseViewHolder(textView);
        }

        @Override
        protected void convert(BaseViewHolder helper, HourRange item) {

            String time = "";
            // The first row of the first day shows a label instead of a range only while the
            // immediate option is on; the label depends on mWay.
            if (helper.getAdapterPosition() != 0 || mDaySelectedPosition != 0 || !isNeedRightoff) {
                time = String.format(Locale.getDefault(), "%02d:%02d", item.mStartHour, item.mStartMinute)
                        + "~"
                        + String.format(Locale.getDefault(), "%02d:%02d", item.mEndHour, item.mEndMinute);
            } else {
                if (mWay == DeliverWay.VISIT) {
                    time = "立即配送";
                } else if (mWay == DeliverWay.SELF_MENTION) {
                    time = "立即自提";
                }
            }
            ((TextView) helper.itemView).setText(time);
        }
    };

    /**
     * Times are epoch milliseconds; isRightOff marks the first row of the first day.
     */
    public interface OnSelectDeliverTimeListener {
        void onSeleced(long startTime, long endTime, boolean isRightOff, boolean isNeedRightOff);
    }

    /**
     * One day, stored as an instant at the current time of day; it serves by identity as the map
     * key.
     */
    private static class Day {
        private long mDate;

        public Day(long date) {
            mDate = date;
        }
    }

    /**
     * One slot in 24-hour form; an end hour of 0 means midnight of the next day.
     */
    private static class HourRange {
        private int mStartHour;
        private int mStartMinute;
        private int mEndHour;
        private int mEndMinute;

        public HourRange(int startHour, int startMinute, int endHour, int endMinute) {
            mStartHour = startHour;
            mStartMinute = startMinute;
            mEndHour = endHour;
            mEndMinute = endMinute;
        }
    }
}
