/*
 * Models a sign-in response that Gson parses from two arrays: "signin_info" into SignInBean day
 * records and "signin_award" into AwardWrapper entries. Each AwardWrapper pairs one
 * AwardCondition, which holds a title and a sign-in count, with the list of Awards tied to it.
 * Each Award nests an AwardModel with the reward's details. Only SignInBean.stepDay and
 * Award.status have setters, so those two values can be changed locally after parsing while
 * everything else stays as sent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SignInData extends HttpEntity.DataBody {

    /**
     * Null when "signin_info" is missing, otherwise in the same order as the JSON array.
     */
    @SerializedName("signin_info")
    private List<SignInBean> signInBeanList;
    @SerializedName("signin_award")
    private List<AwardWrapper> awardWrapperList;

    public List<SignInBean> getSignInBeanList() {
        return signInBeanList;
    }

    public List<AwardWrapper> getAwardWrapperList() {
        return awardWrapperList;
    }

    /**
     * One day's record. signInDay is kept as the raw string and is not parsed into a date.
     */
    public static class SignInBean {
        /**
         * 连续签到的天数，从1开始
         */
        @SerializedName("step_day")
        private int stepDay;

        /**
         * 签到日期
         */
        @SerializedName("signin_day")
        private String signInDay;
        /**
         * 签到获得的积分数值
         */
        @SerializedName("integral")
        private int integral;

        public String getSignInDay() {
            return signInDay;
        }

        public int getIntegral() {
            return integral;
        }

        public int getStepDay() {
            return stepDay;
        }

        /**
         * Lets the caller overwrite the parsed streak count, and nothing here checks that the
         * value stays at 1 or more.
         */
        public void setStepDay(int stepDay) {
            this.stepDay = stepDay;
        }
    }

    /**
     * One claimable reward. type and num are stored here and also under the same keys inside
     * model, and the two copies are read independently.
     */
    public static class Award {
        /**
         * 奖励领取ID
         */
        @SerializedName("id")
        private int id;
        /**
         * 领取状态
         */
        @SerializedName("v_status")
        private int status;
        /**
         * 签到领取的第几次奖励
         */
        @SerializedName("signin_num")
        private int signinNum;
        /**
         * 奖励类型
         */
        @SerializedName("type")
        private int type;
        /**
         * 奖励数量
         */
        @SerializedName("num")
        private int num;
        /**
         * 领取来源
         */
        @SerializedName("source")
        private int source;
        /**
         * 具体参数
         */
        @SerializedName("model")
        private AwardModel model;

        public int getId() {
            return id;
        }

        public int getSigninNum() {
            return signinNum;
        }

        public int getType() {
            return type;
        }

        public int getNum() {
            return num;
        }

        public int getSource() {
            return source;
        }

        public AwardModel getModel() {
            return model;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Award's only mutable field, so a local change of claim state shows without parsing
         * again. This class never sends the change anywhere.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Reward details, all read-only after parsing. Any int key missing from the response reads as
     * 0.
     */
    public static class AwardModel {
        /**
         * 奖励ID
         */
        @SerializedName("id")
        private int id;
        /**
         * 介绍文案
         */
        @SerializedName("title")
        private String title;
        @SerializedName("desc")
        private String desc;
        /**
         * 背景图
         */
        @SerializedName("background_img")
        private String bgImg;
        @SerializedName("status")
        private int status;
        /**
         * 奖励类型
         */
        @SerializedName("type")
        private int type;
        /**
         * 折扣倍率
         */
        @SerializedName("discount_scale")
        private int discountScale;
        /**
         * 折扣金额
         */
        @SerializedName("discount_do")
        private int discountDo;
        /**
         * 折扣封顶金额
         */
        @SerializedName("discount_max")
        private int discountMax;
        /**
         * 跳转页面（内容）
         */
        @SerializedName("jump_to")
        private String jumpTo;
        @SerializedName("num")
        private int num;
        @SerializedName("pull_once")
        private int pullOnce;
        @SerializedName("pull_max")
        private int pullMax;
        @SerializedName("auto")
        private int auto;
        /**
         * 积分值
         */
        @SerializedName("integral")
        private int integral;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getBgImg() {
            return bgImg;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getDiscountScale() {
            return discountScale;
        }

        public int getDiscountDo() {
            return discountDo;
        }

        public int getDiscountMax() {
            return discountMax;
        }

        public String getJumpTo() {
            return jumpTo;
        }

        public int getNum() {
            return num;
        }

        public int getPullOnce() {
            return pullOnce;
        }

        public int getPullMax() {
            return pullMax;
        }

        public int getAuto() {
            return auto;
        }

        public int getIntegral() {
            return integral;
        }
    }

    /**
     * Its signinNum comes from the "group" object and is kept apart from Award.signinNum, which
     * comes from each award's own key.
     */
    public static class AwardCondition {
        @SerializedName("title")
        private String title;
        @SerializedName("signin_num")
        private int signinNum;

        public String getTitle() {
            return title;
        }

        public int getSigninNum() {
            return signinNum;
        }
    }

    /**
     * A missing "award" key leaves awardList null rather than empty, so callers must check for
     * both.
     */
    public static class AwardWrapper {
        @SerializedName("group")
        private AwardCondition condition;

        @SerializedName("award")
        private List<Award> awardList;

        public AwardCondition getCondition() {
            return condition;
        }

        public List<Award> getAwardList() {
            return awardList;
        }
    }
}
