package org.l6n.myspeed.routing;

// PLACEHOLDER: to be written
public class RoutingThreadFactory {

    public static Runnable newInstance(IRoutingListener pListener, double pFromLat, double pFromLon,
            double pToLat, double pToLon) {
        return null;
    }
}
