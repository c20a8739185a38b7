/*
 * Gson model of a category: each field is read from the JSON key named in its @SerializedName.
 * Because the class is Serializable, a category can be put into an Intent or Bundle as one object.
 */
package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类. Top-level categories hold their sub-categories in children; the home page items and
 * fragment arguments use the same class.
 */
public class Category implements Serializable {
    @SerializedName("id")
    private int id;
    /**
     * Can be set but has no getter, so nothing in this class exposes it.
     */
    @SerializedName("parent_id")
    private int parentId;
    @SerializedName("name")
    private String name;
    @SerializedName("img")
    private String image;
    @SerializedName("large_img")
    private String largeImage;
    @SerializedName("gif")
    private String gif;
    @SerializedName("jump_to")
    private String jumpTo;
    @SerializedName("banner")
    private BannerItem banner;
    /**
     * The type contains itself, so a tree of any depth maps to this class. A missing key leaves
     * the list null, not empty.
     */
    @SerializedName("children")
    private List<Category> children;
    /**
     * No setter: this list is only filled from JSON.
     */
    @SerializedName("goods")
    private List<Goods> goodsData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getJumpTo() {
        return jumpTo;
    }

    public void setJumpTo(String jumpTo) {
        this.jumpTo = jumpTo;
    }

    public BannerItem getBanner() {
        return banner;
    }

    public List<Category> getChildren() {
        return children;
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }

    public List<Goods> getGoodsData() {
        return goodsData;
    }
}
