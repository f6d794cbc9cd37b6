/*
 * Adapts the osmdroid IMap calls to a Google Maps v1 MapView. Zoom and centre go through the
 * view's controller, and the location dot is a MyLocationOverlay added at construction. Each
 * polyline is its own overlay that projects its points to pixels on every draw. Polyline ids are
 * indexes into mPolylines, so they hold only until clear() empties the list, after which new ids
 * start again at 0. Every change posts an invalidate so the view redraws.
 */
package org.l6n.myspeed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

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

/**
 * IMap over a Google Maps v1 MapView, which has no bearing. Members that no screen calls are
 * unsupported.
 */
public class GoogleV1Map implements IMap {

    /** A polyline drawn through the map's projection. */
    private static class PolylineOverlay extends Overlay {

        /**
         * Kept as IGeoPoints and converted on each draw, so the line follows pans and zooms
         * without being rebuilt.
         */
        final List<IGeoPoint> mPoints = new ArrayList<IGeoPoint>();
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas pCanvas, MapView pMapView, boolean pShadow) {
            final Projection projection = pMapView.getProjection();
            // The path is rebuilt on each draw from the current projection, so it always matches
            // the visible map.
            final Path path = new Path();
            final Point point = new Point();
            for (final IGeoPoint geoPoint : mPoints) {
                projection.toPixels(toGoogle(geoPoint), point);
                if (path.isEmpty()) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            pCanvas.drawPath(path, mPaint);
        }
    }

    private final MapView mMapView;
    private final MyLocationOverlay mMyLocationOverlay;
    private final List<PolylineOverlay> mPolylines = new ArrayList<PolylineOverlay>();

    public GoogleV1Map(MapView pMapView) {
        mMapView = pMapView;
        mMyLocationOverlay = new MyLocationOverlay(pMapView.getContext(), pMapView);
        pMapView.getOverlays().add(mMyLocationOverlay);
    }

    /**
     * Both sides use integer microdegrees, so nothing is lost; for example, latitude 51.5 is
     * 51500000.
     */
    private static com.google.android.maps.GeoPoint toGoogle(IGeoPoint pPoint) {
        return new com.google.android.maps.GeoPoint(pPoint.getLatitudeE6(), pPoint.getLongitudeE6());
    }

    @Override
    public float getZoomLevel() {
        return mMapView.getZoomLevel();
    }

    @Override
    public void setZoom(float pZoomLevel) {
        // The cast truncates: zoom 14.7 becomes 14, since v1 zoom levels are whole numbers.
        mMapView.getController().setZoom((int) pZoomLevel);
    }

    @Override
    public IGeoPoint getCenter() {
        final com.google.android.maps.GeoPoint center = mMapView.getMapCenter();
        return new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
    }

    @Override
    public void setCenter(double pLatitude, double pLongitude) {
        // Passes through an osmdroid GeoPoint to get the microdegree values the v1 point needs.
        mMapView.getController().setCenter(toGoogle(new GeoPoint(pLatitude, pLongitude)));
    }

    @Override
    public float getBearing() {
        // A v1 map is always north-up, so bearing reads as 0.
        return 0;
    }

    @Override
    public void setBearing(float pBearing) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPosition(IPosition pPosition) {
        // Zoom is set before centring; a position without a zoom keeps the current one.
        if (pPosition.hasZoomLevel()) {
            setZoom(pPosition.getZoomLevel());
        }
        setCenter(pPosition.getLatitude(), pPosition.getLongitude());
    }

    @Override
    public boolean zoomIn() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean zoomOut() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMyLocationEnabled(boolean pEnabled) {
        if (pEnabled) {
            mMyLocationOverlay.enableMyLocation();
        } else {
            mMyLocationOverlay.disableMyLocation();
        }
    }

    @Override
    public boolean isMyLocationEnabled() {
        return mMyLocationOverlay.isMyLocationEnabled();
    }

    @Override
    public IProjection getProjection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addMarker(Marker pMarker) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addPolyline(Polyline pPolyline) {
        final PolylineOverlay overlay = new PolylineOverlay();
        overlay.mPaint.setColor(pPolyline.color);
        overlay.mPaint.setStrokeWidth(pPolyline.width);
        overlay.mPaint.setStyle(Paint.Style.STROKE);
        overlay.mPoints.addAll(pPolyline.points);
        mPolylines.add(overlay);
        mMapView.getOverlays().add(overlay);
        mMapView.postInvalidate();
        // The id is the index just added; for example, after two lines the third gets 2.
        return mPolylines.size() - 1;
    }

    @Override
    public void addPointsToPolyline(int pId, IGeoPoint... pPoints) {
        // An id not handed out since the last clear() throws IndexOutOfBoundsException from the
        // list.
        java.util.Collections.addAll(mPolylines.get(pId).mPoints, pPoints);
        mMapView.postInvalidate();
    }

    @Override
    public void clearPolyline(int pId) {
        // Empties the points but keeps the overlay and its id for later additions.
        mPolylines.get(pId).mPoints.clear();
        mMapView.postInvalidate();
    }

    @Override
    public void clear() {
        // Only polyline overlays are removed; the location overlay stays.
        mMapView.getOverlays().removeAll(mPolylines);
        mPolylines.clear();
        mMapView.postInvalidate();
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener pListener) {
        throw new UnsupportedOperationException();
    }
}
