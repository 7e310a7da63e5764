/*
 * Represents a person both as a row in the local store and as a ranked entry in statistics.
 * getContentValues writes the fields that are set to columns, and updateFromCursor reads the same
 * column names back; both convert dates with FofStore.dateFormat. The meta field carries activity
 * totals that merge adds to and the static comparators rank by, while stats holds the stored
 * per-type counts. Equality and hashing use only id.
 */
package com.dorrarex.fof.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorrarex.fof.android.store.FofStore;

import java.util.Comparator;
import java.util.Date;

import org.chalup.microorm.annotations.Column;

public class People {

    @Column("_id")
    public String id;
    @Column("name")
    public String name;
    /**
     * Has no column annotation; it is still stored and read through the "nickame" column.
     */
    public String nickname;
    @Column("age")
    public Integer age;
    @Column("gender")
    public String gender;
    @Column("birthday")
    public Date birthday;
    public Date last_activity;
    public Date followedDate;
    public Date unfollowedDate;
    /**
     * Stored as a pipe-separated string; getLocation shows its third field.
     */
    String location;
    private String username;
    public Meta meta;
    public Meta types;
    private StatData stats;

    public People(String id) {
        this.id = id;
    }

    public People() {
    }

    public People(Cursor cursor) {
        updateFromCursor(cursor);
    }

    public People(String id, String name, String nickname, Meta meta) {
        this.id = id;
        this.name = name;
        this.nickname = nickname;
        this.meta = meta;
    }

    public People(People people) {
        // Gives the copy its own Meta, so merging into the copy leaves the source unchanged; the
        // source's meta must be non-null.
        this(people.id, people.name, people.nickname, new Meta(people.meta));
    }

    public static String getUserImageUrl(String userId) {
        return "http://graph.facebook.com/" + userId;
    }

    public static String getUserImageUrl(String userId, int width, int height) {
        // Appends a picture path with width and height query parameters to the user's base image
        // URL, for example width 100 and height 50.
        return getUserImageUrl(userId) + "/picture?width=" + width + "&height=" + height;
    }

    /**
     * Null fields are left out of the values rather than written as null; meta is never written.
     */
    public static ContentValues getContentValues(People people) {
        ContentValues cv = new ContentValues();
        cv.put("_id", people.id);
        if (people.name != null) {
            cv.put("name", people.name);
        }
        if (people.nickname != null) {
            // The "nickame" key must match the name read in updateFromCursor. If there is no
            // nickname, username is stored in its place.
            cv.put("nickame", people.nickname);
        } else if (people.username != null) {
            cv.put("nickame", people.username);
        }
        if (people.gender != null) {
            cv.put("gender", people.gender);
        }
        if (people.age != null) {
            cv.put("age", people.age);
        }
        if (people.birthday != null) {
            // Dates are formatted with the same FofStore.dateFormat that updateFromCursor parses
            // with, so stored values read back as dates.
            cv.put("birthday", FofStore.dateFormat.format(people.birthday));
        }
        if (people.followedDate != null) {
            cv.put("followed", FofStore.dateFormat.format(people.followedDate));
        }
        if (people.unfollowedDate != null) {
            cv.put("unfollowed", FofStore.dateFormat.format(people.unfollowedDate));
        }
        if (people.last_activity != null) {
            cv.put("last_activity", FofStore.dateFormat.format(people.last_activity));
        }
        if (people.location != null) {
            cv.put("location", people.location);
        }
        // The six counts are written only when stats is present.
        if (people.stats != null) {
            cv.put("likes", people.stats.likes);
            cv.put("links", people.stats.links);
            cv.put("pics", people.stats.pics);
            cv.put("shares", people.stats.shares);
            cv.put("status", people.stats.status);
            cv.put("videos", people.stats.videos);
        }
        return cv;
    }

    /**
     * Every listed column must exist in the cursor, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public void updateFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndexOrThrow("_id");
        this.id = cursor.getString(idIndex);

        int nameIndex = cursor.getColumnIndexOrThrow("name");
        this.name = cursor.getString(nameIndex);

        int nicknameIndex = cursor.getColumnIndexOrThrow("nickame");
        this.nickname = cursor.getString(nicknameIndex);

        int ageIndex = cursor.getColumnIndexOrThrow("age");
        // A null age column stays null, as a person saved without an age.
        this.age = cursor.isNull(ageIndex) ? null : cursor.getInt(ageIndex);

        int genderIndex = cursor.getColumnIndexOrThrow("gender");
        this.gender = cursor.getString(genderIndex);

        int birthdayIndex = cursor.getColumnIndexOrThrow("birthday");
        // A null or unparsable date throws inside parse, and the catch leaves the field as it was
        // (null for a new object); the next three blocks do the same.
        try {
            String date = cursor.getString(birthdayIndex);
            this.birthday = FofStore.dateFormat.parse(date);
        } catch (Exception ignored) {
        }

        int followedIndex = cursor.getColumnIndexOrThrow("followed");
        try {
            String date = cursor.getString(followedIndex);
            this.followedDate = FofStore.dateFormat.parse(date);
        } catch (Exception ignored) {
        }

        int unfollowedIndex = cursor.getColumnIndexOrThrow("unfollowed");
        try {
            String date = cursor.getString(unfollowedIndex);
            this.unfollowedDate = FofStore.dateFormat.parse(date);
        } catch (Exception ignored) {
        }

        int lastactivityIndex = cursor.getColumnIndexOrThrow("last_activity");
        try {
            String date = cursor.getString(lastactivityIndex);
            this.last_activity = FofStore.dateFormat.parse(date);
        } catch (Exception ignored) {
        }

        int locationIndex = cursor.getColumnIndexOrThrow("location");
        this.location = cursor.getString(locationIndex);

        int likesIndex = cursor.getColumnIndexOrThrow("likes");
        int linksIndex = cursor.getColumnIndexOrThrow("links");
        int picsIndex = cursor.getColumnIndexOrThrow("pics");
        int sharesIndex = cursor.getColumnIndexOrThrow("shares");
        int statusIndex = cursor.getColumnIndexOrThrow("status");
        int videosIndex = cursor.getColumnIndexOrThrow("videos");

        int likes = cursor.getInt(likesIndex);
        int links = cursor.getInt(linksIndex);
        int pics = cursor.getInt(picsIndex);
        int shares = cursor.getInt(sharesIndex);
        int status = cursor.getInt(statusIndex);
        int videos = cursor.getInt(videosIndex);
        // Replaces any earlier stats with a fresh object built from the six count columns.
        this.stats = new StatData(likes, links, pics, shares, status, videos);
    }

    public ContentValues getContentValues() {
        return getContentValues(this);
    }

    private String getNickname() {
        // Falls back to username and then to "...", so it never returns null.
        return nickname != null ? nickname : username != null ? username : "...";
    }

    public String getNicknameStr() {
        // Example: nickname "sam" gives "@sam"; with neither nickname nor username the result is
        // "@...".
        return getNickname() != null ? "@" + getNickname() : "...";
    }

    public String getLocation() {
        // The limit of -1 keeps trailing empty fields. "a|b|c" gives "c", "a|b|" gives "", and a
        // value with fewer than two pipes throws ArrayIndexOutOfBoundsException.
        return location != null ? location.split("\\|", -1)[2] : "...";
    }

    public StatData getStat() {
        return stats;
    }

    public String getUserImageUrl() {
        return getUserImageUrl(id);
    }

    public String getUserImageUrl(int width, int height) {
        return getUserImageUrl(id, width, height);
    }

    public void merge(People firstUser) {
        // Adds firstUser's counters into this person's Meta; both metas must be non-null.
        meta.merge(firstUser.meta);
    }

    @Override
    public boolean equals(Object o) {
        // Compares by id only, matching hashCode; id must be non-null.
        boolean result = o == this;
        if (!result && o != null && o instanceof People) {
            People u = (People) o;
            result = this.id.equals(u.id);
        }
        return result;
    }

    public boolean isMen() {
        // Matches only the exact lowercase strings, so any other gender value is neither male nor
        // female and maps to UNKNOWN.
        return "male".equals(gender);
    }

    public boolean isWomen() {
        return "female".equals(gender);
    }

    public Gender getGender() {
        return isMen() ? Gender.MALE : isWomen() ? Gender.FEMALE : Gender.UNKNOWN;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Ascending by age; a null age on either side throws NullPointerException.
     */
    static class AgeComparator implements Comparator<People> {
        @Override
        public int compare(People lhs, People rhs) {
            return lhs.age.compareTo(rhs.age);
        }
    }

    /**
     * Highest meta value first. Ties are broken by name in reverse order, so "Zoe" comes before
     * "Ann". Meta, value and name must be non-null.
     */
    public static final Comparator<People> META_COMPARATOR = new Comparator<People>() {

        @Override
        public int compare(People lhs, People rhs) {
            int result = rhs.meta.compareTo(lhs.meta);
            return result == 0 ? rhs.name.compareTo(lhs.name) : result;
        }
    };

    /**
     * Lowest meta value first, but ties are still broken by name in reverse order, as in
     * META_COMPARATOR.
     */
    public static final Comparator<People> META_COMPARATOR_REVERSE = new Comparator<People>() {

        @Override
        public int compare(People lhs, People rhs) {
            int result = lhs.meta.compareTo(rhs.meta);
            return result == 0 ? rhs.name.compareTo(lhs.name) : result;
        }
    };


    public enum Gender {
        UNKNOWN,
        MALE,
        FEMALE
    }
}
