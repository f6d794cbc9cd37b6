/*
 * Contract for asking whether a geocoder is available on this device.
 */
package org.l6n.myspeed.utilities;

public interface IGeocoderChecker {

    boolean isPresent();
}
