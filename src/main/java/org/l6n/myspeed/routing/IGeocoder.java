/*
 * Blocking lookup from a name to addresses; Geocoder implements it over the platform geocoder.
 */
package org.l6n.myspeed.routing;

import android.location.Address;

import java.io.IOException;
import java.util.List;

public interface IGeocoder {

    List<Address> getFromLocationName(String pName, int pMaxResults)
            throws IOException, InterruptedException;
}
