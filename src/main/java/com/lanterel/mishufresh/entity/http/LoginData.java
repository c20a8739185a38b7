/*
 * Carries the login result: the user under "userinfo" and the coupon list under "coupons", both
 * read through getters only.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.User;

import java.util.List;

/**
 * 登录获取到的数据
 */

public class LoginData extends HttpEntity.DataBody {

    @SerializedName("userinfo")
    private User user;

    /**
     * Null when the response has no "coupons" key.
     */
    @SerializedName("coupons")
    private List<Coupon> couponList;

    public User getUser() {
        return user;
    }

    public List<Coupon> getCouponsList() {
        return couponList;
    }
}
