/*
 * Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
 * serves: only the members that GoogleActivity and GoogleV1Map call. It draws no map tiles.
 */
package com.google.android.maps;

import android.content.Context;

/** Keeps whether it is on; the device library would draw the user's position. */
public class MyLocationOverlay extends Overlay {

    private boolean mEnabled;

    public MyLocationOverlay(Context pContext, MapView pMapView) {
    }

    public boolean enableMyLocation() {
        mEnabled = true;
        // Always true; the library returns false without any enabled provider.
        return true;
    }

    public void disableMyLocation() {
        mEnabled = false;
    }

    public boolean isMyLocationEnabled() {
        return mEnabled;
    }
}
