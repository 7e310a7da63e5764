/*
 * Maps string keys straight to People entries as a plain HashMap.
 */
package com.dorrarex.fof.android.newapi.response;

import com.dorrarex.fof.android.model.People;

import java.util.HashMap;

public class PeopleResponse extends HashMap<String, People> {
}
