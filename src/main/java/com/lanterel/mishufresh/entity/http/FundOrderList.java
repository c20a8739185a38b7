/*
 * Response body whose public orderList holds the FundOrder entries parsed from the data key.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FundOrderList extends HttpEntity.DataBody {
    @SerializedName(value = "data")
    public List<FundOrder> orderList;
}
