/*
 * Names each kind of server request by the path segment it uses and whether it needs a period.
 * Callers read both through the public final fields, and most endPoint values match the field
 * names of FofResponse.
 */
package com.dorrarex.fof.android.newapi;

public enum RequestType {
    UNKNOWN("unknown", false),
    PEOPLE("people", false),
    PERSONAL("personal", false),
    FRIENDS("friends", false),
    ENERGY("energy", false),
    FOLLOWS("follows", false),
    LOCATIONS("locations", false),
    FEED("feed", false),
    LIKE_YOU("like_you", true),
    TOP_WRITERS("top_writers", true),
    TOP_INFLUENCERS("top_influencers", true),
    STARS("stars", true),
    ALIENS("aliens", true),
    SILENCERS("silencers", true),
    TALKING_DEAD("talking_dead", true),
    PANDORA_LINKS("pandora_links", true),
    YOUR_STUFF("your_stuff", true),
    CURRENT_STATE("current_state", false);

    /**
     * True for the eight people top-list types and for YOUR_STUFF; false for all the rest.
     */
    public final boolean needPeriod;
    public final String endPoint;

    RequestType(String endPoint, boolean needPeriod) {
        this.endPoint = endPoint;
        this.needPeriod = needPeriod;
    }

}
