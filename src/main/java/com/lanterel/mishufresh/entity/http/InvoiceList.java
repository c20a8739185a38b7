/*
 * Response body holding a list of invoice rows parsed from the data key, with a setter for
 * replacing the list.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvoiceList extends HttpEntity.DataBody {

    @SerializedName("data")
    private List<Item> cData;

    public List<Item> getData() {
        return cData;
    }

    public void setData(List<Item> data) {
        this.cData = data;
    }

    /**
     * One invoice row: a long id, a title from v_title, an int amount and a long creation time.
     */
    public static class Item {
        @SerializedName("id")
        private long cId;
        @SerializedName("v_title")
        private String cVTitle;
        /**
         * Amount is an int, so a fractional value in JSON fails the parse rather than rounding.
         */
        @SerializedName("invoice_money")
        private int cInvoiceMoney;
        @SerializedName("create_time")
        private long cCreateTime;

        public long getId() {
            return cId;
        }

        /**
         * Setters store values as given with no checks.
         */
        public void setId(long id) {
            this.cId = id;
        }

        public String getVTitle() {
            return cVTitle;
        }

        public void setVTitle(String vTitle) {
            this.cVTitle = vTitle;
        }

        public int getInvoiceMoney() {
            return cInvoiceMoney;
        }

        public void setInvoiceMoney(int invoiceMoney) {
            this.cInvoiceMoney = invoiceMoney;
        }

        public long getCreateTime() {
            return cCreateTime;
        }

        public void setCreateTime(long createTime) {
            this.cCreateTime = createTime;
        }
    }
}
