/*
 * Shows the preferences from R.xml.preferences in a preference activity through the deprecated
 * pre-fragment call; they land in the default SharedPreferences that Settings reads.
 */
package org.l6n.myspeed.settings;

import android.os.Bundle;

import org.l6n.myspeed.R;

import roboguice.activity.RoboPreferenceActivity;

/**
 * The settings screen before API 11.
 */
public class SettingsActivity extends RoboPreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
