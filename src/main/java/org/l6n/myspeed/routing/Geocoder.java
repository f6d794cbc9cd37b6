package org.l6n.myspeed.routing;

// PLACEHOLDER: to be written
public class Geocoder implements IGeocoder {
}
