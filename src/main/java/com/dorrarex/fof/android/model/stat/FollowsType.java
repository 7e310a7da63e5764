/*
 * Maps each direction, following or unfollowing, to a title string resource and a second text
 * resource, both read through public final fields.
 */
package com.dorrarex.fof.android.model.stat;

import com.dorrarex.fof.android.R;

/**
 * Types of followers
 */
public enum FollowsType {
    FOLLOWERS(R.string.followers, R.string.followed_on),
    UNFOLLOWERS(R.string.unfollowers, R.string.unfollowed_on);

    final public int followsTitleResId;
    final public int followsTextResId;

    FollowsType(int followsTitleResId, int followsTextResId) {
        this.followsTitleResId = followsTitleResId;
        this.followsTextResId = followsTextResId;
    }

}
