/*
 * Serializable Gson model for one goods option: each @SerializedName annotation maps a snake_case
 * JSON key onto a camelCase field, and plain getters and setters expose them. The detail_img value
 * is stored as Object so Gson can accept whatever JSON sits there. getDetailImg turns a JSON
 * string into a List of Image on first read and writes the parsed list back into the field, so
 * later calls skip parsing. The other getters return the stored values unchanged.
 */
package com.lanterel.mishufresh.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class Option implements Serializable{
    /**
     * id : 3
     * goods_id : 2
     * finished_option_id : 2
     * option_group : 配重版本
     * option_name : 1.5公斤
     * fee : 1000
     * inventory_do : 0
     * is_list_split : 0
     * sort_order : 99
     * detail_img : undefined
     */

    @SerializedName("id")
    private int id;
    @SerializedName("goods_id")
    private int goodsId;
    @SerializedName("finished_option_id")
    private int finishedOptionId;
    @SerializedName("option_group")
    private String optionGroup;
    @SerializedName("option_name")
    private String optionName;
    @SerializedName("fee")
    private int fee;
    @SerializedName("inventory_do")
    private int inventoryDo;
    @SerializedName("is_list_split")
    private int isListSplit;
    @SerializedName("sort_order")
    private int sortOrder;
    @SerializedName("list_img")
    private String listImg;
    /**
     * Kept as Object rather than a typed list; getDetailImg converts it when it arrives as a
     * string.
     */
    @SerializedName("detail_img")
    private Object detailImg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getFinishedOptionId() {
        return finishedOptionId;
    }

    public void setFinishedOptionId(int finishedOptionId) {
        this.finishedOptionId = finishedOptionId;
    }

    public String getOptionGroup() {
        return optionGroup;
    }

    public void setOptionGroup(String optionGroup) {
        this.optionGroup = optionGroup;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getInventoryDo() {
        return inventoryDo;
    }

    public void setInventoryDo(int inventoryDo) {
        this.inventoryDo = inventoryDo;
    }

    public int getIsListSplit() {
        return isListSplit;
    }

    public void setIsListSplit(int isListSplit) {
        this.isListSplit = isListSplit;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getListImg() {
        return listImg;
    }

    public void setListImg(String listImg) {
        this.listImg = listImg;
    }

    /**
     * Null stays null; a String is parsed as a JSON array of Image and stored back into detailImg,
     * so the next call returns that same list without parsing again; any other value is cast and
     * returned as it is.
     */
    public List<Image> getDetailImg() {
        if(detailImg == null){
            return null;
        }
        if(detailImg instanceof String) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<Image> type that erasure
            // would otherwise drop, so Gson builds Image elements.
            Type type = new TypeToken<List<Image>>(){}.getType();
            detailImg = gson.fromJson((String) detailImg, type);
        }
        return (List<Image>) detailImg;
    }
}
