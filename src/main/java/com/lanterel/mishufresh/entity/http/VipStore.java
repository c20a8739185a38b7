/*
 * Models the VIP store response: a top section with a banner string and one purchase button,
 * followed by lists of coupons and goods. Every field is filled from the key named in its
 * annotation. The classes expose only getters, so callers read the parsed values without changing
 * them through this API.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.Goods;

import java.util.List;

/**
 * 获取vip商城信息的CGI返回的数据实体类
 */
public class VipStore extends HttpEntity.DataBody{

    @SerializedName("top")
    private Top top;
    @SerializedName("coupons")
    private List<Coupon> couponList;
    @SerializedName("goods")
    private List<Goods> goodsList;

    public Top getTop() {
        return top;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    /**
     * Groups the banner text and the single purchase button shown at the top of the store.
     */
    public static class Top {
        @SerializedName("banner")
        private String banner;
        @SerializedName("button")
        private TopButton button;

        public String getBanner() {
            return banner;
        }

        public TopButton getButton() {
            return button;
        }
    }

    /**
     * Describes the VIP purchase offer on the top button; both prices are in fen, so a price of
     * 3000 with a discountPrice of 1990 is shown as 30.00 reduced to 19.90.
     */
    public static class TopButton {
        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        @SerializedName("price")
        private int price;// 原价（分）
        @SerializedName("discount_price")
        private int discountPrice; // 优惠价（分）
        /**
         * In seconds, so a value of 2592000 equals 30 days of VIP time.
         */
        @SerializedName("vip_time")
        private int vipTime; // VIP有效期（s）

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getPrice() {
            return price;
        }

        public int getDiscountPrice() {
            return discountPrice;
        }

        public int getVipTime() {
            return vipTime;
        }
    }
}
