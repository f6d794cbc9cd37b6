/*
 * Checks the redirects OsmActivity makes on start. The first start goes through the terms, then
 * the discontinue notice, then the map. A stored tile source leads to its own screen, with a
 * fall-back to OSM when there is no Google maps support. resume builds a screen, runs its posted
 * work and reports which activity it started. clickOn opens a dialog activity, presses its
 * positive button and reports the next screen.
 */
package org.l6n.myspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.l6n.myspeed.settings.ISettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Resumes the screen; returns the class it redirects to, or null when it stays. */
    private String resume(Class<? extends Activity> pClass, Intent pIntent) {
        final ActivityController<? extends Activity> screen = Robolectric.buildActivity(pClass, pIntent).create();
        if (screen.get() instanceof OsmActivity) {
            ((OsmActivity) screen.get()).mMapView.setUseDataConnection(false);
        }
        screen.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent next = shadowOf(screen.get()).getNextStartedActivity();
        // A redirect and finishing must go together: starting another screen without finishing, or
        // finishing without one, fails here.
        assertEquals(next != null, screen.get().isFinishing());
        screen.pause().stop().destroy();
        return next == null ? null : next.getComponent().getClassName();
    }

    private String clickOn(Class<? extends Activity> pDialog) {
        final Activity activity = Robolectric.buildActivity(pDialog).setup().get();
        // setup has already resumed and shown the activity, so its dialog is the latest one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTermsThenNoticeThenMap() {
        // Stored as text, like the list preference stores it; the map reads it back as zoom 14
        // below.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("zoom_level", "14").commit();
        assertEquals(TermsDialog.class.getName(), resume(OsmActivity.class, null));
        // Accepting the terms leads back to the map screen, which then redirects to the notice
        // instead.
        assertEquals(OsmActivity.class.getName(), clickOn(TermsDialog.class));
        assertEquals(DiscontinueDialog.class.getName(), resume(OsmActivity.class, null));
        assertEquals(OsmActivity.class.getName(), clickOn(DiscontinueDialog.class));

        final ActivityController<OsmActivity> screen = Robolectric.buildActivity(OsmActivity.class).create();
        screen.get().mMapView.setUseDataConnection(false);
        screen.start().resume().visible();
        // Both flags are now stored, so the map stays open.
        assertFalse(screen.get().isFinishing());
        assertEquals(14, screen.get().getMap().getZoomLevel(), 0);
        // Resuming the map starts the location service with the ACTIVE action, and pausing stops
        // it.
        assertEquals("LOCATION_LISTENER_ACTION_ACTIVE", shadowOf(mApp).getNextStartedService().getAction());
        screen.pause();
        assertEquals(LocationListenerService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tileSourceLeadsToItsScreen() {
        final ISettings settings = RoboGuice.getInjector(mApp).getInstance(ISettings.class);
        settings.setAcceptedTerms(true);
        settings.setShownDiscontinueDialog(true);
        settings.setTileSource("radar");
        // "radar" sends the map screen to RadarActivity, and RadarActivity itself stays open.
        assertEquals(RadarActivity.class.getName(), resume(OsmActivity.class, null));
        assertEquals(null, resume(RadarActivity.class, null));

        // A destination in the launch intent goes along.
        settings.setTileSource("google");
        // GoogleChecker's version 1 check looks for this library name, so adding it makes the
        // "google" source usable.
        shadowOf(mApp.getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
        final ActivityController<OsmActivity> osm = Robolectric.buildActivity(OsmActivity.class,
                new Intent(Intent.ACTION_VIEW).setType("Paris")).create();
        osm.get().mMapView.setUseDataConnection(false);
        osm.start().resume();
        final Intent next = shadowOf(osm.get()).getNextStartedActivity();
        assertEquals(GoogleActivity.class.getName(), next.getComponent().getClassName());
        // The destination travels as the intent type and is copied onto the forwarded intent.
        assertEquals("Paris", next.getType());
        assertEquals(null, resume(GoogleActivity.class, null));

        // Neither Google version here (no Play services, no library): back to OSM, which is stored.
        shadowOf(mApp.getPackageManager()).clearSystemSharedLibraryNames();
        settings.setTileSource("google_v2");
        assertEquals(OsmActivity.class.getName(), resume(GoogleActivity.class, null));
        // The stored value is now "Mapnik", so the next map start stays open.
        assertEquals("Mapnik", settings.getTileSource());
        assertEquals(null, resume(OsmActivity.class, null));
    }
}
