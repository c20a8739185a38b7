/*
 * Response body carrying one int id read from the gbuy_people_id key; it reads 0 when the key is
 * absent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class CreateGroup extends HttpEntity.DataBody {
    @SerializedName("gbuy_people_id")
    private int peopleId;

    public int getPeopleId() {
        return peopleId;
    }
}
