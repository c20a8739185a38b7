/*
 * Response body holding the transfer number string returned under transfer_no; null if absent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class DoTakeCash extends HttpEntity.DataBody {
    @SerializedName("transfer_no")
    private String transferNo;

    public String getTransferNo() {
        return transferNo;
    }
}
