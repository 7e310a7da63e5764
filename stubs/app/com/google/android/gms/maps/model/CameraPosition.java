/*
 * Stand-in for the old Play services maps API (only 17.0.0 and later are served): where the
 * camera looks and how close.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
