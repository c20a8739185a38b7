/*
 * Gson fills the card's id, texts and two prices from the annotated JSON keys. There are no
 * setters, so values come only from parsing.
 */
package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;

/**
 * VIP卡: one membership card on sale. Prices are in fen.
 */
public class VipCardInfo {
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    // 原价（分）
    @SerializedName("price")
    private int price;
    // 优惠价（分）
    @SerializedName("discount_price")
    private int discount_price;

    public long getId() {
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

    /**
     * Price after discount in fen; e.g. 9900 stands for 99.00 yuan.
     */
    public int getDiscount_price() {
        return discount_price;
    }
}
