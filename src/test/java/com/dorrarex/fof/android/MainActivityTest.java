/*
 * Robolectric tests of MainActivity: fetching and refetching the current state, drawer navigation,
 * a pushed profile, sharing, logout, the date picker and pull to refresh. Each test launches the
 * activity through Host, sometimes with a state Intent from withState. It drives the activity with
 * clicks, menu items, Host.step and Host.await. It then checks views, started Intents,
 * preferences, local broadcasts, and the request log the service keeps. count reads that log, so
 * tests can assert how many times each endpoint was called.
 */
package com.dorrarex.fof.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrarex.fof.android.fragment.NavigationDrawerFragment;
import com.dorrarex.fof.android.fragment.section.AgeSectionFragment;
import com.dorrarex.fof.android.fragment.section.FollowersSectionFragment;
import com.dorrarex.fof.android.fragment.section.PeopleSectionFragment;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.stat.Section;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.newapi.response.CurrentState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Counts logged requests that begin with the endpoint followed by '?'. For example, "friends"
     * matches "friends?token=…" but not "friendsX?…", so endpoints sharing a prefix are counted
     * apart.
     */
    private static int count(String endpoint) {
        int count = 0;
        for (String request : Host.service().requests()) {
            count += request.startsWith(endpoint + "?") ? 1 : 0;
        }
        return count;
    }

    /**
     * Builds a launch Intent whose CurrentState has only its timestamp set, so a test decides how
     * old the handed-over state looks.
     */
    private static Intent withState(long timeStamp) {
        CurrentState state = new CurrentState();
        state.setTimeStamp(timeStamp);
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("PREF_CURRENT_STATE", state);
    }

    @Test
    public void fetchesAMissingStateStampsItAndShowsItInTheDateBar() throws Exception {
        // Taken before launch, so the fetched state's stamp must fall between this moment and the
        // check below.
        long before = System.currentTimeMillis();
        final MainActivity activity = Host.launch(MainActivity.class, null);

        // Launched with no state, the activity has to fetch one. Waiting for it to be non-null
        // keeps the assertions from running before the response is applied.
        Host.await(() -> activity.getCurrentState() != null);

        CurrentState state = activity.getCurrentState();
        assertTrue(state.getTimeStamp() >= before && state.getTimeStamp() <= System.currentTimeMillis());
        assertTrue(Host.service().requests().contains("current_state?token=" + Host.service().token()));
        ProgressBar line = (ProgressBar) activity.findViewById(R.id.progress_line);
        // The bar's expected progress is how far the overall range start lies between the past
        // calendar point and now, as a percentage. For example, past 0, from 250 and now 1000
        // gives (250-0)*100/(1000-0) = 25. The delta of 1 absorbs the clock moving between the
        // activity's computation and this one.
        long past = Utils.getPastCalendar().getTimeInMillis();
        long from = state.getTimes().getOverall().getFrom().getTime();
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals((from - past) * 100 / (System.currentTimeMillis() - past), line.getProgress(), 1);
    }

    @Test
    public void refetchesTheStateOnlyWhenAnHourOld() throws Exception {
        // The 30-minute-old state is under an hour and must be kept. The 61-minute-old state in
        // the second launch is over an hour and must be refetched.
        Host.launch(MainActivity.class, withState(System.currentTimeMillis() - 30 * 60 * 1000));
        final MainActivity old = Host.launch(MainActivity.class, withState(System.currentTimeMillis() - 61 * 60 * 1000));

        // Times appearing on the stale activity's state show its refetch has finished before the
        // requests are counted.
        Host.await(() -> old.getCurrentState().getTimes() != null);

        // A single current_state request in total proves only the stale launch fetched.
        assertEquals(1, count("current_state"));
    }

    @Test
    public void drawerPicksSectionsWithTheirColourAndDatePanel() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class, null);
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.time_sliding_up_panel);
        View toolbar = activity.findViewById(R.id.action_toolbar);

        // Eight drawer entries, the last at index 7 being advice. The age section is the one shown
        // first.
        assertEquals(8, drawer.getAdapter().getCount());
        assertEquals(activity.getString(R.string.title_section_advice), ((TextView) drawer.getChildAt(7)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AgeSectionFragment);
        // The content starts with no bottom padding. Once follows is picked, the padding must
        // equal the sliding panel's height. That height is also checked to be positive, so the
        // equality cannot pass as 0 == 0.
        assertEquals(0, activity.findViewById(R.id.all_content).getPaddingBottom());

        Host.select(activity, Section.FOLLOWS);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FollowersSectionFragment);
        // The toolbar background takes the follows colour from resources.
        assertEquals(activity.getResources().getColor(R.color.menu_follows), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(panel.getPanelHeight(), activity.findViewById(R.id.all_content).getPaddingBottom());
        assertTrue(panel.getPanelHeight() > 0);
        // Picking a section also closes the drawer.
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void aPushedProfileTakesUpAndBack() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class, null);
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // Pushing a profile swaps the drawer indicator for Up and locks the drawer closed.
        // Host.step lets the fragment transaction run before the checks.
        activity.showPeopleFragment(new People("1001"), RequestType.PEOPLE);
        Host.step();

        assertFalse(drawer.mDrawerToggle.isDrawerIndicatorEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(Gravity.START));

        // Home then acts as Up: it empties the back stack, brings the indicator back and leaves
        // the age section in the container.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Host.step();

        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(drawer.mDrawerToggle.isDrawerIndicatorEnabled());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AgeSectionFragment);
    }

    @Test
    public void shareOffersTheTextAndLinkToTheAppsThatTakeIt() {
        // Registers one app that handles a plain-text send, so the package manager has a target to
        // offer when sharing.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.messenger";
        app.activityInfo.name = "Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);
        MainActivity activity = Host.launch(MainActivity.class, null);

        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the share text and the share link joined by one space.
        assertEquals(activity.getString(R.string.share_text) + " " + activity.getString(R.string.share_link),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutClosesTheSessionAndReturnsToLogin() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class, null);

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // Steps once so the work posted by the logout click runs before the started Intent is
        // read.
        Host.step();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDayPickedInTheCalendarIsStoredAndAnnounced() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class, null);
        // Records every broadcast of the time-period-changed action, so the test can require
        // exactly one after a pick.
        final List<Intent> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(activity.getString(R.string.intent_action_time_period_changed)));
        // The day picked is ten days before today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);

        // Clicking the start date opens the calendar dialog, which is then looked up by its
        // fragment tag.
        activity.findViewById(R.id.minDate).performClick();
        Host.step();
        DialogFragment calendar = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        ((com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog) calendar)
                .onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Selecting a day alone is not enough; the pick is committed only when done is clicked.
        calendar.getView().findViewById(com.doomonafireball.betterpickers.R.id.done).performClick();
        Host.step();

        // The stored start must be midnight of the picked day, so hours through milliseconds are
        // zeroed before comparing.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), PreferenceManager.getDefaultSharedPreferences(activity)
                .getLong(activity.getString(R.string.sp_key_start), 0));
        assertEquals(1, announced.size());
        // The start button shows the month abbreviation over the day, on two lines.
        assertEquals(new java.text.SimpleDateFormat("MMM\ndd", java.util.Locale.ENGLISH).format(day.getTime()),
                ((TextView) activity.findViewById(R.id.minDate)).getText().toString());
        // Ten days up to today reads as one week and three days.
        assertEquals("1 w 3 d", ((TextView) activity.findViewById(R.id.rangeLength)).getText().toString());
    }

    @Test
    public void pullToRefreshForcesTheSectionOrPageOnScreen() throws Exception {
        final MainActivity activity = Host.launch(MainActivity.class, null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // The refresh listener is a private field of SwipeRefreshLayout, so reflection reads it.
        // Calling onRefresh then refreshes without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The first friends request, from the initial load, must be logged before refreshing, so
        // that the second one can only come from the refresh.
        Host.await(() -> count("friends") == 1);

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.await(() -> count("friends") == 2);

        // After switching to people, a refresh must hit that page's like_you endpoint. The friends
        // count staying at 2 proves the earlier section was not refetched too.
        final PeopleSectionFragment people = Host.select(activity, Section.PEOPLE);
        Host.await(() -> people.getCurrentPage() != null && count("like_you") == 1);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.await(() -> count("like_you") == 2);
        assertEquals(2, count("friends"));
    }
}
