/*
 * Each start command re-registers for GPS and network fixes at the current interval. BACKGROUND
 * sets 5 s and other actions set 1 s, while CLEAR keeps the interval but forgets the GPS hold and
 * the mock flag. Every fix is given a speed class and two ignore flags, posted on the bus and,
 * when the setting is on, stored as track.
 */
package org.l6n.myspeed;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import org.l6n.myspeed.data.IDataService;
import org.l6n.myspeed.settings.ISettings;

import roboguice.service.RoboService;
import roboguice.util.Ln;

/**
 * Listens to the GPS and network providers, posts each fix on the bus and records it as a track
 * while record-track is on. Background mode asks for fixes less often.
 */
public class LocationListenerService extends RoboService implements LocationListener {

    /** In milliseconds: network fixes this soon after a GPS fix are flagged shouldIgnore. */
    private static final long GPS_HOLD = 10000L;

    /** Speeds in m/s: above 80 km/h is FAST, above 30 km/h MEDIUM. */
    private static final float FAST = 80 / 3.6f, MEDIUM = 30 / 3.6f;

    @Inject
    private EventBus mBus;

    @Inject
    private IDataService mDataService;

    @Inject
    private ISettings mSettings;

    @Inject
    private LocationManager mLocationManager;

    private long mId;
    private long mMinTime = 1000;
    // State kept between fixes, forgotten on CLEAR.
    private long mGpsUntil;
    private boolean mSeenMock;

    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
        super.onStartCommand(pIntent, pFlags, pStartId);
        final String action = pIntent.getAction();
        if ("LOCATION_LISTENER_ACTION_CLEAR".equals(action)) {
            mGpsUntil = 0;
            mSeenMock = false;
        } else {
            mMinTime = "LOCATION_LISTENER_ACTION_BACKGROUND".equals(action) ? 5000 : 1000;
        }
        // Removing first means a repeated start replaces the earlier registrations with the new
        // interval instead of adding to them.
        mLocationManager.removeUpdates(this);
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinTime, 0, this);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mMinTime, 0, this);
        } catch (SecurityException e) {
            Ln.e(e, "Error requesting location updates");
        }
        // After the process is killed, the restarted service gets its last intent again, so the
        // same mode comes back.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location pLocation) {
        final long now = SystemClock.elapsedRealtime();
        final boolean gps = LocationManager.GPS_PROVIDER.equals(pLocation.getProvider());
        // A network fix within GPS_HOLD of the last GPS fix is flagged. For example, a GPS fix at
        // 100000 ms sets mGpsUntil to 110000, so a network fix at 105000 is flagged and one at
        // 111000 is not.
        final boolean shouldIgnore = !gps && now < mGpsUntil;
        if (gps) {
            mGpsUntil = now + GPS_HOLD;
        }
        final boolean mock = pLocation.isFromMockProvider();
        // Once any mock fix is seen, every later real fix gets ignoreNonTest until a CLEAR.
        mSeenMock |= mock;
        final float speed = pLocation.getSpeed();
        // A speed equal to a threshold falls into the lower class, so exactly MEDIUM is SLOW.
        final Events.Speed category = speed > FAST ? Events.Speed.FAST
                : speed > MEDIUM ? Events.Speed.MEDIUM : Events.Speed.SLOW;
        mBus.post(new Events.LocationChangedEvent(++mId, pLocation, category, mSeenMock && !mock,
                shouldIgnore));
        if (mSettings.getRecordTrack()) {
            mDataService.addTrack(pLocation);
        }
    }

    @Override
    public IBinder onBind(Intent pIntent) {
        return null;
    }
}
