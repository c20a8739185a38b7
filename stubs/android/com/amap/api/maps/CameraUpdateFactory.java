/*
 * Stand-in for com.amap.api.maps.CameraUpdateFactory of AMap's 3D map SDK (com.amap.api:3dmap),
 * whose renderer is native code that can't run here (see MapView).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
