/*
 * Tests routing from the map screen against a local HTTP server started by RoutingServer. Geocoder
 * is replaced by a shadow that answers every lookup with a list the test fills. A destination
 * comes in by typed search, by the launch intent's type, or by a direct call on
 * MapActivityController. The tests then wait for IRoutingService to hold a route and check the
 * overlay, toasts, pick list and stored suggestions. setUp points the routing_url preference at
 * the server, marks the terms and notice as seen and sets a last known GPS location.
 */
package org.l6n.myspeed.routing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.l6n.myspeed.OsmActivity;
import org.l6n.myspeed.R;
import org.l6n.myspeed.controllers.MapActivityController;
import org.l6n.myspeed.data.IDataService;
import org.l6n.myspeed.data.IRoutingService;
import org.l6n.myspeed.settings.ISettings;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutingTest.AnyGeocoder.class)
public class RoutingTest {

    /** Every Geocoder answers sResults (the app makes its own). */
    @Implements(android.location.Geocoder.class)
    public static class AnyGeocoder {
        /**
         * Static, so it outlives a test; setUp clears it.
         */
        static final List<Address> sResults = new ArrayList<>();

        @Implementation
        protected void getFromLocationName(String pName, int pMax,
                android.location.Geocoder.GeocodeListener pListener) {
            // Answers at once on the calling thread, whatever the name and limit.
            pListener.onGeocode(sResults);
        }
    }

    private Application mApp;
    private HttpServer mServer;
    private ActivityController<OsmActivity> mOsm;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        final ISettings s = get(ISettings.class);
        s.setAcceptedTerms(true);
        s.setShownDiscontinueDialog(true);
        // Port 0 lets the system pick a free port, and setUrl reads the real port back.
        mServer = RoutingServer.start(0);
        setUrl("/route");
        final Location here = new Location("gps");
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        shadowOf(mApp.getSystemService(LocationManager.class)).setLastKnownLocation("gps", here);
        AnyGeocoder.sResults.clear();
    }

    @After
    public void tearDown() {
        if (mOsm != null) {
            // The screen is destroyed before the server stops.
            mOsm.pause().stop().destroy();
        }
        mServer.stop(0);
    }

    private void setUrl(String pPath) {
        // Written as a raw preference, which Settings.getRoutingUrl reads in place of its resource
        // default.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("routing_url",
                "http://localhost:" + mServer.getAddress().getPort() + pPath).commit();
    }

    private void start(Intent pIntent) {
        mOsm = Robolectric.buildActivity(OsmActivity.class, pIntent).create();
        // Tile downloads are switched off before start.
        mapView().setUseDataConnection(false);
        mOsm.start().resume().visible();
    }

    private MapView mapView() {
        // The map view is the first child of map_frame.
        return (MapView) ((ViewGroup) mOsm.get().findViewById(R.id.map_frame)).getChildAt(0);
    }

    private static void address(double pLat, double pLon, String... pLines) {
        final Address a = new Address(Locale.UK);
        for (int i = 0; i < pLines.length; i++) {
            a.setAddressLine(i, pLines[i]);
        }
        a.setLatitude(pLat);
        a.setLongitude(pLon);
        AnyGeocoder.sResults.add(a);
    }

    private static void waitFor(BooleanSupplier pDone) throws Exception {
        // 100 rounds of 50 ms, about 5 s, idling the main looper between checks so that posted
        // results land.
        for (int i = 0; i < 100 && !pDone.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails on a last check if the time ran out.
        assertTrue(pDone.getAsBoolean());
    }

    private <T> T get(Class<T> pClass) {
        return RoboGuice.getInjector(mApp).getInstance(pClass);
    }

    private List<IGeoPoint> route() {
        return get(IRoutingService.class).getRoute();
    }

    @Test
    public void typedDestinationIsRoutedAndSuggested() throws Exception {
        address(48.85, 2.35, "Paris");
        start(new Intent());
        // The menu item opens a dialog whose view is a RoutingSearchTextView.
        shadowOf(mOsm.get()).clickMenuItem(R.id.new_destination_item);
        final AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        ((RoutingSearchTextView) shadowOf(box).getView()).setText("Eiffel tower");
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test expects three route points from the server, the last one at the geocoded place.
        waitFor(() -> route().size() == 3);
        assertEquals(48.85, route().get(2).getLatitude(), 1e-5);
        // Runs the overlay update that is posted after the route arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mapView().getOverlays().stream().anyMatch(
                o -> o instanceof PathOverlay && ((PathOverlay) o).getNumberOfPoints() == 3));
        // The typed text was stored as a suggestion and is found by its prefix.
        final Cursor c = get(IDataService.class).getRoutingSuggestions("eif");
        assertTrue(c.moveToFirst());
        assertNotEquals(0, c.getLong(0)); // not the "my location" row 0
    }

    @Test
    public void launchDestinationWithNoneOrSeveralResults() throws Exception {
        start(new Intent().setType("Nowhere"));
        // sResults is empty, so the name finds nothing.
        waitFor(() -> "No place found".equals(ShadowToast.getTextOfLatestToast()));

        address(48.85, 2.35, "Paris", "France");
        address(45.76, 4.84, "Lyon");
        get(MapActivityController.class).getLocationFromName("France");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The address lines appear joined with ", ".
        assertTrue(list.getListView().getAdapter().getItem(0).toString().contains("=Paris, France"));
        // Choosing the second entry routes to its point at latitude 45.76.
        shadowOf(list).clickOnItem(1);
        waitFor(() -> route().size() == 3);
        assertEquals(45.76, route().get(2).getLatitude(), 1e-5);
    }

    @Test
    public void routingErrorUpdateAndClear() throws Exception {
        address(48.85, 2.35, "Paris");
        // The server does not serve this path, so routing fails.
        setUrl("/missing");
        start(new Intent().setType("Paris"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Routing error"));

        setUrl("/route");
        // With the URL back on /route, update_route retries the same destination.
        shadowOf(mOsm.get()).clickMenuItem(R.id.update_route);
        waitFor(() -> route().size() == 3);
        shadowOf(mOsm.get()).clickMenuItem(R.id.clear_route);
        // clear_route empties the route at once, with no wait.
        assertTrue(route().isEmpty());
    }

    @Test
    public void suggestionsMatchPrefixAndIgnoreCase() {
        final IDataService data = get(IDataService.class);
        final long home = data.addOrUpdateRoutingSuggestion("Home", false);
        // Matching ignores case: "HOME" returns the id of "Home" instead of adding a new row.
        assertEquals(home, data.addOrUpdateRoutingSuggestion("HOME", false));
        data.addOrUpdateRoutingSuggestion("Office", false);

        final RoutingSearchTextView view = new RoutingSearchTextView(mApp, null);
        view.setDataService(data);
        final CursorAdapter a = (CursorAdapter) view.getAdapter();
        // The query runs on the calling thread here; "hO" matches only "Home", by prefix and
        // ignoring case.
        final Cursor c = a.runQueryOnBackgroundThread("hO");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // convertToString gives back the stored text.
        assertEquals("Home", a.convertToString(c));
    }
}
