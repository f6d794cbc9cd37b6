package org.l6n.myspeed;

import android.content.Intent;
import android.os.IBinder;

import roboguice.service.RoboService;

// PLACEHOLDER: to be written
public class LocationListenerService extends RoboService {

    @Override
    public IBinder onBind(Intent pIntent) {
        return null;
    }
}
