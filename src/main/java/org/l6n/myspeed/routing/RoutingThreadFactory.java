/*
 * Builds a Runnable that asks the routing service for a route between two points and reports back
 * to the listener. The URL is built when newInstance is called, from the setting in the static
 * injected field. The request runs only when the Runnable runs. Any failure, in the network or in
 * parsing, reports an error and no partial route.
 */
package org.l6n.myspeed.routing;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.l6n.myspeed.settings.ISettings;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

import roboguice.util.Ln;

/**
 * Asks the routing service at the routing_url setting: GET ?from=lat,lon&to=lat,lon answers one
 * "lat,lon" line per route point.
 */
public class RoutingThreadFactory {

    @Inject
    private static ISettings sSettings;

    public static Runnable newInstance(final IRoutingListener pListener, double pFromLat,
            double pFromLon, double pToLat, double pToLon) {

        // Coordinates are appended as Double's own text, for example from=52.5,13.4.
        final String url = sSettings.getRoutingUrl() + "?from=" + pFromLat + "," + pFromLon
                + "&to=" + pToLat + "," + pToLon;
        return new Runnable() {

            @Override
            public void run() {
                final ArrayList<IGeoPoint> route = new ArrayList<IGeoPoint>();
                try {
                    final HttpURLConnection connection =
                            (HttpURLConnection) new URL(url).openConnection();
                    try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Each line must split into at least two numbers; "52.5,13.4" gives
                            // one point, and anything else throws and turns the whole request into
                            // an error.
                            final String[] latLon = line.split(",");
                            route.add(new GeoPoint(Double.parseDouble(latLon[0]),
                                    Double.parseDouble(latLon[1])));
                        }
                    } finally {
                        // Disconnects whether reading succeeds or throws.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Ln.w(e, "Routing failed: %s", url);
                    pListener.routingError(e.toString());
                    return;
                }
                // Reached only when every line parsed; an empty answer gives an empty route.
                pListener.routingResult(route);
            }
        };
    }
}
