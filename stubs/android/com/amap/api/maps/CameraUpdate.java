/*
 * Stand-in for com.amap.api.maps.CameraUpdate of AMap's 3D map SDK (com.amap.api:3dmap), whose
 * renderer is native code that can't run here (see MapView): a camera move to a position.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
