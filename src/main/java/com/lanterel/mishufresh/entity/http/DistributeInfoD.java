/*
 * Response body wrapping a single DistributeInfo read from the info key.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class DistributeInfoD extends HttpEntity.DataBody {
    /**
     * Pins the Java serialization version, since DataBody is Serializable.
     */
    private static final long serialVersionUID = 9157996636577279988L;
    @SerializedName("info")
    private DistributeInfo info;

    public DistributeInfo getInfo() {
        return info;
    }
}
