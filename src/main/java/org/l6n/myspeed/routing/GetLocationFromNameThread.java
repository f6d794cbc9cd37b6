/*
 * Runnable that geocodes one name with at most 10 results. It passes the list to geocodingResult,
 * or the IOException message to geocodingError.
 */
package org.l6n.myspeed.routing;

import java.io.IOException;

import roboguice.util.Ln;

/**
 * Geocodes a name and hands the addresses, or the failure, to the listener.
 */
public class GetLocationFromNameThread implements Runnable {

    private final String mName;
    private final IGeocoder mGeocoder;
    private final IGeocoderListener mListener;

    public GetLocationFromNameThread(String pName, IGeocoder pGeocoder, IGeocoderListener pListener) {
        mName = pName;
        mGeocoder = pGeocoder;
        mListener = pListener;
    }

    @Override
    public void run() {
        try {
            mListener.geocodingResult(mGeocoder.getFromLocationName(mName, 10));

        } catch (IOException e) {
            Ln.w(e, "Geocoding failed");
            mListener.geocodingError(e.getMessage());

        } catch (InterruptedException e) {
            // An interrupt is only logged; neither listener method is called, so the listener
            // hears nothing.
            Ln.i("Geocoding interrupted");
        }
    }
}
