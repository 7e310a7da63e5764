/*
 * Declares the database schema and the content-provider layout through annotatedsql annotations.
 * Each nested interface names a table or view, its columns with their SQL types, its keys and
 * joins, and the URIs declared for a provider named FofProvider under the given authority. The
 * @Schema values name FofSchema, the database file and version 6, matching that class's constants
 * and DDL. Tables carry writable URIs, while the two views are query-only joins over peoples, meta
 * and locations. All constants are implicit public static final interface fields, so cursor code
 * can use these names directly.
 */
package com.dorrarex.fof.android.store;

import com.annotatedsql.annotation.provider.Provider;
import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.From;
import com.annotatedsql.annotation.sql.Join;
import com.annotatedsql.annotation.sql.NotNull;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.annotatedsql.annotation.sql.Schema;
import com.annotatedsql.annotation.sql.SimpleView;
import com.annotatedsql.annotation.sql.Table;

import java.text.SimpleDateFormat;

@Provider(
        schemaClass = "FofSchema"
        , name = "FofProvider"
        , authority = "com.dorrarex.fof.android.providers.FofProvider"
)
@Schema(
        className = "FofSchema",
        dbName = "friendorfoe.db",
        dbVersion = 6)
public interface FofStore {

    /**
     * A single SimpleDateFormat shared by every user of FofStore, using the 24-hour clock and the
     * default locale and time zone. Text in this format sorts in time order as plain strings,
     * since its fields run from year down to second at fixed width.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Table(PeoplesTable.TABLE_NAME)
    interface PeoplesTable {
        String TABLE_NAME = "peoples";

        /**
         * altNotify names locations_view, the view built on this table; CONTENT_URI_ITEM below is
         * the single-row form.
         */
        @URI(altNotify = LocationsView.VIEW_NAME)
        String CONTENT_URI = "peoples";
        @URI(type = URI.Type.ITEM)
        String CONTENT_URI_ITEM = "people_item";

        /**
         * Lists all 17 columns but in a different order from the DDL. For example, index 5 is
         * birthday here but location in the table, so cursor indexes must follow this array's
         * order.
         */
        String[] FULL_PROJECTION = {
                PeoplesTable.ID
                , PeoplesTable.NAME
                , PeoplesTable.NICKNAME
                , PeoplesTable.GENDER
                , PeoplesTable.AGE
                , PeoplesTable.BIRTHDAY
                , PeoplesTable.LAST_ACTIVITY
                , PeoplesTable.FOLLOWED_DATE
                , PeoplesTable.UNFOLLOWED_DATE
                , PeoplesTable.LOCATION_ID
                , PeoplesTable.LOCATION
                , PeoplesTable.LIKES
                , PeoplesTable.LINKS
                , PeoplesTable.PICS
                , PeoplesTable.SHARES
                , PeoplesTable.STATUS
                , PeoplesTable.VIDEOS
        };

        @PrimaryKey    @Column(type = Column.Type.TEXT)
        String ID = "_id";
        @Column(type = Column.Type.TEXT)
        String NAME = "name";
        /**
         * nickame matches the DDL and both views; renaming it means changing all of them.
         */
        @Column(type = Column.Type.TEXT)
        String NICKNAME = "nickame";
        @Column(type = Column.Type.TEXT)
        String GENDER = "gender";
        @Column(type = Column.Type.INTEGER)
        String AGE = "age";
        @Column(type = Column.Type.TEXT)
        String LOCATION = "location";
        @Column(type = Column.Type.TEXT)
        String LAST_ACTIVITY = "last_activity";
        @Column(type = Column.Type.TEXT)
        String BIRTHDAY = "birthday";
        @Column(type = Column.Type.TEXT)
        String FOLLOWED_DATE = "followed";
        @Column(type = Column.Type.TEXT)
        String UNFOLLOWED_DATE = "unfollowed";
        /**
         * Matched against LocationsTable.ID only by LocationsView's join; no foreign key is
         * declared.
         */
        @Column(type = Column.Type.TEXT)
        String LOCATION_ID = "location_id";
        @Column(type = Column.Type.INTEGER)
        String LIKES = "likes";
        @Column(type = Column.Type.INTEGER)
        String LINKS = "links";
        @Column(type = Column.Type.INTEGER)
        String PICS = "pics";
        @Column(type = Column.Type.INTEGER)
        String SHARES = "shares";
        @Column(type = Column.Type.INTEGER)
        String STATUS = "status";
        @Column(type = Column.Type.INTEGER)
        String VIDEOS = "videos";


    }

    /**
     * Composite key: only one row may exist for each type, date type and date.
     */
    @Table(StatisticsTable.TABLE_NAME)
    @PrimaryKey(columns = {StatisticsTable.TYPE, StatisticsTable.DATE_TYPE, StatisticsTable.DATE})
    interface StatisticsTable {
        String TABLE_NAME = "statistics";

        @URI
        String CONTENT_URI = TABLE_NAME;
        // All nine statistics columns, in DDL order.
        String[] FULL_PROJECTION = {
                StatisticsTable.TYPE
                , StatisticsTable.DATE_TYPE
                , StatisticsTable.DATE
                , StatisticsTable.LIKES
                , StatisticsTable.LINKS
                , StatisticsTable.PICS
                , StatisticsTable.SHARES
                , StatisticsTable.STATUS
                , StatisticsTable.VIDEOS
        };

        @Column(type = Column.Type.INTEGER) @NotNull
        String TYPE = "type";
        // The only key column without @NotNull.
        @Column(type = Column.Type.INTEGER)
        String DATE_TYPE = "date_type";
        @Column(type = Column.Type.TEXT) @NotNull
        String DATE = "date";
        @Column(type = Column.Type.INTEGER)
        String LIKES = "likes";
        @Column(type = Column.Type.INTEGER)
        String LINKS = "links";
        @Column(type = Column.Type.INTEGER)
        String PICS = "pics";
        @Column(type = Column.Type.INTEGER)
        String SHARES = "shares";
        @Column(type = Column.Type.INTEGER)
        String STATUS = "status";
        @Column(type = Column.Type.INTEGER)
        String VIDEOS = "videos";

    }

    /**
     * MetaTable inherits all statistics columns and adds people_id to the key, so there is one row
     * per type, date type, date and person.
     */
    @PrimaryKey(columns = {MetaTable.TYPE, MetaTable.DATE_TYPE, MetaTable.DATE, MetaTable.PEOPLE_ID})
    @Table(MetaTable.TABLE_NAME)
    interface MetaTable extends StatisticsTable{
        // CONTENT_URI and TABLE_NAME redeclare the inherited fields, so MetaTable.CONTENT_URI is
        // "meta", not "statistics". The qualified forward reference is legal because both are
        // constants. altNotify names fof_view, which reads meta.
        @URI(altNotify = FofView.VIEW_NAME)
        String CONTENT_URI = MetaTable.TABLE_NAME;
        // No FULL_PROJECTION is declared here, so MetaTable.FULL_PROJECTION resolves to
        // StatisticsTable's nine columns and omits people_id, value, posts and comments.
        String TABLE_NAME = "meta";

        @Column(type = Column.Type.TEXT)
        String PEOPLE_ID = "people_id";
        @Column(type = Column.Type.REAL)
        String VALUE = "value";
        @Column(type = Column.Type.INTEGER)
        String POSTS = "posts";
        @Column(type = Column.Type.INTEGER)
        String COMMENTS = "comments";

    }

    @Table(LocationsTable.TABLE_NAME)
    interface LocationsTable {
        /**
         * altNotify names locations_view, which joins this table.
         */
        @URI(altNotify = LocationsView.VIEW_NAME)
        String CONTENT_URI = LocationsTable.TABLE_NAME;

        String TABLE_NAME = "locations";
        String[] FULL_PROJECTION = {
                LocationsTable.ID
                , LocationsTable.NAME
                , LocationsTable.LAT
                , LocationsTable.LNG
        };

        @PrimaryKey @Column(type = Column.Type.TEXT)
        String ID = "_id";
        /**
         * name is declared TEXT, here and in the DDL; changing its type means changing both.
         */
        @Column(type = Column.Type.TEXT)
        String NAME = "name";
        @Column(type = Column.Type.REAL)
        String LAT = "lat";
        @Column(type = Column.Type.REAL)
        String LNG = "lng";
    }

    @SimpleView(LocationsView.VIEW_NAME)
    interface LocationsView {
        /**
         * Yields JOIN locations AS locations_t ON locations_t._id = peoples_t.location_id, an
         * inner join, as in FofSchema's view SQL.
         */
        @Join(
                  joinTable = "locations"
                // join column
                , joinColumn = "_id"
                // table joined to
                , onTableAlias = LocationsView.TABLE_PEOPLE
                // table joined to column
                , onColumn = "location_id")
        String TABLE_LOCATIONS = "locations_t";

        /**
         * peoples, aliased peoples_t, is the view's base table.
         */
        @From(PeoplesTable.TABLE_NAME)
        String TABLE_PEOPLE = "peoples_t";
        String VIEW_NAME = "locations_view";

        /**
         * onlyQuery fits SQLite views, which cannot be inserted into, updated or deleted from
         * directly.
         */
        @URI(onlyQuery = true)
        String CONTENT_URI = VIEW_NAME;
    }

    @SimpleView(FofView.VIEW_NAME)
    interface FofView {
        @URI(onlyQuery = true)
        String CONTENT_URI = FofView.VIEW_NAME;
        String VIEW_NAME = "fof_view";

        /**
         * meta, aliased meta_t, is the base table, so the view has one row per meta row that has a
         * matching person.
         */
        @From(MetaTable.TABLE_NAME)
        String TABLE_META = "meta_t";

        /**
         * Yields JOIN peoples AS peoples_t ON peoples_t._id = meta_t.people_id; meta rows with no
         * matching person drop out.
         */
        @Join(
                  joinTable = PeoplesTable.TABLE_NAME
                , joinColumn = PeoplesTable.ID
                , onTableAlias = TABLE_META
                , onColumn = MetaTable.PEOPLE_ID
        )
        String TABLE_PEOPLE = "peoples_t";
    }
}
