/*
 * Logs each event at info level as category/action/label/value instead of sending it anywhere; the
 * label prints through String.valueOf, so null shows as "null".
 */
package org.l6n.myspeed.utilities;

import roboguice.util.Ln;

/**
 * No analytics service here: events go to the log.
 */
public class EventTracker implements IEventTracker {

    @Override
    public void trackEvent(String pCategory, String pAction, Object pLabel, long pValue) {
        Ln.i("event %s/%s/%s/%d", pCategory, pAction, pLabel, pValue);
    }
}
