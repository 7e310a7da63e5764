/*
 * Pairs a list of people with the PeopleType it is tagged as.
 */
package com.dorrarex.fof.android.model;

import com.dorrarex.fof.android.model.stat.PeopleType;

import java.util.List;

public class PeoplesData {
    public PeopleType peopleType;
    public List<People> list;

    public PeoplesData(PeopleType peopleType, List<People> list) {
        this.peopleType = peopleType;
        this.list = list;
    }
}
