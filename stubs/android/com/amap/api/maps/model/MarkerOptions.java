/*
 * Stand-in for com.amap.api.maps.model.MarkerOptions of AMap's 3D map SDK (com.amap.api:3dmap),
 * whose renderer is native code that can't run here (see com.amap.api.maps.MapView).
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    private BitmapDescriptor mIcon;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }
}
