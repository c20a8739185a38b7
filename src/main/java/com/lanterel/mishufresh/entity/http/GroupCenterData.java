/*
 * Response body for a group center page: a banner string and a list of wrappers, each pairing
 * groups with their open time range.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Group;

import java.util.List;

public class GroupCenterData extends HttpEntity.DataBody {
    @SerializedName("data")
    private List<GroupWrapper> wrapperList;

    @SerializedName("banner")
    private String banner;

    public String getBanner() {
        return banner;
    }

    public List<GroupWrapper> getWrapperList() {
        return wrapperList;
    }

    /**
     * Inside each wrapper the data key holds the groups and the group key holds a GroupOpenRange.
     */
    public static class GroupWrapper {
        @SerializedName("data")
        private List<Group> groupList;
        @SerializedName("group")
        private GroupOpenRange openRange;

        public List<Group> getGroupList() {
            return groupList;
        }

        public GroupOpenRange getOpenRange() {
            return openRange;
        }
    }


    /**
     * Start and end are plain ints taken as sent; no ordering between them is checked here.
     */
    public static class GroupOpenRange {
        @SerializedName("start_time")
        private int startTime;
        @SerializedName("end_time")
        private int endTime;

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }
    }
}
