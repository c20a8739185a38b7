/*
 * Maps a page of after-sale entries under the data key through Gson's @SerializedName keys, and
 * defines int constants for each entry's service type and service status. Each Item mirrors a
 * subset of AfterSaleDetail's fields. Like that class, it derives an image array from the
 * short_img JSON text when none was set.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class AfterSaleList extends HttpEntity.DataBody {

    /**
     * TYPE_ values are matched against Item.getType, which reads service_type.
     */
    public static final int TYPE_NORMAL =  1; // 正常进度
    public static final int TYPE_CANCEL =  2; // 取消
    public static final int TYPE_LACK =  3; // 缺货
    /**
     * STATUS_ values belong to Item.getStatus, read from service_status. TYPE_ and STATUS_ both
     * use 1 and 2, so a bare number cannot tell which field it came from.
     */
    public static final int STATUS_COMPLETE = 2; // 已完成
    public static final int STATUS_APPLIED = 0 ; // 申请中
    public static final int STATUS_HANDLING = 1 ; // 处理中

    @SerializedName("data")
    private List<Item> cData;

    public List<Item> getData() {
        return cData;
    }

    public void setData(List<Item> data) {
        this.cData = data;
    }

    /**
     * One list row, with an implicit constructor; its fields are filled by key.
     */
    public static class Item {
        @SerializedName("pay_money")
        private int cPayMoney;
        @SerializedName("id")
        private long cId;
        @SerializedName("service_type")
        private int cType;
        @SerializedName("service_status")
        private int cStatus;
        @SerializedName("order_id")
        private long cOrderId;
        /**
         * refund_money and pay_money are raw ints and are not converted here.
         */
        @SerializedName("refund_money")
        private int cRefundMoney;
        @SerializedName("refund_msg")
        private String cRefundMsg;
        @SerializedName("short_img")
        private String cShortImg;
        /**
         * Not mapped to a key of its own; it is set through setImages.
         */
        private String[] cImages;
        @SerializedName("goods_num")
        private int cGoodsCount;
        @SerializedName("goods_amount")
        private int cGoodsAmount;

        public int getPayMoney() {
            return cPayMoney;
        }

        public void setPayMoney(int payMoney) {
            this.cPayMoney = payMoney;
        }

        public long getId() {
            return cId;
        }

        public void setId(long id) {
            this.cId = id;
        }

        public int getType() {
            return cType;
        }

        public void setType(int type) {
            this.cType = type;
        }

        public int getStatus() {
            return cStatus;
        }

        public void setStatus(int status) {
            this.cStatus = status;
        }

        public long getOrderId() {
            return cOrderId;
        }

        public void setOrderId(long orderId) {
            this.cOrderId = orderId;
        }

        public int getRefundMoney() {
            return cRefundMoney;
        }

        public void setRefundMoney(int refundMoney) {
            this.cRefundMoney = refundMoney;
        }

        public String getRefundMsg() {
            return cRefundMsg;
        }

        public void setRefundMsg(String refundMsg) {
            this.cRefundMsg = refundMsg;
        }

        /**
         * Unlike AfterSaleDetail, the parsed array is returned but not stored, so each call while
         * cImages is null parses cShortImg again. For example, two calls give two distinct but
         * equal arrays. An empty cShortImg with nothing set returns null.
         */
        public String[] getImages() {
            if (cImages == null && !AppUtils.isEmpty(cShortImg)) {
                // 当详情没有拉取下来时，自己转换json
                return HttpRequestManager.getGson().fromJson(cShortImg, String[].class);
            }
            return cImages;
        }

        public void setImages(String[] images) {
            this.cImages = images;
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
    }
}
