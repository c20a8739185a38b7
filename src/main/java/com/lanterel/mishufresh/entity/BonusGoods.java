package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.http.HttpEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 积分商品: a goods item of the points store, priced in points (bonus). It is the body of
 * integral/detail and travels as an intent extra.
 */
public class BonusGoods extends HttpEntity.DataBody {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String desc;
    @SerializedName("list_img")
    private String listImage;
    @SerializedName("detail_img")
    private List<Image> detailImages;
    // 兑换所需积分
    @SerializedName("integral")
    private int bonus;
    @SerializedName("article_id")
    private int articleId;
    @SerializedName("extra")
    private List<Extra> extras;
    /**
     * 兑换码: the bind_key of an exchange, the same key as BonusIO and BonusExchangeResult.
     */
    @SerializedName("bind_key")
    private String passwd;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getListImage() {
        return listImage;
    }

    public List<Image> getDetailImages() {
        return detailImages;
    }

    public int getBonus() {
        return bonus;
    }

    public int getArticleId() {
        return articleId;
    }

    public List<Extra> getExtras() {
        return extras;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    /**
     * One "key：value" line of the detail page.
     */
    public static class Extra implements Serializable {
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
