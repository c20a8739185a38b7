/*
 * Stand-in for com.amap.api.maps.AMap of AMap's 3D map SDK (com.amap.api:3dmap), whose renderer is
 * native code that can't run here (see MapView): the map's state, the camera and the markers, kept
 * without drawing. A camera move takes effect at once.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AMap {
    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera;

    AMap(MapView view, CameraPosition camera) {
        mView = view;
        mCamera = camera;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update.mPosition;
        mView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }
}
