/*
 * Wraps a "data" array of apply records; each record keeps its answers as a JSON string in
 * content, and getJoinUsApply turns that string into a JoinApply on demand.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanterel.mishufresh.utils.AppUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class JoinusRecord extends HttpEntity.DataBody {

    @SerializedName("data")
    public List<ApplyRecord> recordList;

    public static class ApplyRecord implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("uid")
        public int uid;

        @SerializedName("content")
        public String content;

        @SerializedName("create_time")
        public int createTime;

        public JoinApply joinApply;

        /**
         * Parses content only once, caching the result in joinApply and returning it on later
         * calls; empty content gives null and leaves the cache unset, and the built object's time
         * stays 0.
         */
        public JoinApply getJoinUsApply() {
            if (joinApply != null) {
                return joinApply;
            }
            if (AppUtils.isEmpty(content)) {
                return null;
            }
            joinApply = new JoinApply();
            Type type = new TypeToken<List<JoinApply.Entity>>() {
            }.getType();
            List<JoinApply.Entity> list = new Gson().fromJson(content, type);
            joinApply.infoList = list;
            return joinApply;
        }
    }
}
