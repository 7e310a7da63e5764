/*
 * Stand-in for the old Play services maps API (only 17.0.0 and later are served): a point in
 * degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
