package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠活动 of a goods item, a cart block or an order: a name, a short tag, a link to the
 * activity page and the extra goods it gives.
 */
public class Discount implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("tag")
    private String tag;
    @SerializedName("link")
    private Link link;
    @SerializedName("addition_list")
    private List<Addition> additionList;

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public Link getLink() {
        return link;
    }

    public List<Addition> getAdditionList() {
        return additionList;
    }

    /**
     * The text of the activity's link and where it jumps to.
     */
    public static class Link implements Serializable {
        @SerializedName("title")
        private String title;
        @SerializedName("jump_to")
        private String jumpTo;

        public String getTitle() {
            return title;
        }

        public String getJumpTo() {
            return jumpTo;
        }
    }
}
