/*
 * Forwards numbered messages from any thread to the main looper and looks up the controller
 * through RoboGuice on each message rather than holding one. Message 5 casts the screen's context
 * to Activity, so the IMapActivity given must be an Activity. Other numbers go to the base
 * Handler.
 */
package org.l6n.myspeed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.l6n.myspeed.controllers.MapActivityController;

import roboguice.RoboGuice;

/**
 * Runs the controller's messages on the UI thread: 3 geocodes the text in obj, 4 shows the
 * geocoding results, 5 tells the screen that the route changed.
 */
public class MySpeedHandler extends Handler {

    private final IMapActivity mMapActivity;

    public MySpeedHandler(IMapActivity pMapActivity) {
        // The main looper is fixed here, so the handler may be created on any thread.
        super(Looper.getMainLooper());
        mMapActivity = pMapActivity;
    }

    @Override
    public void handleMessage(Message pMsg) {
        final MapActivityController controller = RoboGuice.getInjector(mMapActivity.getContext())
                .getInstance(MapActivityController.class);
        switch (pMsg.what) {
        case 3:
            controller.getLocationFromName((String) pMsg.obj);
            break;
        case 4:
            controller.showGeocodingResultsDialog();
            break;
        case 5:
            ((Activity) mMapActivity.getContext()).invalidateOptionsMenu();
            break;
        default:
            super.handleMessage(pMsg);
        }
    }
}
