/*
 * Stand-in for com.amap.api.maps.model.BitmapDescriptor of AMap's 3D map SDK (com.amap.api:3dmap),
 * whose renderer is native code that can't run here (see com.amap.api.maps.MapView): a marker's
 * icon, kept as its drawable resource.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
