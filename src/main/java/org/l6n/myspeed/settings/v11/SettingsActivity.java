/*
 * Shows the same preferences resource through a PreferenceFragment placed in the activity's
 * content view. The nested fragment is public and static so that the framework can recreate it
 * from its class.
 */
package org.l6n.myspeed.settings.v11;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import org.l6n.myspeed.R;

/**
 * The settings screen from API 11: the same preferences in a fragment.
 */
public class SettingsActivity extends Activity {

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle pSavedInstanceState) {
            super.onCreate(pSavedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Replacing into android.R.id.content puts the fragment in the window's content without a
        // layout of its own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
