/*
 * Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
 * serves: only the members that GoogleActivity and GoogleV1Map call. It draws no map tiles.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mMapView;

    MapController(MapView pMapView) {
        mMapView = pMapView;
    }

    public int setZoom(int pZoomLevel) {
        mMapView.mZoomLevel = Math.max(1, Math.min(21, pZoomLevel));
        mMapView.invalidate();
        return mMapView.mZoomLevel;
    }

    public void setCenter(GeoPoint pCenter) {
        mMapView.mCenter = pCenter;
        mMapView.invalidate();
    }
}
