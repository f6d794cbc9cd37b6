/*
 * Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
 * serves: only the members that GoogleActivity and GoogleV1Map call. It draws no map tiles.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Manages no MapView lifecycle here.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
