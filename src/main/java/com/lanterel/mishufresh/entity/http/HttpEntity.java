/*
 * Generic envelope for every server response: a status code under s, an error message under
 * err_str and a body under d, typed as T for callers. getD never returns null; when no body was
 * set it hands back one shared empty DataBody. DataBody is the Serializable base of the response
 * bodies and carries the globals_integral bonus block.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HttpEntity<T extends HttpEntity.DataBody> {

    @SerializedName("s")
    private int statusCode;

    @SerializedName("err_str")
    private String errorMessage;

    @SerializedName("d")
    private DataBody data;

    /**
     * No annotation, so it stays false unless a key named isCache is present or setCache is
     * called.
     */
    private boolean isCache;

    /**
     * One instance shared by every envelope, so a bonus set on it through setGlobalBonus shows up
     * in all later empty results.
     */
    private static final DataBody EMPTY_DATA = new DataBody();

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only status 1 counts as success; 0 or any other code is failure.
     */
    public boolean isSuccess() {
        return statusCode == 1;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setD(DataBody data) {
        this.data = data;
    }

    /**
     * Unchecked cast: generics are erased, so no type check happens here.
     */
    @SuppressWarnings("unchecked")
    public T getD() {
        if (data == null) {
            return (T) EMPTY_DATA;
        } else {
            return (T) data;
        }
    }


    public static class DataBody implements Serializable {

        @SerializedName(value = "globals_integral")
        private BonusEntity globalBonus;

        public BonusEntity getGlobalBonus() {
            return globalBonus;
        }

        public void setGlobalBonus(BonusEntity bonus) {
            this.globalBonus = bonus;
        }
    }

    public static class BonusEntity implements Serializable {
        /**
         * 签到总积分
         */
        @SerializedName(value = "integral")
        private int totalBonus;

        /**
         * 今日签到积分
         */
        @SerializedName(value = "integral_do")
        private int doBonus;

        /**
         * 解锁文案
         */
        @SerializedName(value = "mark")
        private String mark;

        public int getTotalBonus() {
            return totalBonus;
        }

        public int getDoBonus() {
            return doBonus;
        }

        public String getMark() {
            return mark;
        }
    }
}
