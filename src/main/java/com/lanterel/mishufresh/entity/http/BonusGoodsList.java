/*
 * Response data body wrapping the BonusGoods list found under the data key; it is null if the key
 * is absent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.BonusGoods;

import java.util.List;

public class BonusGoodsList extends HttpEntity.DataBody {

    @SerializedName("data")
    private List<BonusGoods> data;

    public List<BonusGoods> getData() {
        return data;
    }
}
