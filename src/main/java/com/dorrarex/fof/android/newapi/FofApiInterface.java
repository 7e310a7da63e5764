/*
 * Declares the server's HTTP API as a Retrofit interface: one GET for the current state, one GET
 * whose path segment names the data set, and a POST for invites. All three take their query
 * parameters from a map.
 */
package com.dorrarex.fof.android.newapi;

import com.dorrarex.fof.android.newapi.response.CurrentState;
import com.dorrarex.fof.android.newapi.response.FofResponse;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface FofApiInterface {
    String API_VERSION = "v1";
    String API_DOMAIN = "social-stats.example/api";
    /**
     * Joins the https scheme, API_DOMAIN and API_VERSION with slashes.
     */
    String API_URL = "https://" + API_DOMAIN + "/" + API_VERSION;

    @GET("/current_state")
    CurrentState getCurrentState(
            @QueryMap Map<String, String> paramters
    );

    /**
     * The requestType argument replaces {requestType}, so passing "energy" requests /energy, with
     * the map's entries sent as query parameters.
     */
    @GET("/{requestType}")
    FofResponse getData(
            @Path("requestType") String requestType,
            @QueryMap Map<String, String> paramters
    );

    @POST("/invite")
    Object sendInvite(@QueryMap Map<String, String> paramters);
}
