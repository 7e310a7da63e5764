/*
 * Holds six activity counters, each starting at zero and mapped by microorm to a column of the
 * same name. Meta and StatisticsData extend it, and People builds one from its cursor's count
 * columns.
 */
package com.dorrarex.fof.android.model;

import org.chalup.microorm.annotations.Column;

public class StatData {

    @Column("likes")
    public int likes = 0;

    @Column("links")
    public int links = 0;

    @Column("pics")
    public int pics = 0;

    @Column("shares")
    public int shares = 0;

    @Column("status")
    public int status = 0;

    @Column("videos")
    public int videos = 0;

    public StatData() {
    }

    public StatData(int likes, int links, int pics, int shares, int status, int videos) {
        this.likes = likes;
        this.links = links;
        this.pics = pics;
        this.shares = shares;
        this.status = status;
        this.videos = videos;
    }
}
