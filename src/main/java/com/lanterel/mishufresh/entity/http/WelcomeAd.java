/*
 * Holds the ads the server says should be shown now: a full-screen Ad read from "screen_ad" and a
 * BannerItem read from "mlm_ad". Ad implements Serializable, so an instance can be written with
 * Java serialization. Apart from setJumpTo, Ad is read through getters only.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.BannerItem;

import java.io.Serializable;

/**
 * http接口返回的当前应显示的Ad实体类的封装
 */
public class WelcomeAd extends HttpEntity.DataBody{
    @SerializedName("screen_ad")
    private Ad welcomeAd;
    @SerializedName("mlm_ad")
    private BannerItem userMlmAd;

    public Ad getWelcomeAd() {
        return welcomeAd;
    }

    public BannerItem getUserMlmAd() {
        return userMlmAd;
    }

    public static class Ad implements Serializable {
        @SerializedName("img")
        private String image;// 静态图片链接
        @SerializedName("gif")
        private String gif;// 动图链接
        /**
         * Together with endTime this forms the window (startTime, endTime]; with 100 and 200 the
         * time 100 is outside it and 200 is inside.
         */
        @SerializedName("start_time")
        private int startTime; // 开始页面显示的时间点(>startTime)
        @SerializedName("end_time")
        private int endTime; // 结束页面显示的时间点(<=endTime)
        @SerializedName("show_time")
        private int showTime; // 图片展示时长（s）
        @SerializedName("jump_to")
        private String jumpTo; // 点击图片后跳转的页面链接

        public String getImage() {
            return image;
        }

        public String getGif() {
            return gif;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getShowTime() {
            return showTime;
        }

        public String getJumpTo() {
            return jumpTo;
        }

        /**
         * The only setter, so the jump link is the one value a caller can replace after parsing.
         */
        public void setJumpTo(String jumpTo) {
            this.jumpTo = jumpTo;
        }
    }
}
