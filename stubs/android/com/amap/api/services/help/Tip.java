/*
 * Stand-in for com.amap.api.services.help.Tip of AMap's search SDK (com.amap.api:search), which
 * asks AMap's servers, not to be had here: an input tip made from a place of the stand-in's file
 * (see com.amap.api.services.core.LocalPois).
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private String mPoiId;
    private LatLonPoint mPoint;
    private String mName;
    private String mAddress;

    public String getPoiID() {
        return mPoiId;
    }

    public void setID(String id) {
        mPoiId = id;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }

    public void setPostion(LatLonPoint point) {
        mPoint = point;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
