/*
 * Builds the whole age breakdown: the object itself is an AgeGroup from 0 to 200 that holds every
 * person, and ageGroups holds one bracket per bound in groups. Each person is added to the first
 * bracket whose range contains their age. People under 16, or aged 200 and over, are in no
 * bracket.
 */
package com.dorrarex.fof.android.model;

import com.dorrarex.fof.android.newapi.response.AgesResponse;

import java.util.ArrayList;
import java.util.List;

public class AgesData extends AgeGroup {
    public static int MIN_AGE = 0;
    public static int MAX_AGE = 200;
    public List<AgeGroup> ageGroups = new ArrayList<>();

    public AgesData(List<People> peoples) {
        super(MIN_AGE, MAX_AGE, peoples);

        for (int i = 0; i < groups.length; i++) {
            int from = groups[i];
            // Example: index 2 gives 22 to 26, and the last index gives 61 to 200.
            int to = i == groups.length - 1 ? MAX_AGE : groups[i + 1];
            ageGroups.add(new AgeGroup(from, to));
        }

        // The super constructor has already sorted this list by age, so the brackets receive
        // people in ascending age order.
        for (int i = 0; i < peoples.size(); i++) {
            People people = peoples.get(i);
            for (int k = 0; k < ageGroups.size(); k++) {
                AgeGroup ageGroup = ageGroups.get(k);
                if (ageGroup.isFromGroup(people)) {
                    ageGroup.addPeople(people);
                    break;
                }
            }
        }
    }

    public AgesData(AgesResponse agesResponse) {
        this(agesResponse.users);
    }
}
