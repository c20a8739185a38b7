/*
 * Holds the response body of a user-address query: the list is filled from the "data" key, and
 * each Address keeps one stored address as a raw JSON string, together with the owner id, a time
 * string and a default flag sent as an int.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserAddresses extends HttpEntity.DataBody {
    @SerializedName("data")
    private List<Address> cData;

    public List<Address> getData() {
        return cData;
    }

    public void setData(List<Address> data) {
        cData = data;
    }

    public static class Address {

        @SerializedName("id")
        private long cId;

        @SerializedName("uid")
        private int cUid;
        /**
         * 地址信息的json串
         */
        @SerializedName("address")
        private String cJson;

        @SerializedName("time")
        private String cTime;
        @SerializedName("is_default")
        private int cIsDefault;

        public long getId() {
            return cId;
        }

        /**
         * The int argument is widened to the long field, so an id outside int range can only be
         * stored by deserialization.
         */
        public void setId(int id) {
            cId = id;
        }

        public int getUid() {
            return cUid;
        }

        public void setUid(int uid) {
            cUid = uid;
        }

        public String getJson() {
            return cJson;
        }

        public void setJson(String json) {
            cJson = json;
        }

        public String getTime() {
            return cTime;
        }

        public void setTime(String time) {
            cTime = time;
        }

        public int getIsDefault() {
            return cIsDefault;
        }

        public void setIsDefault(int isDefault) {
            cIsDefault = isDefault;
        }

        /**
         * Only the value 1 counts as default; 0, 2 or any other number gives false, while
         * getIsDefault still returns the raw number.
         */
        public boolean isDefault() {
            return cIsDefault == 1;
        }

        @Override
        public String toString() {
            return "Address{" +
                    "cId=" + cId +
                    ", cUid=" + cUid +
                    ", cJson='" + cJson + '\'' +
                    ", cTime='" + cTime + '\'' +
                    ", cIsDefault=" + cIsDefault +
                    '}';
        }
    }
}
