/*
 * Main screen that, while a Facebook session is open, hosts a section drawer, a toolbar, a
 * pull-to-refresh container and a sliding date-range panel. When the session is closed it sends
 * the user back to LoginActivity. The current state comes in the PREF_CURRENT_STATE intent extra
 * and is refetched in the background when it is missing or more than an hour old; the result is
 * written back into that extra and passed to the date bar. The chosen date range is kept in
 * default shared preferences, and each change is stored and announced with a local broadcast. The
 * refresh spinner is reference-counted through the loaders list, and back-stack changes switch
 * between drawer and Up navigation.
 */
package com.dorrarex.fof.android;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.facebook.Session;
import com.dorrarex.fof.android.commands.GetCurrentStateCommand;
import com.dorrarex.fof.android.fragment.LoaderFragment;
import com.dorrarex.fof.android.fragment.NavigationDrawerFragment;
import com.dorrarex.fof.android.fragment.OnTimePeriodChangeListener;
import com.dorrarex.fof.android.fragment.PagerSectionFragment;
import com.dorrarex.fof.android.fragment.UserInfoFragment;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.SectionItem;
import com.dorrarex.fof.android.model.stat.Section;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.newapi.response.CurrentState;
import com.dorrarex.fof.android.views.DateRangeBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnStart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, FragmentManager.OnBackStackChangedListener {
    public final static Logger log = LoggerFactory.getLogger(MainActivity.class);
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    private DateRangeBar dateRangeSeekBar;


    private Toolbar toolbar;
    private SlidingUpPanelLayout timeSlidingUpPanel;
    private SwipeRefreshLayout swipeRefreshContainer;
    /**
     * Section last picked in the drawer; null until the first pick. It is used to ignore a repeat
     * pick of the same section.
     */
    private SectionItem sectionItem;

    /**
     * Objects that called startLoading but not yet stopLoading; the refresh spinner stays on while
     * any remain.
     */
    private List<Object> loaders = new ArrayList<Object>();

    @Override
    protected void updateUI() {
        final Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            CurrentState currentState = getCurrentState();
            // Refetches only when there is no state or it is over an hour old (INTERVAL_HOUR is
            // 3,600,000 ms), and only if this activity has not started a fetch yet.
            // currentStateTask is never cleared here, so there is at most one fetch per activity
            // instance.
            if ((currentState == null || System.currentTimeMillis() - currentState.getTimeStamp() > AlarmManager.INTERVAL_HOUR)
                    && currentStateTask == null)
                currentStateTask = GetCurrentStateCommand.execute(this, currentStateCommandCallback, null, new Bundle());
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why these calls
        // come first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_main);

        timeSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.time_sliding_up_panel);
        // The panel starts disabled; a long press on the date bar enables it.
        timeSlidingUpPanel.setEnabled(false);


        swipeRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);


        swipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh applies to the loader fragment on screen, including the current page of
                // a pager section; if there is none, nothing is reloaded.
                LoaderFragment loaderFragment = getLoaderFragment();
                if (loaderFragment != null)
                    loaderFragment.forceUpdate();
            }
        });


        toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        // Toolbar menu clicks use the same handler as action-bar items, so the drawer toggle,
        // share and logout logic is in one place.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        toolbar.inflateMenu(R.menu.main);


        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        dateRangeSeekBar = (DateRangeBar) findViewById(R.id.date_range_seekbar);
        // Loads the saved range into the bar, setting the max before the min and reusing one
        // Calendar. With nothing saved, the range runs from three months before today to today,
        // both at midnight.
        dateRangeSeekBar.setCurrentSate(getCurrentState());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMaxTime());
        dateRangeSeekBar.setSelectedMaxValue(calendar);

        calendar.setTimeInMillis(getMinTime());
        dateRangeSeekBar.setSelectedMinValue(calendar);

        dateRangeSeekBar.setOnDateRangeChangeListener(new OnTimePeriodChangeListener() {
            @Override
            public void onTimePeriodChange(long minValue, long maxValue) {
                // The bar already shows the new range; this stores it and broadcasts the change.
                setMinMaxTime(minValue, maxValue);
            }

        });
        dateRangeSeekBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                timeSlidingUpPanel.setEnabled(true);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        // Applies the first section's toolbar colour and panel state before any drawer pick
        // arrives.
        checkDatePanel(Section.sections.get(0).getSection());

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        shouldDisplayHomeUp();

    }

    /**
     * Returns the LoaderFragment in the container, looking one level into a PagerSectionFragment's
     * current page; otherwise null.
     */
    private LoaderFragment getLoaderFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        LoaderFragment loaderFragment = null;
        if (fragment instanceof LoaderFragment) {
            loaderFragment = (LoaderFragment) fragment;
        } else if (fragment instanceof PagerSectionFragment) {
            Fragment currentPage = ((PagerSectionFragment) fragment).getCurrentPage();
            if (currentPage instanceof LoaderFragment)
                loaderFragment = (LoaderFragment) currentPage;
        }
        return loaderFragment;
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    /**
     * When the back stack has entries (for example a user detail from showPeopleFragment), the
     * drawer icon gives way to Up and the drawer is locked closed; at depth zero both are
     * restored.
     */
    public void shouldDisplayHomeUp() {
        //Enable Up button only  if there are entries in the back stack
        boolean canback = getSupportFragmentManager().getBackStackEntryCount() > 0;

        mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(!canback);
        if (canback) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // Reapplies the current section's colour and date panel, which showPeopleFragment hid;
        // sectionItem must already be set when this runs.
        checkDatePanel(sectionItem.getSection());
    }

    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just pop the back stack.
        getSupportFragmentManager().popBackStack();
        return true;
    }


    @Override
    public void onNavigationDrawerSectionSelected(SectionItem newSectionItem) {
        // Picking the current section again does nothing. Otherwise the section's fragment class
        // is created by name with empty arguments and replaces the container, with no back-stack
        // entry.
        if (!newSectionItem.equals(sectionItem)) {
            Section section = newSectionItem.getSection();
            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                Bundle args = new Bundle();

                Fragment fragment = Fragment.instantiate(
                        getBaseContext(), section.clss.getName(), args);

                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, fragment, "sectionFragment")
                        .commit();
            } catch (Exception e) {
                // Any failure to create or commit the fragment is printed and ignored, yet
                // sectionItem is still updated below.
                e.printStackTrace();
            }

            sectionItem = newSectionItem;
        }
    }

    public void onSectionAttached(Section section) {
        // Sets the title that restoreActionBar shows, then restyles the toolbar and panel for the
        // section.
        mTitle = getString(section.sectionTitleResId);
        checkDatePanel(section);
    }

    private void checkDatePanel(Section section) {
        // Skipped until onCreate has looked up the date bar; the toolbar, refresh container and
        // panel are looked up before it, so they are set whenever this passes.
        if (dateRangeSeekBar != null) {
            toolbar.setBackgroundColor(getResources().getColor(section.sectionColorResId));

            // Advice, map and energy sections do not take pull-to-refresh.
            boolean isRefreshable = !(Section.ADVICE.equals(section) || Section.MAP.equals(section) || Section.ENERGY.equals(section));
            swipeRefreshContainer.setEnabled(isRefreshable);

            if (section.needDateRange) {
                timeSlidingUpPanel.showPanel();
                // Bottom padding equal to the panel height keeps content from sitting under the
                // visible panel.
                findViewById(R.id.all_content).setPadding(0, 0, 0, timeSlidingUpPanel.getPanelHeight());
            } else {
                timeSlidingUpPanel.hidePanel();
                findViewById(R.id.all_content).setPadding(0, 0, 0, 0);
            }
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the drawer indicator shows, the toggle handles the item first. When Up shows
        // instead, home falls through to onBackPressed below.
        if (mNavigationDrawerFragment.mDrawerToggle.isDrawerIndicatorEnabled() && mNavigationDrawerFragment.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_share: {
                Utils.shareTextOrLinkIfAppCan(this, getString(R.string.select_app_to_share), getString(R.string.share_link), getString(R.string.share_text));
                return true;
            }
            case R.id.action_logout: {
                actionLogOut();
                return true;
            }
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void actionLogOut() {
        Session session = Session.getActiveSession();
        // Clears the stored token; with the session closed, updateUI sends the user to
        // LoginActivity.
        if (session != null && session.isOpened())
            session.closeAndClearTokenInformation();
    }

    private TaskHandler currentStateTask;
    private GetCurrentStateCommand.GetCurrentStateCommandCallback currentStateCommandCallback = new GetCurrentStateCommand.GetCurrentStateCommandCallback() {
        @Override
        protected void onUpdateSuccess(CurrentState currentState) {
            // The callback object is the loader key, pairing this with startLoading(this) in
            // onStart. The new state replaces the intent extra, so getCurrentState and the hourly
            // check see it.
            stopLoading(this);
            getIntent().putExtra("PREF_CURRENT_STATE", currentState);
            dateRangeSeekBar.setCurrentSate(currentState);
        }

        @Override
        protected void onUpdateError(Exception exception) {
            stopLoading(this);
            showLoadingError(exception);
        }

        @OnStart(GetCurrentStateCommand.class)
        public void onStart() {
            startLoading(this);
        }
    };

    public void startLoading(Object loader) {
        // Adding the same loader twice keeps two entries, and each remove drops only one.
        loaders.add(loader);
        swipeRefreshContainer.setRefreshing(true);
    }

    public void stopLoading(Object loader) {
        loaders.remove(loader);
        if (loaders.isEmpty())
            swipeRefreshContainer.setRefreshing(false);
    }

    public void showPeopleFaceBookPage(String peopleId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + peopleId));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + peopleId));
            startActivity(intent);
        }
    }

    public void showPeopleFragment(People people, RequestType requestType) {
        // Hides the date panel for the user detail. The detail goes on the back stack, so Back or
        // Up returns to the section.
        timeSlidingUpPanel.hidePanel();

        Fragment fragment = UserInfoFragment.newInstance(people, requestType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment, "sectionFragment")
                .addToBackStack("")
                .commit();
    }

    public CurrentState getCurrentState() {
        return getIntent().getParcelableExtra("PREF_CURRENT_STATE");
    }

    public void changeMinTime(long minValue) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minValue);
        // Moves the bar's min thumb, then stores the new min with the saved max.
        dateRangeSeekBar.setSelectedMinValue(calendar);
        setMinMaxTime(minValue, getMaxTime());
    }

    public long getMinTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar calendar = getCleanCalendar();
        // Default start is local midnight three months back. Calendar clamps the day, so from the
        // 31st into a 30-day month it lands on the 30th.
        calendar.add(Calendar.MONTH, -3);// get 3 month by default
        return prefs.getLong(getString(R.string.sp_key_start), calendar.getTimeInMillis());
    }

    public void setMinTime(long minValue) {
        setMinMaxTime(minValue, getMaxTime());
    }

    public long getMaxTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar calendar = getCleanCalendar();
        // Default end is today at local midnight.
        return prefs.getLong(getString(R.string.sp_key_end), calendar.getTimeInMillis());
    }

    public void setMaxTime(long maxValue) {
        setMinMaxTime(getMinTime(), maxValue);
    }

    private Calendar getCleanCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Both keys are written together and applied asynchronously. The broadcast then carries no
     * extras, so the new range can only be read back from preferences.
     */
    private void setMinMaxTime(long minValue, long maxValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getString(R.string.sp_key_start), minValue);
        editor.putLong(getString(R.string.sp_key_end), maxValue);
        editor.apply();
        Intent intent = new Intent(getString(R.string.intent_action_time_period_changed));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public void swipeContainerEnabled(boolean b) {
        swipeRefreshContainer.setEnabled(b);
    }
}
