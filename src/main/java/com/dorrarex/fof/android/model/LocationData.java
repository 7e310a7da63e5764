/*
 * Describes a place with an id, a name and coordinates, and its annotated fields map to columns
 * read by microorm. getLatLng builds the map LatLng on first use and caches it for MapPerson and
 * the clusterer. Equality and hashing use only id, so two entries with the same id but different
 * coordinates count as the same place.
 */
package com.dorrarex.fof.android.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.chalup.microorm.annotations.Column;

public class LocationData {

    @Column("_id")
    private String id;
    @Column("name")
    private String name;
    @Column("lat")
    private Double lat;
    @Column("lng")
    private Double lng;
    private LatLng latLng;
    private List<People> users;

    public LocationData(String id, double lat, double lng) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public List<People> getUsers() {
        return users;
    }

    /**
     * Built once from lat and lng; later calls to setLat or setLng do not change the cached value.
     * A null coordinate makes unboxing throw, so check isEmpty first.
     */
    public LatLng getLatLng() {
        if (latLng == null) {
            latLng = new LatLng(lat, lng);
        }
        return latLng;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the coordinates decide emptiness; a place with an id and a name but no lat counts as
     * empty.
     */
    public boolean isEmpty() {
        return lat == null || lng == null;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = o == this;
        if (!result && o != null && o instanceof LocationData) {
            LocationData other = (LocationData) o;
            // id must be non-null, or this throws NullPointerException.
            result = this.id.equals(other.id);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
