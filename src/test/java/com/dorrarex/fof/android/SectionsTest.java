/*
 * Robolectric tests that reach each section through MainActivity and check what it shows and does
 * with the service's data. Native graphics mode lets drawn views be read pixel by pixel. setUp
 * launches the activity and waits for its state, so each test starts loaded. Helpers switch pager
 * pages and wait until they settle, read names from list adapters, render views to bitmaps, and
 * count or sample their pixels. The tests combine these to check lists, graphs, the map, advice
 * links, invites, profiles and the block plate.
 */
package com.dorrarex.fof.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrarex.fof.android.fragment.PagerSectionFragment;
import com.dorrarex.fof.android.fragment.UserInfoFragment;
import com.dorrarex.fof.android.fragment.section.MapSectionFragment;
import com.dorrarex.fof.android.fragment.section.page.FollowersPageFragment;
import com.dorrarex.fof.android.fragment.section.page.PeoplePageListFragment;
import com.dorrarex.fof.android.fragment.section.page.StatisticsPageFragment;
import com.dorrarex.fof.android.model.MapPerson;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.stat.Advice;
import com.dorrarex.fof.android.model.stat.Section;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.store.FofProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.algo.StaticCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sections, each reached through the drawer as a user would, with the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionsTest {
    /**
     * The launched MainActivity, created anew in setUp for each test.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Host.launchMain(null);
        // Every test assumes a loaded state, so setup blocks until the activity has one.
        Host.await(() -> activity.getCurrentState() != null);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Reads the name of each adapter item in order. The loop condition checks the adapter on every
     * pass, so a list without an adapter yields an empty list rather than failing.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((People) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /**
     * Switches the section's pager to a position and returns the page shown there, cast to the
     * type. The await requires three things: the current page is of that type, the pager reports
     * that position, and Host.settled holds for the section. hold and release bracket the switch
     * and the wait.
     */
    private static <T extends Fragment> T page(PagerSectionFragment section, int position, Class<T> type) throws Exception {
        Host.hold();
        ((ViewPager) section.getView()).setCurrentItem(position);
        Host.await(() -> type.isInstance(section.getCurrentPage()) && ((ViewPager) section.getView()).getCurrentItem() == position
                && Host.settled(section));
        Host.release();
        return type.cast(section.getCurrentPage());
    }

    private static ListView list(Fragment page) {
        // Pages that list people keep their ListView under the lvMain id.
        return (ListView) page.getView().findViewById(R.id.lvMain);
    }

    /**
     * Renders the view at its laid-out size. createBitmap rejects a zero width or height, so
     * callers wait for layout first, as the energy test does.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts pixels that equal the colour exactly, alpha included, so blended edge pixels are not
     * counted.
     */
    private static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * The opacity at the given angle, clockwise from the top, on the circle LoaderFragment draws
     * its arc along.
     */
    private static int alpha(Bitmap arc, double degrees) {
        // Samples a circle 5 pixels inside the bitmap's edge. 0 degrees maps to the top centre
        // (centre, centre - radius) and 90 degrees to the right. For example, width 100 gives
        // centre 50 and radius 45, and 90 degrees samples (95, 50).
        double centre = arc.getWidth() / 2.0;
        double radius = (arc.getWidth() - 10) / 2.0;
        return Color.alpha(arc.getPixel((int) Math.round(centre + radius * Math.sin(Math.toRadians(degrees))),
                (int) Math.round(centre - radius * Math.cos(Math.toRadians(degrees)))));
    }

    @Test
    public void ageDrawsTheFriendsAndFiltersThemByGender() throws Exception {
        final GridView people = (GridView) activity.findViewById(R.id.people_grid);
        View graph = activity.findViewById(R.id.age_graph);
        // The age grid must hold all 8 friends before the filter is applied.
        Host.await(() -> people.getAdapter() != null && people.getAdapter().getCount() == 8);
        Bitmap all = draw(graph);
        // At least one pixel in the ages colour shows the graph was drawn with the data.
        assertTrue(pixels(all, activity.getResources().getColor(R.color.menu_ages)) > 0);

        // Filtering to men halves the grid to 4, each of them MALE. The graph is redrawn as well,
        // so its bitmap differs from the unfiltered one.
        activity.findViewById(R.id.gender_men).performClick();
        Host.await(() -> people.getAdapter().getCount() == 4);

        for (int i = 0; i < 4; i++) {
            assertEquals(People.Gender.MALE, ((People) people.getAdapter().getItem(i)).getGender());
        }
        assertTrue(!all.sameAs(draw(graph)));
    }

    @Test
    public void followsListsTheFollowersAndUnfollowersOfTheRange() throws Exception {
        PagerSectionFragment follows = Host.select(activity, Section.FOLLOWS);
        // Page 0 of the follows pager holds the followers and page 1 the unfollowers.
        final ListView followers = list(page(follows, 0, FollowersPageFragment.class));
        // Waiting on the child count as well as the adapter ensures the rows are laid out before
        // their text is read.
        Host.await(() -> followers.getAdapter().getCount() == 2 && followers.getChildCount() == 2);

        assertTrue(names(followers).containsAll(java.util.Arrays.asList("Carla Mendes", "Filipe Rocha")));
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        // With only two rows, child index matches adapter position, so the name's index also picks
        // Carla's row view.
        int carla = names(followers).indexOf("Carla Mendes");
        // The followed date shows the month and year of ten days ago, inside the followed_on text.
        assertEquals(String.format(activity.getString(R.string.followed_on), String.format("%1$tm.%1$tY", tenDaysAgo)),
                ((TextView) followers.getChildAt(carla).findViewById(R.id.tv_followed_date)).getText().toString());

        final ListView unfollowers = list(page(follows, 1, FollowersPageFragment.class));
        Host.await(() -> unfollowers.getAdapter().getCount() == 2);
        assertTrue(names(unfollowers).containsAll(java.util.Arrays.asList("Diogo Alves", "Hugo Pereira")));
    }

    @Test
    public void energyDrawsTheGraphOfTheResponse() throws Exception {
        Host.select(activity, Section.ENERGY);
        final View graph = activity.findViewById(R.id.energy_graph);
        int color = activity.getResources().getColor(R.color.menu_energy);

        // Waits for both layout and the energy colour, so the graph has been drawn from the
        // response, then checks that the energy endpoint was requested.
        Host.await(() -> graph.getWidth() > 0 && pixels(draw(graph), color) > 0);

        assertTrue(Host.service().requests().contains("energy?token=" + Host.service().token()));
    }

    @Test
    public void peopleRanksTheFriendsAndInvitesOnALongPress() throws Exception {
        PagerSectionFragment section = Host.select(activity, Section.PEOPLE);
        final ListView fans = list(page(section, 0, PeoplePageListFragment.class));
        // At least four laid-out rows are needed: three for the ranking check and a fourth for
        // rebinding at the end.
        Host.await(() -> fans.getAdapter().getCount() >= 4 && fans.getChildCount() >= 4);

        // The first three names give the ranking order, and the top fan's first counter reads 11.
        assertEquals(java.util.Arrays.asList("Anna Silva", "Gabriela Lima", "Filipe Rocha"), names(fans).subList(0, 3));
        View row = fans.getChildAt(0);
        assertEquals("11", ((TextView) row.findViewById(R.id.tv_meta_1)).getText().toString());

        // Consumed, so no click follows the long press.
        assertTrue(row.performLongClick());

        // The long press opens the invite plate together with its expandable part.
        assertEquals(View.VISIBLE, row.findViewById(R.id.invite_plate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
        ((TextView) row.findViewById(R.id.invite_text)).setText("See you soon");
        // Sending posts an invite with the person's id, the typed text and the like_you type.
        // After the success toast the expandable part collapses.
        row.findViewById(R.id.btn_send_invite).performClick();
        Host.await(() -> activity.getString(R.string.invite_succes).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.service().requests().contains("invite?ids=1001&text=See you soon&type=like_you&token="
                + Host.service().token()));
        assertEquals(View.GONE, row.findViewById(R.id.expandable).getVisibility());

        // A second long press reopens the plate. Cancel hides it and brings back the icon panel.
        row.performLongClick();
        row.findViewById(R.id.btn_cansel).performClick();

        assertEquals(View.GONE, row.findViewById(R.id.invite_plate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_panel).getVisibility());

        // A row reused for another person does not keep the panel opened for the first.
        row.performLongClick();
        // Rebinding the same row view to position 3, a different person, must reset the plate that
        // was opened for row 0.
        fans.getAdapter().getView(3, row, fans);
        assertEquals(View.GONE, row.findViewById(R.id.invite_plate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_panel).getVisibility());
    }

    @Test
    public void alertRanksTheFoes() throws Exception {
        PagerSectionFragment section = Host.select(activity, Section.ALERT);
        final ListView aliens = list(page(section, 0, PeoplePageListFragment.class));
        // The alert pager's first page must hold at least 7 foes, with Bruno Costa first, and its
        // page 3 is titled links_posters.
        Host.await(() -> aliens.getAdapter().getCount() >= 7);

        assertEquals("Bruno Costa", names(aliens).get(0));
        assertEquals(activity.getString(R.string.links_posters), ((ViewPager) section.getView()).getAdapter().getPageTitle(3));
    }

    @Test
    public void mapClustersThePeopleAndOpensTheirPlace() throws Exception {
        final MapSectionFragment map = Host.select(activity, Section.MAP);
        // markers is a private field of GoogleMap, read by reflection. A non-empty list means the
        // fragment has placed its people on the map.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        Host.await(() -> !((List<?>) markers.get(map.getMap())).isEmpty());

        // Queries the same locations view and converts it with the fragment's own TRANSFORMER,
        // giving the 7 located people.
        Cursor cursor = activity.getContentResolver().query(FofProvider.contentUri("locations_view"),
                new String[]{"_id", "locations_t__id", "locations_t_lat", "locations_t_lng"}, null, null, null);
        List<MapPerson> people = MapSectionFragment.TRANSFORMER.apply(cursor);
        cursor.close();
        assertEquals(7, people.size());
        // A hand-built cluster at (0, 0) holding all seven people. Clicking it must zoom the
        // camera in past the recorded zoom.
        StaticCluster<MapPerson> cluster = new StaticCluster<>(new LatLng(0, 0));
        for (MapPerson person : people) {
            cluster.add(person);
        }
        float zoom = map.getMap().getCameraPosition().zoom;

        map.onClusterClick(cluster);

        assertTrue(map.getMap().getCameraPosition().zoom > zoom);
        map.onClusterItemClick(people.get(0));
        assertEquals("fb://page/" + people.get(0).getLocationId(),
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void statisticsSumTheCountsOfTheRange() throws Exception {
        PagerSectionFragment section = Host.select(activity, Section.STATISTICS);
        // Page 0 of statistics holds the counts summed over the range: 17 for status and 7 for
        // links. The pager has three pages.
        final StatisticsPageFragment timeline = page(section, 0, StatisticsPageFragment.class);
        final TextView status = (TextView) timeline.getView().findViewById(R.id.tv_status_val);

        Host.await(() -> "17".equals(status.getText().toString()));

        assertEquals("7", ((TextView) timeline.getView().findViewById(R.id.tv_links_val)).getText().toString());
        assertEquals(3, ((ViewPager) section.getView()).getAdapter().getCount());
    }

    @Test
    public void adviceShowsTheCardsAndOpensTheirPage() throws Exception {
        Host.select(activity, Section.ADVICE);
        LinearLayout cards = (LinearLayout) activity.findViewById(R.id.advice_list);

        // Four cards in Advice.ADVICES order, each titled from its titleId.
        assertEquals(4, cards.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.getString(Advice.ADVICES.get(i).titleId),
                    ((TextView) cards.getChildAt(i).findViewById(R.id.tv_advice_title)).getText().toString());
        }
        cards.getChildAt(0).performClick();
        // The first card opens its fb: link directly, as activity checking is not yet enabled.
        assertEquals("fb:///allactivity?log_filter=taggedphotos", shadowOf(activity).getNextStartedActivity().getDataString());

        // Without the Facebook app the page opens on the web site.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the two web addresses get a browser, so once checking is on, the fb: links of cards
        // 2 and 3 do not resolve and those cards must open these pages instead.
        for (String web : new String[]{"https://m.facebook.com/privacy/touch/apps/", "https://m.facebook.com/allactivity?log_filter=search"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        cards.getChildAt(2).performClick();
        assertEquals("https://m.facebook.com/privacy/touch/apps/", shadowOf(activity).getNextStartedActivity().getDataString());
        cards.getChildAt(3).performClick();
        assertEquals("https://m.facebook.com/allactivity?log_filter=search", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Opens a profile and waits, between hold and release as in page, until the container holds a
     * settled UserInfoFragment.
     */
    private void showProfile(String id) throws Exception {
        Host.hold();
        activity.showPeopleFragment(new People(id), RequestType.PEOPLE);
        Host.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserInfoFragment
                && Host.settled(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        Host.release();
    }

    @Test
    public void profileShowsThePersonRefreshedByAPeopleRequest() throws Exception {
        final GridView friends = (GridView) activity.findViewById(R.id.people_grid);
        // The friends grid must be loaded with all 8 before a profile is opened.
        Host.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 8);

        showProfile("1006");
        final TextView links = (TextView) activity.findViewById(R.id.tv_links);
        // The links count of 6 shows the people request has refreshed the profile, so the fields
        // read below are current.
        Host.await(() -> "6".equals(links.getText().toString()));

        assertEquals("Filipe Rocha", ((TextView) activity.findViewById(R.id.tv_people_name)).getText().toString());
        assertEquals("@filipe.r", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
        Calendar fourDaysAgo = Calendar.getInstance();
        fourDaysAgo.add(Calendar.DAY_OF_MONTH, -4);
        // Last activity shows four days ago as day.month.year.
        assertEquals(String.format("%1$td.%1$tm.%1$tY", fourDaysAgo),
                ((TextView) activity.findViewById(R.id.tv_last_activity)).getText().toString());
        activity.findViewById(R.id.facebook_btn).performClick();
        assertEquals("fb://page/1006", shadowOf(activity).getNextStartedActivity().getDataString());

        // Another person within the ten minutes has counters of their own.
        activity.onBackPressed();
        // The status awaited is Diogo's own 7, and his name replaces Filipe's in the header.
        showProfile("1004");
        final TextView status = (TextView) activity.findViewById(R.id.tv_status);
        Host.await(() -> "7".equals(status.getText().toString()));
        assertEquals("Diogo Alves", ((TextView) activity.findViewById(R.id.tv_people_name)).getText().toString());
    }

    @Test
    public void aBlockWithLaterDataShowsThePlateUntilTheRangeMoves() throws Exception {
        PagerSectionFragment section = Host.select(activity, Section.ALERT);
        // Page 3 of the alert pager is the block whose data starts later than the range, so it
        // shows the progress plate instead of a list.
        final PeoplePageListFragment links = page(section, 3, PeoplePageListFragment.class);
        final View plate = links.getView().findViewById(R.id.progress_container);
        Host.await(() -> plate.getVisibility() == View.VISIBLE);
        TextView hours = (TextView) plate.findViewById(R.id.left_hours);

        // The plate shows 5 hours left, and its text embeds the range_week_days string formatted
        // with 2 and 6.
        assertEquals(String.format(activity.getString(R.string.hour_left), 5), hours.getText().toString());
        assertEquals(String.format(activity.getString(R.string.block_plate_text),
                String.format(activity.getString(R.string.range_week_days), 2, 6)),
                ((TextView) plate.findViewById(R.id.empty_text)).getText().toString());
        // The arc runs clockwise from the top over the share of the past year since the block's
        // data starts, 20 days of it: about 20 degrees.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.left_hour_oval);
        // Only the hours label's background is drawn, at the oval's size, so the arc can be
        // sampled. Opaque at 10 degrees and clear at 30 and 180 matches an arc of about 20
        // degrees.
        Bitmap arc = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        ShapeDrawable background = (ShapeDrawable) hours.getBackground();
        background.setBounds(0, 0, size, size);
        background.draw(new Canvas(arc));
        assertTrue(alpha(arc, 10) > 0);
        assertEquals(0, alpha(arc, 30));
        assertEquals(0, alpha(arc, 180));

        // Showing the available data hides the plate and moves the stored range start to 20 days
        // ago, where the block's data begins.
        plate.findViewById(R.id.btn_show_available_data).performClick();
        Host.await(() -> plate.getVisibility() != View.VISIBLE);

        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -20);
        // Compared as calendar dates only, since the test does not fix the time of day of the
        // stored start.
        assertEquals(String.format("%1$tY-%1$tm-%1$td", from), String.format("%1$tY-%1$tm-%1$td",
                PreferenceManager.getDefaultSharedPreferences(activity).getLong(activity.getString(R.string.sp_key_start), 0)));
    }
}
