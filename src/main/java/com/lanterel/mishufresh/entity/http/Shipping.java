package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

/**
 * 运费 of a cart or an order preview: the fee in fen, how much more must be bought for free
 * shipping (need, 0 when shipping is free) and the text shown for it.
 */
public class Shipping {
    @SerializedName("title")
    private String title;
    @SerializedName("fee")
    private int fee;
    @SerializedName("need")
    private int need;

    public String getTitle() {
        return title;
    }

    public int getFee() {
        return fee;
    }

    public int getNeed() {
        return need;
    }
}
