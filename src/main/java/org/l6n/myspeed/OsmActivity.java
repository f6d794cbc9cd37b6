package org.l6n.myspeed;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.google.inject.Inject;

import org.l6n.myspeed.controllers.MapActivityController;
import org.l6n.myspeed.settings.ISettings;
import org.l6n.myspeed.views.IRotatingView;
import org.osmdroid.api.IMap;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;

import roboguice.activity.RoboActivity;

/**
 * The launcher: the map screen over osmdroid tiles. It hands its lifecycle, menu and touches to
 * the controller, which sends it elsewhere when the settings name another screen.
 */
public class OsmActivity extends RoboActivity implements IMapActivity {

    @Inject
    protected MapActivityController mController;

    @Inject
    protected ISettings mSettings;

    protected MapView mMapView;
    protected IMap mMap;
    private boolean mResumed;

    /** True when pTileSource names an osmdroid tile source. */
    public static boolean IsMyView(Context pContext, String pTileSource) {
        return TileSourceFactory.containsTileSource(pTileSource);
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.map);
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.setMultiTouchControls(true);
        final String tileSource = mSettings.getTileSource();
        if (TileSourceFactory.containsTileSource(tileSource)) {
            mMapView.setTileSource(TileSourceFactory.getTileSource(tileSource));
        }
        mMap = new OsmMap(mMapView);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
