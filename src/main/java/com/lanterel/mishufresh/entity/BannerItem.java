package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 广告图: an image (or a gif, which wins when present) that opens jumpTo when tapped.
 */
public class BannerItem implements Serializable {
    @SerializedName("img")
    private String image;
    @SerializedName("gif")
    private String gif;
    @SerializedName("jump_to")
    private String jumpTo;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGif() {
        return gif;
    }

    public String getJumpTo() {
        return jumpTo;
    }
}
