/*
 * Adapts IMap calls to an osmdroid MapView and its controller. Bearing is stored negated as the
 * view's orientation, and the location overlay is created only when first enabled. Each polyline
 * is a PathOverlay whose id is its index in mPolylines, until clear() removes them all and ids
 * restart at 0.
 */
package org.l6n.myspeed;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMap;
import org.osmdroid.api.IPosition;
import org.osmdroid.api.IProjection;
import org.osmdroid.api.Marker;
import org.osmdroid.api.OnCameraChangeListener;
import org.osmdroid.api.Polyline;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * IMap over an osmdroid MapView. Members that no screen calls are unsupported.
 */
public class OsmMap implements IMap {

    private final MapView mMapView;
    private final List<PathOverlay> mPolylines = new ArrayList<PathOverlay>();
    /**
     * Null until setMyLocationEnabled(true) first runs; after that it stays on the overlay list
     * and is only enabled or disabled.
     */
    private MyLocationNewOverlay mMyLocationOverlay;

    public OsmMap(MapView pMapView) {
        mMapView = pMapView;
    }

    @Override
    public float getZoomLevel() {
        return mMapView.getZoomLevel();
    }

    @Override
    public void setZoom(float pZoomLevel) {
        // The cast truncates fractional zooms; for example, 12.9 becomes 12.
        mMapView.getController().setZoom((int) pZoomLevel);
    }

    @Override
    public IGeoPoint getCenter() {
        // osmdroid's centre already is an IGeoPoint, so no conversion is needed.
        return mMapView.getMapCenter();
    }

    @Override
    public void setCenter(double pLatitude, double pLongitude) {
        mMapView.getController().setCenter(new GeoPoint(pLatitude, pLongitude));
    }

    @Override
    public float getBearing() {
        // Map orientation turns the other way from bearing: a bearing of 90 is stored as
        // orientation -90 and reads back as 90.
        return -mMapView.getMapOrientation();
    }

    @Override
    public void setBearing(float pBearing) {
        mMapView.setMapOrientation(-pBearing);
    }

    @Override
    public void setPosition(IPosition pPosition) {
        // Order is bearing, zoom, centre; a position without bearing or zoom keeps the current
        // ones.
        if (pPosition.hasBearing()) {
            setBearing(pPosition.getBearing());
        }
        if (pPosition.hasZoomLevel()) {
            setZoom(pPosition.getZoomLevel());
        }
        setCenter(pPosition.getLatitude(), pPosition.getLongitude());
    }

    @Override
    public boolean zoomIn() {
        return mMapView.getController().zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return mMapView.getController().zoomOut();
    }

    @Override
    public void setMyLocationEnabled(boolean pEnabled) {
        if (pEnabled) {
            if (mMyLocationOverlay == null) {
                mMyLocationOverlay = new MyLocationNewOverlay(mMapView.getContext(), mMapView);
                mMapView.getOverlays().add(mMyLocationOverlay);
            }
            mMyLocationOverlay.enableMyLocation();
        } else if (mMyLocationOverlay != null) {
            mMyLocationOverlay.disableMyLocation();
        }
    }

    @Override
    public boolean isMyLocationEnabled() {
        return mMyLocationOverlay != null && mMyLocationOverlay.isMyLocationEnabled();
    }

    @Override
    public IProjection getProjection() {
        return mMapView.getProjection();
    }

    @Override
    public void addMarker(Marker pMarker) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addPolyline(Polyline pPolyline) {
        // The colour goes to the constructor; the width is set on the overlay's paint afterwards.
        final PathOverlay overlay = new PathOverlay(pPolyline.color, mMapView.getContext());
        overlay.getPaint().setStrokeWidth(pPolyline.width);
        overlay.addPoints(pPolyline.points);
        mPolylines.add(overlay);
        mMapView.getOverlays().add(overlay);
        mMapView.postInvalidate();
        // The id is the new list index; the first line after a clear gets 0.
        return mPolylines.size() - 1;
    }

    @Override
    public void addPointsToPolyline(int pId, IGeoPoint... pPoints) {
        // An id not handed out since the last clear() throws IndexOutOfBoundsException.
        mPolylines.get(pId).addPoints(pPoints);
        mMapView.postInvalidate();
    }

    @Override
    public void clearPolyline(int pId) {
        // clearPath drops the points but keeps the overlay on the map under the same id.
        mPolylines.get(pId).clearPath();
        mMapView.postInvalidate();
    }

    @Override
    public void clear() {
        // Only polyline overlays are removed; the location overlay, if any, stays.
        mMapView.getOverlays().removeAll(mPolylines);
        mPolylines.clear();
        mMapView.postInvalidate();
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener pListener) {
        throw new UnsupportedOperationException();
    }
}
