/*
 * Read and write access to the user's preferences and to flags kept between runs. These include
 * accepted terms, the discontinue dialog, the last known version and the funnel step.
 */
package org.l6n.myspeed.settings;

/**
 * The user's settings and the app's own state between runs.
 */
public interface ISettings {

    boolean acceptedTerms();

    void setAcceptedTerms(boolean pAccepted);

    boolean shownDiscontinueDialog();

    void setShownDiscontinueDialog(boolean pShown);

    /** The map screen to show: an osmdroid tile source name, radar, Google v1 or v2. */
    String getTileSource();

    void setTileSource(String pTileSource);

    /** Text size of the speed, in sp. */
    int getSpeedSize();

    boolean getAheadUp();

    boolean getRunInBackground();

    boolean getRecordTrack();

    boolean getMetric();

    int getZoomLevel();

    String getLastKnownVersion();

    void setLastKnownVersion(String pVersion);

    /** Stores pStep and returns it as text when the stored step is lower, else returns null. */
    String setFunnelStepIfGreaterThan(int pStep);

    /** The routing web service, asked with ?from=lat,lon&to=lat,lon. */
    String getRoutingUrl();
}
