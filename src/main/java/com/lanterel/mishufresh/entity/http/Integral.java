package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

/**
 * 积分抵扣 of an order preview: the points used (amount), the most points the order allows
 * (max) and the user's whole balance (all).
 */
public class Integral {
    @SerializedName("amount")
    private int amount;
    @SerializedName("max")
    private int max;
    @SerializedName("all")
    private int all;

    public int getAmount() {
        return amount;
    }

    public int getMax() {
        return max;
    }

    public int getAll() {
        return all;
    }
}
