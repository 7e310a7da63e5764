/*
 * Shows a ranked list of people of one PeopleType for a chosen time window, with each person's
 * activity sums. newInstance puts the type ordinal into the arguments, onCreate reads it back, and
 * getArgs adds it to the loader arguments. The loader from getLoaderHelper queries fof_view
 * grouped by type and person, sums each metric and sorts by the summed value. ROW_TRANSFORM turns
 * each row into a People. updateData refills mItems, which backs the adapter chain built in
 * onActivityCreated, so onCreate, onCreateView and onActivityCreated must run before data arrives.
 * The receiver is registered only between onResume and onPause, on the time-period-changed action.
 */
package com.dorrarex.fof.android.fragment.section.page;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.getbase.android.db.loaders.CursorLoaderBuilder;
import com.getbase.android.db.loaders.LoaderHelper;
import com.google.common.base.Function;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.commands.UpdateDataCommand;
import com.dorrarex.fof.android.adapters.SocialPeopleAdapter;
import com.dorrarex.fof.android.fragment.LoaderFragment;
import com.dorrarex.fof.android.model.Meta;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.PeoplesData;
import com.dorrarex.fof.android.model.stat.DateDataType;
import com.dorrarex.fof.android.model.stat.PeopleType;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.store.FofProvider;
import com.dorrarex.fof.android.store.FofStore;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeoplePageListFragment extends LoaderFragment<List<People>> {

    public static final Logger log = LoggerFactory.getLogger(LoaderFragment.class);

    /**
     * ARG_PEOPLE_ID is read only by peopleloaderHelper's loader. ARG_PEOPLE_TYPE holds an enum
     * ordinal, so reading it back depends on PeopleType keeping the same declaration order.
     */
    private static final String ARG_PEOPLE_ID = "peopleId";
    private static final String ARG_PEOPLE_TYPE = "peopleType";

    /**
     * The type travels as an ordinal in the arguments bundle, and onCreate turns it back into
     * peopleType. A fragment created without these arguments fails in onCreate.
     */
    public static PeoplePageListFragment newInstance(PeopleType peopleType) {
        PeoplePageListFragment fragment = new PeoplePageListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PEOPLE_TYPE, peopleType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads one person's full row from the people_item URI for the id under ARG_PEOPLE_ID. Its
     * loader id is RequestType.PEOPLE's ordinal, and its results go to updateRow through
     * loaderDataCallbacks.
     */
    static final LoaderHelper<Cursor> peopleloaderHelper = new LoaderHelper<Cursor>(RequestType.PEOPLE.ordinal()) {
        @Override
        protected Loader<Cursor> onCreateLoader(Context context, Bundle args) {
            final String peopleId = args.getString(ARG_PEOPLE_ID);
            return CursorLoaderBuilder
                    .forUri(FofProvider.contentUri("people_item", peopleId))
                    .projection(FofStore.PeoplesTable.FULL_PROJECTION)
                    .build(context);
        }
    };

    /**
     * Function to create model items from Cursor
     */
    private static Function<Cursor, People> ROW_TRANSFORM() {
        return new Function<Cursor, People>() {

            @Override
            public People apply(Cursor cur) {

                // These names must match the aliases in getLoaderHelper's projection, spelling
                // included. getColumnIndexOrThrow throws IllegalArgumentException for any missing
                // one, so renaming an alias in only one place breaks every row.
                int pName = cur.getColumnIndexOrThrow("peoples_t_name");
                int pNickName = cur.getColumnIndexOrThrow("peoples_t_nickame");

                int pId = cur.getColumnIndexOrThrow("meta_t_people_id");

                int pValue = cur.getColumnIndexOrThrow("sum_value");
                int pPosts = cur.getColumnIndexOrThrow("sum_posts");
                int pComments = cur.getColumnIndexOrThrow("sum_comments");
                int pLikes = cur.getColumnIndexOrThrow("sum_likes");
                int pLinks = cur.getColumnIndexOrThrow("sum_links");
                int pPics = cur.getColumnIndexOrThrow("sum_pics");
                int pShares = cur.getColumnIndexOrThrow("sum_shares");
                int pStatus = cur.getColumnIndexOrThrow("sum_status");
                int pVideos = cur.getColumnIndexOrThrow("sum_videos");


                // Each summed column fills one field of Meta, passed in the constructor's argument
                // order.
                float value = cur.getFloat(pValue);
                int posts = cur.getInt(pPosts);
                int comments = cur.getInt(pComments);
                int likes = cur.getInt(pLikes);
                int links = cur.getInt(pLinks);
                int pics = cur.getInt(pPics);
                int shares = cur.getInt(pShares);
                int status = cur.getInt(pStatus);
                int videos = cur.getInt(pVideos);



                Meta meta = new Meta(value, posts, comments, likes, links, pics, shares, status, videos);

                // The id comes from meta_t_people_id, one of the two columns the query groups by,
                // so each row is one person for this type.
                String peopleId = cur.getString(pId);
                People people = new People(peopleId);
                people.name = cur.getString(pName);
                people.nickname = cur.getString(pNickName);
                people.meta = meta;

                return people;
            }
        };
    }

    @Override
    public Bundle getArgs() {
        // Adds the type so the loader created in getLoaderHelper can rebuild peopleType from its
        // args bundle.
        Bundle args = super.getArgs();
        args.putInt(ARG_PEOPLE_TYPE, peopleType.ordinal());
        return args;
    }

    @Override
    public LoaderHelper<List<People>> getLoaderHelper() {
        // Created once and cached. Its loader id comes from getRequestType, which reads
        // peopleType, so this must not run before onCreate.
        if (loaderHelper == null) {
            loaderHelper = new LoaderHelper<List<People>>(getRequestType().ordinal()) {
                @Override
                protected Loader<List<People>> onCreateLoader(Context context, Bundle args) {

                    PeopleType peopleType = PeopleType.values()[args.getInt(ARG_PEOPLE_TYPE)];

                    // ARG_START and ARG_END are millisecond times. Day-level rows are compared
                    // against the whole window, formatted with FofStore.dateFormat.
                    long startTime = args.getLong(UpdateDataCommand.ARG_START);
                    long endTime = args.getLong(UpdateDataCommand.ARG_END);

                    Date fromDate = new Date(startTime);
                    Date tillDate = new Date(endTime);

                    String fromDateString = FofStore.dateFormat.format(fromDate);
                    String tillDateString = FofStore.dateFormat.format(new Date(endTime));

                    // Month-level rows are matched from one second after the start up to one month
                    // before the end, so the months at the window's edges are left to the
                    // day-level rows.
                    Calendar calendar = Calendar.getInstance();

                    calendar.setTimeInMillis(startTime);
                    calendar.add(Calendar.SECOND, 1);
                    Date startMonthDate = calendar.getTime();
                    String fromDateMonthString = FofStore.dateFormat.format(startMonthDate);

                    calendar.setTimeInMillis(endTime);
                    calendar.add(Calendar.MONTH, -1);
                    Date endMonthDate = calendar.getTime();
                    String tillDateMonthString = FofStore.dateFormat.format(endMonthDate);

                    // Year-month text is compared with strftime('%Y-%m') of day rows, so day rows
                    // count only when they fall in the start's or the end's calendar month.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

                    // SILENCE_OF_THE_LAMBS lists the smallest summed values first. Every other
                    // type lists the largest first.
                    String order = "DESC";
                    if (PeopleType.SILENCE_OF_THE_LAMBS.equals(peopleType)) {
                        order = "ASC";
                    }

                    // The where clause keeps month rows inside the shifted window OR day rows
                    // inside the exact window and in an edge month. The formatted dates are
                    // spliced into the SQL text. Each grouped row goes through ROW_TRANSFORM.
                    return CursorLoaderBuilder
                            .forUri(FofProvider.contentUriGroupBy("fof_view", "meta_t_type,meta_t_people_id"))
                            .projection("meta_t_people_id",
                                    "peoples_t_name",
                                    "peoples_t_nickame",

                                    "meta_t_date",
                                    "meta_t_date_type",

                                    "sum (meta_t_value) as sum_value",
                                    "sum (meta_t_posts) as sum_posts",
                                    "sum (meta_t_comments) as sum_comments",
                                    "sum (meta_t_likes) as sum_likes",
                                    "sum (meta_t_links) as sum_links",
                                    "sum (meta_t_pics) as sum_pics",
                                    "sum (meta_t_shares) as sum_shares",
                                    "sum (meta_t_status) as sum_status",
                                    "sum (meta_t_videos) as sum_videos"
                            )
                            .where("meta_t_type = ?", peopleType.ordinal())
                            .where(new StringBuilder()
                                            .append("(")
                                            .append("meta_t_date_type").append(" = ").append(DateDataType.MONTH.ordinal())
                                            .append(" AND ")
                                            .append("meta_t_date").append(" BETWEEN Datetime('").append(fromDateMonthString).append("') AND Datetime('").append(tillDateMonthString).append("')")
                                            .append(") OR (")
                                            .append("meta_t_date_type").append(" = ").append(DateDataType.DAY.ordinal())
                                            .append(" AND (")
                                            .append("meta_t_date").append(" BETWEEN Datetime('").append(fromDateString).append("') AND Datetime('").append(tillDateString).append("')")
                                            .append(" AND (")
                                            .append("strftime('%Y-%m',").append("meta_t_date").append(")").append("='").append(sdf.format(fromDate)).append("'")
                                            .append(" OR ")
                                            .append("strftime('%Y-%m',").append("meta_t_date").append(")").append("='").append(sdf.format(tillDate)).append("'")
                                            .append(")")
                                            .append(")")
                                            .append(")")
                                            .toString()
                            )
                            .orderBy("sum_value " + order)
                            .transformRow(ROW_TRANSFORM())
                            .build(context);
                }
            };
        }

        return loaderHelper;
    }

    private PeopleType peopleType;

    @Override
    public void updateData(List<People> data) {

        // When mData is empty, the empty state shows no_fof_found filled with "friends" if FRIENDS
        // contains this type, and with "foes" otherwise.
        if (mData.isEmpty()) {
            this.setEmptyText(String.format(getString(R.string.no_fof_found), PeopleType.FRIENDS.contains(peopleType) ? getString(R.string.friends) : getString(R.string.foes)));
            this.setContentEmpty(true);
        }

        // mItems is the list handed to PeoplesData in onActivityCreated. It is refilled in place
        // rather than replaced, then the adapter is notified and the visible rows are redrawn.
        mItems.clear();
        mItems.addAll(data);
        getListAdapter().notifyDataSetChanged();
        getListView().invalidateViews();
    }

    private List<People> mItems;
    private ListView mList;
    private BaseAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Restores the type from the ordinal written by newInstance. getRequestType and the
        // adapter both depend on it.
        peopleType = PeopleType.values()[getArguments().getInt(ARG_PEOPLE_TYPE)];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContentView = inflater.inflate(R.layout.fragment_list, container, false);

        // mList must be set here, before onActivityCreated, or setListAdapter only stores the
        // adapter and never attaches it.
        mList = (ListView) mContentView.findViewById(R.id.lvMain);

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


                // With no children the list counts as at the top (0). After scrolling down 30 px,
                // the first child's top is -30, so the swipe container is turned off until the
                // list is back at the top.
                int topRowVerticalPosition =
                        (mList == null || mList.getChildCount() == 0) ?
                                0 : mList.getChildAt(0).getTop();

                PeoplePageListFragment.this.swipeContainerEnabled(topRowVerticalPosition >= 0);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // A fresh list is created for each activity creation. SocialPeopleAdapter is wrapped by
        // SlideExpandableListAdapter, which uses the toggle button and expandable view ids inside
        // each row.
        mItems = new ArrayList<>();
        SocialPeopleAdapter adapter = new SocialPeopleAdapter(activity, new PeoplesData(peopleType, mItems));
        final SlideExpandableListAdapter slideExpandableListAdapter = new SlideExpandableListAdapter(adapter,
                R.id.expandable_toggle_button,
                R.id.expandable);
        setListAdapter(slideExpandableListAdapter);

    }

    /**
     * Handles the single-person cursor from peopleloaderHelper. A null or empty cursor is ignored,
     * and only the first row is used.
     */
    LoaderHelper.LoaderDataCallbacks<Cursor> loaderDataCallbacks = new LoaderHelper.LoaderDataCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> peopleLoader, Cursor data) {

            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                updateRow(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            //do nothing
        }
    };

    /**
     * Обновить в ListView элемент с переданными в data данными
     *
     * @param data информация о контакте
     */
    private void updateRow(Cursor data) {

        // Only visible positions are searched. A person scrolled out of view is not updated here.
        final ListView list = getListView();
        final int firstVisiblePosition = list.getFirstVisiblePosition();

        final People updatedObject = new People(data);

        final int end = list.getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= end; i++) {

            // Matching uses People.equals between the object built from the cursor and the bound
            // item. The first match is updated in place, so the adapter's list keeps the same
            // object.
            final People boundObject = (People) list.getItemAtPosition(i);

            if (updatedObject.equals(boundObject)) {

                boundObject.updateFromCursor(data);

                // Child views are indexed from the first visible position. With
                // firstVisiblePosition 5 and a match at 7, the view is child 2.
                final View view = list.getChildAt(i - firstVisiblePosition);

                // Calling getView with the existing child view re-binds that one row without a
                // full dataset change.
                list.getAdapter().getView(i, view, list);

                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so time-period broadcasts reach the
        // fragment only while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter(getString(R.string.intent_action_time_period_changed))
        );
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    public ListView getListView() {
        return mList;
    }

    public BaseAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * The adapter is always stored, but it is attached only if onCreateView has already set mList.
     */
    public void setListAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
        }
    }

    @Override
    public RequestType getRequestType() {
        // The type's request type also gives the loader id used in getLoaderHelper.
        return peopleType.getRequestType();
    }

    private LoaderHelper<List<People>> loaderHelper;

}
