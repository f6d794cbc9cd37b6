/*
 * Turns the listener-based platform geocoder call into a blocking method. The caller waits on a
 * latch until either callback fires. It then gets the address list, or an IOException built from
 * the error text.
 */
package org.l6n.myspeed.routing;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder.GeocodeListener;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The platform geocoder's listener call, made blocking: the listener's error becomes an IOException.
 */
public class Geocoder implements IGeocoder {

    private final android.location.Geocoder mGeocoder;

    @Inject
    public Geocoder(Application pContext) {
        mGeocoder = new android.location.Geocoder(pContext);
    }

    @Override
    public List<Address> getFromLocationName(String pName, int pMaxResults)
            throws IOException, InterruptedException {

        final CountDownLatch latch = new CountDownLatch(1);
        // One-slot array so the anonymous listener can write the outcome; it holds either a List
        // or an IOException.
        final Object[] result = new Object[1];
        mGeocoder.getFromLocationName(pName, pMaxResults, new GeocodeListener() {

            @Override
            public void onGeocode(List<Address> pAddresses) {
                result[0] = pAddresses;
                latch.countDown();
            }

            @Override
            public void onError(String pMessage) {
                result[0] = new IOException(pMessage);
                latch.countDown();
            }
        });
        // Waits with no timeout; an interrupt ends the wait with InterruptedException for the
        // caller.
        latch.await();
        if (result[0] instanceof IOException) {
            throw (IOException) result[0];
        }
        @SuppressWarnings("unchecked")
        final List<Address> addresses = (List<Address>) result[0];
        return addresses;
    }
}
