/*
 * Contract for short user messages, given either as text or as a string resource with format
 * arguments.
 */
package org.l6n.myspeed.utilities;

/**
 * Shows short messages; safe to call from any thread.
 */
public interface IToaster {

    void toast(String pMessage);

    void toast(int pResId, Object... pArgs);
}
