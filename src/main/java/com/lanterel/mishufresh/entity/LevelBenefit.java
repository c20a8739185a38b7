/*
 * Holds five int ids, one for each benefit named by the fields. It has no JSON annotations, so
 * instances are built in code rather than parsed. Values are fixed by the constructor, and setters
 * can replace any one of them later.
 */
package com.lanterel.mishufresh.entity;

public class LevelBenefit {
    private int brokerageStrId;
    private int halfCouponStrId;
    private int teamSizeStrId;
    private int memberBrokerageStrId;
    private int cashRewardStrId;

    /**
     * Parameter names drop the StrId suffix but map one to one in the same order. All five are
     * ints, so swapped arguments compile without error.
     */
    public LevelBenefit(int brokerage, int halfCoupon, int teamSize, int memberBrokerage, int cashReward) {
        this.brokerageStrId = brokerage;
        this.halfCouponStrId = halfCoupon;
        this.teamSizeStrId = teamSize;
        this.memberBrokerageStrId = memberBrokerage;
        this.cashRewardStrId = cashReward;
    }

    public int getBrokerageStrId() {
        return brokerageStrId;
    }

    public void setBrokerageStrId(int brokerageStrId) {
        this.brokerageStrId = brokerageStrId;
    }

    public int getHalfCouponStrId() {
        return halfCouponStrId;
    }

    public void setHalfCouponStrId(int halfCouponStrId) {
        this.halfCouponStrId = halfCouponStrId;
    }

    public int getTeamSizeStrId() {
        return teamSizeStrId;
    }

    public void setTeamSizeStrId(int teamSizeStrId) {
        this.teamSizeStrId = teamSizeStrId;
    }

    public int getMemberBrokerageStrId() {
        return memberBrokerageStrId;
    }

    public void setMemberBrokerageStrId(int memberBrokerageStrId) {
        this.memberBrokerageStrId = memberBrokerageStrId;
    }

    public int getCashRewardStrId() {
        return cashRewardStrId;
    }

    public void setCashRewardStrId(int cashRewardStrId) {
        this.cashRewardStrId = cashRewardStrId;
    }
}
