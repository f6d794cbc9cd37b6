/*
 * Contract for recording a user action as a category, an action, a label of any type and a numeric
 * value.
 */
package org.l6n.myspeed.utilities;

/**
 * Records what the user does, with a label of any type.
 */
public interface IEventTracker {

    void trackEvent(String pCategory, String pAction, Object pLabel, long pValue);
}
