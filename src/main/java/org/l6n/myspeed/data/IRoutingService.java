/*
 * Shared store of the current route, which each newly bound map redraws.
 */
package org.l6n.myspeed.data;

import java.util.List;

import org.osmdroid.api.IGeoPoint;

/**
 * Keeps the current route for the map screens.
 */
public interface IRoutingService {

    void setRoute(List<IGeoPoint> pRoute);

    List<IGeoPoint> getRoute();
}
