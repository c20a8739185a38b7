package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 商品规格. A top-level standard is a group (group) whose standardList holds the choices; each
 * choice (name) is a goods item of its own (goodsId) with its stock and prices.
 */
public class GoodsStandard implements Serializable {
    @SerializedName("goods_id")
    private int goodsId;
    @SerializedName("group")
    private String group;
    @SerializedName("name")
    private String name;
    @SerializedName("inventory")
    private int inventory;
    @SerializedName("market_price")
    private int marketPrice;
    @SerializedName("vip_price")
    private Goods.VipPrice vipPrice;
    @SerializedName("standard_list")
    private List<GoodsStandard> standardList;

    public int getGoodsId() {
        return goodsId;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public int getInventory() {
        return inventory;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public Goods.VipPrice getVipPrice() {
        return vipPrice;
    }

    public List<GoodsStandard> getStandardList() {
        return standardList;
    }
}
