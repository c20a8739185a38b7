/*
 * Response body holding a goods list under data plus one separate Goods entry from fq_data.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Goods;

import java.util.List;

public class GoodsList extends HttpEntity.DataBody {
    @SerializedName(value = "data")
    private List<Goods> data;
    /**
     * 数据错误商品,返回商品信息主要为广告异常反馈
     */
    @SerializedName("fq_data")
    private Goods errorGoodsData;

    public List<Goods> getData() {
        return data;
    }

    /**
     * Null whenever the response has no fq_data key.
     */
    public Goods getErrorGoodsData() {
        return errorGoodsData;
    }
}
