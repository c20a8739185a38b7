/*
 * Response body for the points task screen: two task lists read from list and data, plus the
 * user's point total from myIntegral. Both lists hold the same Item type and every field has a
 * getter and setter, so client code may replace them after parsing.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IntegralTaskList extends HttpEntity.DataBody {

    /**
     * list and data are separate keys parsed into separate lists of the same Item type; either can
     * be null if its key is missing.
     */
    @SerializedName("list")
    private List<Item> cList;
    /**
     * The key is camel-cased myIntegral, unlike the snake_case keys elsewhere.
     */
    @SerializedName("myIntegral")
    private int cMyIntegral;

    @SerializedName("data")
    private List<Item> cData;

    public List<Item> getList() {
        return cList;
    }

    public void setList(List<Item> list) {
        this.cList = list;
    }

    public int getMyIntegral() {
        return cMyIntegral;
    }

    public void setMyIntegral(int myIntegral) {
        this.cMyIntegral = myIntegral;
    }

    public List<Item> getData() {
        return cData;
    }

    public void setData(List<Item> data) {
        this.cData = data;
    }

    /**
     * One task row: title, point reward, lock flag, jump target, step count and task status.
     */
    public static class Item {
        /**
         * 标题
         */
        @SerializedName("title")
        private String cTitle;
        /**
         * 积分
         */
        @SerializedName("integral")
        private int cBonusPoints;
        /**
         * 状态 1, 完结 ok 直接拿走积分 0, 未完结 去做任务
         */
        @SerializedName("lock")
        private int cLock;
        /**
         * 当前系统版本直接跳转
         */
        @SerializedName("jump_to")
        private String cJumpTo;
        /**
         * 完结的步数
         */
        @SerializedName("step")
        private int cStep;
        /**
         * 任务状态
         */
        @SerializedName("task_status")
        private int cTaskStatus;

        public String getTitle() {
            return cTitle;
        }

        public void setTitle(String title) {
            this.cTitle = title;
        }

        public int getBonusPoints() {
            return cBonusPoints;
        }

        public void setBonusPoints(int bonusPoints) {
            this.cBonusPoints = bonusPoints;
        }

        /**
         * Returns the raw lock int; nothing here turns it into a boolean.
         */
        public int getLock() {
            return cLock;
        }

        public void setLock(int lock) {
            this.cLock = lock;
        }

        public String getJumpTo() {
            return cJumpTo;
        }

        public void setJumpTo(String jumpTo) {
            this.cJumpTo = jumpTo;
        }

        /**
         * Step and task status are returned as sent, with no link enforced between them.
         */
        public int getStep() {
            return cStep;
        }

        public void setStep(int step) {
            this.cStep = step;
        }

        public int getTaskStatus() {
            return cTaskStatus;
        }

        public void setTaskStatus(int taskStatus) {
            this.cTaskStatus = taskStatus;
        }
    }
}
