/*
 * Gson response body holding a coupon list and a count of newly added coupons.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Coupon;

import java.util.List;

public class CouponList extends HttpEntity.DataBody {
    /**
     * Filled from either the data or the coupons key, so both response shapes parse into this
     * list; null if neither key is sent.
     */
    @SerializedName(value = "data", alternate = {"coupons"})
    private List<Coupon> data;
    /**
     * 新增优惠券数量
     */
    @SerializedName("new_coupons_num")
    private int newCouponsNum;

    public List<Coupon> getData() {
        return data;
    }

    public int getNewCouponsNum() {
        return newCouponsNum;
    }
}
