/*
 * Carries a user's account summary as sent by the server: level, VIP expiry, total discount,
 * coupon count, wallet balance, points, a password flag and the counts of orders in three states.
 * Each field is filled from the snake_case key named in its annotation. The only logic beyond
 * plain getters and setters is isPasswordSet, which turns the int flag into a boolean.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class UserAsset extends HttpEntity.DataBody {
    /**
     * user_level :      用户等级
     * vip_expire :      vip到期时间，时间戳，=0表示非vip
     * vip_dis_total :      用券总直接抵扣金额
     * coupons_num :       优惠券数量
     * money :      钱包余额，分
     * integral:      积分
     * is_set_password：       是否已设置密码 0未设置 1已设置
     * v_order_status_0：      需要支付
     * v_order_status_1:        配送中
     * v_order_status_2：     服务完成
     */

    @SerializedName("user_level")
    private int cUserLevel;
    @SerializedName("vip_expire")
    private long cVipExpire;
    @SerializedName("vip_dis_total")
    private long cVipDisTotal;
    @SerializedName("coupons_num")
    private int cCouponCount;
    /**
     * The balance is in fen held as an int, so a value of 2350 is 23.50 in the main currency unit.
     */
    @SerializedName("money")
    private int cWalletMoney;
    @SerializedName("integral")
    private int cBonusPoints;
    @SerializedName("is_set_password")
    private int cIsPasswordSet;
    @SerializedName("v_order_status_0")
    private int cOrderNeedPayNumber;
    @SerializedName("v_order_status_1")
    private int cOrderDeliveryNumber;
    /**
     * Filled from v_order_status_2, which is the third order state in the key list above.
     */
    @SerializedName("v_order_status_2")
    private int cOrderAcceptingNumber;

    public int getUserLevel() {
        return cUserLevel;
    }

    public void setUserLevel(int userLevel) {
        cUserLevel = userLevel;
    }

    public long getVipExpire() {
        return cVipExpire;
    }

    public void setVipExpire(long vipExpire) {
        cVipExpire = vipExpire;
    }

    public long getVipDisTotal() {
        return cVipDisTotal;
    }

    public void setVipDisTotal(long vipDisTotal) {
        cVipDisTotal = vipDisTotal;
    }

    public int getCouponCount() {
        return cCouponCount;
    }

    public void setCouponCount(int couponCount) {
        cCouponCount = couponCount;
    }

    public int getWalletMoney() {
        return cWalletMoney;
    }

    public void setWalletMoney(int walletMoney) {
        cWalletMoney = walletMoney;
    }

    public int getBonusPoints() {
        return cBonusPoints;
    }

    public void setBonusPoints(int bonusPoints) {
        cBonusPoints = bonusPoints;
    }

    /**
     * Returns the flag exactly as sent, for callers that need the number rather than the boolean
     * from isPasswordSet.
     */
    public int getIsPasswordSet() {
        return cIsPasswordSet;
    }

    public void setIsPasswordSet(int isPasswordSet) {
        cIsPasswordSet = isPasswordSet;
    }

    /**
     * Only 1 means a password is set; 0 or any other value gives false.
     */
    public boolean isPasswordSet() {
        return cIsPasswordSet == 1;
    }

    public int getOrderNeedPayNumber() {
        return cOrderNeedPayNumber;
    }

    public void setOrderNeedPayNumber(int orderNeedPayNumber) {
        cOrderNeedPayNumber = orderNeedPayNumber;
    }

    public int getOrderDeliveryNumber() {
        return cOrderDeliveryNumber;
    }

    public void setOrderDeliveryNumber(int orderDeliveryNumber) {
        cOrderDeliveryNumber = orderDeliveryNumber;
    }

    public int getOrderAcceptingNumber() {
        return cOrderAcceptingNumber;
    }

    public void setOrderAcceptingNumber(int orderAcceptingNumber) {
        cOrderAcceptingNumber = orderAcceptingNumber;
    }
}
