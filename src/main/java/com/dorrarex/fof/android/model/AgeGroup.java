/*
 * Sorts people into an age range from "from" up to but not including "to", and keeps them in
 * several views of that range: all members, men, women, a map from exact age to the people of that
 * age, and the youngest member. addPeople is the single entry point that filters by isFromGroup,
 * so people outside the range are never stored. addPeoples sorts its input by age before adding
 * each person. getName labels the range by its midpoint, or with a plus sign for the last bound in
 * groups.
 */
package com.dorrarex.fof.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgeGroup {
    /**
     * Lower bounds of the age brackets built by AgesData: each bracket ends at the next value, and
     * the bracket starting at 61 runs to AgesData.MAX_AGE.
     */
    protected static int[] groups = {16, 18, 22, 26, 31, 36, 41, 51, 61};
    public People firstPeople;
    public final Map<Integer, List<People>> agePeoples = new HashMap<>();
    public List<People> peoples = new ArrayList<>();
    public List<People> mens = new ArrayList<>();
    public List<People> womens = new ArrayList<>();
    public int from;
    public int to;

    public AgeGroup(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public AgeGroup(int from, int to, List<People> peoples) {
        this(from, to);
        addPeoples(peoples);
    }

    public String getName() {
        // Integer midpoint label: from 22 and to 26 give "24", from 16 and to 18 give "17", while
        // from 61 gives "61+".
        return String.valueOf(from == groups[groups.length - 1] ? from + "+" : (from + to) / 2);
    }

    public void addPeoples(List<People> peoples) {
        // Sorts the caller's list in place; every person must have a non-null age, or the
        // comparator throws NullPointerException.
        Collections.sort(peoples, new People.AgeComparator());
        firstPeople = peoples.size() > 0 ? peoples.get(0) : firstPeople;
        for (People people : peoples) {
            addPeople(people);
        }
    }

    public void addPeople(People people) {
        if (isFromGroup(people)) {
            // Keeps the youngest member; on equal ages the one added first stays.
            firstPeople = firstPeople != null && firstPeople.age <= people.age ? firstPeople : people;
            peoples.add(people);
            if (people.isMen()) {
                mens.add(people);
            } else if (people.isWomen()) {
                womens.add(people);
            }
            List<People> peopleList = agePeoples.get(people.age);
            if (peopleList == null) {
                peopleList = new ArrayList<>();
                agePeoples.put(people.age, peopleList);
            }
            peopleList.add(people);
        }
    }

    public boolean isFromGroup(People people) {
        // Example: a person aged 26 belongs to the 26 to 31 group, not the 22 to 26 group.
        return people.age < to && people.age >= from;
    }
}
