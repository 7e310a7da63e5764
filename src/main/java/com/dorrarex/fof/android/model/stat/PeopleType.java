/*
 * Defines eight people top-lists, each tying a server RequestType to a title string and up to two
 * meta icon drawables. The request type is private and read through getRequestType, while the
 * resource IDs are public final fields. FRIENDS and FOES split the eight constants into two groups
 * of four, in declaration order.
 */
package com.dorrarex.fof.android.model.stat;

import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.newapi.RequestType;

import java.util.Arrays;
import java.util.List;

/**
 * People top-lists
 */
public enum PeopleType {
    YOUR_BIGGEST_FANS(RequestType.LIKE_YOU, R.string.your_biggest_fans, R.drawable.ic_action_favorite, 0),
    TOP_WRITERS(RequestType.TOP_WRITERS, R.string.top_writers, R.drawable.ic_action_favorite, 0),
    TOP_INFLUENCERS(RequestType.TOP_INFLUENCERS, R.string.top_influencers, R.drawable.ic_social_share, R.drawable.ic_content_create),
    STARS(RequestType.STARS, R.string.stars, R.drawable.ic_social_share, R.drawable.ic_content_create),
    ALIENS(RequestType.ALIENS, R.string.aliens, R.drawable.ic_content_create, 0),
    SILENCE_OF_THE_LAMBS(RequestType.SILENCERS, R.string.silence_of_the_lambs, R.drawable.ic_content_create, 0),
    TALKING_TO_THE_WALL(RequestType.TALKING_DEAD, R.string.talking_to_the_wall, R.drawable.ic_content_create, R.drawable.ic_action_favorite),
    LINKS_POSTERS(RequestType.PANDORA_LINKS, R.string.links_posters, R.drawable.ic_content_link, R.drawable.ic_content_create);

    final public int peopleTitleResId;
    final public int firstMetaImageResId;
    /**
     * This is zero for four constants; Android never assigns resource ID 0, so those lists have no
     * second meta icon resource.
     */
    final public int secondMetaImageResId;

    private final RequestType requestType;

    PeopleType(RequestType requestType, int peopleTitleResId, int firstMetaImageResId, int secondMetaImageResId) {
        this.peopleTitleResId = peopleTitleResId;
        this.requestType = requestType;
        this.firstMetaImageResId = firstMetaImageResId;
        this.secondMetaImageResId = secondMetaImageResId;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * Both lists are fixed-size views from Arrays.asList, and together they cover every constant
     * exactly once.
     */
    final static public List<PeopleType> FRIENDS = Arrays.asList(YOUR_BIGGEST_FANS, TOP_WRITERS, TOP_INFLUENCERS, STARS);
    final static public List<PeopleType> FOES = Arrays.asList(ALIENS, SILENCE_OF_THE_LAMBS, TALKING_TO_THE_WALL, LINKS_POSTERS);
}
