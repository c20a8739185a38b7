/*
 * Gson model of one fund order: ids, payment amounts, yield settings, run length, times and
 * status. Most fields are public and read directly; only end_time is private, reached through a
 * getter that adjusts the stored value.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class FundOrder extends HttpEntity.DataBody {
    /**
     * The order id is a long while the other ids here are ints.
     */
    @SerializedName("id")
    public long id;
    /**
     * 下单用户ID
     */
    @SerializedName("uid")
    public int uid;
    /**
     * 理财套餐ID
     */
    @SerializedName("fund_id")
    public int fundId;
    /**
     * 医食店铺ID
     */
    @SerializedName("shop_id")
    public int shopId;
    /**
     * 代金券ID
     */
    @SerializedName("user_coupons_id")
    public int couponsId;
    /**
     * 分期支付 首付
     */
    @SerializedName("price")
    public int price;
    /**
     * 支付金额
     */
    @SerializedName("pay_money")
    public int payMoney;

    /**
     * Parent order id as an int; 0 when the key is absent.
     */
    @SerializedName("parent_order_id")
    public int parentOrderId;
    /**
     * 收益模式 0-全额 1-最低到最高
     */
    @SerializedName("yield_type")
    public String yieldType;
    /**
     * 最低月收益率 % 如20无效
     */
    @SerializedName("yield_rate_min")
    public float yieldRateMin;
    /**
     * 最高月收益率 % 如20无效
     */
    @SerializedName("yield_rate_max")
    public float yieldRateMax;
    /**
     * 用户月收益 单位：分
     */
    @SerializedName("user_yield")
    public int userYield;
    /**
     * 平台佣金 单位：分
     */
    @SerializedName("shop_yield")
    public int shopYield;
    /**
     * 运行日期 单位：天
     */
    @SerializedName("run_num")
    public int runNum;
    /**
     * 运行日期 单位：月
     */
    @SerializedName("run_month")
    public int runMonth;
    /**
     * 开始时间戳
     */
    @SerializedName("start_time")
    public int startTime;
    /**
     * 结束时间戳
     */
    @SerializedName("end_time")
    private int endTime;
    /**
     * 订单创建时间
     */
    @SerializedName("create_time")
    public int createTime;
    /**
     * 订单状态 -1-退款 0-待付款 10-未开始 20-运行中 30-已到期
     */
    @SerializedName("order_status")
    public int orderStatus;

    /**
     * Returns 0 for zero or negative values, otherwise the stored value minus one: 100 gives 99.
     */
    public int getEndTime() {
        if (endTime <= 0) {
            return 0;
        }
        return endTime - 1;
    }

    /**
     * Stores the value unchanged, so a later getEndTime returns it less one: set 10, read 9.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
