/*
 * Receives a routing outcome: the route's points in order, or an error text.
 */
package org.l6n.myspeed.routing;

import java.util.ArrayList;

import org.osmdroid.api.IGeoPoint;

public interface IRoutingListener {

    void routingResult(ArrayList<IGeoPoint> pRoutePoints);

    void routingError(String pMessage);
}
