package org.l6n.myspeed;

// PLACEHOLDER: to be written
public class Camera {

    public double latitude;
    public double longitude;
    public long fileId;

    public String getType() {
        return null;
    }

    public String getSpeed() {
        return null;
    }
}
