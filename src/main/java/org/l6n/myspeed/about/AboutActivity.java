/*
 * Builds its screen in code as one padded TextView: the app name and, on the next line, the
 * version name read from the package manager.
 */
package org.l6n.myspeed.about;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import org.l6n.myspeed.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            // If the lookup throws, the version line shows "?" instead.
            version = "?";
        }
        final TextView text = new TextView(this);
        // Padding is in raw pixels, 32 on every side.
        text.setPadding(32, 32, 32, 32);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, version));
        setContentView(text);
        setTitle(R.string.menu_about);
    }
}
