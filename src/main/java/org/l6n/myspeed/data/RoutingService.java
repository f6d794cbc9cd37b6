/*
 * Singleton that keeps the route in one volatile field, so a list set on one thread is seen by the
 * others. It starts as an empty list, not null.
 */
package org.l6n.myspeed.data;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;

@Singleton
public class RoutingService implements IRoutingService {

    private volatile List<IGeoPoint> mRoute = new ArrayList<IGeoPoint>();

    @Override
    public void setRoute(List<IGeoPoint> pRoute) {
        mRoute = pRoute;
    }

    @Override
    public List<IGeoPoint> getRoute() {
        return mRoute;
    }
}
