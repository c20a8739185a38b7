/*
 * Holds the summary of a paid order and converts it to and from JSON under seven fixed keys. The
 * String constructor reads JSON text and fills a default for any absent key, while toJSONObject
 * always writes every key back, so an instance can round-trip through JSON. Being Serializable, it
 * is also passed whole as a fragment argument, as SuccOrderFragment does.
 */
package com.lanterel.mishufresh.core.payment;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaid implements Serializable {

    private static final String FIELD_ORDER_ID = "id";
    private static final String FIELD_ORDER_NUMBER = "number";
    private static final String FIELD_GOODS_PICS = "pics";
    private static final String FIELD_TOTAL_PRICE = "price";
    private static final String FIELD_TOTAL_COUNT = "count";
    private static final String FIELD_WALLET_PAID = "wallet_paid";
    private static final String FIELD_BUY_IN_SHOP = "is_in_shop";

    private long cOrderId;
    private String cOrderNumber;
    /**
     * Stays null when the parsed JSON has no pics key; toJSONObject then writes an empty array, so
     * a round trip turns null into a zero-length array.
     */
    private String[] cGoodsPics;
    private int cTotalPrice;
    private int cTotalCount;
    private int cWalletPaid;
    private boolean cBuyInShop;

    public OrderPaid() {
        super();
    }

    public OrderPaid(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // Each absent key falls back to a default: 0 for the id and the three numbers, "---"
            // for the order number, false for the in-shop flag; a present key holding the wrong
            // type throws instead.
            this.cOrderId = jo.has(FIELD_ORDER_ID) ? jo.getLong(FIELD_ORDER_ID) : 0;
            this.cOrderNumber = jo.has(FIELD_ORDER_NUMBER) ? jo.getString(FIELD_ORDER_NUMBER) : "---";

            if (jo.has(FIELD_GOODS_PICS)) {
                JSONArray array = jo.getJSONArray(FIELD_GOODS_PICS);
                int len = array.length();
                String[] pics = new String[len];
                for (int i = 0; i < len; i++) {
                    pics[i] = array.getString(i);
                }
                this.cGoodsPics = pics;
            }

            this.cTotalPrice = jo.has(FIELD_TOTAL_PRICE) ? jo.getInt(FIELD_TOTAL_PRICE) : 0;
            this.cTotalCount = jo.has(FIELD_TOTAL_COUNT) ? jo.getInt(FIELD_TOTAL_COUNT) : 0;
            this.cWalletPaid = jo.has(FIELD_WALLET_PAID) ? jo.getInt(FIELD_WALLET_PAID) : 0;
            this.cBuyInShop = jo.has(FIELD_BUY_IN_SHOP) && jo.getBoolean(FIELD_BUY_IN_SHOP);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(FIELD_ORDER_ID, cOrderId);
            jo.put(FIELD_ORDER_NUMBER, cOrderNumber);

            JSONArray array = new JSONArray();
            // The length is taken as 0 when cGoodsPics is null, so the loop is skipped and an
            // empty array is still written under pics.
            for (int i = 0, len = cGoodsPics == null ? 0 : cGoodsPics.length; i < len; i++) {
                array.put(i, cGoodsPics[i]);
            }
            jo.put(FIELD_GOODS_PICS, array);

            jo.put(FIELD_TOTAL_PRICE, cTotalPrice);
            jo.put(FIELD_TOTAL_COUNT, cTotalCount);
            jo.put(FIELD_WALLET_PAID, cWalletPaid);
            jo.put(FIELD_BUY_IN_SHOP, cBuyInShop);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jo;
    }

    /**
     * Gives the same key set as toJSONObject, as text, which is the form the String constructor
     * reads.
     */
    public String toJSONString() {
        return toJSONObject().toString();
    }

    public long getOrderId() {
        return cOrderId;
    }

    public void setOrderId(long orderId) {
        cOrderId = orderId;
    }

    public String getOrderNumber() {
        return cOrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        cOrderNumber = orderNumber;
    }

    public String[] getGoodsPics() {
        return cGoodsPics;
    }

    public void setGoodsPics(String[] goodsPics) {
        cGoodsPics = goodsPics;
    }

    public int getTotalPrice() {
        return cTotalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        cTotalPrice = totalPrice;
    }

    public int getTotalCount() {
        return cTotalCount;
    }

    public void setTotalCount(int totalCount) {
        cTotalCount = totalCount;
    }

    public int getWalletPaid() {
        return cWalletPaid;
    }

    public void setWalletPaid(int walletPaid) {
        cWalletPaid = walletPaid;
    }

    public boolean isBuyInShop() {
        return cBuyInShop;
    }

    public void setBuyInShop(boolean buyInShop) {
        cBuyInShop = buyInShop;
    }
}
