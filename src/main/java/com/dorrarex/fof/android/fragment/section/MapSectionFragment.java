/*
 * Shows one map marker per location row and groups nearby markers into clusters. The loader from
 * getLoaderHelper reads locations_view, TRANSFORMER turns each row into a MapPerson, and
 * updateData replaces the cluster manager's items with that list and re-clusters. The map and
 * cluster manager are set up in the first onResume, after onActivityCreated has attached the child
 * SupportMapFragment. onPause empties both, so the map stays blank until updateData runs again.
 * Tapping a cluster zooms to its items, or opens the location's page when every item sits on one
 * point; tapping a single item opens that page.
 */
package com.dorrarex.fof.android.fragment.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.android.db.loaders.CursorLoaderBuilder;
import com.getbase.android.db.loaders.LoaderHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Function;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.fragment.LoaderFragment;
import com.dorrarex.fof.android.fragment.SectionFragment;
import com.dorrarex.fof.android.model.LocationData;
import com.dorrarex.fof.android.model.MapPerson;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.stat.Section;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.store.FofProvider;
import com.dorrarex.fof.android.views.map.MapClusterRender;

import java.util.ArrayList;
import java.util.List;

public class MapSectionFragment extends LoaderFragment<List<MapPerson>> implements SectionFragment,
      ClusterManager.OnClusterClickListener<MapPerson>,
      ClusterManager.OnClusterItemClickListener<MapPerson> {
    private SupportMapFragment fragment;
    private GoogleMap map;
    private ClusterManager<MapPerson> mClusterManager;
    private LoaderHelper<List<MapPerson>> loaderHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The section's layout is stored in the inherited mContentView before the base
        // onCreateView runs.
        mContentView = inflater.inflate(getSection().sectionLayoutResId, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // A SupportMapFragment already in map_container, for example one the child fragment
        // manager restored after recreation, is reused instead of adding a second one.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().add(R.id.map_container, fragment).commit();
            //force synchronous execution to have map available
            getChildFragmentManager().executePendingTransactions();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is fetched and prepared only on the first resume; later resumes keep the same
        // GoogleMap and ClusterManager.
        if (getMap() == null) {
            map = fragment.getMap();
            prepareMap();
        }

    }

    @Override
    public void onPause() {
        // This needs onResume to have run prepareMap first, because mClusterManager stays null
        // until then.
        mClusterManager.clearItems();
        getMap().clear();
        super.onPause();
    }


    public GoogleMap getMap() {
        return map;
    }

    /**
     * Connects the cluster manager to the map. MapClusterRender draws the markers, and the map's
     * camera and marker-click events go to the manager, so it re-clusters on zoom and passes
     * clicks to the two listener methods below. This must run after map is assigned.
     */
    protected void prepareMap()
    {
        GoogleMap map = getMap();
        mClusterManager = new ClusterManager<>(getActivity(), map);
        mClusterManager.setRenderer(new MapClusterRender(getActivity(), map, mClusterManager));
        map.setOnCameraChangeListener(mClusterManager);
        map.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
    }


    /**
     * Builds the box around every item in the cluster and measures its diagonal. Two people at
     * identical coordinates give a distance of 0, and zooming to that box cannot separate them, so
     * the first item is handled as a single-item click instead.
     */
    @Override
    public boolean onClusterClick(Cluster<MapPerson> cluster) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (MapPerson mapPerson : cluster.getItems()) {
            builder.include(mapPerson.getPosition());
        }
        LatLngBounds bounds = builder.build();
        float[] results = new float[1];
        Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude, results);
        if (results[0] > 0) {
            try {
                // The 100 is the padding in pixels around the bounds. newLatLngBounds throws if
                // the map has not been laid out yet; here that is caught and logged.
                getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onClusterItemClick(cluster.getItems().iterator().next());
        }
        // Returning true consumes the tap, so the map's default marker handling does not also run.
        return true;
    }

    @Override
    public boolean onClusterItemClick(MapPerson mapPerson) {
        String townId = mapPerson.getLocationId();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + townId));
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + townId)));
        }
        return true;

    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }


    @Override
    public LoaderHelper<List<MapPerson>> getLoaderHelper() {
        // The helper is created lazily and cached, so every call returns the same instance; its
        // loader id is the ordinal of RequestType.LOCATIONS.
        if (loaderHelper == null) {
            loaderHelper = new LoaderHelper<List<MapPerson>>(getRequestType().ordinal()) {
                @Override
                protected Loader<List<MapPerson>> onCreateLoader(Context context, Bundle bundle) {
                    // Only the row id, the location id and the coordinates are projected, which
                    // are the columns TRANSFORMER reads.
                    return CursorLoaderBuilder.forUri(FofProvider.contentUri("locations_view"))
                            .projection("_id", "locations_t__id", "locations_t_lat", "locations_t_lng")
                            .transform(TRANSFORMER)
                            .build(context);
                }
            };
        }
        return loaderHelper;
    }

    @Override
    public void updateData(List<MapPerson> data) {
        // Clearing first replaces the previous result rather than appending to it. map.clear()
        // also drops markers the renderer had drawn, and cluster() then renders the new set.
        mClusterManager.clearItems();
        map.clear();
        mClusterManager.addItems(data);
        mClusterManager.cluster();
    }

    /**
     * Builds one MapPerson per cursor row, in cursor order. An empty cursor gives an empty list
     * because moveToFirst returns false. Each row pairs a People made from _id with a LocationData
     * made from locations_t__id, lat and lng. getColumnIndexOrThrow throws
     * IllegalArgumentException if one of those columns is missing from the projection.
     */
    public static final Function<Cursor, List<MapPerson>> TRANSFORMER = new Function<Cursor, List<MapPerson>>() {
        @Override
        public List<MapPerson> apply(Cursor cursor) {
            List<MapPerson> mapPersons = new ArrayList<MapPerson>();
            if (cursor.moveToFirst()) {
                do {
                    int colFromId = cursor.getColumnIndexOrThrow("locations_t__id");
                    String locationId = cursor.getString(colFromId);
                    int colLat = cursor.getColumnIndexOrThrow("locations_t_lat");
                    int colLng = cursor.getColumnIndexOrThrow("locations_t_lng");
                    double latitude = cursor.getDouble(colLat);
                    double longitude = cursor.getDouble(colLng);
                    int colId = cursor.getColumnIndexOrThrow("_id");
                    String id = cursor.getString(colId);
                    People people = new People(id);
                    LocationData locationData = new LocationData(locationId, latitude, longitude);
                    mapPersons.add(new MapPerson(people, locationData));
                } while (cursor.moveToNext());
            }
            return mapPersons;
        }
    };

    /**
     * The host is cast to MainActivity, so attaching this fragment to any other activity throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getSection());

    }

    @Override
    public Section getSection() {
        return Section.MAP;
    }

    /**
     * The ordinal of this value also serves as the loader id in getLoaderHelper.
     */
    @Override
    public RequestType getRequestType() {
        return RequestType.LOCATIONS;
    }
}
