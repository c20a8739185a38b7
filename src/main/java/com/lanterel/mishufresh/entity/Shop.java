package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 门店. Goods, cart and prices depend on the current shop. Two shops are equal when their ids
 * are equal, so a refreshed copy of the current shop counts as the same shop.
 */
public class Shop implements Serializable, Cloneable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lon")
    private double longitude;
    /**
     * 1 when the shop is open for self pick-up (线下).
     */
    @SerializedName("offline")
    private int offline;
    /**
     * 1 or more when the shop is open, 0 or less when it cannot deliver.
     */
    @SerializedName("status")
    private int status;
    // 营业时间, "HH:mm:ss"
    @SerializedName("open_time")
    private String openTime;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("hot_search")
    private List<String> hotSearch;
    @SerializedName("my_ads")
    private List<AD> myAds;

    /**
     * A shallow copy: the lists are shared with the original.
     */
    @Override
    public Shop clone() {
        try {
            return (Shop) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Shop)) return false;
        return id == ((Shop) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<String> getHotSearch() {
        return hotSearch;
    }

    public List<AD> getMyAds() {
        return myAds;
    }

    /**
     * An advertisement of the shop shown in the user centre.
     */
    public static class AD implements Serializable {
        @SerializedName("img")
        private String image;
        @SerializedName("jump_to")
        private String jumpTo;

        public String getImage() {
            return image;
        }

        public String getJumpTo() {
            return jumpTo;
        }
    }
}
