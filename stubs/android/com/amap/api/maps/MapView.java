/*
 * Stand-in for com.amap.api.maps.MapView of AMap's 3D map SDK (com.amap.api:3dmap), whose renderer
 * is native code (.so files) that can't run here. This MapView is a plain View that draws nothing;
 * its AMap keeps the camera and the markers the app sets. The lifecycle calls the app forwards
 * have nothing to do.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class MapView extends View {
    private final AMap mMap;

    public MapView(Context context, AMapOptions options) {
        super(context);
        mMap = new AMap(this, options.getCamera());
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
