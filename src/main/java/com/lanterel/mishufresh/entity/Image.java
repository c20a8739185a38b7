package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One detail image of a goods item. A non-empty gif is shown instead of image.
 */
public class Image implements Serializable {
    @SerializedName("img")
    private String image;
    @SerializedName("gif")
    private String gif;
    /**
     * 1 for the images of the picture pager.
     */
    @SerializedName("type")
    private int type;

    public String getImage() {
        return image;
    }

    public String getGif() {
        return gif;
    }

    public int getType() {
        return type;
    }
}
