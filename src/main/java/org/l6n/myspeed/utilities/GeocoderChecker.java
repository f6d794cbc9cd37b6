/*
 * Reports whether the platform Geocoder has a backend on this device.
 */
package org.l6n.myspeed.utilities;

import android.location.Geocoder;

public class GeocoderChecker implements IGeocoderChecker {

    @Override
    public boolean isPresent() {
        return Geocoder.isPresent();
    }
}
