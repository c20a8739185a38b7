/*
 * Maps one after-sale service request through Gson's @SerializedName keys: money, status codes,
 * error text, timestamps kept as strings, and its goods list. Two image arrays are filled lazily:
 * getPics parses the JSON array text in error_pics and getGoodsImgs parses short_img, each storing
 * its result so later calls skip parsing. The setters on the array fields override that. Setting
 * the source string afterward does not re-parse an array that was already built.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class AfterSaleDetail extends HttpEntity.DataBody {
    /**
     * Money amounts are plain ints, and no unit conversion happens in this class.
     */
    @SerializedName("pay_money")
    private int cPayMoney;
    @SerializedName("refund_msg")
    private String cRefundMsg;
    @SerializedName("id")
    private long cId;
    @SerializedName("uid")
    private long cUId;
    /**
     * Maps the same service_type key as AfterSaleList.Item, whose TYPE_ constants are defined in
     * AfterSaleList.
     */
    @SerializedName("service_type")
    private int cServiceType;
    @SerializedName("service_status")
    private int cServiceStatus;
    @SerializedName("order_id")
    private long cOrderId;
    @SerializedName("goods_ids")
    private String cGoodsIds;
    @SerializedName("refund_money")
    private int cRefundMoney;
    @SerializedName("error_title")
    private String cErrorTitle;
    @SerializedName("error_description")
    private String cErrorDesc;
    @SerializedName("error_pics")
    private String cErrorPics;
    /**
     * Timestamps are kept as raw strings, and this class does no date parsing.
     */
    @SerializedName("create_time")
    private String cCreateTime;
    @SerializedName("update_time")
    private String cUpdateTime;
    /**
     * Has no serialized name of its own and is normally filled by getPics from cErrorPics or by
     * setPics.
     */
    private String[] cPics;
    @SerializedName("short_img")
    private String cShortImg;
    /**
     * Filled by getGoodsImgs from cShortImg or by setGoodsImgs.
     */
    private String[] cGoodsImgs;
    @SerializedName("goods_num")
    private int cGoodsCount;
    @SerializedName("goods_amount")
    private int cGoodsAmount;
    /**
     * Reuses OrderDetail.GoodsItem, so changes to that type alter how this list is parsed.
     */
    @SerializedName("goods_list")
    private List<OrderDetail.GoodsItem> cGoodsList;


    public int getPayMoney() {
        return cPayMoney;
    }

    public void setPayMoney(int payMoney) {
        this.cPayMoney = payMoney;
    }

    public String getRefundMsg() {
        return cRefundMsg;
    }

    public void setRefundMsg(String refundMsg) {
        this.cRefundMsg = refundMsg;
    }

    public long getId() {
        return cId;
    }

    public void setId(long id) {
        this.cId = id;
    }

    public long getUId() {
        return cUId;
    }

    public void setUId(long uid) {
        this.cUId = uid;
    }

    public int getServiceType() {
        return cServiceType;
    }

    public void setServiceType(int serviceType) {
        this.cServiceType = serviceType;
    }

    public int getServiceStatus() {
        return cServiceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.cServiceStatus = serviceStatus;
    }

    public long getOrderId() {
        return cOrderId;
    }

    public void setOrderId(long orderId) {
        this.cOrderId = orderId;
    }

    public String getGoodsIds() {
        return cGoodsIds;
    }

    public void setGoodsIds(String goodsIds) {
        this.cGoodsIds = goodsIds;
    }

    public int getRefundMoney() {
        return cRefundMoney;
    }

    public void setRefundMoney(int refundMoney) {
        this.cRefundMoney = refundMoney;
    }

    public String getErrorTitle() {
        return cErrorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.cErrorTitle = errorTitle;
    }

    public String getErrorDesc() {
        return cErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.cErrorDesc = errorDesc;
    }

    /**
     * Parses only while cPics is null and cErrorPics is non-empty. For example, error_pics text
     * ["a.jpg","b.jpg"] yields a two-element array, which is then cached in cPics. Text that is
     * not a JSON string array makes Gson throw instead.
     */
    public String[] getPics() {
        if (cPics == null && !AppUtils.isEmpty(cErrorPics)) {
            // 当详情没有拉取下来时，自己转换json
            cPics = HttpRequestManager.getGson().fromJson(cErrorPics, String[].class);
        }
        // Still null when cErrorPics is empty and nothing was set.
        return cPics;
    }

    public void setPics(String[] pics) {
        this.cPics = pics;
    }

    public String getErrorPics() {
        return cErrorPics;
    }

    /**
     * Does not reset cPics, so an array parsed earlier stays in use.
     */
    public void setErrorPics(String errorPics) {
        this.cErrorPics = errorPics;
    }

    public String getCreateTime() {
        return cCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.cCreateTime = createTime;
    }

    public String getUpdateTime() {
        return cUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.cUpdateTime = updateTime;
    }

    public String getShortImg() {
        return cShortImg;
    }

    /**
     * Does not clear cGoodsImgs, so an already parsed array is kept.
     */
    public void setShortImg(String shortImg) {
        this.cShortImg = shortImg;
    }

    /**
     * Same lazy parse as getPics, from cShortImg into cGoodsImgs, done once and then cached.
     */
    public String[] getGoodsImgs() {
        if (cGoodsImgs == null && !AppUtils.isEmpty(cShortImg)) {
            // 当详情没有拉取下来时，自己转换json
            cGoodsImgs = HttpRequestManager.getGson().fromJson(cShortImg, String[].class);
        }
        return cGoodsImgs;
    }

    public void setGoodsImgs(String[] goodsImgs) {
        this.cGoodsImgs = goodsImgs;
    }

    public int getGoodsCount() {
        return cGoodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.cGoodsCount = goodsCount;
    }

    public int getGoodsAmount() {
        return cGoodsAmount;
    }

    public void setGoodsAmount(int goodsAmount) {
        this.cGoodsAmount = goodsAmount;
    }

    public List<OrderDetail.GoodsItem> getGoodsList() {
        return cGoodsList;
    }

    public void setGoodsList(List<OrderDetail.GoodsItem> goodsList) {
        this.cGoodsList = goodsList;
    }
}
