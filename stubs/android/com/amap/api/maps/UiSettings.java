/*
 * Stand-in for com.amap.api.maps.UiSettings of AMap's 3D map SDK (com.amap.api:3dmap), whose
 * renderer is native code that can't run here (see MapView): the map draws no controls and takes
 * no gestures, so these settings are only kept.
 */
package com.amap.api.maps;

public final class UiSettings {
    private boolean mScaleControlsEnabled = true;
    private boolean mRotateGesturesEnabled = true;
    private boolean mGestureScaleByMapCenter;

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setGestureScaleByMapCenter(boolean byCenter) {
        mGestureScaleByMapCenter = byCenter;
    }
}
