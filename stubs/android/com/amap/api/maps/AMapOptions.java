/*
 * Stand-in for com.amap.api.maps.AMapOptions of AMap's 3D map SDK (com.amap.api:3dmap), whose
 * renderer is native code that can't run here (see MapView): the camera a new map starts with.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMapOptions {
    private CameraPosition mCamera;

    public AMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return mCamera;
    }
}
