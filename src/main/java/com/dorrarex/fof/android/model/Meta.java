/*
 * Holds per-person activity totals. It extends the StatData counters with posts, comments and a
 * score value, plus date and type columns read by microorm. merge adds another Meta's counters
 * into this one. compareTo orders by value, which the People comparators use to rank people.
 */
package com.dorrarex.fof.android.model;

import org.chalup.microorm.annotations.Column;

public class Meta extends StatData implements Comparable<Meta> {
    @Column("posts")
    public int posts;

    @Column("value")
    public Float value;

    @Column("date")
    public String date;

    @Column("type")
    public Integer type;

    @Column("date_type")
    public Integer dateType;

    @Column("comments")
    public int comments;

    @Column("people_id")
    public String peopleId;

    public Meta() {
    }

    /**
     * Copies value and the counters only; date, type, dateType and peopleId stay null in the copy.
     */
    public Meta(Meta meta) {
        this.value = meta.value;
        this.likes = meta.likes;
        this.links = meta.links;
        this.posts = meta.posts;
        this.pics = meta.pics;
        this.shares = meta.shares;
        this.status = meta.status;
        this.videos = meta.videos;
        this.comments = meta.comments;
    }

    public Meta(float value, int posts, int comments, int likes, int links, int pics, int shares, int status, int videos) {
        this.value = value;
        this.posts = posts;
        this.comments = comments;
        this.likes = likes;
        this.links = links;
        this.pics = pics;
        this.shares = shares;
        this.status = status;
        this.videos = videos;
    }

    public void merge(Meta meta2) {
        // value is a boxed Float, so a null value on either side throws NullPointerException
        // during unboxing.
        value += meta2.value;
        likes += meta2.likes;
        links += meta2.links;
        posts += meta2.posts;
        pics += meta2.pics;
        shares += meta2.shares;
        status += meta2.status;
        videos += meta2.videos;
        comments += meta2.comments;
    }

    @Override
    public int compareTo(Meta another) {
        // Ascending by value: 2.5 sorts before 7.0. Both values must be non-null.
        return value.compareTo(another.value);
    }
}
