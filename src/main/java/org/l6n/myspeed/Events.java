/*
 * Carries each location fix from the service to its subscribers. Each fix is tagged with an
 * increasing id, a coarse speed class and two flags that tell a subscriber when to disregard it.
 */
package org.l6n.myspeed;

import android.location.Location;

/**
 * Events posted on the bus.
 */
public class Events {

    /**
     * Set by LocationListenerService from the fix's speed in m/s.
     */
    public enum Speed { SLOW, MEDIUM, FAST }

    /** Posted by LocationListenerService for each fix. */
    public static class LocationChangedEvent {

        public final long id;
        public final Location location;
        public final Speed speed;
        /** Set on a real fix while test (mock) fixes are arriving. */
        public final boolean ignoreNonTest;
        /** Set on a network fix while GPS fixes are arriving. */
        public final boolean shouldIgnore;

        public LocationChangedEvent(long pId, Location pLocation, Speed pSpeed,
                boolean pIgnoreNonTest, boolean pShouldIgnore) {
            id = pId;
            location = pLocation;
            speed = pSpeed;
            ignoreNonTest = pIgnoreNonTest;
            shouldIgnore = pShouldIgnore;
        }
    }
}
