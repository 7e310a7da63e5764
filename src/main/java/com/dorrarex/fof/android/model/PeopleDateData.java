/*
 * Groups people by date, at day and at month level. merge replaces the list for any date present
 * in the other data. mergeMaps instead combines the lists for each date through union. Both maps
 * start as null and must be assigned before merge is called.
 */
package com.dorrarex.fof.android.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PeopleDateData {
    public Map<Date, List<People>> days;
    public Map<Date, List<People>> months;

    public void merge(PeopleDateData data) {
        days.putAll(data.days);
        months.putAll(data.months);
    }

    public void mergeMaps(Map<Date, List<People>> currentMap, Map<Date, List<People>> newMap){
        for (Map.Entry<Date, List<People>> entry : newMap.entrySet()) {
            Date day = entry.getKey();
            List<People> currentPeoples = currentMap.get(day);
            List<People> newPeoples = entry.getValue();

            // Example: current {d: [A]} and new {d: [A, B]} give {d: [A, B]} in some order; a date
            // missing from currentMap takes the new list itself, not a copy.
            currentMap.put(day, currentPeoples == null ? newPeoples : union(newPeoples, currentPeoples));
        }
    }

    public <T> List<T> union(List<T> list1, List<T> list2) {
        // Duplicates collapse by equals, which for People means the same id. The result follows
        // HashSet iteration order, not input order.
        Set<T> set = new HashSet<T>();

        set.addAll(list1);
        set.addAll(list2);

        return new ArrayList<T>(set);
    }
}
