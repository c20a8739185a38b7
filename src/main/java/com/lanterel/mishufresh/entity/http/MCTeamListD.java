/*
 * Wraps a "data" array of MCTeam rows with a getter and setter.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MCTeamListD extends HttpEntity.DataBody {

    /**
     * Fixed serialization version, also exposed through the static getter below.
     */
    private static final long serialVersionUID = 3528502463249313899L;

    @SerializedName("data")
    private List<MCTeam> data;

    public List<MCTeam> getData() {
        return data;
    }

    public void setData(List<MCTeam> data) {
        this.data = data;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
