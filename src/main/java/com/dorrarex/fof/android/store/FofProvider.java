package com.dorrarex.fof.android.store;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Provider that works with FOF entries.
 * <p>
 * The {@link FofProvider#applyBatch(ArrayList)} is overridden to allow the
 * execution of operations inside a single transaction. Transactions can be
 * performed the usual way: {@link ContentResolver#applyBatch(String, ArrayList)}.
 * <p>
 * {@code ContentValues} passed to <strong>insert</strong> and
 * <strong>update</strong> methods use the columns name as keys.
 * <h3>Informing listeners about changes</h3>
 * By default listeners are notified (by means of
 * {@link ContentResolver#notifyChange(Uri, android.database.ContentObserver)}) about changes
 * on the uri that called the respective method; changes on the peoples, meta and locations
 * tables also notify the views built on them. The notification takes place after the data
 * operation has been performed, unless the uri carries the {@link UriBuilder#FRAGMENT_NO_NOTIFY}
 * fragment.
 * <h3>Informing the provider about certain operations</h3>
 * A limit can be associated to a returned resultset via the {@link UriBuilder#QUERY_LIMIT}
 * query parameter, for example appending <i>?limit=20</i> to the uri will restrict the number
 * of returned rows to (max) twenty. Grouping works the same way via
 * {@link UriBuilder#QUERY_GROUP_BY}.
 * <h3>Querying a FOF entry</h3>
 * Just create an uri using the hosting dir followed by the units id, for
 * instance given the <em>peoples</em> dir, <code>peoples/123456</code> will
 * return the entry with id <em>123456</em>.
 * <p>
 * Please see {@link UriBuilder} for details involving
 * instantiating/manipulating uris.
 * <p>
 * <b>Bulk insert</b> modes:
 * <ul>
 * <li>Insert: content url + insert mode, example:
 * <pre>
 * FofProvider.getUriBuilder().append("peoples").noNotify().bulkInsertMode(BulkInsertConflictMode.INSERT).build()
 * </pre>
 * </li>
 * <li>Replace: content url + replace mode:
 * <pre>
 * FofProvider.getUriBuilder().append("peoples").noNotify().bulkInsertMode(BulkInsertConflictMode.REPLACE).build()
 * </pre>
 * </li>
 * <li>Default: content url, defaults to replace
 * </li>
 * </ul>
 * <p/>
 * <b>Single insert</b> modes:
 * <ul>
 * <li>Insert: content url + insert mode, example:
 * <pre>
 * FofProvider.getUriBuilder().append("peoples").noNotify().insertConflictMode(SQLiteDatabase.CONFLICT_IGNORE).build()
 * </pre>
 * </li>
 * <li>Default: content url, defaults to replace
 * </li>
 * </ul>
 */
@SuppressWarnings("deprecation")
public class FofProvider extends ContentProvider {

    /**
     * The low four bits of a match code give its kind (item, dir or custom); the higher bits tell
     * the routes apart.
     */
    protected static final int MATCH_TYPE_MASK = 0xF;
    /**
     * Indicates that the uri targets a single unit in the store.
     */
    protected static final int MATCH_TYPE_ITEM = 0x1;
    /**
     * Indicates that the uri will yield a collection of units.
     */
    protected static final int MATCH_TYPE_DIR = 0x2;
    /**
     * Indicates that the uri maps to a custom mime type taken from {@link #customTypes}.
     */
    protected static final int MATCH_TYPE_CUSTOM = 0x3;

    /**
     * Dir suffix associated though not mandatory (in definition) to
     * {@link #MATCH_TYPE_DIR}.
     */
    public static final String SUBTYPE_DIR = ".dir";
    /**
     * Item suffix associated though not mandatory (in definition) to
     * {@link #MATCH_TYPE_ITEM} directories.
     */
    public static final String SUBTYPE_ITEM = ".item";
    // Fragment keys

    /**
     * Ignore notification for item being operated on.
     *
     * @deprecated see {@link UriBuilder} instead
     */
    @Deprecated
    public static final String FRAGMENT_NO_NOTIFY = UriBuilder.FRAGMENT_NO_NOTIFY;
    // QueryValues keys
    @Deprecated
    public static final String QUERY_LIMIT = UriBuilder.QUERY_LIMIT;
    @Deprecated
    public static final String QUERY_GROUP_BY = UriBuilder.QUERY_GROUP_BY;
    public static final String TAG = FofProvider.class.getSimpleName();
    public static final String AUTHORITY = "com.dorrarex.fof.android.providers.FofProvider";
    /**
     * Base uri identifying the provider.
     */
    public static final Uri BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
            + AUTHORITY);

    protected static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Custom mime types for custom matches; indexed by id.
     */
    protected static final SparseArray<String> customTypes = new SparseArray<String>();

    /**
     * Each route code is a distinct base in steps of 0x10 ORed with its kind, so masking with
     * MATCH_TYPE_MASK gives the kind back; for example 0x1000 | 0x2 = 0x1002 masks to 0x2 (dir).
     */
    protected static final int MATCH_PEOPLESTABLE_CONTENT_URI = 0x1000 | MATCH_TYPE_DIR;
    protected static final int MATCH_PEOPLESTABLE_CONTENT_URI_ITEM = 0x1010 | MATCH_TYPE_ITEM;
    /**
     * This has the same item kind as the peoples item route and differs only in its upper bits.
     */
    protected static final int MATCH_PEOPLESTABLE_CONTENT_URI_ITEM_ITEM = 0x1020 | MATCH_TYPE_ITEM;

    /**
     * Any new route needs a base not used above, and its low nibble must stay free for the kind
     * bits.
     */
    protected static final int MATCH_STATISTICSTABLE_CONTENT_URI = 0x1030 | MATCH_TYPE_DIR;
    protected static final int MATCH_STATISTICSTABLE_CONTENT_URI_ITEM = 0x1040 | MATCH_TYPE_ITEM;
    protected static final int MATCH_METATABLE_CONTENT_URI = 0x1050 | MATCH_TYPE_DIR;

    protected static final int MATCH_METATABLE_CONTENT_URI_ITEM = 0x1060 | MATCH_TYPE_ITEM;
    protected static final int MATCH_LOCATIONSTABLE_CONTENT_URI = 0x1070 | MATCH_TYPE_DIR;
    protected static final int MATCH_LOCATIONSTABLE_CONTENT_URI_ITEM = 0x1080 | MATCH_TYPE_ITEM;
    protected static final int MATCH_LOCATIONSVIEW_CONTENT_URI = 0x1090 | MATCH_TYPE_DIR;
    protected static final int MATCH_LOCATIONSVIEW_CONTENT_URI_ITEM = 0x10A0 | MATCH_TYPE_ITEM;
    protected static final int MATCH_FOFVIEW_CONTENT_URI = 0x10B0 | MATCH_TYPE_DIR;
    protected static final int MATCH_FOFVIEW_CONTENT_URI_ITEM = 0x10C0 | MATCH_TYPE_ITEM;

    public enum BulkInsertConflictMode {
        INSERT,
        REPLACE
    }

    static {
        // The "#" wildcard matches only numeric segments, so a path such as "peoples/abc" gives no
        // match.
        matcher.addURI(AUTHORITY, "peoples", MATCH_PEOPLESTABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "peoples/#", MATCH_PEOPLESTABLE_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "people_item/#", MATCH_PEOPLESTABLE_CONTENT_URI_ITEM_ITEM);

        matcher.addURI(AUTHORITY, "statistics", MATCH_STATISTICSTABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "statistics/#", MATCH_STATISTICSTABLE_CONTENT_URI_ITEM);

        matcher.addURI(AUTHORITY, "meta", MATCH_METATABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "meta/#", MATCH_METATABLE_CONTENT_URI_ITEM);

        matcher.addURI(AUTHORITY, "locations", MATCH_LOCATIONSTABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "locations/#", MATCH_LOCATIONSTABLE_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "locations_view", MATCH_LOCATIONSVIEW_CONTENT_URI);
        matcher.addURI(AUTHORITY, "locations_view/#", MATCH_LOCATIONSVIEW_CONTENT_URI_ITEM);

        matcher.addURI(AUTHORITY, "fof_view", MATCH_FOFVIEW_CONTENT_URI);
        matcher.addURI(AUTHORITY, "fof_view/#", MATCH_FOFVIEW_CONTENT_URI_ITEM);
    }

    /**
     * {@link BulkInsertConflictMode bulk insert mode} to be used when not
     * explicitly mentioned in the uri. Defaults to
     * {@link BulkInsertConflictMode#REPLACE}.
     */
    protected BulkInsertConflictMode defaultBulkInsertConflictMode = BulkInsertConflictMode.REPLACE;
    /**
     * Insert conflict mode to be used when not explicitly
     * mentioned in the uri. Defaults to
     * {@link SQLiteDatabase#CONFLICT_REPLACE}.
     */
    protected int defaultInsertConflictMode = SQLiteDatabase.CONFLICT_REPLACE;
    /**
     * Helper where we obtain a writable and readable reference to the database.
     */
    protected SQLiteOpenHelper dbHelper;
    /**
     * Reference to the app resolver.
     */

    protected ContentResolver contentResolver;

    /**
     * Allocates and initializes the database handler and content resolver.
     *
     * @see ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        final Context ctx = getContext();
        // The helper opens the database lazily, on the first call to getReadableDatabase or
        // getWritableDatabase, not here.
        dbHelper = new AnnotationSql(ctx);

        contentResolver = ctx.getContentResolver();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // An unmatched uri gives NO_MATCH (-1); masked, that is 0xF, which is not a known kind, so
        // it reaches the default branch.
        int matchType = matcher.match(uri);
        String type;
        switch (matchType & MATCH_TYPE_MASK) {
            case MATCH_TYPE_DIR:
                type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + SUBTYPE_DIR;
                break;

            case MATCH_TYPE_CUSTOM:
                // customTypes is never filled in this class, so this branch returns null unless
                // entries are added elsewhere.
                type = customTypes.get(matchType);
                break;

            case MATCH_TYPE_ITEM:
                type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + SUBTYPE_ITEM;
                break;

            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        return type;
    }

    /**
     * Item routes add "_id = ?" to the caller's selection, and the id from the path is bound last
     * so it pairs with the last placeholder.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String table;

        switch (matcher.match(uri)) {
            case MATCH_METATABLE_CONTENT_URI:
                table = "meta";
                builder.setTables(table);
                break;
            case MATCH_METATABLE_CONTENT_URI_ITEM:
                table = "meta";
                builder.setTables(table);
                // The caller's selection comes first in the combined clause and its args come
                // first in the array, so placeholders and args stay in the same order.
                selection = concatenateWhere(selection, "_id = ?");
                args = appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_PEOPLESTABLE_CONTENT_URI:
                table = "peoples";
                builder.setTables(table);
                break;
            case MATCH_PEOPLESTABLE_CONTENT_URI_ITEM:
                table = "peoples";
                builder.setTables(table);
                selection = concatenateWhere(selection, "_id = ?");
                args = appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_PEOPLESTABLE_CONTENT_URI_ITEM_ITEM:
                table = "peoples";
                builder.setTables(table);
                selection = concatenateWhere(selection, "_id = ?");
                args = appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_STATISTICSTABLE_CONTENT_URI:
                table = "statistics";
                builder.setTables(table);
                break;
            case MATCH_STATISTICSTABLE_CONTENT_URI_ITEM:
                table = "statistics";
                builder.setTables(table);
                selection = concatenateWhere(selection, "_id = ?");
                args = appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
                break;


            case MATCH_LOCATIONSTABLE_CONTENT_URI:
                table = "locations";
                builder.setTables(table);
                break;
            case MATCH_LOCATIONSTABLE_CONTENT_URI_ITEM:
                table = "locations";
                builder.setTables(table);
                selection = concatenateWhere(selection, "_id = ?");
                args = appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_LOCATIONSVIEW_CONTENT_URI:
                table = "locations_view";
                builder.setTables(table);
                break;
            case MATCH_LOCATIONSVIEW_CONTENT_URI_ITEM:
                table = "locations_view";
                builder.setTables(table);
                selection = concatenateWhere(selection, "_id = ?");
                args = appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_FOFVIEW_CONTENT_URI:
                table = "fof_view";
                builder.setTables(table);
                break;
            case MATCH_FOFVIEW_CONTENT_URI_ITEM:
                table = "fof_view";
                builder.setTables(table);
                selection = concatenateWhere(selection, "_id = ?");
                args = appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
                break;


            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }


        // Limit and group-by come from the query parameters of the uri; if they are absent they
        // are null, and no limit or grouping is applied.
        Cursor c = builder.query(dbHelper.getReadableDatabase(), projection, selection, args,
                UriBuilder.getGroupBy(uri), null, sortOrder, UriBuilder.getLimit(uri));

        // Registering the request uri lets the cursor requery when notifyUri is later called on
        // this uri or on a view uri.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Runs the whole batch inside one transaction. If any operation throws, endTransaction runs
     * without setTransactionSuccessful and every operation is rolled back.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase sql = dbHelper.getWritableDatabase();

        sql.beginTransaction();
        ContentProviderResult[] res;

        try {
            // The per-operation insert, update and delete calls inside the batch still send their
            // own notifications while the transaction is open.
            res = super.applyBatch(operations);
            sql.setTransactionSuccessful();
        } finally {
            sql.endTransaction();
        }

        return res;
    }

    /**
     * This is <b>strongly</b> recommended to use in single threaded mode because the internal
     * {@link DatabaseUtils.InsertHelper} isn't thread safe.
     *
     * @see ContentProvider#bulkInsert(Uri, ContentValues[])
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesAr) {
        final String table;
        switch (matcher.match(uri)) {
            case MATCH_PEOPLESTABLE_CONTENT_URI:
                table = "peoples";
                break;
            case MATCH_STATISTICSTABLE_CONTENT_URI:
                table = "statistics";
                break;
            case MATCH_METATABLE_CONTENT_URI:
                table = "meta";
                break;
            case MATCH_LOCATIONSTABLE_CONTENT_URI:
                table = "locations";
                break;

            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        // If the uri names an unknown mode, valueOf throws IllegalArgumentException before any row
        // is written.
        final BulkInsertConflictMode conflict = UriBuilder.getBulkInsertConflictMode(uri, defaultBulkInsertConflictMode);

        SQLiteDatabase sql = dbHelper.getWritableDatabase();

        int count = 0;

        // A single transaction wraps all rows, which makes the bulk insert atomic and much faster
        // than committing each row separately.
        sql.beginTransaction();
        try {
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(sql, table);
            long id;
            // If valuesAr is null, this loop throws a NullPointerException; an empty array commits
            // nothing and returns 0.
            for (ContentValues values : valuesAr) {
                // With INSERT, rows that hit a constraint are skipped and are not counted; with
                // REPLACE, a conflicting row is replaced and is counted.
                id = conflict == BulkInsertConflictMode.REPLACE ? ih.replace(values) : ih
                        .insert(values);
                // -1 means the row was not written
                if (id != -1) {
                    ++count;
                }
            }

            // The helper is closed before the commit; if an exception is thrown earlier, it is
            // left unclosed and the transaction rolls back.
            ih.close();
            sql.setTransactionSuccessful();
        } finally {
            sql.endTransaction();
        }

        // Observers are notified once, after the commit, not once per row.
        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        return count;
    }

    /**
     * Only dir uris are accepted; the new row id is appended to the uri that was passed in.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table;

        switch (matcher.match(uri)) {
            case MATCH_PEOPLESTABLE_CONTENT_URI:
                table = "peoples";
                break;

            case MATCH_STATISTICSTABLE_CONTENT_URI:
                table = "statistics";
                break;

            case MATCH_METATABLE_CONTENT_URI:
                table = "meta";
                break;

            case MATCH_LOCATIONSTABLE_CONTENT_URI:
                table = "locations";
                break;


            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // A conflict mode that cannot be parsed falls back to the default, which is
        // CONFLICT_REPLACE.
        int conflict = UriBuilder.getInsertConflictMode(uri, defaultInsertConflictMode);
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(table, null, values,
                conflict);

        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);

        }

        // If the insert fails, id is -1 and the returned uri ends in "/-1".
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        final String table;

        switch (matcher.match(uri)) {
            case MATCH_PEOPLESTABLE_CONTENT_URI:
                table = "peoples";
                break;
            case MATCH_PEOPLESTABLE_CONTENT_URI_ITEM:
                table = "peoples";
                // The id from the path is spliced into the SQL as text rather than bound as an
                // argument; the matcher's "#" only lets digits through.
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;
            case MATCH_PEOPLESTABLE_CONTENT_URI_ITEM_ITEM:
                table = "peoples";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;

            case MATCH_STATISTICSTABLE_CONTENT_URI:
                table = "statistics";
                break;
            case MATCH_STATISTICSTABLE_CONTENT_URI_ITEM:
                table = "statistics";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;

            case MATCH_METATABLE_CONTENT_URI:
                table = "meta";
                break;
            case MATCH_METATABLE_CONTENT_URI_ITEM:
                table = "meta";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;

            case MATCH_LOCATIONSTABLE_CONTENT_URI:
                table = "locations";
                break;
            case MATCH_LOCATIONSTABLE_CONTENT_URI_ITEM:
                table = "locations";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;

            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // Notifications are sent even when no row changed.
        int count = dbHelper.getWritableDatabase().update(table, values, selection, args);

        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        final String table;

        switch (matcher.match(uri)) {
            case MATCH_PEOPLESTABLE_CONTENT_URI:
                table = "peoples";
                break;
            case MATCH_PEOPLESTABLE_CONTENT_URI_ITEM:
                table = "peoples";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;
            case MATCH_PEOPLESTABLE_CONTENT_URI_ITEM_ITEM:
                table = "peoples";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;


            case MATCH_STATISTICSTABLE_CONTENT_URI:
                table = "statistics";
                break;
            case MATCH_STATISTICSTABLE_CONTENT_URI_ITEM:
                table = "statistics";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;

            case MATCH_LOCATIONSTABLE_CONTENT_URI:
                table = "locations";
                break;
            case MATCH_LOCATIONSTABLE_CONTENT_URI_ITEM:
                table = "locations";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;

            case MATCH_METATABLE_CONTENT_URI:
                table = "meta";
                break;
            case MATCH_METATABLE_CONTENT_URI_ITEM:
                table = "meta";
                selection = composeIdSelection(selection, uri.getLastPathSegment(),
                        "_id");
                break;

            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // A null or empty selection on a dir uri deletes every row in the table.
        int count = dbHelper.getWritableDatabase().delete(table, selection, args);

        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        return count;
    }

    /**
     * Notify all registered observers that <var>uri</var> has been modified.
     *
     * @param cr  resolver from whence notifications will be posted
     * @param uri notified uri
     */
    public static void notifyUri(ContentResolver cr, Uri uri) {
        cr.notifyChange(uri, null);

        // Views depend on their base tables, so a change to a table also notifies the matching
        // view uri. Statistics and the peoples item-item route notify only the uri itself.
        switch (matcher.match(uri)) {

            case MATCH_PEOPLESTABLE_CONTENT_URI:

                // The view uri is built without the no-notify fragment, so the view is always
                // notified when this method runs.
                cr.notifyChange(FofProvider.getContentUri("locations_view"), null);

                break;
            case MATCH_PEOPLESTABLE_CONTENT_URI_ITEM:

                cr.notifyChange(FofProvider.getContentUri("locations_view"), null);

                break;
            case MATCH_METATABLE_CONTENT_URI:

                cr.notifyChange(FofProvider.getContentUri("fof_view"), null);

                break;
            case MATCH_METATABLE_CONTENT_URI_ITEM:

                cr.notifyChange(FofProvider.getContentUri("fof_view"), null);

                break;
            case MATCH_LOCATIONSTABLE_CONTENT_URI:

                cr.notifyChange(FofProvider.getContentUri("locations_view"), null);

                break;
            case MATCH_LOCATIONSTABLE_CONTENT_URI_ITEM:

                cr.notifyChange(FofProvider.getContentUri("locations_view"), null);

                break;
            default:
                break;
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // IMPLEMENTATION
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Helper class that provides access to the database connection and manages
     * schema versioning.
     */
    protected class AnnotationSql extends SQLiteOpenHelper {
        /**
         * Creates a helper with the schema's name and current version.
         *
         * @param ctx current context
         */
        public AnnotationSql(Context ctx) {
            // Raising this version number makes onUpgrade drop and recreate every table, which
            // loses all stored data.
            super(ctx, FofSchema.DB_NAME, null, FofSchema.DB_VERSION);
        }

        /**
         * Build all tables.
         *
         * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            FofSchema.onCreate(db);
        }

        /**
         * Hard reset is performed; drop and recreate database.
         *
         * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration is done: all tables are dropped and then rebuilt from the current
            // schema.
            FofSchema.onDrop(db);
            onCreate(db);
        }
    }

    /**
     * Checks whether notification should be avoided for latest operation on
     * <var>uri</var>.
     *
     * @param uri uri supposedly having the fragment {@link #FRAGMENT_NO_NOTIFY}
     * @return true, if the fragment equals {@link #FRAGMENT_NO_NOTIFY}, false otherwise
     * @deprecated use {@link UriBuilder#isIgnoreNotify(Uri)} instead
     */
    @Deprecated
    protected static boolean ignoreNotify(Uri uri) {
        return UriBuilder.isIgnoreNotify(uri);
    }

    /**
     * Returns the dir uri.
     *
     * @param dir database id on the provider
     * @return the uri to the database's content directory
     * @deprecated use {@link #contentUri(String)} or {@link UriBuilder} instead
     */
    @Deprecated
    public static Uri getContentUri(String dir) {
        return getUriBuilder().append(dir).build();
    }

    /**
     * Returns the dir uri.
     *
     * @param dir database id on the provider
     * @return the uri to the database's content directory
     */
    public static Uri contentUri(String dir) {
        return getUriBuilder().append(dir).build();
    }

    /**
     * Returns the uri to a unit from the given database directory.
     *
     * @param dir database id on the provider
     * @param id  unit's id
     * @return the uri to the unit in the given directory's database
     * @deprecated use {@link #contentUri(String, long)} or {@link UriBuilder} instead
     */
    @Deprecated
    public static Uri getContentUri(String dir, long id) {
        return getUriBuilder().append(dir).append(id).build();
    }

    /**
     * Returns the uri to a unit from the given database directory.
     *
     * @param dir database id on the provider
     * @param id  unit's id
     * @return the uri to the unit in the given directory's database
     */
    public static Uri contentUri(String dir, long id) {
        return getUriBuilder().append(dir).append(id).build();
    }

    /**
     * Returns the uri to a unit from the given database directory.
     *
     * @param dir database id on the provider
     * @param id  unit's id
     * @return the uri to the unit in the given directory's database
     * @deprecated use {@link #contentUri(String, String)} or {@link UriBuilder} instead
     */
    @Deprecated
    public static Uri getContentUri(String dir, String id) {
        return getUriBuilder().append(dir).append(id).build();
    }

    /**
     * Returns the uri to a unit from the given database directory.
     *
     * @param dir database id on the provider
     * @param id  unit's id
     * @return the uri to the unit in the given directory's database
     */
    public static Uri contentUri(String dir, String id) {
        return getUriBuilder().append(dir).append(id).build();
    }

    /**
     * Returns the uri to a unit from the given database directory that (by default) is <b>not</b> to
     * notify any listeners.
     *
     * @param dir database id on the provider
     * @see UriBuilder
     * @see UriBuilder#noNotify()
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     * @deprecated use {@link #contentUriNoNotify(String)} or {@link UriBuilder} instead
     */
    @Deprecated
    public static Uri getNoNotifyContentUri(String dir) {
        return getUriBuilder().append(dir).noNotify().build();
    }

    /**
     * Returns the uri to a unit from the given database directory that (by default) is <b>not</b> to
     * notify any listeners.
     *
     * @param dir database id on the provider
     * @see UriBuilder
     * @see UriBuilder#noNotify()
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     */
    public static Uri contentUriNoNotify(String dir) {
        return getUriBuilder().append(dir).noNotify().build();
    }

    /**
     * Returns the uri to a unit from the given database directory that (by default) is <b>not</b> to
     * notify any listeners.
     *
     * @param dir database id on the provider
     * @param id  unit's id
     * @see UriBuilder
     * @see UriBuilder#noNotify()
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     * @deprecated use {@link #contentUriNoNotify(String, long)} or {@link UriBuilder} instead
     */
    @Deprecated
    public static Uri getNoNotifyContentUri(String dir, long id) {
        return getUriBuilder().append(dir).append(id).noNotify().build();
    }

    /**
     * Returns the uri to a unit from the given database directory that (by default) is <b>not</b> to
     * notify any listeners.
     *
     * @param dir database id on the provider
     * @param id  unit's id
     * @see UriBuilder
     * @see UriBuilder#noNotify()
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     */
    public static Uri contentUriNoNotify(String dir, long id) {
        return getUriBuilder().append(dir).append(id).noNotify().build();
    }

    /**
     * Returns the uri to a unit from the given database directory that (by default) is <b>not</b> to
     * notify any listeners.
     *
     * @param dir database id on the provider
     * @param id unit's id
     * @see UriBuilder
     * @see UriBuilder#noNotify()
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     */
    public static Uri contentUriNoNotify(String dir, String id) {
        return getUriBuilder().append(dir).append(id).noNotify().build();
    }

    /**
     * Returns the uri to a unit from the given database directory that when queried returns results
     * grouped by the given column (if any).
     *
     * @param dir     database id on the provider
     * @param groupBy column name to be used to group the results
     * @see UriBuilder#build()
     * @see UriBuilder#groupBy(String)
     * @deprecated use {@link #contentUriGroupBy(String, String)} or {@link UriBuilder} instead
     */
    @Deprecated
    public static Uri getContentUriGroupBy(String dir, String groupBy) {
        return getUriBuilder().append(dir).groupBy(groupBy).build();
    }

    /**
     * Returns the uri to a unit from the given database directory that when queried returns results
     * grouped by the given column (if any).
     *
     * @param dir     database id on the provider
     * @param groupBy column name to be used to group the results
     * @see UriBuilder#build()
     * @see UriBuilder#groupBy(String)
     */
    public static Uri contentUriGroupBy(String dir, String groupBy) {
        return getUriBuilder().append(dir).groupBy(groupBy).build();
    }

    /**
     * Returns the uri to a unit from the given database directory that when queried returns results
     * limited by the given number of rows.
     *
     * @param dir   database id on the provider
     * @param limit maximum number of records to be returned
     * @see UriBuilder#build()
     * @see UriBuilder#limit(int)
     * @deprecated use {@link #contentUriWithLimit(String, int)} or {@link UriBuilder} instead
     */
    @Deprecated
    public static Uri getContentWithLimitUri(String dir, int limit) {
        return getUriBuilder().append(dir).limit(limit).build();
    }

    /**
     * Returns the uri to a unit from the given database directory that when queried returns results
     * limited by the given number of rows.
     *
     * @param dir database id on the provider
     * @param limit maximum number of records to be returned
     * @see UriBuilder#build()
     * @see UriBuilder#limit(int)
     */
    public static Uri contentUriWithLimit(String dir, int limit) {
        return getUriBuilder().append(dir).limit(limit).build();
    }

    /**
     * Builds a uri to the given dir using the given conflict resolution.
     *
     * @param dir                 database id on the provider
     * @param conflicResolution {@code SQLiteDatabase#CONFLICT*} mode
     * @see UriBuilder#insertConflictMode(int)
     * @see UriBuilder#noNotify()
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     */
    public static Uri contentUriInsertNoNotify(String dir, int conflicResolution) {
        return getUriBuilder().append(dir).noNotify().insertConflictMode(conflicResolution).build();
    }

    /**
     * Builds a uri to the given dir using the given conflict resolution.
     *
     * @param dir database id on the provider
     * @param conflicResolution {@code SQLiteDatabase#CONFLICT*} mode
     * @see UriBuilder#insertConflictMode(int)
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     */
    public static Uri contentUriInsert(String dir, int conflicResolution) {
        return getUriBuilder().append(dir).insertConflictMode(conflicResolution).build();
    }

    /**
     * Builds a uri to the given dir using the given bulk conflict resolution.
     *
     * @param dir database id on the provider
     * @param conflict conflict mode to be used
     * @see UriBuilder#bulkInsertMode(BulkInsertConflictMode)
     * @see UriBuilder#noNotify()
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     */
    public static Uri contentUriBulkInsertNoNotify(String dir, BulkInsertConflictMode conflict) {
        return getUriBuilder().append(dir).noNotify().bulkInsertMode(conflict).build();
    }

    /**
     * Builds a uri to the given dir using the given bulk conflict resolution.
     *
     * @param dir      database id on the provider
     * @param conflict conflict mode to be used
     *
     * @see UriBuilder#bulkInsertMode(BulkInsertConflictMode)
     * @see UriBuilder#append(String)
     * @see UriBuilder#build()
     */
    public static Uri contentUriBulkInsert(String dir, BulkInsertConflictMode conflict) {
        return getUriBuilder().append(dir).bulkInsertMode(conflict).build();
    }

    /**
     * Returns an uri builder having {@link #BASE_URI} as base.
     *
     * @see UriBuilder
     */
    public static UriBuilder getUriBuilder() {
        return new UriBuilder(BASE_URI);
    }

    /**
     * Builds a selection clause based on the given column and original selection
     * using the provided id. This is the equivalent of " columnId=id AND (selection) ".
     *
     * @param selection original selection (where clause)
     * @param id        id to be used, query exact match
     * @param columnId  id column to be queried
     * @return " columnId=unitId AND (selection)"
     */
    public static String composeIdSelection(String selection, String id, String columnId) {
        // The result looks like "_id=5 AND (name = ?)". The id is written in literally, so args
        // bind only to placeholders in the caller's selection.
        StringBuffer sb = new StringBuffer();

        sb.append(columnId).append('=').append(id);

        if (!TextUtils.isEmpty(selection)) {
            sb.append(" AND (").append(selection).append(')');
        }

        return sb.toString();
    }

    /**
     * Concatenates the where clause of a query.
     *
     * @param where      to be concatenated to <var>concatable</var>
     * @param concatable to be concatenated to <var>where</var>
     * @return clause of type " (where) AND (concatable) ", where,
     * concatable otherwise
     */
    public static String concatenateWhere(String where, String concatable) {

        // An empty where returns concatable unchanged, and an empty concatable with a non-empty
        // where returns where. For example, "a=1" with "_id = ?" gives "(a=1) AND (_id = ?)".
        if (!TextUtils.isEmpty(where)) {
            if (TextUtils.isEmpty(concatable)) {
                concatable = where;
            } else {
                concatable = "(" + where + ") AND (" + concatable + ")";
            }
        }

        return concatable;
    }


    /**
     * Returns one of the inputs itself when the other is null or empty; a new array is allocated
     * only when both inputs have values.
     */
    public static String[] appendSelectionArgs(String[] original, String[] newValues) {
        String[] result;
        if (original == null || original.length == 0) {
            result = newValues;
        } else if (newValues == null || newValues.length == 0) {
            result = original;
        } else {
            result = new String[original.length + newValues.length];
            System.arraycopy(original, 0, result, 0, original.length);
            System.arraycopy(newValues, 0, result, original.length, newValues.length);
        }
        return result;
    }


    /**
     * Builds Uri objects to be used when referring to the provider's resources.
     * <p>
     * Instances of this class are not thread safe.
     * @see FofProvider#getUriBuilder()
     */
    public static class UriBuilder {

        public static final String FRAGMENT_NO_NOTIFY = "no-notify";
        public static final String QUERY_LIMIT = "limit";
        public static final String QUERY_GROUP_BY = "groupBy";
        /**
         * QueryValues parameter.
         */
        public static final String QUERY_INSERT_CONFLICT_MODE = "icMode";
        /**
         * QueryValues parameter.
         */
        public static final String QUERY_BULK_INSERT_CONFLICT_MODE = "biMode";
        /**
         * Every call modifies this one mutable builder, so each call to build reflects all the
         * calls made before it.
         */
        private Uri.Builder uri;

        public UriBuilder(Uri uri) {
            this.uri = uri.buildUpon();
        }

        public UriBuilder(String uri) {
            this.uri = Uri.parse(uri).buildUpon();
        }

        /**
         * Appends a path segment to build the uri; empty segments are skipped.
         *
         * @param segment path segment to be appended
         * @see Uri.Builder#appendPath(String)
         */
        public UriBuilder append(String segment) {
            // A null or empty segment is skipped, so contentUri(dir, "") resolves to the dir uri
            // itself.
            if (!TextUtils.isEmpty(segment)) {
                uri.appendPath(segment);
            }
            return this;
        }

        /**
         * Appends a long path segment to build the uri.
         *
         * @param n path segment
         * @see Uri.Builder#appendPath(String)
         */
        public UriBuilder append(long n) {
            uri.appendPath(String.valueOf(n));
            return this;
        }

        /**
         * Sets the uri fragment to {@link #FRAGMENT_NO_NOTIFY}.
         *
         * @see Uri.Builder#fragment(String)
         */
        public UriBuilder noNotify() {
            // The fragment replaces any earlier fragment, and it is never sent as part of the
            // query seen by the provider.
            uri.fragment(FRAGMENT_NO_NOTIFY);
            return this;
        }

        /**
         * Sets the {@link #QUERY_LIMIT} with the provided limit.
         *
         * @see Uri.Builder#appendQueryParameter(String, String)
         */
        public UriBuilder limit(int limit) {
            // The query parameter is appended each time this is called; calling it twice leaves
            // two limit parameters, and getQueryParameter reads the first.
            uri.appendQueryParameter(QUERY_LIMIT, String.valueOf(limit));
            return this;
        }

        /**
         * Sets the {@link #QUERY_INSERT_CONFLICT_MODE} using the given value.
         *
         * @see Uri.Builder#appendQueryParameter(String, String)
         */
        public UriBuilder insertConflictMode(int conflictMode) {
            uri.appendQueryParameter(QUERY_INSERT_CONFLICT_MODE, String.valueOf(conflictMode));
            return this;
        }

        /**
         * Sets the {@link #QUERY_BULK_INSERT_CONFLICT_MODE} using the given conflict resolution.
         *
         * @see Uri.Builder#appendQueryParameter(String, String)
         */
        public UriBuilder bulkInsertMode(BulkInsertConflictMode conflict) {
            // The enum's name() is stored so that getBulkInsertConflictMode can read it back with
            // valueOf.
            uri.appendQueryParameter(QUERY_BULK_INSERT_CONFLICT_MODE, conflict.name());
            return this;
        }

        /**
         * Sets the {@link #QUERY_GROUP_BY} obtained from the given column.
         *
         * @param column to be used by the grouping query
         * @see Uri.Builder#appendQueryParameter(String, String)
         */
        public UriBuilder groupBy(String column) {
            uri.appendQueryParameter(QUERY_GROUP_BY, column);
            return this;
        }

        /**
         * Build a new URI.
         *
         * @see Uri.Builder#build()
         */
        public Uri build() {
            return uri.build();
        }

        /**
         * Returns the Android uri builder in use.
         */
        public Uri.Builder raw() {
            return uri;
        }

        /**
         * Checks whether notification should be avoided for latest operation on
         * <var>uri</var>.
         *
         * @param uri uri supposedly containing {@link #FRAGMENT_NO_NOTIFY}
         * @return true, if the fragment equals {@link #FRAGMENT_NO_NOTIFY}, false otherwise
         */
        public static boolean isIgnoreNotify(Uri uri) {
            return FRAGMENT_NO_NOTIFY.equals(uri.getFragment());
        }

        /**
         * Returns the conflict resolution mode to be used on bulk insert.
         *
         * @param uri      uri possibly carrying {@link #QUERY_BULK_INSERT_CONFLICT_MODE}
         * @param defValue default value to be returned
         * @return the conflict resolution mode in use, <var>defValue</var> otherwise
         * @see BulkInsertConflictMode
         */
        public static BulkInsertConflictMode getBulkInsertConflictMode(Uri uri, BulkInsertConflictMode defValue) {
            String query = uri.getQueryParameter(QUERY_BULK_INSERT_CONFLICT_MODE);
            // Matching is exact and case-sensitive, so any other text makes valueOf throw
            // IllegalArgumentException.
            return TextUtils.isEmpty(query) ? defValue : BulkInsertConflictMode.valueOf(query);
        }

        /**
         * Returns the conflict resolution mode to be used on single insert.
         *
         * @param uri      uri possibly carrying {@link #QUERY_INSERT_CONFLICT_MODE}
         * @param defValue default value to be returned
         * @return the conflict resolution mode in use, <var>defValue</var> otherwise
         */
        public static int getInsertConflictMode(Uri uri, int defValue) {
            String query = uri.getQueryParameter(QUERY_INSERT_CONFLICT_MODE);

            if (!TextUtils.isEmpty(query)) {
                try {
                    // The parsed number is passed to insertWithOnConflict as it is, without
                    // checking that it is one of the SQLiteDatabase CONFLICT_ constants.
                    defValue = Integer.parseInt(query);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "getInsertConflict parse mode error", e);
                }
            }

            return defValue;
        }

        /**
         * Returns the limit associated to the given <var>uri</var>.
         *
         * @see #QUERY_LIMIT
         */
        public static String getLimit(Uri uri) {
            return uri.getQueryParameter(QUERY_LIMIT);
        }

        /**
         * Returns the group by column associated to the given <var>uri</var>.
         *
         * @return group by column name, null if undefined
         */
        public static String getGroupBy(Uri uri) {
            return uri.getQueryParameter(QUERY_GROUP_BY);
        }

        /**
         * These static helpers extend an existing uri, keeping its path, its query and any
         * fragment already set.
         */
        public static Uri contentUri(Uri uri, long id) {
            return new UriBuilder(uri).append(id).build();
        }

        public static Uri contentUri(Uri uri, String id) {
            return new UriBuilder(uri).append(id).build();
        }

        public static Uri contentUriNoNotify(Uri uri) {
            return new UriBuilder(uri).noNotify().build();
        }

        public static Uri contentUriNoNotify(Uri uri, long id) {
            return new UriBuilder(uri).append(id).noNotify().build();
        }

        public static Uri contentUriNoNotify(Uri uri, String id) {
            return new UriBuilder(uri).append(id).noNotify().build();
        }

        public static Uri contentUriWithLimit(Uri uri, int limit) {
            return new UriBuilder(uri).limit(limit).build();
        }

        public static Uri contentUriGroupBy(Uri uri, String groupBy) {
            return new UriBuilder(uri).groupBy(groupBy).build();
        }

        public static Uri contentUriInsertNoNotify(Uri uri, int conflicResolution) {
            return new UriBuilder(uri).noNotify().insertConflictMode(conflicResolution).build();
        }

        public static Uri contentUriInsert(Uri uri, int conflicResolution) {
            return new UriBuilder(uri).insertConflictMode(conflicResolution).build();
        }

        public static Uri contentUriBulkInsertNoNotify(Uri uri, BulkInsertConflictMode conflict) {
            return new UriBuilder(uri).noNotify().bulkInsertMode(conflict).build();
        }

        public static Uri contentUriBulkInsert(Uri uri, BulkInsertConflictMode conflict) {
            return new UriBuilder(uri).bulkInsertMode(conflict).build();
        }

    }
}
