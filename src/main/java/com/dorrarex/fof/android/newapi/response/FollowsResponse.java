/*
 * Wraps month-level follow changes as two maps from a Date to the people who followed or
 * unfollowed.
 */
package com.dorrarex.fof.android.newapi.response;

import com.dorrarex.fof.android.model.People;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FollowsResponse {
    public MonthsData months;

    public class MonthsData {
        public Map<Date, List<People>> followed;
        public Map<Date, List<People>> unfollowed;
    }
}
