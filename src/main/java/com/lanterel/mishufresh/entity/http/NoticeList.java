/*
 * Models a notice list: the "data" array parses into Item objects, each mapped from its JSON keys
 * by annotation. Items also implement MultiItemEntity, so a multi-type list adapter can choose a
 * row layout for each item through getItemType. Each item also carries a local read flag that none
 * of the annotated keys fill.
 */
package com.lanterel.mishufresh.entity.http;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class NoticeList extends HttpEntity.DataBody {

    @SerializedName("data")
    private List<Item> cData;

    /**
     * Null when the response lacks "data".
     */
    public List<Item> getData() {
        return cData;
    }

    public void setData(List<Item> data) {
        cData = data;
    }

    public static class Item implements MultiItemEntity {

        @SerializedName("id")
        private long cId;

        @SerializedName("uid")
        private long cUId;

        @SerializedName("title")
        private String cTitle;

        /**
         * type is kept as a string and does not decide the layout; getItemType looks only at the
         * icon.
         */
        @SerializedName("type")
        private String cType;

        @SerializedName("icon")
        private String cIcon;

        @SerializedName("summary")
        private String cSummary;

        @SerializedName("jump_to")
        private String cJumpTo;

        @SerializedName("create_time")
        private long cCreateTime;

        /**
         * Has no annotation, so Gson only fills it from a JSON key spelled cIsRead; otherwise it
         * starts false and changes only through setRead.
         */
        private boolean cIsRead;

        public boolean isRead() {
            return cIsRead;
        }

        public void setRead(boolean read) {
            cIsRead = read;
        }

        public long getId() {
            return cId;
        }

        public void setId(long id) {
            cId = id;
        }

        public long getUId() {
            return cUId;
        }

        public void setUId(long UId) {
            cUId = UId;
        }

        public String getTitle() {
            return cTitle;
        }

        public void setTitle(String title) {
            cTitle = title;
        }

        public String getType() {
            return cType;
        }

        public void setType(String type) {
            cType = type;
        }

        public String getIcon() {
            return cIcon;
        }

        public void setIcon(String icon) {
            cIcon = icon;
        }

        public String getSummary() {
            return cSummary;
        }

        public void setSummary(String summary) {
            cSummary = summary;
        }

        public String getJumpTo() {
            return cJumpTo;
        }

        public void setJumpTo(String jumpTo) {
            cJumpTo = jumpTo;
        }

        public long getCreateTime() {
            return cCreateTime;
        }

        public void setCreateTime(long createTime) {
            cCreateTime = createTime;
        }

        // Items without an icon use the second layout type
        @Override
        public int getItemType() {
            // Returns 1 when an icon is present and 2 otherwise; the adapter needs a layout
            // registered for both values.
            return AppUtils.isEmpty(cIcon) ? 2 : 1;
        }
    }
}
