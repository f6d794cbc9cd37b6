/*
 * Coordinates a map screen that several map activities share, so one controller instance is bound
 * to whichever activity calls setMapActivityController, and that call must come first because it
 * sets the context, handler and compass view. On resume it picks the activity for the chosen tile
 * source, recentres the map, switches the location service to active mode and shows the
 * version-history or enable-GPS dialogs. A destination search runs geocoding and then routing on
 * one tracked background thread: geocoded addresses are stored in a locked list and the handler is
 * signalled, and a chosen address leads to a route that is passed to the routing service and the
 * view controller. Location events from the EventBus, received only between onResume and onPause,
 * recentre and rotate the map unless the user touched it in the last ten seconds.
 */
package org.l6n.myspeed.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.inject.Provider;

import org.l6n.myspeed.DiscontinueDialog;
import org.l6n.myspeed.Events;
import org.l6n.myspeed.GoogleActivity;
import org.l6n.myspeed.GoogleV2Activity;
import org.l6n.myspeed.IMapActivity;
import org.l6n.myspeed.LocationListenerService;
import org.l6n.myspeed.MySpeedConstants;
import org.l6n.myspeed.MySpeedHandler;
import org.l6n.myspeed.OsmActivity;
import org.l6n.myspeed.R;
import org.l6n.myspeed.RadarActivity;
import org.l6n.myspeed.TermsDialog;
import org.l6n.myspeed.about.AboutActivity;
import org.l6n.myspeed.data.IDataService;
import org.l6n.myspeed.data.IRoutingService;
import org.l6n.myspeed.export.ExportActivity;
import org.l6n.myspeed.impoort.ImportActivity;
import org.l6n.myspeed.routing.GetLocationFromNameThread;
import org.l6n.myspeed.routing.IGeocoder;
import org.l6n.myspeed.routing.IGeocoderListener;
import org.l6n.myspeed.routing.IRoutingListener;
import org.l6n.myspeed.routing.RoutingSearchResultAdapter;
import org.l6n.myspeed.routing.RoutingSearchTextView;
import org.l6n.myspeed.routing.RoutingThreadFactory;
import org.l6n.myspeed.settings.ISettings;
import org.l6n.myspeed.settings.v11.SettingsActivity;
import org.l6n.myspeed.utilities.IEventTracker;
import org.l6n.myspeed.utilities.IGeocoderChecker;
import org.l6n.myspeed.utilities.IGoogleChecker;
import org.l6n.myspeed.utilities.IToaster;
import org.l6n.myspeed.views.IRotatingView;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMap;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.LocationUtils;
import org.osmdroid.util.Position;

import roboguice.util.Ln;

/**
 * Guice makes a single shared instance, so the per-activity fields below are overwritten each time
 * a new activity binds itself through setMapActivityController.
 */
@Singleton
public class MapActivityController implements IGeocoderListener, IRoutingListener, MySpeedConstants {

    /**
     * Milliseconds (10 s) during which automatic recentring is held back after a touch;
     * onTouchEvent adds it to the current time to set mDontPanUntil.
     */
    private static final long MOUSE_PAN_DELAY = 10000l;

    @Inject
    private ISettings mSettings;

    @Inject
    private EventBus mBus;

    @Inject
    private MySpeedViewController mMySpeedViewController;

    @Inject
    private IToaster mToaster;

    @Inject
    private IGoogleChecker mGoogleChecker;

    @Inject
    private IRoutingService mRoutingService;

    @Inject
    private IGeocoderChecker mGeocoderChecker;

    @Inject
    private IDataService mDataService;

    @Inject
    private IEventTracker mEventTracker;

    @Inject
    private Provider<IGeocoder> mGeocoderProvider;

    /**
     * Set by setMapActivityController; almost every other method reads it or mContext, so they
     * rely on that call having been made.
     */
    private IMapActivity mMapActivity;
    /**
     * Only assigned for activities that are not launchers, so it stays null otherwise.
     */
    private IRotatingView mCompassView;
    private Context mContext;
    private RoutingSearchTextView mRoutingTextView;
    /**
     * Mirrors the visibility of the trace menu item and decides whether onPause starts a
     * background method trace.
     */
    private boolean mTraceEnabled = false;

    private Dialog mHistoryDialog;
    private Dialog mNoGpsDialog;
    private AlertDialog mRoutingResultSelectionDialog;
    private AlertDialog mRoutingResultsDialog;

    /**
     * Written by geocodingResult and copied by showGeocodingResultsDialog, both under a lock on
     * this list; each entry holds latitude, longitude, text and distance keys.
     */
    private final ArrayList<HashMap<String,Object>> mRoutingResults = new ArrayList<HashMap<String,Object>>();
    /**
     * Non-null once an address has been chosen; onPrepareOptionsMenu uses it to choose between the
     * new-destination item and the routing submenu, and clearRoute resets it.
     */
    private GeoPoint mRoutingDestination;

    private Handler mHandler;

    /**
     * The single slot for background geocoding and routing work: a new task interrupts the one
     * held here, and routingResult clears it.
     */
    private Thread mRoutingThread;
    /**
     * Wall-clock time in milliseconds before which location events do not move the map; 0 means
     * recentring is allowed at once.
     */
    private long mDontPanUntil = 0;

    public void setMapActivityController(final IMapActivity pMapActivity) {

        // The context, handler and compass view all come from the activity, so rebinding replaces
        // all of them together.
        mMapActivity = pMapActivity;
        mContext = mMapActivity.getContext();

        mHandler = new MySpeedHandler(mMapActivity);

        // Launcher activities skip the compass and the speed view controller; the compass is shown
        // only when the ahead-up setting is on.
        if (!mMapActivity.isLauncher()) {
            mCompassView = pMapActivity.getCompassView();
            mCompassView.setVisibility(mSettings.getAheadUp() ? View.VISIBLE : View.GONE);
            mMySpeedViewController.setActivity(mMapActivity, this);
        }
    }

    /**
     * If the activity is running because the user has just selected it,
     * then we should continue. However if it's running because the user
     * has switched to another view, then we should finish the activity
     * and launch the new view. This method returns true if we should
     * show the current view, or false if we've redirected and the current
     * activity is about to stop.
     */
    public boolean shouldResume(final Intent pIntent) {

        final boolean result;
        // A null redirect means the current activity already matches the settings.
        final Class<? extends Activity> redirectActivity = getRedirectActivity();
        if (redirectActivity != null) {
            Ln.i("Redirecting to %s", redirectActivity);
            final Intent intent = new Intent(mContext, redirectActivity);
            // Action, type and extras are copied so the target activity receives the same request;
            // for example, a routing request passed in as the type still reaches its onResume.
            intent.setAction(pIntent.getAction());
            intent.setType(pIntent.getType());
            // CLEAR_TOP removes activities above an existing instance of the target from the task
            // instead of stacking another copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Bundle extras = pIntent.getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            mContext.startActivity(intent);
            result = false;

        } else {
            result = true;
        }

        return result;
    }

    public void onResume(final String pType) {

        // A non-empty type is treated as a place name and starts a geocoding search at once.
        if (!TextUtils.isEmpty(pType)) {
            Ln.i("Routing to: %s", pType);
            mEventTracker.trackEvent("routing", "start", "onresume", 0);
            getLocationFromName(pType);
        }

        mEventTracker.trackEvent("settings", "mapView", mSettings.getTileSource(), 0);
        mEventTracker.trackEvent("settings", "speedSize", mSettings.getSpeedSize(), 0);
        mEventTracker.trackEvent("settings", "aheadUp", mSettings.getAheadUp(), 0);
        mEventTracker.trackEvent("settings", "runInBackground", mSettings.getRunInBackground(), 0);
        mEventTracker.trackEvent("settings", "recordTrack", mSettings.getRecordTrack(), 0);

        final int zoomLevel = mSettings.getZoomLevel();
        // The zoom is reapplied from settings on every resume.
        mMapActivity.setZoom(zoomLevel);

        // Enabling the my-location layer can fail with a SecurityException; it is only logged so
        // the rest of the resume still runs.
        try {
            mMapActivity.getMap().setMyLocationEnabled(true);

        } catch (SecurityException e) {
            Ln.w(e, "Error enabling location");
        }

        final Location location = getLastKnownLocation();
        // With no last known location the map keeps its previous centre.
        if (location != null) {
            mMapActivity.getMap().setCenter(location.getLatitude(), location.getLongitude());
        }

        try {
            // The service is switched to its active mode; onPause later moves it to background
            // mode or stops it.
            mContext.startService(
                    new Intent(mContext, LocationListenerService.class).
                    setAction("LOCATION_LISTENER_ACTION_ACTIVE"));
        } catch (SecurityException e) {
            Ln.e(e, "Error starting service");
        }

        // Registering here is paired with unregistering in onPause, so onEvent only receives
        // location events while the screen is in front.
        mBus.register(this);
        // Dialogs are shown after registration; the history dialog, when needed, takes precedence
        // over the GPS prompt.
        showDialogs();
    }

    public void onPause() {

        mBus.unregister(this);
        // Any track shown is dropped and the my-location layer turned off while the screen is
        // hidden.
        mMySpeedViewController.deleteShowTrack();

        // getMap can return null here, so the null check guards the call.
        final IMap map = mMapActivity.getMap();
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
        dismissDialogs();

        // Stops a pending geocoding or routing task from delivering results to a screen that is no
        // longer in front.
        if (mRoutingThread != null) {
            Ln.i("Interrupting routing thread");
            mRoutingThread.interrupt();
        }

        // With run-in-background on, the service keeps listening in background mode; otherwise it
        // is stopped entirely.
        final boolean background = mSettings.getRunInBackground();
        if (background) {
            try {
                mContext.startService(
                        new Intent(mContext, LocationListenerService.class).
                        setAction("LOCATION_LISTENER_ACTION_BACKGROUND"));
            } catch (SecurityException e) {
                Ln.e(e, "Error starting service");
            }

            // A method trace is captured in the background only when the trace menu item was
            // visible.
            if (mTraceEnabled) {
                trace(true);
            }
        } else {
            try {
                mContext.stopService(new Intent(mContext, LocationListenerService.class));
            } catch (SecurityException e) {
                Ln.e(e, "Error stopping service");
            }
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: terms not accepted, discontinue dialog
     * not shown, the current activity already matching the tile source, the OSM view, the radar
     * view, and finally the Google views.
     */
    private Class<? extends Activity> getRedirectActivity() {

        Class<? extends Activity> result = null;

        final boolean acceptedTerms = mSettings.acceptedTerms();
        if (!acceptedTerms) {
            Ln.d("Not accepted terms - return terms dialog");
            result = TermsDialog.class;

        } else {
            final boolean shownDiscontinueDialog = mSettings.shownDiscontinueDialog();
            if (!shownDiscontinueDialog) {
                Ln.d("Show discontinue dialog");
                result = DiscontinueDialog.class;

            } else {

                final String tileSource = mSettings.getTileSource();

                if (mMapActivity.isMyView(tileSource)) {
                    Ln.d("We're at the correct view - stay where we are: %s", tileSource);

                } else  if (OsmActivity.IsMyView(mContext, tileSource)) {
                    Ln.d("Redirect to osm activity: %s", tileSource);
                    result = OsmActivity.class;

                } else  if (RadarActivity.IsMyView(mContext, tileSource)) {
                    Ln.d("Redirect to radar activity: %s", tileSource);
                    result = RadarActivity.class;

                } else {

                    // Both flags are read before any Google class is touched, because referencing
                    // those classes may fail with NoClassDefFoundError.
                    final boolean isGoogleV1Supported = mGoogleChecker.isGoogleMapsV1Supported();
                    final boolean isGoogleV2Supported = mGoogleChecker.isGoogleMapsV2Supported();

                    // With neither Google API present the default non-Google activity is used, and
                    // the tile-source setting is rewritten to match.
                    if (!isGoogleV1Supported && !isGoogleV2Supported) {
                        Ln.w("Google API unavailable");
                        result = defaultMapActivity();

                    } else {

                        // Both of these may throw NoClassDefFoundError

                        try {
                            // The v1 activity is chosen only when v2 is missing; when both are
                            // supported (for example true and true), this test fails and only the
                            // v2 check below applies.
                            if(isGoogleV1Supported && !isGoogleV2Supported
                                    && GoogleActivity.IsMyView(mContext, tileSource)) {
                                Ln.d("Redirect to Google v1 activity: %s", tileSource);
                                return GoogleActivity.class;
                            }

                        } catch (final NoClassDefFoundError e) {
                            Ln.w("Google API v1 unavailable");
                            return defaultMapActivity();
                        }

                        try {
                            // A missing class during either check falls back to the default
                            // activity rather than letting the error escape.
                            if(isGoogleV2Supported && GoogleV2Activity.IsMyView(mContext, tileSource)) {
                                Ln.d("Redirect to Google v2 activity: %s", tileSource);
                                return GoogleV2Activity.class;
                            }

                        } catch (final NoClassDefFoundError e) {
                            Ln.w("Google API v2 unavailable");
                            return defaultMapActivity();
                        }

                        // Reaching here leaves result null, so the caller stays on the current
                        // activity.
                        Ln.d("Couldn't find a different view - stay where we are");
                    }
                }
            }
        }

        return result;
    }

    private Class<? extends Activity> defaultMapActivity() {

        Ln.d("Return default map activity");
        // The default tile-source key is stored in settings so later lookups read that source
        // rather than the unavailable one.
        mSettings.setTileSource(mContext.getString(R.string.tile_source_non_google_default_key));
        return OsmActivity.class;
    }

    public void getLocationFromName(final String pName) {

        // A new geocoder is taken from the provider on each search; results come back through
        // geocodingResult or geocodingError, with this controller as the listener.
        final IGeocoder geocoder = mGeocoderProvider.get();
        final Runnable runnable =
                new GetLocationFromNameThread(pName, geocoder, this);

        startRoutingThread(runnable);
    }

    private void startRoutingThread(final Runnable pRunnable) {

        // Only one task is tracked; the previous one is asked to stop through interruption, which
        // takes effect only where that task checks for it or is blocked, for example in the sleep
        // inside geocodingResult.
        if (mRoutingThread != null) {
            Ln.i("Interrupting previous routing thread");
            mRoutingThread.interrupt();
        }

        mRoutingThread = new Thread(pRunnable);
        // Daemon status keeps the thread from holding the process alive, and minimum priority
        // keeps it behind UI work.
        mRoutingThread.setDaemon(true);
        mRoutingThread.setPriority(Thread.MIN_PRIORITY);
        mRoutingThread.start();
    }

    public void showGeocodingResultsDialog() {

        // A copy, so that a newer search on its worker thread cannot change what is shown.
        final ArrayList<HashMap<String, Object>> results;
        synchronized (mRoutingResults) {
            results = new ArrayList<HashMap<String, Object>>(mRoutingResults);
        }
        // Zero results show a toast, exactly one result routes straight away without a dialog, and
        // two or more show a list to choose from.
        if (results.isEmpty()) {
            mToaster.toast(R.string.geocoding_search_no_result);

        } else if (results.size() == 1) {
            final HashMap<String, Object> choice = results.get(0);
            doSearch(choice);

        } else {
            // The list view is passed to setView, while the entries and clicks come from the
            // adapter given to setAdapter.
            final ListView listView = new ListView(mContext);
            final RoutingSearchResultAdapter adapter =
                    new RoutingSearchResultAdapter(mContext, results);
            mRoutingResultsDialog = new Builder(mContext)
                .setTitle(R.string.geocoding_result_title)
                .setView(listView)
                .setAdapter(adapter, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        mEventTracker.trackEvent("routing", "start", "enter destination", 0);
                        mRoutingResultsDialog.dismiss();
                        // pWhich indexes results, the same list the adapter shows.
                        final HashMap<String, Object> choice = results.get(pWhich);
                        doSearch(choice);
                    }
                })
                .create();

            // Showing can fail with BadTokenException when the activity window is no longer valid;
            // the failure is only logged.
            try {
                mRoutingResultsDialog.show();

            } catch (final WindowManager.BadTokenException e) {
                Ln.w(e, "Error showing dialog");
            }
        }
    }

    /**
     * Reads the keys written by geocodingResult; the casts assume those exact value types.
     */
    private void doSearch(HashMap<String, Object> pChoice) {

        final double lat = (Double) pChoice.get("latitude");
        final double lon = (Double) pChoice.get("longitude");
        final String text = (String) pChoice.get("text");

        Ln.d("Selected lat/lon: %.6f/%.6f : %s", lat, lon, text);
        if (mDataService != null) {
            // Recorded with false here, as is the name typed into the search box.
            mDataService.addOrUpdateRoutingSuggestion(text, false);
        }

        // Coordinates are stored in integer microdegrees, truncated toward zero: latitude 51.5
        // becomes 51500000 and longitude -0.1278 becomes -127800.
        mRoutingDestination = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));

        calculateRoute();
    }

    private void calculateRoute() {

        // Reached through doSearch or the update-route menu item, which the menu only offers once
        // a destination is set.
        if (mRoutingDestination == null) {
            Ln.e("Didn't expect mRoutingDestination to be null");

        } else {
            // The route starts from the last known fix; without one nothing is calculated and only
            // a log line records it.
            final Location loc = getLastKnownLocation();
            if (loc != null) {
                Ln.d("calculate route to %s from %s", mRoutingDestination, loc);
                final Runnable runnable = RoutingThreadFactory.newInstance(this,
                        loc.getLatitude(), loc.getLongitude(),
                        mRoutingDestination.getLatitude(),
                        mRoutingDestination.getLongitude());
                // Shares the slot with geocoding, so starting a route interrupts any search still
                // running.
                startRoutingThread(runnable);

            } else {
                Ln.i("Not calculating route because controller hasn't got a location");
            }
        }
    }

    /**
     * Called again from the history dialog's dismiss listener; by then the new version is stored,
     * so showHistory returns false and the GPS prompt gets its turn.
     */
    private void showDialogs() {

        if (!showHistory()) {
            showEnableGpsDialog();
        }
    }

    /**
     * Only dialogs that are showing are dismissed; an IllegalArgumentException from dismiss is
     * logged and ignored.
     */
    private void dismissDialogs() {

        if (mHistoryDialog != null) {
            if (mHistoryDialog.isShowing()) {
                try {
                    mHistoryDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    Ln.w(e, "Error dismissing dialog");
                }
            }
        }

        if (mNoGpsDialog != null) {
            if (mNoGpsDialog.isShowing()) {
                try {
                    mNoGpsDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    Ln.w(e, "Error dismissing dialog");
                }
            }
        }
    }

    /**
     * Returns true when GPS is off and the prompt was built; a failed show is only logged.
     */
    private boolean showEnableGpsDialog() {

        final boolean gpsOn = isGpsEnabled();
        Ln.d("gpsOn=%b", gpsOn);
        if (!gpsOn) {
            mNoGpsDialog = new Builder(mContext)
                .setTitle(R.string.gps_dialog_title)
                .setMessage(R.string.gps_dialog_message)
                .setPositiveButton(android.R.string.ok, mGpsEnabledListener)
                .setNegativeButton(android.R.string.cancel, mGpsEnabledListener)
                .create();

            try {
                mNoGpsDialog.show();

            } catch (final WindowManager.BadTokenException e) {
                Ln.w(e, "Error showing dialog");
            }
        }
        return !gpsOn;
    }

    /**
     * OK opens the system location-source settings screen; Cancel just closes the dialog.
     */
    private final OnClickListener mGpsEnabledListener = new OnClickListener() {

        @Override
        public void onClick(final DialogInterface pDialog, final int pWhich) {

            if (pWhich == DialogInterface.BUTTON_POSITIVE) {
                mContext.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    };

    /**
     * Used for both buttons of the search dialog but acts only on OK.
     */
    private final OnClickListener mRoutingTextInputListener = new OnClickListener() {

        @Override
        public void onClick(final DialogInterface pDialog, final int pWhich) {

            if (pWhich == DialogInterface.BUTTON_POSITIVE) {
                mEventTracker.trackEvent("routing", "start", "enter destination", 0);
                // Reads the field set by showRoutingSearchBox, so it depends on that dialog having
                // been built first.
                final String text = mRoutingTextView.getText().toString();
                Ln.d("text=%s", text);

                // The typed text goes to the handler as message code 3 with the text as its
                // object, rather than being geocoded directly from this callback.
                mHandler.sendMessage(
                        mHandler.obtainMessage(
                                3, text));

                if (mDataService != null) {
                    mDataService.addOrUpdateRoutingSuggestion(text, false);
                }
            }
        }
    };

    /**
     * Reads the comma-separated list of allowed location providers and returns true only if one
     * token is exactly "gps".
     */
    private boolean isGpsEnabled() {

        boolean result = true;

        final ContentResolver resolver = mContext.getContentResolver();
        final String providers = Settings.Secure.getString(
                resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Ln.d("providers=%s", providers);

        // A null setting counts as GPS off.
        if (providers != null) {
            final StringTokenizer st = new StringTokenizer(providers, ",");
            String token;
            // Each pass first checks for a remaining token and ends with false when none is left,
            // so "network,gps" returns true after two tokens and "network" returns false.
            do {
                if (!st.hasMoreElements()) {
                    result = false;
                    break;
                }

                token = st.nextToken();

            } while (!"gps".equals(token));
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns true only when a history dialog is being prepared; in that case showDialogs skips
     * the GPS prompt for now.
     */
    private boolean showHistory() {

        final String lastKnownVersion = mSettings.getLastKnownVersion();
        PackageInfo packageInfo = null;

        final PackageManager pm = mContext.getPackageManager();
        try {
            final String packageName = mContext.getPackageName();
            packageInfo = pm.getPackageInfo(packageName, 0);
            // Version name and code are tracked only when the package lookup succeeds; otherwise
            // the version becomes "unknown".
            mEventTracker.trackEvent("version", "name", packageInfo.versionName, 0);
            mEventTracker.trackEvent("version", "code", packageInfo.versionCode, 0);
        } catch (final NameNotFoundException e) {
            Ln.e(e, "Version name not found");
        }
        final String currentVersion = packageInfo == null ? "unknown" : packageInfo.versionName;
        Ln.d("current version=%s last known version=%s",
                currentVersion, lastKnownVersion);

        final boolean isGoogleV1Supported = mGoogleChecker.isGoogleMapsV1Supported();
        final boolean isGoogleV2Supported = mGoogleChecker.isGoogleMapsV2Supported();
        final String googleV1V2Support;
        // Encodes which Google Maps APIs are present as "1+2", "1", "2" or "no" for the install
        // and upgrade events.
        if (isGoogleV1Supported && isGoogleV2Supported) {
            googleV1V2Support = "1+2";

        } else if (isGoogleV1Supported) {
            googleV1V2Support = "1";

        } else if (isGoogleV2Supported) {
            googleV1V2Support = "2";

        } else {
            googleV1V2Support = "no";
        }
        Ln.d("Google support: %s", googleV1V2Support);

        final boolean result;

        // A first run stores the current version and tracks an install without showing any
        // history.
        if (lastKnownVersion == null) {
            mSettings.setLastKnownVersion(currentVersion);
            mEventTracker.trackEvent("google", "install", googleV1V2Support, 0);
            result = false;

        } else if (!currentVersion.equals(lastKnownVersion)) {
            mEventTracker.trackEvent("google", "upgrade", googleV1V2Support, 0);
            Ln.i("Showing history dialog");

            final WebView wv = new WebView(mContext);
            wv.setWebViewClient(new WebViewClient() {

                // The dialog is shown only after the page finishes loading, and the new version is
                // stored at that moment; if loading never finishes, the version is not stored and
                // the history is offered again on a later resume.
                @Override
                public void onPageFinished(WebView pView, String url) {

                    super.onPageFinished(pView, url);
                    mSettings.setLastKnownVersion(currentVersion);
                    // Loading can finish after the activity has gone, so BadTokenException and
                    // IllegalStateException from show are logged and ignored.
                    try {
                        mHistoryDialog.show();

                    } catch (final WindowManager.BadTokenException e) {
                        Ln.w(e, "Error showing dialog");

                    } catch (final IllegalStateException e) {
                        Ln.w(e, "Error showing dialog");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
                    final boolean handled;
                    if (pUrl != null && pUrl.startsWith("http://")) {
                        pView.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
                        handled = true;

                    } else {
                        handled = false;
                    }
                    return handled;
                }
            });

            mHistoryDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.history_dialog_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        // Nothing to do
                    }
                })
                .setView(wv)
                .create();

            // Closing the history dialog runs showDialogs again so the GPS prompt can follow.
            mHistoryDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface pDialog) {
                    showDialogs();
                }
            });

            // The history URL is filled in from a string resource using the current and the last
            // known version.
            final String url = mContext.getString(R.string.about_history_url,
                    currentVersion, lastKnownVersion);
            wv.loadUrl(url);
            // mHistoryDialog is created but not shown yet; onPageFinished shows it.
            result = true;

        } else {
            result = false;
        }

        return result;
    }

    /**
     * Receives the geocoder's addresses and turns them into the shared result list; the final
     * handler message is the only signal that new results are ready.
     */
    @Override
    public void geocodingResult(List<Address> pAddresses) {

        // The old results are cleared first so a results dialog opened in the meantime shows
        // nothing stale.
        synchronized (mRoutingResults) {
            mRoutingResults.clear();
        }

        // If we haven't got a location yet then loop until we do
        Location location = null;
        // Waits in one-second steps until a location fix exists, because each result needs a
        // distance from it; an interrupt from a newer task or onPause ends the wait and drops
        // these addresses.
        while (location == null) {

            location = getLastKnownLocation();
            if (location == null) {
                Ln.d("No location yet - sleep a second");
                try {
                    Thread.sleep(1000L);

                } catch (InterruptedException e) {
                    Ln.i("Interrupted");
                    return;
                }
            }
        }

        Ln.d("location=%s", location);

        String text;
        final ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        for (final Address address : pAddresses) {
            Ln.d("address: %s", address.toString());
            // getMaxAddressLineIndex returns -1 for an address without lines, giving num 0, so
            // such addresses are skipped along with those lacking coordinates.
            final int num = address.getMaxAddressLineIndex() + 1;
            if (!address.hasLatitude() || !address.hasLongitude() || num <= 0) {
                continue;
            }

            text = "";
            // Lines are joined with commas: "10 Main St" and "Springfield" give "10 Main St,
            // Springfield".
            for (int i = 0; i < num; ++i) {
                if (i != 0) {
                    text += ", ";
                }
                text += address.getAddressLine(i);
            }
            final double lat = address.getLatitude();
            final double lon = address.getLongitude();

            final Location addressLocation = new Location("");
            addressLocation.setLatitude(lat);
            addressLocation.setLongitude(lon);
            // Distance is the straight-line distance from the current fix in metres.
            final float distanceMeters = location.distanceTo(addressLocation);
            final String distance;
            // Formatted in kilometres or miles: 2500 m shows as 2.5 km, or as 2500 / 1609.344 ≈
            // 1.6 miles.
            if (mSettings.getMetric()) {
                distance = mContext.getString(R.string.distance_unit_km_1dp, distanceMeters / 1000);
            } else {
                distance = mContext.getString(R.string.distance_unit_mile_1dp, distanceMeters / 1609.344);
            }
            Ln.d("distance=%s", distance);

            final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("latitude", lat);
            map.put("longitude", lon);
            map.put("text", text);
            map.put("distance", distance);
            results.add(map);
        }
        // The list is built outside the lock and swapped in under it, so a reader copying under
        // the same lock sees either no results or the whole new set.
        synchronized (mRoutingResults) {
            mRoutingResults.clear();
            mRoutingResults.addAll(results);
        }

        // The handler is signalled with message code 4 only after the shared list is filled.
        mHandler.sendEmptyMessage(4);
    }

    @Override
    public void geocodingError(String pMessage) {

        Ln.d("geocodingError(%s)", pMessage);
        mToaster.toast(R.string.route_error, pMessage);
    }

    /**
     * Handles the route computed by the routing task; with no points only a toast is shown and the
     * current route is left as it is.
     */
    @Override
    public void routingResult(ArrayList<IGeoPoint> pRoutePoints) {

        if (pRoutePoints == null || pRoutePoints.isEmpty()) {
            Ln.d("No route found");
            mToaster.toast(R.string.no_route_found);

        } else {
            Ln.d("routingResult size=%d", pRoutePoints.size());

            // The route is stored in the routing service, the handler gets message code 5, the
            // location service gets the CLEAR action, and the view controller receives the points.
            mRoutingService.setRoute(pRoutePoints);
            mToaster.toast(R.string.finished_route);
            mHandler.sendEmptyMessage(5);

            try {
                mContext.startService(
                        new Intent(mContext, LocationListenerService.class).
                        setAction("LOCATION_LISTENER_ACTION_CLEAR"));
            } catch (SecurityException e) {
                Ln.e(e, "Error starting service");
            }
            mMySpeedViewController.onRoutingResult(pRoutePoints);
        }

        // The slot is emptied in both outcomes, so a later search has no thread to interrupt.
        mRoutingThread = null;
    }

    @Override
    public void routingError(String pMessage) {

        Ln.d("routingError(%s)", pMessage);
        mToaster.toast(R.string.route_error, pMessage);
    }

    private Location getLastKnownLocation() {

        final LocationManager lm =
                (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        // The lookup can return null; every caller checks for it.
        return LocationUtils.getLastKnownLocation(lm);
    }

    public boolean onCreateOptionsMenu(MenuInflater pMenuInflater, Menu pMenu) {

        pMenuInflater.inflate(R.menu.main, pMenu);
        final MenuItem traceItem = pMenu.findItem(R.id.trace);
        // Records whether the inflated menu shows the trace item; onPause reads this flag.
        mTraceEnabled = traceItem.isVisible();

        return true;
    }

    public void onPrepareOptionsMenu(Menu pMenu) {

        final MenuItem routingSubmenu = pMenu.findItem(R.id.routing_submenu);
        final MenuItem newDestItem = pMenu.findItem(R.id.new_destination_item);
        // With no geocoder present both routing entries are hidden, and otherwise exactly one of
        // the two is visible depending on whether a destination is set.
        if (!mGeocoderChecker.isPresent()) {
            routingSubmenu.setVisible(false);
            newDestItem.setVisible(false);
        } else {
            if (mRoutingDestination == null) {
                routingSubmenu.setVisible(false);
                newDestItem.setVisible(true);
            } else {
                routingSubmenu.setVisible(true);
                newDestItem.setVisible(false);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem pItem) {

        Ln.d("onOptionsItemSelected(%s)", pItem);

        // Any menu selection tries to advance the funnel to step 7; a non-null result is tracked
        // as that step.
        final String funnel = mSettings.setFunnelStepIfGreaterThan(7);
        if (funnel != null) {
            mEventTracker.trackEvent("funnel", "step", funnel, 7);
        }

        final boolean handled;

        switch (pItem.getItemId()) {

        case R.id.trace:
            // Start tracing
            trace(false);
            handled = true;
            break;

        case R.id.new_destination_item:
            Ln.d("Selected the new destination item");
            mEventTracker.trackEvent("menu", "select", "new destination", 0);
            showRoutingSearchBox();
            handled = true;
            break;

        case R.id.routing_submenu:
            Ln.d("Selected the routing submenu");
            handled = true;
            break;

        // The same search box opens from the top-level item and from the submenu item.
        case R.id.new_destination_submenu_item:
            Ln.d("Selected the new destination submenu item");
            mEventTracker.trackEvent("menu", "select", "new destination submenu", 0);
            showRoutingSearchBox();
            handled = true;
            break;

        case R.id.update_route:
            Ln.d("Selected the update route item");
            mEventTracker.trackEvent("menu", "select", "update route", 0);
            calculateRoute();
            handled = true;
            break;

        case R.id.clear_route:
            Ln.d("Selected the clear route item");
            mEventTracker.trackEvent("menu", "select", "clear route", 0);
            clearRoute();
            handled = true;
            break;

        case R.id.settings:
            Ln.d("Selected the settings item");
            mEventTracker.trackEvent("menu", "select", "settings", 0);
            // Honeycomb and later use the v11 settings screen; older versions use the older
            // settings activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mContext.startActivity(new Intent(mContext, SettingsActivity.class));

            } else {
                mContext.startActivity(new Intent(mContext, org.l6n.myspeed.settings.SettingsActivity.class));
            }
            handled = true;
            break;

        case R.id.export_track:
            Ln.d("Selected the export item");
            mEventTracker.trackEvent("menu", "select", "export", 0);
            mContext.startActivity(new Intent(mContext, ExportActivity.class));
            handled = true;
            break;

        case R.id.import_data:
            Ln.d("Selected the import item");
            mEventTracker.trackEvent("menu", "select", "import", 0);
            mContext.startActivity(new Intent(mContext, ImportActivity.class));
            handled = true;
            break;

        case R.id.about:
            Ln.d("Selected the about item");
            mEventTracker.trackEvent("menu", "select", "about", 0);
            mContext.startActivity(new Intent(mContext, AboutActivity.class));
            handled = true;
            break;

        // Unknown items show a toast and return false, leaving the selection to other handlers.
        default:
            Ln.e("Unhandled menu item: %s",  pItem);
            mToaster.toast("Unhandled menu item: " + pItem);
            handled = false;
            break;
        }

        return handled;
    }

    /**
     * Records a method trace for 20 s after a 2 s delay on its own thread; the file name is
     * "trace" or "background" followed by the current time formatted with TRACE_FORMAT.
     */
    private void trace(final boolean pBackground) {

        new Thread() {

            @Override
            public void run() {

                SystemClock.sleep(2000);
                String name;
                if (pBackground) {
                    name = "background";
                } else {
                    name = "trace";
                }
                name += TRACE_FORMAT.format(System.currentTimeMillis());

                Debug.startMethodTracing(name);
                mToaster.toast("Started tracing to " + name);
                SystemClock.sleep(20000);
                Debug.stopMethodTracing();
                mToaster.toast("Stopped tracing");
            }
        }.start();
    }

    private void showRoutingSearchBox() {

        // Picking a suggestion closes the dialog and geocodes the trimmed suggestion text at once,
        // bypassing the OK button.
        final OnItemClickListener onItemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition,
                    long pId) {

                mEventTracker.trackEvent("routing", "start", "select suggestion", 0);
                mRoutingResultSelectionDialog.dismiss();
                final TextView tv = (TextView)pView;
                if (tv != null) {
                    final CharSequence text = tv.getText();
                    if (text != null) {
                        getLocationFromName(text.toString().trim());
                    }
                }
            }
        };

        // A new text view is made on each call and kept in a field so mRoutingTextInputListener
        // can read what was typed.
        mRoutingTextView = new RoutingSearchTextView(mContext, null);
        mRoutingTextView.setDataService(mDataService);
        mRoutingTextView.setOnItemClickListener(onItemClickListener);

        mRoutingResultSelectionDialog = new Builder(mContext)
            .setTitle(R.string.geocoding_dialog_title)
            .setMessage(R.string.geocoding_dialog_message)
            .setPositiveButton(android.R.string.ok, mRoutingTextInputListener)
            .setNegativeButton(android.R.string.cancel, mRoutingTextInputListener)
            .setView(mRoutingTextView)
            .create();

        mRoutingResultSelectionDialog.show();
    }

    /**
     * Clearing the destination makes the menu offer a new destination again, and an empty route is
     * passed to the service and view controller just as a real route would be.
     */
    private void clearRoute() {

        mRoutingDestination = null;
        final ArrayList<IGeoPoint> route = new ArrayList<IGeoPoint>();
        mRoutingService.setRoute(route);
        mHandler.sendEmptyMessage(5);
        mMySpeedViewController.onRoutingResult(route);
    }

    /**
     * Each touch pushes the pan hold-off to ten seconds from now.
     */
    public void onTouchEvent(MotionEvent pMotionEvent) {

        mDontPanUntil = System.currentTimeMillis() + MOUSE_PAN_DELAY;
    }

    /**
     * EventBus delivers LocationChangedEvent here while the controller is registered, between
     * onResume and onPause.
     */
    public void onEvent(final Events.LocationChangedEvent pEvent) {

        Ln.v("onLocationChangedEvent event.id=%d", pEvent.id);

        if (pEvent.ignoreNonTest) {
            Ln.d("Ignore non-test location");

        } else if (pEvent.shouldIgnore) {
            Ln.d("Ignore temporary non-gps location");

        } else {
            final float zoomLevel;
            // A FAST event zooms out one level from the setting, for example 16 to 15; other
            // speeds use the setting as is.
            switch(pEvent.speed) {
            case FAST:
                zoomLevel = mSettings.getZoomLevel() - 1;
                break;
            default:
                zoomLevel = mSettings.getZoomLevel();
                break;
            }
            final long now = System.currentTimeMillis();
            // Within the hold-off window after a touch the event is ignored entirely, bearing
            // included.
            if (now < mDontPanUntil) {
                Ln.d("Ignore location change after manual drag");
            }
            else {
                final Position position = new Position(pEvent.location.getLatitude(), pEvent.location.getLongitude());
                position.setZoomLevel(zoomLevel);
                // With ahead-up on and a bearing in the fix, both the compass and the map are
                // turned to that bearing; otherwise only position and zoom change.
                if (mSettings.getAheadUp() && pEvent.location.hasBearing()) {
                    final float bearing = pEvent.location.getBearing();
                    mCompassView.setBearing(bearing);
                    position.setBearing(bearing);
                }
                mMapActivity.getMap().setPosition(position);
            }
        }
    }
}
