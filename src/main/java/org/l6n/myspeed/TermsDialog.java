/*
 * An activity with no layout of its own that only shows an accept or decline dialog. Accepting
 * stores the flag in settings and opens the map screen; either choice ends this activity.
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
 * Shown until the terms are accepted: accept stores it and returns to the map, decline closes.
 */
public class TermsDialog extends RoboActivity implements OnClickListener {

    @Inject
    private ISettings mSettings;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        new AlertDialog.Builder(this)
            .setTitle(R.string.terms_title)
            .setMessage(R.string.terms_text)
            .setCancelable(false)
            .setPositiveButton(R.string.accept, this)
            .setNegativeButton(R.string.decline, this)
            .show();
    }

    @Override
    public void onClick(DialogInterface pDialog, int pWhich) {
        if (pWhich == DialogInterface.BUTTON_POSITIVE) {
            mSettings.setAcceptedTerms(true);
            // CLEAR_TOP brings an existing map activity forward and drops whatever sits above it,
            // rather than stacking a second map.
            startActivity(new Intent(this, OsmActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }
}
