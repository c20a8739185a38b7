/*
 * Response body exposing the order_str string as a public field.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class FundPayData extends HttpEntity.DataBody {
    @SerializedName("order_str")
    public String orderStr;
}
