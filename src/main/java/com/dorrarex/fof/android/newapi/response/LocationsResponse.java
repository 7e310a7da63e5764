/*
 * Maps string keys straight to LocationData, so the whole payload is one HashMap.
 */
package com.dorrarex.fof.android.newapi.response;

import com.dorrarex.fof.android.model.LocationData;

import java.util.HashMap;

public class LocationsResponse extends HashMap<String, LocationData> {
}
