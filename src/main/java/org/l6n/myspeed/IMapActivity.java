/*
 * Lets MapActivityController drive every map screen the same way, whatever map library sits
 * underneath, through its context, compass, zoom and IMap.
 */
package org.l6n.myspeed;

import android.content.Context;

import org.l6n.myspeed.views.IRotatingView;
import org.osmdroid.api.IMap;

/**
 * A map screen, as MapActivityController sees it.
 */
public interface IMapActivity {

    Context getContext();

    /** True for a screen that only starts another and shows no map of its own. */
    boolean isLauncher();

    IRotatingView getCompassView();

    /** True when this screen shows the given tile source. */
    boolean isMyView(String pTileSource);

    void setZoom(int pZoomLevel);

    IMap getMap();
}
