/*
 * Feedback entry that Gson parses into a DataBody subtype. Most fields cannot be changed after
 * parsing; only the reply can be replaced through its setter.
 */
package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.http.HttpEntity;

import java.util.List;

public class Feedback extends HttpEntity.DataBody {
    @SerializedName("id")
    private int id;
    @SerializedName("shop_id")
    private int shopId;
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private String content;
    /**
     * Null rather than empty when the JSON has no pics key.
     */
    @SerializedName("pics")
    private List<String> pics;
    /**
     * From here on, Java names differ from the JSON keys: reply comes from admin_comment and
     * genTime comes from create_time.
     */
    @SerializedName("admin_comment")
    private String reply;
    @SerializedName("phone")
    private String phone;
    @SerializedName("create_time")
    private int genTime;
    @SerializedName("uid")
    private int uid;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getShopId() {
        return shopId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getPhone() {
        return phone;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public int getGenTime() {
        return genTime;
    }
}
