/*
 * A map screen that reuses the parent's map setup but switches off the tile layer, so only the
 * overlays remain. It is chosen when the tile source setting equals the radar key.
 */
package org.l6n.myspeed;

import android.content.Context;
import android.os.Bundle;

import org.osmdroid.api.IMap;

/**
 * The map screen with no map tiles under it: position, route and speed only.
 */
public class RadarActivity extends OsmActivity {

    /**
     * Static, so the radar key can be checked without an instance of this screen; isMyView
     * forwards here.
     */
    public static boolean IsMyView(Context pContext, String pTileSource) {
        return pContext.getString(R.string.tile_source_radar_key).equals(pTileSource);
    }

    @Override
    protected IMap createMap(Bundle pSavedInstanceState) {
        final IMap map = super.createMap(pSavedInstanceState);
        // Runs after super.createMap has built the map. Only the tiles overlay is disabled; the
        // rest of the map is left as built.
        mMapView.getOverlayManager().getTilesOverlay().setEnabled(false);
        return map;
    }

    @Override
    public boolean isMyView(String pTileSource) {
        return IsMyView(this, pTileSource);
    }
}
