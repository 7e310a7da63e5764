/*
 * Runs UpdateDataCommand end to end against the service that Host provides. Each test shapes the
 * served data or the session, runs the command through update, and then checks one of three
 * things: the callback's result, the rows the command wrote through FofProvider, or the requests
 * the service recorded. update blocks until the callback has added one more entry to results, so
 * commands run one after another and results grows in call order. The window is the last three
 * months ending now, and a test moves start only to change the period the command asks for.
 */
package com.dorrarex.fof.android.commands;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.dorrarex.fof.android.Host;
import com.dorrarex.fof.android.exception.FofServiceException;
import com.dorrarex.fof.android.model.stat.DateDataType;
import com.dorrarex.fof.android.model.stat.PeopleType;
import com.dorrarex.fof.android.model.stat.Statistics;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.newapi.response.FofResponse;
import com.dorrarex.fof.android.store.FofProvider;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateDataCommandTest {
    /**
     * Callback outcomes in call order. Each entry is a FofResponse, the string "cached" for a null
     * response, or the exception passed to onUpdateError.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Window bounds in epoch milliseconds, passed as ARG_START and ARG_END. They are set afresh
     * before each test.
     */
    private long start;
    private long end;

    @Before
    public void setUp() throws Exception {
        // After this the active session is open, which withoutAnOpenSessionNothingIsAsked relies
        // on when it closes that session.
        Host.setUp();
        Calendar calendar = Calendar.getInstance();
        end = calendar.getTimeInMillis();
        // Three calendar months back at the same time of day. For example, an end on 15 May gives
        // a start on 15 February.
        calendar.add(Calendar.MONTH, -3);
        start = calendar.getTimeInMillis();
    }

    /**
     * Runs the command as LoaderFragment does and returns what its callback received: the
     * response (null when the cache answered) or the error.
     */
    private Object update(RequestType type, boolean force) throws Exception {
        Bundle args = new Bundle();
        // The request type travels as its ordinal, so the command decodes it by the position of
        // the RequestType constant.
        args.putInt("ARG_REQUEST_TYPE", type.ordinal());
        args.putLong(UpdateDataCommand.ARG_START, start);
        args.putLong(UpdateDataCommand.ARG_END, end);
        args.putBoolean(UpdateDataCommand.ARG_FORCE, force);
        // The index the answer to this call will take, since results may already hold answers from
        // earlier calls in the same test.
        final int count = results.size();
        // execute may return before the callback runs, so the answer is collected through
        // Host.await below rather than read right away.
        UpdateDataCommand.execute(RuntimeEnvironment.getApplication(), new UpdateDataCommand.UpdateCommandCallback() {
            @Override
            protected void onUpdateSuccess(FofResponse data) {
                // A null response means the command answered from its cache. It is stored as
                // "cached" so tests can compare it with assertEquals.
                results.add(data == null ? "cached" : data);
            }

            @Override
            protected void onUpdateError(Exception e) {
                results.add(e);
            }
        }, null, args);
        // Waits until the callback has added an entry. Each call is expected to produce exactly
        // one.
        Host.await(() -> results.size() > count);
        return results.get(count);
    }

    private static int rows(String table, String where) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Counts the rows of a table or view matching a raw SQL where clause. A null clause counts
        // every row.
        Cursor cursor = resolver.query(FofProvider.contentUri(table), null, where, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Adds to the served data what the person did, or how they followed, on the given day.
     */
    private static void serve(String list, String person, LocalDate day, String field, Object value) {
        // The entry goes into the named JSON array of the service's data. day is a signed offset
        // from today, so seven days ago becomes -7, and the value is always sent as a string.
        JsonObject entry = new JsonObject();
        entry.addProperty("person", person);
        entry.addProperty("day", ChronoUnit.DAYS.between(LocalDate.now(), day));
        entry.addProperty(field, String.valueOf(value));
        Host.service().data().getAsJsonArray(list).add(entry);
    }

    private static int requests(String endpoint) {
        int count = 0;
        for (String request : Host.service().requests()) {
            // Requiring "?" after the endpoint means "friends" does not count a request such as
            // "friends_list?...".
            count += request.startsWith(endpoint + "?") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void storesEachEndpointsAnswerInTheProvider() throws Exception {
        // Someone not stored yet, who followed and later unfollowed.
        serve("follows", "1001", LocalDate.now().minusDays(20), "event", "followed");
        serve("follows", "1001", LocalDate.now().minusDays(7), "event", "unfollowed");
        // Each endpoint is asked once without force, and each must answer with a fresh response
        // rather than the cache.
        for (RequestType type : new RequestType[]{RequestType.FOLLOWS, RequestType.FRIENDS, RequestType.LOCATIONS,
                RequestType.FEED, RequestType.LIKE_YOU}) {
            assertTrue(update(type, false) instanceof FofResponse);
        }

        // The expected counts depend on the data set the service serves as well as on the two
        // follow events added above.
        assertEquals(8, rows("peoples", "age IS NOT NULL"));
        assertEquals(3, rows("peoples", "followed IS NOT NULL"));
        assertEquals(1, rows("peoples", "followed IS NOT NULL AND unfollowed IS NOT NULL"));
        assertEquals(4, rows("locations", null));
        assertEquals(7, rows("locations_view", null));
        // Statistics and PeopleType constants are matched by ordinal, the form in which the type
        // columns are stored.
        assertTrue(rows("statistics", "type = " + Statistics.YOUR_TIMELINE_STATS.ordinal()) > 0);
        assertTrue(rows("fof_view", "meta_t_type = " + PeopleType.YOUR_BIGGEST_FANS.ordinal()) > 0);
    }

    @Test
    public void anEnergyAnswerSurvivesAParcel() throws Exception {
        // An ENERGY answer carries nodes and links. Writing it to a Parcel and reading it back
        // through CREATOR must keep the first node's name and the first link's target.
        FofResponse energy = (FofResponse) update(RequestType.ENERGY, false);
        Parcel parcel = Parcel.obtain();
        energy.writeToParcel(parcel, 0);
        // Rewinding is needed because createFromParcel reads from the current position, which is
        // at the end of the written data.
        parcel.setDataPosition(0);

        FofResponse copy = FofResponse.CREATOR.createFromParcel(parcel);
        assertEquals(energy.energy.getNodes().get(0).getName(), copy.energy.getNodes().get(0).getName());
        assertEquals(energy.energy.getLinks().get(0).getTarget(), copy.energy.getLinks().get(0).getTarget());
    }

    @Test
    public void answersFromTheCacheForTenMinutesUnlessForced() throws Exception {
        // Within the cache time an unforced second call answers "cached" and sends nothing, while
        // force sends again. So three calls produce two friends requests.
        assertTrue(update(RequestType.FRIENDS, false) instanceof FofResponse);
        assertEquals("cached", update(RequestType.FRIENDS, false));
        assertTrue(update(RequestType.FRIENDS, true) instanceof FofResponse);
        assertEquals(2, requests("friends"));

        // The last load time is kept in the default shared preferences under the request type's
        // name. Setting it one millisecond older than CACHE_TIME_MILLISECONDS makes the next
        // unforced call reach the service.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("FRIENDS", System.currentTimeMillis() - UpdateDataCommand.CACHE_TIME_MILLISECONDS - 1).commit();
        assertTrue(update(RequestType.FRIENDS, false) instanceof FofResponse);

        update(RequestType.LIKE_YOU, false);
        // Moving start back one millisecond changes the requested window. That alone misses the
        // cache without force, hence two like_you requests.
        start -= 1;
        assertTrue(update(RequestType.LIKE_YOU, false) instanceof FofResponse);
        assertEquals(2, requests("like_you"));
        // lastHeaders reflects the most recent request, here the second like_you one.
        assertEquals("application/json;versions=1", Host.service().lastHeaders().getFirst("Accept"));
        assertEquals("public, max-age=60", Host.service().lastHeaders().getFirst("Cache-Control"));
    }

    @Test
    public void asksForMonthsUntilAnEndpointIsLoadedOnceAndKeepsThemBesideTheDays() throws Exception {
        // The first day of the previous month. For example, today 2024-03-15 gives 2024-02-01, and
        // the second activity lands nine days later on 2024-02-10.
        LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        serve("activity", "me", first, "status", 2);
        serve("activity", "1002", first.plusDays(9), "status", 3);

        // The first, unforced load of the endpoint asks with a period starting "m*d". The forced
        // reload afterwards asks with "d" only.
        update(RequestType.YOUR_STUFF, false);
        update(RequestType.YOUR_STUFF, true);

        List<String> requests = Host.service().requests();
        assertTrue(requests.get(0), requests.get(0).contains("period=m*d"));
        assertTrue(requests.get(1), requests.get(1).contains("period=d"));
        // Selects YOUR_STUFF rows within the month of first. The LIKE prefix is the first eight
        // characters, so "2024-02-01" gives "2024-02-%".
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(FofProvider.contentUri("statistics"),
                new String[]{"date_type", "date", "status"}, "type = ? AND date LIKE ?",
                new String[]{String.valueOf(Statistics.YOUR_STUFF.ordinal()), first.toString().substring(0, 8) + "%"}, null);
        // month takes the status of the MONTH row, or stays -1 if there is none. days sums status
        // over the day rows, and firstDay sums only those dated on first.
        int month = -1;
        int days = 0;
        int firstDay = 0;
        while (cursor.moveToNext()) {
            if (cursor.getInt(0) == DateDataType.MONTH.ordinal()) {
                month = cursor.getInt(2);
            } else {
                days += cursor.getInt(2);
                firstDay += cursor.getString(1).startsWith(first.toString()) ? cursor.getInt(2) : 0;
            }
        }
        cursor.close();
        // The served entries add 2 on first and 3 nine days later, so at least those amounts must
        // appear. The month row must equal the sum of its days.
        assertTrue(firstDay >= 2 && days >= firstDay + 3);
        assertEquals(days, month);
    }

    @Test
    public void aServiceErrorIsReportedAndNotCached() throws Exception {
        // A token the service rejects makes it answer with an OAuthException error.
        Host.openSession("another-token");

        Object error = update(RequestType.FRIENDS, false);

        assertTrue(error instanceof FofServiceException);
        assertEquals("OAuthException: Invalid token", ((Exception) error).getMessage());
        // The error is not cached: the second call reaches the service again, so two friends
        // requests are recorded.
        assertTrue(update(RequestType.FRIENDS, false) instanceof FofServiceException);
        assertEquals(2, requests("friends"));
    }

    @Test
    public void withoutAnOpenSessionNothingIsAsked() throws Exception {
        // With the active session closed, the command fails with a FacebookException before any
        // request is sent.
        Session.getActiveSession().closeAndClearTokenInformation();

        assertTrue(update(RequestType.FRIENDS, false) instanceof FacebookException);
        assertEquals(0, Host.service().requests().size());
    }

    @Test
    public void periodStringKeepsYearAndMonthOfEachEnd() {
        Calendar from = Calendar.getInstance();
        // The range runs from 31 January 23:59 to 1 March 00:00, 2024. Only the year and month of
        // each end appear after the "m*d" prefix, so the day and time do not change the string.
        from.set(2024, Calendar.JANUARY, 31, 23, 59);
        Calendar till = Calendar.getInstance();
        till.set(2024, Calendar.MARCH, 1, 0, 0);
        UpdateDataCommand command = new UpdateDataCommand();

        assertEquals("m*d2024-01,2024-03", command.getPeriodStr(RequestType.STARS, from.getTimeInMillis(), till.getTimeInMillis(), true));
    }
}
