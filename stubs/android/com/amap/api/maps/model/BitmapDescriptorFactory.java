/*
 * Stand-in for com.amap.api.maps.model.BitmapDescriptorFactory of AMap's 3D map SDK
 * (com.amap.api:3dmap), whose renderer is native code that can't run here (see
 * com.amap.api.maps.MapView).
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
