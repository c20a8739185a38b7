/*
 * Response data body exposing the bind_key JSON value through getPasswd, with no setter.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class BonusExchangeResult extends HttpEntity.DataBody {

    @SerializedName("bind_key")
    private String passwd;

    public String getPasswd() {
        return passwd;
    }
}
