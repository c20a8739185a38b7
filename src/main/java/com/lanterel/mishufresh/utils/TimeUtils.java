/*
 * Date helpers built on SimpleDateFormat and Calendar: formatting and parsing, field extraction,
 * relative "time ago" labels, day spans and second-based durations. Each call creates its own
 * formatter or Calendar, so no formatter instance is shared between calls. The countdown part
 * works as a set: startTiming builds a TimeRunnable on a new Handler and posts it right away. The
 * runnable keeps reposting itself against AppConfig.getServerTime until expireTime is reached. The
 * returned TimingController pauses or restarts that same runnable.
 */
package com.lanterel.mishufresh.utils;

import android.os.Handler;

import com.lanterel.mishufresh.app.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间日期工具类
 */

public class TimeUtils {
    public static final String LOCALE_DATE_FORMAT = "yyyy年M月d日 HH:mm:ss"; // 本地时间格式
    /**
     * hh is the 12-hour field, so afternoon times appear as 01–12.
     */
    public static final String NEWS_ITEM_DATE_FORMAT = "hh:mm M月d日 yyyy"; // 新闻列表日期格式
    public static final String DB_DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String yyyyMMDD = "yyyy-MM-dd";
    public static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm:ss";
    public static final String yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
    public static final String HHmmss = "HH:mm:ss";

    /**
     * 日期转字符串
     *
     * @param date    转换日期
     * @param pattern 转换规则
     * @return String 转换好的字符串
     */
    public static String dateToString(Date date, String pattern) {
        // Uses the default locale. Formatting a null date throws.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }


    /**
     * 字符串转日期
     *
     * @param dateString 待装换的字符串
     * @param pattern    转换规则
     * @param locale     语言环境
     * @return Date 转好的结果
     * @throws Exception
     */
    public static Date stringToDate(String dateString, String pattern,
                                    Locale locale) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        // Throws ParseException when the text does not match the pattern.
        return sdf.parse(dateString);
    }

    public static Date stringToDate(String dateString, String pattern) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(dateString);
    }

    /**
     * 根据format格式化时间
     *
     * @param date    Date
     * @param pattern eg：yyyy-MM-dd HH:mm:ss
     * @return String 格式化后字符串
     */
    public static String formatDate(Date date, String pattern) {
        // Any exception, such as an invalid pattern or a null date, is printed and turns into a
        // null return instead of being thrown.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * 按pattern解析日期字符串，失败返回null
     */
    public static Date parseDate(String dateString, String pattern) {
        // Only ParseException is caught; a null dateString still throws NullPointerException out
        // of this method.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE);
        Date date;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    /**
     * 取得日期的年(Date)
     */
    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }


    /**
     * 返回日期的月， 转换成 1-12 （date）
     */
    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, so January, stored as 0, returns 1.
        return calendar.get(Calendar.MONTH) + 1;
    }


    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);

    }


    public static int getHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY gives 0–23, not the 12-hour value.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }


    /**
     * 判断两个毫秒时间是否为同一天
     */
    public static boolean checkSameDay(long firstTime, long secondTime) {
        // Both times are read in the default time zone. Comparing year plus day-of-year is enough,
        // because a day number is unique within one year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstTime);
        int firstYear = calendar.get(Calendar.YEAR);
        int firstDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(secondTime);
        int secondYear = calendar.get(Calendar.YEAR);
        int secondDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        return firstYear == secondYear && firstDayOfYear == secondDayOfYear;
    }


    /**
     * 将毫秒时间转换成格式化的时间
     */
    public static String translateDate(long time) {

        Locale locale = Locale.getDefault();
        long now = System.currentTimeMillis();

        // Any time after now returns a fixed label before the calendar work starts.
        if (time > now) {
            return "将来某一时刻";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDate = calendar.get(Calendar.DATE);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Cases are checked from coarse to fine. A different year gives yyyy-MM-dd. A different
        // month, or more than 3 days back in the same month, gives MM-dd. 1 day back gives 昨天, 2
        // gives 前天 and 3 gives "3天前". The same day gives whole hours, then whole minutes, then 刚刚.
        if (currentYear != year) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
            return sdf.format(new Date(time));
        } else if ((currentMonth == month && currentDate - date > 3)
                || currentMonth != month) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", locale);
            return sdf.format(new Date(time));
        } else {
            if (currentDate != date) {
                switch (currentDate - date) {
                    case 1:
                        return "昨天";
                    case 2:
                        return "前天";
                    default:
                        return (currentDate - date) + "天前";
                }
            } else {
                // Example: a time 90 minutes ago today gives ms = 5,400,000, which is at least
                // 3,600,000, and 5,400,000 / 3,600,000 = 1 gives "1小时前".
                long ms = now - time;
                if (ms >= 60 * 60 * 1000) { // 超过1小时
                    return (int) (ms / (60 * 60 * 1000)) + "小时前";
                } else if (ms >= 60 * 1000) {// 超过1分钟
                    return (int) (ms / (60 * 1000)) + "分钟前";
                } else {
                    return "刚刚";
                }
            }
        }
    }


    /**
     * @return 计算两个毫秒数所经过的天数，以startTime发生的时间点为起始时间
     */
    public static int calculateTimeDaySpacing(long startTime, long endTime) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        // Only the start is moved back to midnight, so a partial first day counts. Example: start
        // day 1 at 10:00, end day 3 at 09:00 becomes a 2 day 9 hour gap, and integer division
        // returns 2.
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.clear(Calendar.MINUTE);
        startCalendar.clear(Calendar.SECOND);
        long startTimeMillis = startCalendar.getTimeInMillis();

        // Both values are cut to whole seconds before dividing by 86400. The division truncates
        // toward zero.
        int endTimeInt = (int) (endTime / 1000);
        int startTimeInt = (int) (startTimeMillis / 1000);
        return (endTimeInt - startTimeInt) / (60 * 60 * 24);
    }

    /**
     * 将以秒为单位的时间转换成 xx时xx分xx秒
     */
    public static String fSeconds(long seconds) {

        StringBuilder result = new StringBuilder();

        // Parts are prepended, so the output grows leftward. Example: 3725 gives "5秒", then "2分5秒"
        // since 62 % 60 = 2, then "1时2分5秒". 45 stays "45秒". Hours are not capped.
        result.append(String.format(Locale.CHINESE, "%d秒", seconds % 60));
        if (seconds >= 60) {
            result.insert(0,
                    String.format(Locale.CHINESE, "%d分", (seconds / 60) % 60));
        }
        if (seconds >= 3600) {
            result.insert(0,
                    String.format(Locale.CHINESE, "%d时", seconds / 3600));
        }
        return result.toString();
    }

    /**
     * 将以秒为单位的时间转换成 xx分xx秒
     */
    public static String fSeconds2(long seconds) {
        StringBuilder result = new StringBuilder();

        // Minutes wrap at 60 and hours are dropped. Example: 3725 gives "02分05秒".
        result.append(String.format(Locale.CHINESE, "%02d分", (seconds / 60) % 60));
        result.append(String.format(Locale.CHINESE, "%02d秒", seconds % 60));
        return result.toString();
    }

    public interface OnUpdateTimeListener {
        void onUpdateTime(long millisecond);

        void onTimeArrived();
    }

    public static class TimingController {

        /**
         * The controller only holds the runnable, so it has no effect until startTiming has set
         * this field.
         */
        private TimeRunnable cTimeRunnable;

        public void resume() {
            cTimeRunnable.run = true;
            // Setting run before posting matters: the runnable does nothing while run is false.
            // After the deadline has passed, a resume reports 0 and calls onTimeArrived once more.
            cTimeRunnable.handler.post(cTimeRunnable);
        }

        public void breakTiming() {
            cTimeRunnable.run = false;
            // Clearing run also stops a tick that is already dequeued but not yet executed on the
            // handler thread.
            cTimeRunnable.handler.removeCallbacks(cTimeRunnable);
        }

    }

    public static TimingController startTiming(long expireTime, OnUpdateTimeListener onUpdateTimeListener) {

        // The Handler binds to the calling thread's Looper, so startTiming must run on a thread
        // that has one; all ticks run on that thread.
        Handler handler = new Handler();

        TimeRunnable cTimeRunnable = new TimeRunnable();
        cTimeRunnable.run = true;
        cTimeRunnable.handler = handler;
        cTimeRunnable.expireTime = expireTime;
        cTimeRunnable.onUpdateTimeListener = onUpdateTimeListener;

        TimingController controller = new TimingController();
        controller.cTimeRunnable = cTimeRunnable;

        handler.post(cTimeRunnable);

        return controller;
    }

    private static class TimeRunnable implements Runnable {

        private boolean run;
        private Handler handler;
        private long expireTime;
        private OnUpdateTimeListener onUpdateTimeListener;

        @Override
        public void run() {

            if (run) {

                long now = AppConfig.getServerTime();

                if (now < expireTime) {

                    onUpdateTimeListener.onUpdateTime(expireTime - now);

                    // Waiting for the sub-second remainder lines the next tick up with a whole
                    // second of remaining time. Example: 4250 ms left gives a 250 ms delay, and
                    // the next tick sees about 4000. An exact multiple waits a full 1000 ms.
                    long delay = (expireTime - now) % 1000;
                    handler.postDelayed(this, delay != 0 ? delay : 1000);

                } else {
                    // Clearing run first means a second post of this runnable does nothing. The
                    // listener always sees 0 just before onTimeArrived.
                    run = false;
                    onUpdateTimeListener.onUpdateTime(0);
                    onUpdateTimeListener.onTimeArrived();
                }
            }
        }
    }
}
