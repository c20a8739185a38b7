/*
 * Stand-in for com.amap.api.maps.model.Marker of AMap's 3D map SDK (com.amap.api:3dmap), whose
 * renderer is native code that can't run here (see com.amap.api.maps.MapView): a marker on the map.
 */
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }
}
