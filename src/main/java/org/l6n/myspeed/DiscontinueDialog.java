/*
 * Shows an alert on creation that back and outside taps cannot dismiss, so OK is the only way out.
 * OK records the flag in settings, brings the map screen forward and closes this screen.
 */
package org.l6n.myspeed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import org.l6n.myspeed.settings.ISettings;

import roboguice.activity.RoboActivity;

/**
 * A notice shown once; OK stores that it was shown and returns to the map.
 */
public class DiscontinueDialog extends RoboActivity implements OnClickListener {

    @Inject
    private ISettings mSettings;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        new AlertDialog.Builder(this)
            .setTitle(R.string.discontinue_title)
            .setMessage(R.string.discontinue_text)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, this)
            .show();
    }

    @Override
    public void onClick(DialogInterface pDialog, int pWhich) {
        // The flag is written before leaving, so it is kept whatever happens to this screen
        // afterwards.
        mSettings.setShownDiscontinueDialog(true);
        // CLEAR_TOP closes any screens above an OsmActivity already in the task instead of
        // stacking a second one.
        startActivity(new Intent(this, OsmActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
