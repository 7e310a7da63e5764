/*
 * Adapts a person and their location to the map clustering library's ClusterItem. The clusterer
 * places each person at the location's cached LatLng, and getLocationId lets callers tie a
 * clustered person back to their place.
 */
package com.dorrarex.fof.android.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapPerson implements ClusterItem {
    private final People people;
    private final LocationData mLocationData;

    public MapPerson(People people, LocationData locationData) {
        this.people = people;
        mLocationData = locationData;
    }

    @Override
    public LatLng getPosition() {
        return mLocationData.getLatLng();
    }

    public String getLocationId() {
        return mLocationData.getId();
    }

    public People getPeople() {
        return people;
    }

}
