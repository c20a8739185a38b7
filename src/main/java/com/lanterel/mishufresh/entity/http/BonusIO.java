/*
 * Maps one bonus entry through Gson's @SerializedName keys: ids, type, mark, the integral and
 * integral_do amounts, linked goods and order ids, and a long create_time. BonusIOList holds these
 * entries under its data key. Only bind_key has a setter.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class BonusIO {

    @SerializedName("id")
    private int id;
    @SerializedName("uid")
    private int uid;

    @SerializedName("type")
    private int type;
    @SerializedName("mark")
    private String mark;

    @SerializedName("integral")
    private int integral;

    /**
     * This is the same bind_key JSON key that BonusExchangeResult exposes as getPasswd.
     */
    @SerializedName("bind_key")
    private String bind_key;

    public String getBind_key() {
        return bind_key;
    }

    public void setBind_key(String bind_key) {
        this.bind_key = bind_key;
    }

    @SerializedName("integral_do")
    private int integral_do;

    /**
     * goods_id and order_id are ints here, while AfterSaleDetail keeps order ids as longs.
     */
    @SerializedName("goods_id")
    private int goods_id;
    @SerializedName("order_id")
    private int order_id;

    public int getGoods_id() {
        return goods_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    @SerializedName("create_time")
    private long create_time;

    public long getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getMark() {
        return mark;
    }

    public int getIntegral() {
        return integral;
    }

    public int getIntegral_do() {
        return integral_do;
    }
}
