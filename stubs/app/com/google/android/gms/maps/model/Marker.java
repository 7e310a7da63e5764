/*
 * Stand-in for the old Play services maps API (only 17.0.0 and later are served): a marker kept
 * by its map until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        markers.remove(this);
    }
}
