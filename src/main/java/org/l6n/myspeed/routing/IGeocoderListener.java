/*
 * Receives a geocoding outcome: the address list, or an error message.
 */
package org.l6n.myspeed.routing;

import android.location.Address;

import java.util.List;

public interface IGeocoderListener {

    void geocodingResult(List<Address> pAddresses);

    void geocodingError(String pMessage);
}
