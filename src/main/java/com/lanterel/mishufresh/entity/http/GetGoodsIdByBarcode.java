/*
 * Response body holding the goods id returned for a barcode lookup, 0 if absent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class GetGoodsIdByBarcode extends HttpEntity.DataBody {
    @SerializedName("goods_id")
    private int goodsId;

    public int getGoodsId() {
        return goodsId;
    }
}
