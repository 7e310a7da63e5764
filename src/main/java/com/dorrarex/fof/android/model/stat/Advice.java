/*
 * Fixed catalogue of four privacy advice cards, each bundling an icon, a title and a description
 * resource with two link templates. Callers read the public final fields directly, and ADVICES
 * lists the constants in declaration order.
 */
package com.dorrarex.fof.android.model.stat;

import com.dorrarex.fof.android.R;

import java.util.Arrays;
import java.util.List;

public enum Advice {
    PHOTO_WITH_YOU(
            R.drawable.ic_photos_with_you,
            R.string.photo_with_you_title,
            R.string.photo_with_you_description,
            "%s/allactivity?log_filter=taggedphotos",
            "/allactivity?log_filter=taggedphotos"),
    CHEKINS(
            R.drawable.ic_checkins,
            R.string.chekins_title,
            R.string.chekins_description,
            "%s/allactivity?log_filter=cluster_200",
            "/allactivity?log_filter=cluster_200"),
    GRANTED_APP(
            R.drawable.ic_granted_apps,
            R.string.granted_app_title,
            R.string.granted_app_description,
            "/privacy/touch/apps/",
            "appcenter/my"
    ),
    YOUR_SEARCH_HISTORY(
            R.drawable.ic_search_history,
            R.string.your_search_history_title,
            R.string.your_search_history_description,
            "%s/allactivity?log_filter=search",
            "/allactivity?log_filter=search");

    final public int iconId;
    final public int titleId;
    final public int descriptionId;
    /**
     * Three of the four url values hold a %s placeholder that a caller must fill with
     * String.format; GRANTED_APP's has none, so formatting it returns the text unchanged.
     */
    final public String url;
    final public String nativeUrl;

    Advice(int iconId, int titleId, int descriptionId, String url, String nativeUrl) {
        this.iconId = iconId;
        this.titleId = titleId;
        this.descriptionId = descriptionId;
        this.url = url;
        this.nativeUrl = nativeUrl;
    }

    /**
     * Arrays.asList gives a fixed-size list: setting an element works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Advice> ADVICES = Arrays.asList(PHOTO_WITH_YOU, CHEKINS, GRANTED_APP, YOUR_SEARCH_HISTORY);

}
