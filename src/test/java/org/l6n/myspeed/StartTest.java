package org.l6n.myspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTermsThenNoticeThenMap() {
        ActivityController<OsmActivity> osm = Robolectric.buildActivity(OsmActivity.class).create();
        osm.get().mMapView.setUseDataConnection(false);
        osm.start().resume();
        Intent next = shadowOf(osm.get()).getNextStartedActivity();
        assertEquals(TermsDialog.class.getName(), next.getComponent().getClassName());
        assertTrue(osm.get().isFinishing());
        osm.pause().stop().destroy();

        TermsDialog terms = Robolectric.buildActivity(TermsDialog.class, next).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(terms).getNextStartedActivity();
        assertEquals(OsmActivity.class.getName(), next.getComponent().getClassName());
    }
}
