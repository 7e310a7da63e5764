/*
 * Lists the people who followed or unfollowed within a date range, with one instance per
 * FollowsType. newInstance stores the type's ordinal in the arguments, and onCreate turns it back
 * into followsType. The loader helper queries the peoples table on the followed or unfollowed
 * column between the start and end times in the loader arguments. updateData copies the result
 * into mItems, the list shared with FollowsPeopleAdapter. While resumed, the fragment registers
 * receiver for the time-period-changed local broadcast and unregisters it on pause.
 */
package com.dorrarex.fof.android.fragment.section.page;

import android.content.Context;
import android.content.IntentFilter;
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
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.commands.UpdateDataCommand;
import com.dorrarex.fof.android.adapters.FollowsPeopleAdapter;
import com.dorrarex.fof.android.fragment.LoaderFragment;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.stat.FollowsType;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.store.FofProvider;
import com.dorrarex.fof.android.store.FofStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FollowersPageFragment extends LoaderFragment<List<People>>
{

    private FollowsType followsType;

    private BaseAdapter mAdapter;
    private ListView mList;
    private List<People> mItems;
    private LoaderHelper<List<People>> loaderHelper;
    private static final String ARG_FOLLOWS_TYPE = "ARG_FOLLOWS_TYPE";

    public static FollowersPageFragment newInstance(FollowsType followsType)
    {
        FollowersPageFragment fragment = new FollowersPageFragment();
        Bundle args = new Bundle();
        // The ordinal is stored rather than the enum itself, so reordering FollowsType constants
        // changes which type a saved argument maps back to.
        args.putInt(ARG_FOLLOWS_TYPE, followsType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // The arguments must already be set, so the fragment has to be created through
        // newInstance; otherwise getArguments() is null and this throws NullPointerException.
        followsType = FollowsType.values()[getArguments().getInt(ARG_FOLLOWS_TYPE)];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_list, container, false);
        mList = (ListView) mContentView.findViewById(R.id.lvMain);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // swipe-to-refresh is allowed only while the first child is not scrolled above the top
                int top = mList != null && mList.getChildCount() != 0 ? mList.getChildAt(0).getTop() : 0;
                // If the first row is scrolled 20 pixels above the top, getTop is -20 and refresh
                // is turned off; an empty list counts as 0 and keeps refresh on.
                swipeContainerEnabled(top >= 0);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // mItems is created here and handed to the adapter, so updateData fills this same list
        // rather than replacing it, which lets the adapter see the new rows.
        mItems = new ArrayList<>();
        BaseAdapter adapter = new FollowsPeopleAdapter(activity, mItems, followsType);
        setListAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(getString(R.string.intent_action_time_period_changed)));
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    public ListView getListView()
    {
        return mList;
    }

    public BaseAdapter getListAdapter()
    {
        return mAdapter;
    }

    /**
     * The adapter is kept even when no list view exists yet. It reaches the view only if mList is
     * set, which onCreateView does before onActivityCreated calls this.
     */
    public void setListAdapter(BaseAdapter adapter)
    {
        mAdapter = adapter;
        if (mList != null)
        {
            mList.setAdapter(adapter);
        }
    }

    @Override
    public RequestType getRequestType()
    {
        return RequestType.FOLLOWS;
    }

    @Override
    protected void updateData(List<People> data)
    {
        // When the inherited mData is empty, the empty text depends on followsType: no_followers
        // for FOLLOWERS and no_unfollowers for any other type.
        if (mData.isEmpty())
        {
            setEmptyText(FollowsType.FOLLOWERS.equals(followsType) ? getString(R.string.no_followers) :
                    getString(R.string.no_unfollowers));
            setContentEmpty(true);
        }
        // The list is refilled in place because the adapter holds this same list;
        // notifyDataSetChanged and invalidateViews then redraw the rows.
        mItems.clear();
        mItems.addAll(data);
        getListAdapter().notifyDataSetChanged();
        getListView().invalidateViews();
    }

    @Override
    public LoaderHelper<List<People>> getLoaderHelper()
    {
        // The helper is created once and cached. Its loader id is the fixed ordinal of
        // RequestType.FOLLOWS, so every FollowersPageFragment uses the same id.
        if (loaderHelper == null)
        {
            loaderHelper = new LoaderHelper<List<People>>(getRequestType().ordinal())
            {
                @Override
                protected Loader<List<People>> onCreateLoader(Context context, Bundle args) {
                    // FOLLOWERS filters on the followed column; any other type filters on
                    // unfollowed.
                    String columnName = followsType.equals(FollowsType.FOLLOWERS) ? "followed" :
                            "unfollowed";

                    // args must carry ARG_START and ARG_END as epoch milliseconds, and a missing
                    // key reads as 0. Both times are formatted with FofStore.dateFormat and
                    // wrapped in SQLite Datetime(). BETWEEN includes both ends, so a row whose
                    // timestamp equals the end time is kept.
                    long start = args.getLong(UpdateDataCommand.ARG_START);
                    String dateStart = FofStore.dateFormat.format(new Date(start));

                    long end = args.getLong(UpdateDataCommand.ARG_END);
                    String dateEnd = FofStore.dateFormat.format(new Date(end));

                    // Every peoples column is projected, and each row goes through
                    // TRANSFORM_PEOPLE_ROW() to become the People list that updateData receives.
                    return CursorLoaderBuilder.forUri(FofProvider.contentUri("peoples"))
                            .projection(FofStore.PeoplesTable.FULL_PROJECTION)
                            .where("(" + " " + columnName + " BETWEEN Datetime('" + dateStart + "') " +
                                    "AND Datetime('" + dateEnd + "'))")
                            .transformRow(TRANSFORM_PEOPLE_ROW())
                            .build(context);
                }
            };
        }    
        return loaderHelper;
    }
}
