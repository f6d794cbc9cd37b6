/*
 * Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
 * serves: only the members that GoogleActivity and GoogleV1Map call. It draws no map tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Keeps centre and zoom and draws its overlays over a Mercator projection of 256-pixel tiles. */
public class MapView extends ViewGroup {

    int mZoomLevel = 1;
    GeoPoint mCenter = new GeoPoint(0, 0);
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);

    /**
     * Ignores the API key, which the library needs for tiles.
     */
    public MapView(Context pContext, String pApiKey) {
        super(pContext);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return mController;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint pGeoPoint, Point pOut) {
                final Point point = pOut == null ? new Point() : pOut;
                final double[] p = world(pGeoPoint), c = world(mCenter);
                point.set((int) (p[0] - c[0]) + getWidth() / 2, (int) (p[1] - c[1]) + getHeight() / 2);
                return point;
            }
        };
    }

    private double[] world(GeoPoint pGeoPoint) {
        final double size = 256 << mZoomLevel;
        final double lat = Math.toRadians(pGeoPoint.getLatitudeE6() / 1e6);
        return new double[] {(pGeoPoint.getLongitudeE6() / 1e6 + 180) / 360 * size,
                (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size};
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        // Draws once with shadow false; the library first draws every overlay with shadow true.
        for (final Overlay overlay : mOverlays) {
            overlay.draw(pCanvas, this, false);
        }
    }

    /**
     * Lays out no children, unlike the library's MapView.
     */
    @Override
    protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
    }
}
