/*
 * Reuses all of OsmActivity's controller wiring and swaps in a Play services MapView through
 * createMap, forwarding create, resume, pause and destroy to that view. The GoogleMap arrives
 * later through onMapReady. Until then GoogleV2Map ignores camera calls, so the stored zoom is
 * applied once the map is ready.
 */
package org.l6n.myspeed;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.osmdroid.api.IMap;

/**
 * The map screen over Google Maps v2 (Google Play services). Its MapView is told the lifecycle.
 */
public class GoogleV2Activity extends OsmActivity implements OnMapReadyCallback {

    private MapView mGoogleMapView;
    private GoogleV2Map mGoogleMap;

    public static boolean IsMyView(Context pContext, String pTileSource) {
        return pContext.getString(R.string.tile_source_google_v2_key).equals(pTileSource);
    }

    @Override
    protected IMap createMap(Bundle pSavedInstanceState) {
        mGoogleMapView = new MapView(this);
        ((ViewGroup) findViewById(R.id.map_frame)).addView(mGoogleMapView, 0);
        mGoogleMapView.onCreate(pSavedInstanceState);
        mGoogleMapView.getMapAsync(this);
        mGoogleMap = new GoogleV2Map();
        return mGoogleMap;
    }

    @Override
    public void onMapReady(GoogleMap pMap) {
        mGoogleMap.setGoogleMap(pMap);
        // Reapplies the saved zoom, since any setZoom before this point was dropped.
        setZoom(mSettings.getZoomLevel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the superclass, which may already have finished the screen.
        mGoogleMapView.onResume();
    }

    @Override
    protected void onPause() {
        mGoogleMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mGoogleMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean isMyView(String pTileSource) {
        return IsMyView(this, pTileSource);
    }
}
