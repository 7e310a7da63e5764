/*
 * Wraps one top-list's people data in a single public field.
 */
package com.dorrarex.fof.android.newapi.response;

import com.dorrarex.fof.android.model.PeopleDateData;

public class PeoplesFofResponse {
    public PeopleDateData people;
}
