/*
 * Singleton that binds to whichever map screen is current. setActivity takes the speed TextView
 * and the map, and registers this object on the event bus. Location events and routing results are
 * posted to the main looper. There the speed text is updated, the point is appended to a red track
 * line, and the route is redrawn as a blue line. deleteShowTrack unregisters from the bus and
 * clears the track.
 */
package org.l6n.myspeed.controllers;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.l6n.myspeed.Events;
import org.l6n.myspeed.IMapActivity;
import org.l6n.myspeed.R;
import org.l6n.myspeed.data.IRoutingService;
import org.l6n.myspeed.settings.ISettings;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMap;
import org.osmdroid.api.Polyline;
import org.osmdroid.util.GeoPoint;

/**
 * Shows the current speed and the trail of positions on the bound screen, and draws the route.
 * Map and view work runs on the main looper.
 */
@Singleton
public class MySpeedViewController {

    @Inject
    private ISettings mSettings;

    @Inject
    private EventBus mBus;

    @Inject
    private IRoutingService mRoutingService;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IMap mMap;
    private TextView mSpeedView;
    /**
     * -1 means no polyline yet; polyline() creates one on first use and the id is reused
     * afterwards.
     */
    private int mTrackId = -1;
    private int mRouteId = -1;

    public void setActivity(IMapActivity pMapActivity, MapActivityController pController) {
        mSpeedView = (TextView) ((Activity) pMapActivity.getContext()).findViewById(R.id.speed);
        mSpeedView.setTextSize(mSettings.getSpeedSize());
        // Polyline ids belong to one map: a new screen gets new lines and the kept route again.
        if (pMapActivity.getMap() != mMap) {
            mMap = pMapActivity.getMap();
            mTrackId = mRouteId = -1;
            drawRoute(mRoutingService.getRoute());
        }
        // Guard so the singleton registers only once, even though setActivity runs again for each
        // screen.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }
    }

    public void onEvent(final Events.LocationChangedEvent pEvent) {
        // Events flagged ignoreNonTest or shouldIgnore change nothing on screen.
        if (!pEvent.ignoreNonTest && !pEvent.shouldIgnore) {
            // The bus may deliver on another thread, so the view and map are touched only on the
            // main looper.
            mHandler.post(() -> show(pEvent.location));
        }
    }

    private void show(Location pLocation) {
        final boolean metric = mSettings.getMetric();
        mSpeedView.setText(mSpeedView.getContext().getString(
                metric ? R.string.speed_kmh : R.string.speed_mph,
                Math.round(pLocation.getSpeed() * (metric ? 3.6 : 2.2369363))));
        mTrackId = polyline(mTrackId, Color.RED);
        mMap.addPointsToPolyline(mTrackId, new GeoPoint(pLocation));
    }

    public void deleteShowTrack() {
        mBus.unregister(this);
        // Clears only a track that was created. mTrackId keeps its value, so a later show adds to
        // the same emptied line.
        if (mTrackId >= 0) {
            mMap.clearPolyline(mTrackId);
        }
    }

    public void onRoutingResult(final ArrayList<IGeoPoint> pRoute) {
        // Same hop to the main looper as location events.
        mHandler.post(() -> drawRoute(pRoute));
    }

    private void drawRoute(List<IGeoPoint> pRoute) {
        mRouteId = polyline(mRouteId, Color.BLUE);
        // Clearing first makes the new route replace the old one on the same line instead of
        // adding to it.
        mMap.clearPolyline(mRouteId);
        mMap.addPointsToPolyline(mRouteId, pRoute.toArray(new IGeoPoint[0]));
    }

    private int polyline(int pId, int pColor) {
        return pId >= 0 ? pId : mMap.addPolyline(
                new Polyline().color(pColor).width(6).points(new ArrayList<IGeoPoint>()));
    }
}
