/*
 * Holds the friends payload: a total count, three integer-to-integer maps split into all, male and
 * female, and a list of people.
 */
package com.dorrarex.fof.android.newapi.response;

import com.dorrarex.fof.android.model.People;

import java.util.List;
import java.util.Map;

public class AgesResponse {
    public Integer count;
    public Map<Integer, Integer> all;
    public Map<Integer, Integer> male;
    public Map<Integer, Integer> female;
    public List<People> users;
}
