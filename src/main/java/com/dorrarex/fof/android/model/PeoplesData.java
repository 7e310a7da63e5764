package com.dorrarex.fof.android.model;

import com.dorrarex.fof.android.model.stat.PeopleType;

import java.util.List;

/**
 * Pairs a person list with the PeopleType it was fetched for.
 */
public class PeoplesData {
    public PeopleType peopleTypes;
    public List<People> list;

    public PeoplesData(PeopleType peopleTypes, List<People> list) {
        this.peopleTypes = peopleTypes;
        this.list = list;
    }
}
