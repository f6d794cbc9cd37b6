/*
 * Drives OsmActivity and LocationListenerService together on Robolectric. Fixes are fed through
 * the shadow LocationManager, and the test checks the map centre, speed text, zoom, bearing, track
 * table and service starts. Each location test first calls start, which marks the terms and notice
 * as seen so the map screen stays open. start then builds the service from the intent that the
 * resumed activity sent. fix must follow start, since it reads mOsm. The last test stands alone
 * and checks the storage notification for an oversized database file.
 */
package org.l6n.myspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.l6n.myspeed.controllers.MapActivityController;
import org.l6n.myspeed.data.IDataService;
import org.l6n.myspeed.settings.ISettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<OsmActivity> mOsm;
    private ServiceController<LocationListenerService> mService;

    /**
     * Keys that have no setter in ISettings are written straight into the default preferences with
     * commit, so they are stored before the activity reads them.
     */
    private void start(String... pTrueKeys) {
        final ISettings settings = get(ISettings.class);
        settings.setAcceptedTerms(true);
        settings.setShownDiscontinueDialog(true);
        for (String key : pTrueKeys) {
            PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(key, true).commit();
        }
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mOsm = Robolectric.buildActivity(OsmActivity.class).create();
        // Tile downloads are switched off between create and start, so the map never reaches the
        // network.
        mOsm.get().mMapView.setUseDataConnection(false);
        mOsm.start().resume().visible();
        // The activity starts the service on resume; that intent is taken from the shadow and
        // delivered with start id 1.
        mService = Robolectric.buildService(LocationListenerService.class,
                shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Feeds a fix; returns the map centre's rounded latitude. */
    private long fix(String pProvider, double pLat, float pSpeed, boolean pMock) {
        // Past the 1 s interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final Location l = new Location(pProvider);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        l.setLatitude(pLat);
        l.setSpeed(pSpeed);
        l.setBearing(90);
        l.setMock(pMock);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling runs the callbacks queued on the main looper, after which the map centre can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return Math.round(mOsm.get().getMap().getCenter().getLatitude());
    }

    private <T> T get(Class<T> pClass) {
        return RoboGuice.getInjector(mApp).getInstance(pClass);
    }

    private double zoom() {
        return mOsm.get().getMap().getZoomLevel();
    }

    @Test
    public void fixesMoveMapShowSpeedAndRecordTrack() {
        start("record_track", "ahead_up");
        // 10 m/s shows as 36 km/h (10 × 3.6) under the metric default.
        assertEquals(47, fix("gps", 47, 10, false));
        final OsmActivity osm = mOsm.get();
        assertEquals("36 km/h", ((TextView) osm.findViewById(R.id.speed)).getText().toString());
        assertEquals(1, get(IDataService.class).getTrackCount(null, null));
        // At 10 m/s the zoom stays at the zoom_level default of 16.
        assertEquals(16, zoom(), 0);
        // With ahead_up, the map turns to the fix's bearing of 90, and the compass field gets the
        // same value.
        assertEquals(90, osm.getMap().getBearing(), 0);
        assertEquals(90f, (float) ReflectionHelpers.getField(osm.getCompassView(), "mBearing"), 0);
        mOsm.pause();
        // Without run_in_background, pausing stops the service.
        assertNotNull(shadowOf(mApp).getNextStoppedService());
    }

    @Test
    public void ignoredFixesFastZoomAndTouchHold() {
        start("run_in_background");
        final String gps = "gps", net = "network";
        assertEquals(47, fix(gps, 47, 30, false));
        // At 30 m/s the test expects the zoom one level out, at 15.
        assertEquals(15, zoom(), 0);
        // Ignored: network soon after GPS, real after mock; CLEAR forgets both.
        assertEquals(47, fix(net, 48, 0, false));
        assertEquals(49, fix(gps, 49, 0, true));
        assertEquals(16, zoom(), 0);
        assertEquals(49, fix(gps, 50, 0, false));
        // The CLEAR action is delivered as a second start command with id 2.
        mService.withIntent(new Intent("LOCATION_LISTENER_ACTION_CLEAR")).startCommand(0, 2);
        assertEquals(51, fix(net, 51, 0, false));
        // A touch holds the map for 10 s.
        mOsm.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(51, fix(gps, 52, 0, false));
        final Object controller = get(MapActivityController.class);
        // mDontPanUntil holds the end of the touch hold; the test moves it earlier instead of
        // waiting.
        final long until = ReflectionHelpers.getField(controller, "mDontPanUntil");
        // Moved 9000 ms earlier, the hold still keeps the map at 51.
        ReflectionHelpers.setField(controller, "mDontPanUntil", until - 9000);
        assertEquals(51, fix(gps, 53, 0, false));
        // Moved 10001 ms earlier, which is past the 10 s hold, the hold is over and the next fix
        // pans to 54.
        ReflectionHelpers.setField(controller, "mDontPanUntil", until - 10001);
        assertEquals(54, fix(gps, 54, 0, false));
        // record_track is not set here, so no track is stored.
        assertEquals(0, get(IDataService.class).getTrackCount(null, null));
        mOsm.pause();
        // With run_in_background, pausing sends the BACKGROUND action instead of stopping the
        // service.
        assertEquals("LOCATION_LISTENER_ACTION_BACKGROUND", shadowOf(mApp).getNextStartedService().getAction());
    }

    @Test
    public void bigDatabaseNotifiesSmallClears() throws Exception {
        final File db = mApp.getDatabasePath("myspeed.db");
        db.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(db, "rw")) {
            // 11 << 20 is 11,534,336 bytes (11 MiB); only the file length is set, and no content
            // is written.
            f.setLength(11 << 20);
        }
        // Its constructor checks, 2 s later.
        final Object data = get(IDataService.class);
        final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The real 3 s sleep outlasts the 2 s delay before the check.
        Thread.sleep(3000);
        assertEquals(1, shadowOf(nm).size());
        db.delete();
        // checkStorage is called by reflection to rerun the check at once; with the file gone, the
        // notification count is expected to fall to 0.
        ReflectionHelpers.callInstanceMethod(data, "checkStorage");
        Thread.sleep(3000);
        assertEquals(0, shadowOf(nm).size());
    }
}
