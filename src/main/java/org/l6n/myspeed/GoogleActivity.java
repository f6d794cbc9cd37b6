/*
 * Builds the Google Maps v1 view in code with its key, wraps it in GoogleV1Map, and forwards
 * lifecycle, menu and touch calls to the injected MapActivityController, which reaches back
 * through the IMapActivity methods. Resume first registers this screen with the controller and
 * then asks whether it should stay; a screen that should not stay is finished. The mResumed flag
 * makes onPause call the controller only after a matching accepted onResume.
 */
package org.l6n.myspeed;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.maps.MapView;
import com.google.inject.Inject;

import org.l6n.myspeed.controllers.MapActivityController;
import org.l6n.myspeed.views.IRotatingView;
import org.osmdroid.api.IMap;

import roboguice.activity.RoboMapActivity;

/**
 * The map screen over Google Maps v1. The library needs its MapView inside a MapActivity, so this
 * screen cannot extend OsmActivity and repeats its wiring to the controller.
 */
public class GoogleActivity extends RoboMapActivity implements IMapActivity {

    @Inject
    private MapActivityController mController;

    private IMap mMap;
    /**
     * True only between a resume the controller accepted and the next pause.
     */
    private boolean mResumed;

    /**
     * Compares the setting against this screen's tile-source string resource; a null pTileSource
     * gives false.
     */
    public static boolean IsMyView(Context pContext, String pTileSource) {
        return pContext.getString(R.string.tile_source_google_v1_key).equals(pTileSource);
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.map);
        final MapView mapView = new MapView(this, getString(R.string.google_maps_v1_key));
        ((ViewGroup) findViewById(R.id.map_frame)).addView(mapView, 0);
        mMap = new GoogleV1Map(mapView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller must know this screen before shouldResume and onResume run.
        mController.setMapActivityController(this);
        mResumed = mController.shouldResume(getIntent());
        if (mResumed) {
            mController.onResume(getIntent().getType());
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (mResumed) {
            mController.onPause();
            mResumed = false;
        }
        super.onPause();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        return mController.onCreateOptionsMenu(getMenuInflater(), pMenu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
        mController.onPrepareOptionsMenu(pMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        return mController.onOptionsItemSelected(pItem);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent pEvent) {
        // The controller sees every touch first, and the event still goes on to the views so the
        // map can be panned.
        mController.onTouchEvent(pEvent);
        return super.dispatchTouchEvent(pEvent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isLauncher() {
        return false;
    }

    @Override
    public IRotatingView getCompassView() {
        return (IRotatingView) findViewById(R.id.compass);
    }

    @Override
    public boolean isMyView(String pTileSource) {
        return IsMyView(this, pTileSource);
    }

    @Override
    public void setZoom(int pZoomLevel) {
        mMap.setZoom(pZoomLevel);
    }

    @Override
    public IMap getMap() {
        return mMap;
    }
}
