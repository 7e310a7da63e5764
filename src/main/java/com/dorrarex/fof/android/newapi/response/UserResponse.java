/*
 * Adds four public Date fields and one locale string to the fields inherited from People.
 */
package com.dorrarex.fof.android.newapi.response;

import com.dorrarex.fof.android.model.People;

import java.util.Date;

public class UserResponse extends People {

    public Date joined;
    public Date posts_first_time;
    public Date feed_first_time;
    public Date last_login;
    public String locale;
}
