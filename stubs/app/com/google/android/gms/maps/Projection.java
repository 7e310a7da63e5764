/*
 * Stand-in for the old Play services maps API (only 17.0.0 and later are served): the region a
 * 256-pixel square view shows at the camera's zoom, one world width at zoom 0.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double half = 180 / Math.pow(2, camera.zoom);
        LatLng target = camera.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(Math.max(-90, target.latitude - half), target.longitude - half),
                new LatLng(Math.min(90, target.latitude + half), target.longitude + half)));
    }
}
