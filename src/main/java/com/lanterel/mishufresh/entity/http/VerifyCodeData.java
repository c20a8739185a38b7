/*
 * Wraps a verification-code response whose only payload is a token string read from the "token"
 * key.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class VerifyCodeData  extends HttpEntity.DataBody{
    @SerializedName("token")
    private String token;
    public String getToken() {
        return token;
    }
}
