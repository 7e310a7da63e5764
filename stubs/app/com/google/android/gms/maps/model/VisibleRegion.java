/*
 * Stand-in for the old Play services maps API (only 17.0.0 and later are served): the part of the
 * map in view.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
