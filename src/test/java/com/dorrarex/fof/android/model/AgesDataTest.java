/*
 * Checks how AgesData sorts six people into nine age groups and, within each group, counts men,
 * women and a first person. From the assertions: ages 16 and 17 share the group named "17", 18
 * falls in the next group, and 61 and 199 share the open-ended "61+" group.
 */
package com.dorrarex.fof.android.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AgesDataTest {

    private static People person(String id, int age, String gender) {
        People people = new People(id);
        people.age = age;
        people.gender = gender;
        return people;
    }

    @Test
    public void eachAgeFallsInTheBucketWhereItStartsOrNone() {
        List<People> peoples = new ArrayList<>();
        peoples.add(person("1", 15, "male"));
        peoples.add(person("2", 17, "female"));
        peoples.add(person("3", 16, "male"));
        peoples.add(person("4", 18, "female"));
        peoples.add(person("5", 61, "male"));
        peoples.add(person("6", 199, null));

        AgesData data = new AgesData(peoples);

        assertEquals(6, data.peoples.size());
        assertEquals(9, data.ageGroups.size());
        AgeGroup teens = data.ageGroups.get(0);
        assertEquals("17", teens.getName());
        assertEquals(2, teens.peoples.size());
        assertEquals(1, teens.mens.size());
        // The first person is id 3, age 16, even though id 2, age 17, was added earlier.
        assertEquals("3", teens.firstPeople.id);
        assertEquals(1, data.ageGroups.get(1).womens.size());
        AgeGroup oldest = data.ageGroups.get(8);
        assertEquals("61+", oldest.getName());
        assertEquals(2, oldest.peoples.size());
        // Person 6 has a null gender, so it counts in neither mens nor womens and the sum is 1 of
        // 2.
        assertEquals(1, oldest.mens.size() + oldest.womens.size());
    }
}
