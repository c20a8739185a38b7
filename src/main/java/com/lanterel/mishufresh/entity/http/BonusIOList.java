/*
 * Response data body holding BonusIO entries from the data key, which setData can replace
 * wholesale.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BonusIOList extends HttpEntity.DataBody {

    @SerializedName("data")
    private List<BonusIO> data;

    public List<BonusIO> getData() {
        return data;
    }

    public void setData(List<BonusIO> data) {
        this.data = data;
    }
}
