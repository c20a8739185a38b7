package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 热门活动 of the home page (its activity blocks and its pop-up window). A grid item with a clock
 * shows a count-down to the clock's start or end.
 */
public class HotActivity implements Serializable {
    @SerializedName("img")
    private String image;
    @SerializedName("gif")
    private String gif;
    @SerializedName("jump_to")
    private String jumpTo;
    @SerializedName("clock")
    private ActivityClock clock;

    public String getImage() {
        return image;
    }

    public String getGif() {
        return gif;
    }

    public String getJumpTo() {
        return jumpTo;
    }

    public ActivityClock getClock() {
        return clock;
    }

    /**
     * Start and end of the activity in unix seconds (server time), with the count-down's title.
     */
    public static class ActivityClock implements Serializable {
        @SerializedName("start_time")
        private int startTime;
        @SerializedName("end_time")
        private int endTime;
        @SerializedName("title")
        private String title;

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public String getTitle() {
            return title;
        }
    }
}
