/*
 * Turns latitude and longitude into slippy-map tile indices, with n = 2^pZoom tiles per side, and
 * clamps both indices to 0..n−1.
 */
package org.l6n.myspeed.utilities;

import org.osmdroid.tileprovider.MapTile;

public class TileHelper implements ITileHelper {

    @Override
    public MapTile getTileForZoomLevel(double pLatitude, double pLongitude, int pZoom) {
        final int n = 1 << pZoom;
        final double lat = Math.toRadians(pLatitude);
        final int x = (int) Math.floor((pLongitude + 180) / 360 * n);
        // Example: latitude 52.5, longitude 13.4 and zoom 14 give n 16384, x floor(8801.8) = 8801
        // and y floor(0.3280 × 16384) = 5374.
        final int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        // Longitude 180 would give x = n, so the clamp keeps the index inside the grid.
        return new MapTile(pZoom, Math.min(Math.max(x, 0), n - 1), Math.min(Math.max(y, 0), n - 1));
    }
}
