/*
 * Wraps the coupon endpoints: current coupons, a paged history filtered by a type code, redeeming
 * a code, three ways of claiming coupons, and the coupon center list for a shop. Every call here
 * is a GET built from a small parameter map. Most replies parse as CouponList.
 */
package com.lanterel.mishufresh.http.api;

import com.lanterel.mishufresh.entity.http.CouponList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.HttpRequestManager;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠券相关api
 */
public class CouponsApi {

    /**
     * Two type codes, 1 and 2; rqHistory forwards its int type argument as the type parameter
     * without checking it against these.
     */
    public final static int COUPON_LIST_USED = 1;
    public final static int COUPON_LIST_INVALID = 2;

    /**
     * 获取当前可用和不可用的优惠券
     */
    public static Flowable<HttpEntity> list(){
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=coupons&a=list"),
                null, true, CouponList.class);
    }

    /**
     * 获取已经用过或是无效的优惠券
     */
    public static Flowable<HttpEntity> rqHistory(long pageid, int type) {
        Map<String, Object> params = new HashMap<>();
        // The page number goes under the key page here, not pageid as in the other paged calls; 0
        // still marks the first page for the third argument.
        params.put("page", pageid);
        params.put("type", type);
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=coupons&a=history"),
                params, pageid == 0, CouponList.class);
    }

    /**
     * 输入优惠券兑换码
     */
    public static Flowable<HttpEntity> cdkey(String key) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        // The redeem code travels as a GET query parameter, and the reply is parsed as CouponList.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=coupons&a=cdkey"),
                params, CouponList.class);
    }

    /**
     * 领取优惠券
     */
    public static Flowable<HttpEntity> pullForPkg(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=coupons&a=pullForPkg"),
                params, CouponList.class);
    }

    /**
     * 领取优惠券
     */
    public static Flowable<HttpEntity> pullForAuto() {
        // Sends no parameters; the claim depends only on the request itself.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=coupons&a=pullForAuto"),
                null, CouponList.class);
    }

    /**
     * 领取优惠券
     */
    public static Flowable<HttpEntity> pullVipCoupons(long couponsId) {
        Map<String, Object> params = new HashMap<>();
        params.put("coupons_id", couponsId);
        // Passes null in place of a result class, unlike the other coupon calls in this class.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=coupons&a=pullVipCoupons"),
                params, null);
    }

    /**
     * 优惠券中心
     */
    public static Flowable<HttpEntity> getCouponsCenterList(int shopId) {
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        // Always passes true as the third argument, whatever shopId is.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=coupons&a=getCouponsCenterList"),
                params, true, CouponList.class);
    }
}
