/*
 * Group-buy offer parsed by Gson, carrying its goods, prices, time window, coupon details and the
 * list of participants. Nested GroupUser entries extend User with fields for each participant's
 * group and coupon. Callers read the parsed values through getters. status and pageUsedId have no
 * setters, so they change only through parsing.
 */
package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.http.HttpEntity;

import java.util.List;

public class Group extends HttpEntity.DataBody{
    //商品名称<string>
    @SerializedName("title")
    private String title;
    @SerializedName("list_img")
    private String listImage;
    //商品原价
    @SerializedName("market_price")
    private int marketPrice;
    //拼团价格<int>
    @SerializedName("gbuy_price")
    private int groupPrice;

    //商品描述
    @SerializedName("description")
    private String desc;

    //优惠券id<int>
    @SerializedName("coupons_id")
    private int couponsId;
    //拼团开始时间
    @SerializedName("start_time")
    private int startTime;
    //拼团结束时间<int>
    @SerializedName("end_time")
    private int endTime;
    //拼团优惠券有效时间<int>
    @SerializedName("coupons_destroy_time")
    private int couponOuttime;
    /**
     * Gson accepts either id or gbuy_id for this field, and if both appear, the one later in the
     * JSON wins. GroupUser maps gbuy_id to its own groupId instead.
     */
    @SerializedName(value = "id", alternate = "gbuy_id")
    private int id;
    @SerializedName("shop_id")
    private int shopId;
    /**
     * Filled from the people key, not from a key named like the field.
     */
    @SerializedName("people")
    private int maxPeopelNum;

    //拼团类型
    @SerializedName("gbuy_type")
    private int type;
    /**
     * 拼团状态 判断自己是否已加入
     */
    @SerializedName("gbuy_status")
    private int status;

    //参团记录id
    @SerializedName("gbuy_people_id")
    private int pageUsedId;

    /**
     * Both strings are copied straight from title_ico_txt and title_tip, with no processing here.
     */
    @SerializedName("title_ico_txt")
    private String titleIconText;
    @SerializedName("title_tip")
    private String titleTip;
    /**
     * Int flag from is_sale, stored as given.
     */
    @SerializedName("is_sale")
    private int isSale;

    //商品信息
    @SerializedName("v_goods_model")
    private Goods goods;

    /**
     * Null when the JSON has no v_gbuy_people key, so callers should check it before iterating;
     * each entry is a GroupUser.
     */
    @SerializedName("v_gbuy_people")
    private List<GroupUser> groupPeoples;

    /**
     * Getter only; the value comes solely from gbuy_people_id in the JSON.
     */
    public int getPageUsedId() {
        return pageUsedId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getMaxPeopelNum() {
        return maxPeopelNum;
    }

    public void setMaxPeopelNum(int maxPeopelNum) {
        this.maxPeopelNum = maxPeopelNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitleIconText() {
        return titleIconText;
    }

    public void setTitleIconText(String titleIconText) {
        this.titleIconText = titleIconText;
    }

    public String getTitleTip() {
        return titleTip;
    }

    public void setTitleTip(String titleTip) {
        this.titleTip = titleTip;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getListImage() {
        return listImage;
    }

    public void setListImage(String listImage) {
        this.listImage = listImage;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(int groupPrice) {
        this.groupPrice = groupPrice;
    }

    public int getCouponsId() {
        return couponsId;
    }

    public void setCouponsId(int couponsId) {
        this.couponsId = couponsId;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getIsSale() {
        return isSale;
    }

    public void setIsSale(int isSale) {
        this.isSale = isSale;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public List<GroupUser> getGroupPeoples() {
        return groupPeoples;
    }

    public void setGroupPeoples(List<GroupUser> groupPeoples) {
        this.groupPeoples = groupPeoples;
    }

    /**
     * No setter, so status holds only the parsed gbuy_status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Group-level coupon expiry; each GroupUser carries its own value from the same
     * coupons_destroy_time key.
     */
    public int getCouponOuttime() {
        return couponOuttime;
    }

    public void setCouponOuttime(int couponOuttime) {
        this.couponOuttime = couponOuttime;
    }

    public String getDesc() {
        return desc;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 拼团人
     */
    public static class GroupUser extends User{
        /**
         * Participant id. This class adds getters only, so its own fields change only through
         * parsing.
         */
        @SerializedName("id")
        private int id;
        //团长id
        @SerializedName("parent_id")
        private int parentId;
        //拼团详情id
        @SerializedName("gbuy_id")
        private int groupId;
        /**
         * Same gbuy_status key as Group.status, but read for each participant.
         */
        @SerializedName("gbuy_status")
        private int groupStatus;
        //优惠券失效时间
        @SerializedName("coupons_destroy_time")
        private int couponOuttime;
        //优惠券id
        @SerializedName("user_coupons_id")
        private int couponId;

        public int getId() {
            return id;
        }

        public int getParentId() {
            return parentId;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getGroupStatus() {
            return groupStatus;
        }

        /**
         * The getter says Coupons while the field says coupon; both refer to the
         * coupons_destroy_time value.
         */
        public int getCouponsOuttime() {
            return couponOuttime;
        }

        /**
         * Returns the user_coupons_id value, not the coupons_id behind Group.getCouponsId.
         */
        public int getCouponId() {
            return couponId;
        }
    }

}
