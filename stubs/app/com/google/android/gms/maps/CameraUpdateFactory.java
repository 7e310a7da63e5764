/*
 * Stand-in for the old Play services maps API (only 17.0.0 and later are served): centres the
 * camera on the bounds at the largest zoom whose region (see Projection) still holds them. The
 * padding is left out, as the stand-in map has no pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.floor(Math.log(360 / span) / Math.log(2)));
        LatLng center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        return new CameraUpdate(new CameraPosition(center, zoom));
    }
}
