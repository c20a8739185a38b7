/*
 * Wraps a "data" array of OROrder items for an order list response, with a getter and setter.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.OROrder;

import java.util.List;

public class MLOrderListD extends HttpEntity.DataBody {

    private static final long serialVersionUID = 7155562991604528763L;

    /**
     * Null if the response has no "data" key.
     */
    @SerializedName("data")
    private List<OROrder> data;

    public List<OROrder> getData() {
        return data;
    }

    public void setData(List<OROrder> data) {
        this.data = data;
    }
}
