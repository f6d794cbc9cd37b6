/*
 * Tells which Google map versions the device can run by asking the application's PackageManager.
 * Version 1 counts as present when the system shared library list contains the maps library.
 * Version 2 counts as present when the Play services package is installed. Each call asks again,
 * since nothing is cached.
 */
package org.l6n.myspeed.utilities;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.inject.Inject;

import java.util.Arrays;

/**
 * Asks the PackageManager: v1 needs the device's shared library, v2 the Google Play services app.
 */
public class GoogleChecker implements IGoogleChecker {

    private final PackageManager mPackageManager;

    @Inject
    public GoogleChecker(Application pContext) {
        mPackageManager = pContext.getPackageManager();
    }

    @Override
    public boolean isGoogleMapsV1Supported() {
        final String[] libraries = mPackageManager.getSystemSharedLibraryNames();
        // getSystemSharedLibraryNames can return null, and null counts as unsupported.
        return libraries != null && Arrays.asList(libraries).contains("com.google.android.maps");
    }

    @Override
    public boolean isGoogleMapsV2Supported() {
        try {
            // Only the package's existence matters. Flags 0 asks for no extra details, and a
            // missing package throws NameNotFoundException.
            mPackageManager.getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }
}
