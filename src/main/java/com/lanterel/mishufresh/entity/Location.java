/*
 * Holds one place: its name, address, province, city, district and its coordinates in degrees,
 * filled through setters and read back through getters. LocationManager builds one from the
 * mishu.location property, keeps the current one and stores it in the preferences as Gson JSON.
 */
package com.lanterel.mishufresh.entity;

import java.io.Serializable;

/**
 * 位置: a place picked on the map, found by search or taken from an address, with its
 * coordinates. It travels as the "location" intent extra.
 */
public class Location implements Serializable {
    private String name;
    private String address;
    private String province;
    private String city;
    private String district;
    /**
     * Degrees, 0 until set; a location read from mishu.location is checked to lie within ±90
     * latitude and ±180 longitude.
     */
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    /**
     * A captured location with no name part gets "latitude,longitude" as its name, e.g.
     * "31.2,121.5".
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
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
}
