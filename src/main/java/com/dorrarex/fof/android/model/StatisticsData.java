/*
 * Holds a StatData row with a type, a date and a date type, read by microorm from columns of the
 * same names. concat adds another row's six counters into this one and leaves type, date and
 * dateType unchanged. The sums use plain int addition, so very large totals wrap around.
 */
package com.dorrarex.fof.android.model;

import org.chalup.microorm.annotations.Column;

public class StatisticsData extends StatData {

    @Column("type")
    public int type;

    @Column("date")
    public String date;

    @Column("date_type")
    public Integer dateType;

    public StatisticsData() {
    }

    public StatisticsData(int likes, int links, int pics, int shares, int status, int videos) {
        super(likes, links, pics, shares, status, videos);
    }

    public void concat(StatisticsData statisticsData2) {
        likes += statisticsData2.likes;
        links += statisticsData2.links;
        shares += statisticsData2.shares;
        pics += statisticsData2.pics;
        status += statisticsData2.status;
        videos += statisticsData2.videos;
    }
}
