/*
 * Contract for views that turn with the map bearing and can be shown or hidden; setVisibility has
 * the same signature as View's own method.
 */
package org.l6n.myspeed.views;

public interface IRotatingView {

    void setVisibility(int pVisibility);

    void setBearing(float pBearing);
}
