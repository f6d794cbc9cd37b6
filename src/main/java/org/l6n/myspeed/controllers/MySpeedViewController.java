package org.l6n.myspeed.controllers;

import com.google.inject.Singleton;

import java.util.ArrayList;

import org.l6n.myspeed.IMapActivity;
import org.osmdroid.api.IGeoPoint;

// PLACEHOLDER: to be written
@Singleton
public class MySpeedViewController {

    public void setActivity(IMapActivity pMapActivity, MapActivityController pController) {
    }

    public void onRoutingResult(ArrayList<IGeoPoint> pRoute) {
    }

    public void deleteShowTrack() {
    }
}
