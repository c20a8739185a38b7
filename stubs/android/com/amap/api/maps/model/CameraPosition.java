/*
 * Stand-in for com.amap.api.maps.model.CameraPosition of AMap's 3D map SDK (com.amap.api:3dmap),
 * whose renderer is native code that can't run here (see com.amap.api.maps.MapView).
 */
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
