/*
 * Counts of pending notices per category, each a long read from its annotated JSON key and left at
 * 0 when that key is absent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class NoticePoint extends HttpEntity.DataBody {

    @SerializedName("vip")
    public long vip; //秘书会员0表示没消息;
    @SerializedName("coupons_center")
    public long couponCenter;  //领券中心消息条数;
    @SerializedName("mlm_withdrawMoney")
    public long mlmTakeCash;  //秘书提现成功消息条数;
    @SerializedName("coupons")
    public long coupons;  //优惠券;
}
