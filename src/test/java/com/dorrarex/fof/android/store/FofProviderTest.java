/*
 * Drives FofProvider through the application's ContentResolver, whose Robolectric shadow records
 * change notifications. The helpers build peoples and meta rows, and read back either names sorted
 * by name or the last path segment of each notified uri. The tests cover dir and item routes,
 * group-by sums on fof_view, which notifications each write raises, insert conflict modes, and
 * that views refuse inserts.
 */
package com.dorrarex.fof.android.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorrarex.fof.android.model.People;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FofProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues person(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        return values;
    }

    /**
     * Every meta row has type 0 and is tied to a person by people_id. Its value is what the
     * group-by test sums.
     */
    private static ContentValues meta(String peopleId, String date, float value) {
        ContentValues values = new ContentValues();
        values.put("people_id", peopleId);
        values.put("type", 0);
        values.put("date", date);
        values.put("value", value);
        return values;
    }

    private List<String> names(Uri uri) {
        List<String> names = new ArrayList<>();
        // Sorting by name keeps the list comparisons independent of insert order.
        Cursor cursor = resolver.query(uri, new String[]{"name"}, null, null, "name");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private List<String> notified() {
        List<String> uris = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(resolver).getNotifiedUris()) {
            // Keeping only the last path segment shows each notified uri as its table or view
            // name, such as "peoples".
            uris.add(notified.uri.getLastPathSegment());
        }
        return uris;
    }

    @Test
    public void itemRoutesReachOnePersonAndDirRoutesAll() {
        resolver.bulkInsert(FofProvider.contentUri("peoples"), new ContentValues[]{person("1", "Ana"), person("2", "Rui")});

        // The dir route returns every row, while the people_item route with id "2" returns only
        // Rui.
        assertEquals(java.util.Arrays.asList("Ana", "Rui"), names(FofProvider.contentUri("peoples")));
        assertEquals(java.util.Arrays.asList("Rui"), names(FofProvider.contentUri("people_item", "2")));

        // An id appended to the dir path and the item path each update exactly one row.
        assertEquals(1, resolver.update(FofProvider.contentUri("peoples", "1"), person("1", "Ana Maria"), null, null));
        assertEquals(1, resolver.update(FofProvider.contentUri("people_item", "2"), person("2", "Rui Pedro"), null, null));
        assertEquals(java.util.Arrays.asList("Ana Maria", "Rui Pedro"), names(FofProvider.contentUri("peoples")));
        Cursor rui = resolver.query(FofProvider.contentUri("people_item", "2"), null, null, null, null);
        rui.moveToFirst();
        // A row written with only _id and name reads back through People's cursor constructor with
        // a null age.
        assertNull(new People(rui).age);
        rui.close();

        // getType builds the MIME type from the cursor base type, "/vnd.", AUTHORITY and the item
        // or dir subtype, according to the route.
        assertEquals(ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + FofProvider.AUTHORITY + FofProvider.SUBTYPE_ITEM,
                resolver.getType(FofProvider.contentUri("people_item", "2")));
        assertEquals(ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + FofProvider.AUTHORITY + FofProvider.SUBTYPE_DIR,
                resolver.getType(FofProvider.contentUri("peoples")));
    }

    @Test
    public void groupByQueriesSumPerGroup() {
        resolver.bulkInsert(FofProvider.contentUri("peoples"), new ContentValues[]{person("1", "Ana"), person("2", "Rui")});
        resolver.bulkInsert(FofProvider.contentUri("meta"), new ContentValues[]{
                meta("1", "2024-01-01 00:00:00", 2), meta("1", "2024-01-02 00:00:00", 3), meta("2", "2024-01-01 00:00:00", 4)});

        // Grouping fof_view by meta_t_people_id makes the sum column total each person: 2 + 3 = 5
        // for person 1 and 4 for person 2.
        Cursor cursor = resolver.query(FofProvider.contentUriGroupBy("fof_view", "meta_t_people_id"),
                new String[]{"meta_t_people_id", "sum (meta_t_value) as sum_value"}, null, null, "meta_t_people_id");

        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(5f, cursor.getFloat(1), 0);
        cursor.moveToNext();
        assertEquals(4f, cursor.getFloat(1), 0);
        cursor.close();
    }

    @Test
    public void changesNotifyTheUriAndItsViewsUnlessNoNotify() {
        // The no-notify uri writes without raising any notification, so the recorded list stays
        // empty.
        resolver.bulkInsert(FofProvider.contentUriNoNotify("peoples"), new ContentValues[]{person("1", "Ana")});
        assertTrue(notified().isEmpty());

        resolver.bulkInsert(FofProvider.contentUri("peoples"), new ContentValues[]{person("2", "Rui")});
        resolver.bulkInsert(FofProvider.contentUri("meta"), new ContentValues[]{meta("2", "2024-01-01 00:00:00", 1)});
        ContentValues likes = new ContentValues();
        likes.put("likes", 1);
        resolver.update(FofProvider.contentUri("statistics"), likes, null, null);

        // A peoples insert also notifies locations_view, and a meta insert also notifies fof_view,
        // in this order. The statistics update notifies only statistics.
        assertEquals(java.util.Arrays.asList("peoples", "locations_view", "meta", "fof_view", "statistics"), notified());
    }

    @Test
    public void conflictModesReplaceByDefaultAndOtherwiseKeepTheFirstRow() {
        Uri peoples = FofProvider.contentUri("peoples");
        resolver.bulkInsert(peoples, new ContentValues[]{person("1", "Ana")});

        // In INSERT mode a duplicate _id is not written, bulkInsert reports 0, and Ana stays.
        assertEquals(0, resolver.bulkInsert(FofProvider.contentUriBulkInsert("peoples", FofProvider.BulkInsertConflictMode.INSERT),
                new ContentValues[]{person("1", "Eva")}));
        assertEquals(java.util.Arrays.asList("Ana"), names(peoples));
        // With CONFLICT_IGNORE a duplicate insert returns a uri ending in "-1" and leaves the row
        // as it was.
        assertEquals("-1", resolver.insert(FofProvider.contentUriInsert("peoples", SQLiteDatabase.CONFLICT_IGNORE),
                person("1", "Eva")).getLastPathSegment());
        assertEquals(java.util.Arrays.asList("Ana"), names(peoples));

        // The default bulk insert and a plain insert both replace the row with the same _id, so
        // only the last name, Ines, remains.
        assertEquals(1, resolver.bulkInsert(peoples, new ContentValues[]{person("1", "Eva")}));
        resolver.insert(peoples, person("1", "Ines"));
        assertEquals(java.util.Arrays.asList("Ines"), names(peoples));
    }

    @Test
    public void viewsRefuseWrites() {
        try {
            // fof_view has no insert route, so the provider throws IllegalArgumentException
            // starting "Unsupported uri". fail runs only if insert returns normally.
            resolver.insert(FofProvider.contentUri("fof_view"), person("1", "Ana"));
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Unsupported uri"));
        }
    }
}
