/*
 * Stand-in for com.amap.api.maps.model.LatLng of AMap's 3D map SDK (com.amap.api:3dmap), whose
 * renderer is native code that can't run here (see com.amap.api.maps.MapView): a point in degrees.
 */
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
