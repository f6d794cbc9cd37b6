/*
 * Maps IMap calls onto a GoogleMap camera. Each setter starts from the current camera position,
 * changes only the requested fields and moves there at once without animation. Until setGoogleMap
 * supplies the map, getters return 0, a 0,0 centre or false, and setters do nothing. Polylines are
 * tracked by index in mPolylines. A line added before the map exists is stored as a null entry, so
 * its id is still handed out and later point changes to it are skipped.
 */
package org.l6n.myspeed;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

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
 * IMap over a Google Maps v2 GoogleMap, which arrives once the map is ready: calls before that
 * are dropped. Members that no screen calls are unsupported.
 */
public class GoogleV2Map implements IMap {

    private GoogleMap mMap;
    private final List<com.google.android.gms.maps.model.Polyline> mPolylines =
            new ArrayList<com.google.android.gms.maps.model.Polyline>();

    /**
     * Package-private; GoogleV2Activity calls it from onMapReady, after which calls reach the map.
     */
    void setGoogleMap(GoogleMap pMap) {
        mMap = pMap;
    }

    /**
     * Starts from the current position, so the zoom, target, bearing and tilt that are not changed
     * are kept.
     */
    private CameraPosition.Builder camera() {
        return CameraPosition.builder(mMap.getCameraPosition());
    }

    private void move(CameraPosition.Builder pCamera) {
        // moveCamera jumps without animation.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pCamera.build()));
    }

    /**
     * Converts from decimal degrees; an empty input gives an empty list.
     */
    private static List<LatLng> toLatLng(Iterable<IGeoPoint> pPoints) {
        final List<LatLng> result = new ArrayList<LatLng>();
        for (final IGeoPoint point : pPoints) {
            result.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return result;
    }

    @Override
    public float getZoomLevel() {
        return mMap == null ? 0 : mMap.getCameraPosition().zoom;
    }

    @Override
    public void setZoom(float pZoomLevel) {
        if (mMap != null) {
            move(camera().zoom(pZoomLevel));
        }
    }

    @Override
    public IGeoPoint getCenter() {
        final LatLng target = mMap == null ? new LatLng(0, 0) : mMap.getCameraPosition().target;
        return new GeoPoint(target.latitude, target.longitude);
    }

    @Override
    public void setCenter(double pLatitude, double pLongitude) {
        if (mMap != null) {
            move(camera().target(new LatLng(pLatitude, pLongitude)));
        }
    }

    @Override
    public float getBearing() {
        return mMap == null ? 0 : mMap.getCameraPosition().bearing;
    }

    @Override
    public void setBearing(float pBearing) {
        if (mMap != null) {
            move(camera().bearing(pBearing));
        }
    }

    @Override
    public void setPosition(IPosition pPosition) {
        if (mMap != null) {
            // The target always changes; bearing and zoom change only when the position carries
            // them, otherwise the current ones stay.
            final CameraPosition.Builder camera =
                    camera().target(new LatLng(pPosition.getLatitude(), pPosition.getLongitude()));
            if (pPosition.hasBearing()) {
                camera.bearing(pPosition.getBearing());
            }
            if (pPosition.hasZoomLevel()) {
                camera.zoom(pPosition.getZoomLevel());
            }
            move(camera);
        }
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
        if (mMap != null) {
            mMap.setMyLocationEnabled(pEnabled);
        }
    }

    @Override
    public boolean isMyLocationEnabled() {
        return mMap != null && mMap.isMyLocationEnabled();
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
        // A null is stored when the map is not ready, so the returned index still lines up with
        // later ids; for example, two lines added before the map get ids 0 and 1, both null.
        mPolylines.add(mMap == null ? null : mMap.addPolyline(new PolylineOptions()
                .color(pPolyline.color).width(pPolyline.width).addAll(toLatLng(pPolyline.points))));
        return mPolylines.size() - 1;
    }

    @Override
    public void addPointsToPolyline(int pId, IGeoPoint... pPoints) {
        // An id not handed out since the last clear() throws IndexOutOfBoundsException.
        final com.google.android.gms.maps.model.Polyline polyline = mPolylines.get(pId);
        if (polyline != null) {
            // The extended list is passed back through setPoints so the line shows the new points.
            final List<LatLng> points = polyline.getPoints();
            points.addAll(toLatLng(java.util.Arrays.asList(pPoints)));
            polyline.setPoints(points);
        }
    }

    @Override
    public void clearPolyline(int pId) {
        final com.google.android.gms.maps.model.Polyline polyline = mPolylines.get(pId);
        if (polyline != null) {
            // An empty list keeps the line object and its id usable for later additions.
            polyline.setPoints(new ArrayList<LatLng>());
        }
    }

    @Override
    public void clear() {
        if (mMap != null) {
            // GoogleMap.clear removes every shape on the map; the list is then emptied so the next
            // line gets id 0.
            mMap.clear();
        }
        mPolylines.clear();
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener pListener) {
        throw new UnsupportedOperationException();
    }
}
