/*
 * Contract for finding the map tile that covers a latitude and longitude at a given zoom.
 */
package org.l6n.myspeed.utilities;

import org.osmdroid.tileprovider.MapTile;

public interface ITileHelper {

    /** The slippy-map tile at pZoom that holds the point. */
    MapTile getTileForZoomLevel(double pLatitude, double pLongitude, int pZoom);
}
