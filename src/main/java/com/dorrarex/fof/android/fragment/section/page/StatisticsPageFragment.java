/*
 * Shows six activity totals for one Statistics kind over a time window. newInstance stores the
 * kind's ordinal, onCreate restores it, and getArgs passes it to the loader as a Parcelable. The
 * loader queries the statistics table by type and date, and TRANSFORM folds every row into one
 * StatisticsData. updateData then writes the six counts into TextViews found in onCreateView, so
 * the view must exist before data arrives. The receiver listens for time-period changes only while
 * the fragment is resumed.
 */
package com.dorrarex.fof.android.fragment.section.page;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getbase.android.db.loaders.CursorLoaderBuilder;
import com.getbase.android.db.loaders.LoaderHelper;
import com.google.common.base.Function;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.commands.UpdateDataCommand;
import com.dorrarex.fof.android.Utils;
import com.dorrarex.fof.android.fragment.LoaderFragment;
import com.dorrarex.fof.android.model.StatisticsData;
import com.dorrarex.fof.android.model.stat.DateDataType;
import com.dorrarex.fof.android.model.stat.Statistics;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.store.FofProvider;
import com.dorrarex.fof.android.store.FofStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.chalup.microorm.MicroOrm;

public class StatisticsPageFragment extends LoaderFragment<StatisticsData> {

    /**
     * The same key holds an ordinal in the fragment arguments and a Parcelable in the loader
     * arguments.
     */
    private static final String ARG_STAT = "statistics";

    public static StatisticsPageFragment newInstance(Statistics stat) {
        StatisticsPageFragment fragment = new StatisticsPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STAT, stat.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Function to create model items from Cursor
     */
    private static Function<Cursor, StatisticsData> TRANSFORM() {
        return new Function<Cursor, StatisticsData>() {

            @Override
            public StatisticsData apply(Cursor cursor) {

                // Rows are accumulated into resultStatisticsData. An empty cursor returns a fresh,
                // unfilled StatisticsData.
                StatisticsData resultStatisticsData = new StatisticsData();

                MicroOrm microOrm = new MicroOrm();

                StatisticsData data = new StatisticsData();

                if (cursor.moveToFirst()) {

                    do {
                        // MicroOrm refills the same data object for each row, and concat then
                        // merges that row into the result.
                        microOrm.fromCursor(cursor, data);

                        resultStatisticsData.concat(data);
                    } while(cursor.moveToNext());
                }

                return resultStatisticsData;
            }

        };
    }

    @Override
    public RequestType getRequestType() {
        // This request type's ordinal becomes the loader id in getLoaderHelper.
        return statistics.getRequestType();
    }

    private Statistics statistics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the kind from the ordinal written by newInstance. getRequestType depends on it.
        statistics = Statistics.values()[getArguments().getInt(ARG_STAT)];

        log.debug("Statistics = {}", statistics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_statistics_page, container, false);

        // These views are used by updateData, so it can only run after this method.
        status = (TextView) mContentView.findViewById(R.id.tv_status_val);
        likes = (TextView) mContentView.findViewById(R.id.tv_likes_val);
        links = (TextView) mContentView.findViewById(R.id.tv_links_val);
        pics = (TextView) mContentView.findViewById(R.id.tv_pics_val);
        videos = (TextView) mContentView.findViewById(R.id.tv_videos_val);
        shares = (TextView) mContentView.findViewById(R.id.tv_shares_val);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Bundle getArgs() {
        Bundle args = super.getArgs();
        // Read back with getParcelable in the loader's onCreateLoader.
        args.putParcelable(ARG_STAT, statistics);
        return args;
    }

    /**
     * One helper per page, its loader id from the page's own request type.
     */
    private LoaderHelper<StatisticsData> loaderHelper;

    @Override
    public LoaderHelper<StatisticsData> getLoaderHelper() {
        if (loaderHelper == null) {
            // Created once, with its loader id taken from getRequestType, which needs onCreate to
            // have set statistics.
            loaderHelper = new LoaderHelper<StatisticsData>(getRequestType().ordinal()) {
                @Override
                protected Loader<StatisticsData> onCreateLoader(Context context, Bundle args) {

                    // ARG_START and ARG_END are millisecond times. The day-level bounds below
                    // cover the whole window.
                    Statistics statType = args.getParcelable(ARG_STAT);

                    long startTime = args.getLong(UpdateDataCommand.ARG_START);
                    long endTime = args.getLong(UpdateDataCommand.ARG_END);

                    Date fromDate = new Date(startTime);
                    Date tillDate = new Date(endTime);

                    String fromDateString = FofStore.dateFormat.format(fromDate);
                    String tillDateString = FofStore.dateFormat.format(new Date(endTime));

                    // Every query filters on type, and the date condition below is added on top of
                    // it.
                    CursorLoaderBuilder cursorLoaderBuilder = CursorLoaderBuilder
                            .forUri(FofProvider.contentUri("statistics"))
                            .projection(FofStore.StatisticsTable.FULL_PROJECTION)
                            .where("type = ?", statType.ordinal());

                    // For YOUR_STUFF, month rows count from one second after the start to one
                    // month before the end. Day rows count inside the window only in the start's
                    // or end's calendar month, compared as year-month text.
                    if (Statistics.YOUR_STUFF.equals(statType)) {

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

                        Calendar calendar = Calendar.getInstance();

                        calendar.setTimeInMillis(startTime);
                        calendar.add(Calendar.SECOND, 1);
                        Date startMonthDate = calendar.getTime();
                        String fromDateMonthString = FofStore.dateFormat.format(startMonthDate);

                        calendar.setTimeInMillis(endTime);
                        calendar.add(Calendar.MONTH, -1);
                        Date endMonthDate = calendar.getTime();
                        String tillDateMonthString = FofStore.dateFormat.format(endMonthDate);

                        cursorLoaderBuilder.where(new StringBuilder()
                                        .append("(")
                                        .append("date_type").append(" = ").append(DateDataType.MONTH.ordinal())
                                        .append(" AND ")
                                        .append("date").append(" BETWEEN Datetime('").append(fromDateMonthString).append("') AND Datetime('").append(tillDateMonthString).append("')")
                                        .append(") OR (")
                                        .append("date_type").append(" = ").append(DateDataType.DAY.ordinal())
                                        .append(" AND (")
                                        .append("date").append(" BETWEEN Datetime('").append(fromDateString).append("') AND Datetime('").append(tillDateString).append("')")
                                        .append(" AND (")
                                        .append("strftime('%Y-%m',").append("date").append(")").append("='").append(sdf.format(fromDate)).append("'")
                                        .append(" OR ")
                                        .append("strftime('%Y-%m',").append("date").append(")").append("='").append(sdf.format(tillDate)).append("'")
                                        .append(")")
                                        .append(")")
                                        .append(")")
                                        .toString()
                        );
                    } else {
                        // Other kinds only need their date inside the window, with no split by
                        // date type.
                        cursorLoaderBuilder.where(
                                new StringBuilder()
                                        .append("date").append(" BETWEEN Datetime('").append(fromDateString).append("') AND Datetime('").append(tillDateString).append("')")
                                        .toString()
                        );
                    }

                    // transform, unlike row-by-row mapping, turns the whole cursor into one
                    // StatisticsData.
                    return cursorLoaderBuilder
                            .transform(TRANSFORM())
                            .build(context);
                }
            };
        }

        return loaderHelper;
    }

    @Override
    public void updateData(StatisticsData data) {

        // Each count is formatted with Utils.intToStr.
        status.setText(Utils.intToStr(data.status));
        likes.setText(Utils.intToStr(data.likes));
        links.setText(Utils.intToStr(data.links));
        pics.setText(Utils.intToStr(data.pics));
        videos.setText(Utils.intToStr(data.videos));
        shares.setText(Utils.intToStr(data.shares));

    }

    private TextView status;
    private TextView likes;
    private TextView links;
    private TextView pics;
    private TextView videos;
    private TextView shares;

    @Override
    public void onResume() {
        super.onResume();

        // Registered on resume and unregistered in onPause before the superclass call, so
        // broadcasts arrive only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter(getString(R.string.intent_action_time_period_changed))
        );
    }

    @Override
    public void onPause() {

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }
}
