/*
 * Contract for asking which Google map versions the device supports.
 */
package org.l6n.myspeed.utilities;

public interface IGoogleChecker {

    boolean isGoogleMapsV1Supported();

    boolean isGoogleMapsV2Supported();
}
