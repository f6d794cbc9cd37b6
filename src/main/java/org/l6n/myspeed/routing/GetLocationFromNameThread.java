package org.l6n.myspeed.routing;

// PLACEHOLDER: to be written
public class GetLocationFromNameThread implements Runnable {

    public GetLocationFromNameThread(String pName, IGeocoder pGeocoder, IGeocoderListener pListener) {
    }

    @Override
    public void run() {
    }
}
