/*
 * Stand-in for the old Play services maps API (only 17.0.0 and later are served, without getMap):
 * a plain fragment with an empty view in place of the map renderer, and its GoogleMap once the
 * view is made.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap();
        return new View(getActivity());
    }

    public GoogleMap getMap() {
        return map;
    }
}
