/*
 * Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
 * serves: only the members that GoogleActivity and GoogleV1Map call. It draws no map tiles.
 */
package com.google.android.maps;

/**
 * No equals or hashCode, unlike the device library's GeoPoint.
 */
public class GeoPoint {

    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int pLatitudeE6, int pLongitudeE6) {
        mLatitudeE6 = pLatitudeE6;
        mLongitudeE6 = pLongitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
