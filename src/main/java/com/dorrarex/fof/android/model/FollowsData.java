/*
 * Holds two lists of people, one followed and one unfollowed.
 */
package com.dorrarex.fof.android.model;

import java.util.ArrayList;
import java.util.List;

public class FollowsData {
    public List<People> followed = new ArrayList<People>();
    public List<People> unfollowed = new ArrayList<People>();
}
