/*
 * Wraps the "data" array of Group items as a read-only getGroupList result, which is null when the
 * key is absent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Group;

import java.util.List;

public class MyGroupsData extends HttpEntity.DataBody {

    @SerializedName("data")
    private List<Group> groupList;

    public List<Group> getGroupList() {
        return groupList;
    }
}
