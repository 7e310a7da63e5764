/*
 * Holds the SQLite DDL for the friendorfoe database and applies it. onCreate builds four tables
 * (peoples, statistics, meta, locations) and two join views. onDrop removes all six objects behind
 * if-exists guards. The statements mirror the annotations in FofStore, whose @Schema names this
 * class with the same file name and version 6, so a column changed on one side must be changed on
 * the other. Each view prefixes its columns with a table alias, and the nested interfaces hold
 * those aliased names for reading view cursors.
 */
package com.dorrarex.fof.android.store;

import android.database.sqlite.SQLiteDatabase;

public class FofSchema {
    public static final String DB_NAME = "friendorfoe.db";
    public static final int DB_VERSION = 6;

    public static final String SQL_CREATE_PEOPLES
        = "create table peoples("
        + " _id TEXT PRIMARY KEY,"
        + " name TEXT,"
        + " nickame TEXT,"
        + " gender TEXT,"
        + " age INTEGER,"
        + " location TEXT,"
        + " last_activity TEXT,"
        + " birthday TEXT,"
        + " followed TEXT,"
        + " unfollowed TEXT,"
        + " location_id TEXT,"
        + " likes INTEGER,"
        + " links INTEGER,"
        + " pics INTEGER,"
        + " shares INTEGER,"
        + " status INTEGER,"
        + " videos INTEGER"
        + ")";

    //Table
    public static final String SQL_CREATE_STATISTICS
        = "create table statistics("
        + " type INTEGER NOT NULL,"
        + " date_type INTEGER,"
        + " date TEXT NOT NULL,"
        + " likes INTEGER,"
        + " links INTEGER,"
        + " pics INTEGER,"
        + " shares INTEGER,"
        + " status INTEGER,"
        + " videos INTEGER,"
        + " PRIMARY KEY( type, date_type, date)"
        + ")";

    //Table
    public static final String SQL_CREATE_META
        = "create table meta("
        + " people_id TEXT,"
        + " value REAL,"
        + " posts INTEGER,"
        + " comments INTEGER,"
        + " type INTEGER NOT NULL,"
        + " date_type INTEGER,"
        + " date TEXT NOT NULL,"
        + " likes INTEGER,"
        + " links INTEGER,"
        + " pics INTEGER,"
        + " shares INTEGER,"
        + " status INTEGER,"
        + " videos INTEGER,"
        + " PRIMARY KEY( type, date_type, date, people_id)"
        + ")";

    //Table
    public static final String SQL_CREATE_LOCATIONS
        = "create table locations("
        + " _id TEXT PRIMARY KEY,"
        + " name TEXT,"
        + " lat REAL,"
        + " lng REAL"
        + ")";

    //View
    public static final String SQL_CREATE_LOCATIONS_VIEW
        = "CREATE VIEW locations_view AS"
        + " SELECT "
        + " peoples_t._id as _id,"
        + " peoples_t.name as peoples_t_name,"
        + " peoples_t.nickame as peoples_t_nickame,"
        + " peoples_t.gender as peoples_t_gender,"
        + " peoples_t.age as peoples_t_age,"
        + " peoples_t.location as peoples_t_location,"
        + " peoples_t.last_activity as peoples_t_last_activity,"
        + " peoples_t.birthday as peoples_t_birthday,"
        + " peoples_t.followed as peoples_t_followed,"
        + " peoples_t.unfollowed as peoples_t_unfollowed,"
        + " peoples_t.location_id as peoples_t_location_id,"
        + " peoples_t.likes as peoples_t_likes,"
        + " peoples_t.links as peoples_t_links,"
        + " peoples_t.pics as peoples_t_pics,"
        + " peoples_t.shares as peoples_t_shares,"
        + " peoples_t.status as peoples_t_status,"
        + " peoples_t.videos as peoples_t_videos,"

        + " locations_t._id as locations_t__id,"
        + " locations_t.name as locations_t_name,"
        + " locations_t.lat as locations_t_lat,"
        + " locations_t.lng as locations_t_lng"

        + " FROM peoples AS peoples_t"
        + " JOIN locations AS locations_t ON locations_t._id = peoples_t.location_id"
        + "";

    //View
    public static final String SQL_CREATE_FOF_VIEW = "CREATE VIEW fof_view AS"
        + " SELECT "
        + " meta_t.people_id as meta_t_people_id,"
        + " meta_t.value as meta_t_value,"
        + " meta_t.posts as meta_t_posts,"
        + " meta_t.comments as meta_t_comments,"
        + " meta_t.type as meta_t_type,"
        + " meta_t.date_type as meta_t_date_type,"
        + " meta_t.date as meta_t_date,"
        + " meta_t.likes as meta_t_likes,"
        + " meta_t.links as meta_t_links,"
        + " meta_t.pics as meta_t_pics,"
        + " meta_t.shares as meta_t_shares,"
        + " meta_t.status as meta_t_status,"
        + " meta_t.videos as meta_t_videos,"

        + " peoples_t._id as peoples_t__id,"
        + " peoples_t.name as peoples_t_name,"
        + " peoples_t.nickame as peoples_t_nickame,"
        + " peoples_t.gender as peoples_t_gender,"
        + " peoples_t.age as peoples_t_age,"
        + " peoples_t.location as peoples_t_location,"
        + " peoples_t.last_activity as peoples_t_last_activity,"
        + " peoples_t.birthday as peoples_t_birthday,"
        + " peoples_t.followed as peoples_t_followed,"
        + " peoples_t.unfollowed as peoples_t_unfollowed,"
        + " peoples_t.location_id as peoples_t_location_id,"
        + " peoples_t.likes as peoples_t_likes,"
        + " peoples_t.links as peoples_t_links,"
        + " peoples_t.pics as peoples_t_pics,"
        + " peoples_t.shares as peoples_t_shares,"
        + " peoples_t.status as peoples_t_status,"
        + " peoples_t.videos as peoples_t_videos"
        + " FROM meta AS meta_t"
        + " JOIN peoples AS peoples_t ON peoples_t._id = meta_t.people_id"
        + "";


    /**
     * Runs the six statements in order on the given database. An exception from any execSQL stops
     * the remaining statements, so later objects are not created.
     */
    public static void onCreate(SQLiteDatabase db) {
        // peoples is keyed by a TEXT _id, so person ids are strings and not SQLite's integer rowid
        // alias. The column is spelled nickame here, in both views and in both column-name
        // interfaces, so queries must use that spelling. location_id has no foreign-key constraint
        // and is tied to locations only by the join in locations_view.
        db.execSQL(SQL_CREATE_PEOPLES);
        // statistics has one row per (type, date_type, date). date_type is the only key column
        // without NOT NULL, and SQLite lets NULL values repeat in a primary key that is not an
        // integer rowid alias, so rows with a null date_type do not collide with each other.
        db.execSQL(SQL_CREATE_STATISTICS);
        // meta repeats the statistics counters and adds people_id, value, posts and comments,
        // keyed by (type, date_type, date, people_id). people_id is neither NOT NULL nor a foreign
        // key; it reaches peoples only through fof_view's join.
        db.execSQL(SQL_CREATE_META);
        
        // locations is keyed by a TEXT _id, which peoples.location_id is matched against; lat and
        // lng are REAL.
        db.execSQL(SQL_CREATE_LOCATIONS);
        // Views are created after the tables they select from. locations_view inner-joins peoples
        // to locations, so a person whose location_id is null or names no stored location is left
        // out. It exposes the person id under the plain name _id, which Android's CursorAdapter
        // requires, and every other column under an alias-prefixed name.
        db.execSQL(SQL_CREATE_LOCATIONS_VIEW);
        // fof_view inner-joins each meta row to its person, so a meta row whose people_id matches
        // no peoples row is left out. It has no column named plain _id; the person id comes out as
        // peoples_t__id.
        db.execSQL(SQL_CREATE_FOF_VIEW);
    }

    /**
     * if exists turns each drop into a no-op when the object is absent, so this also runs on an
     * empty or partly built database.
     */
    public static void onDrop(SQLiteDatabase db) {
        db.execSQL("drop table if exists peoples");
        db.execSQL("drop table if exists statistics");
        db.execSQL("drop table if exists meta");

        db.execSQL("drop table if exists locations");
        db.execSQL("drop view if exists locations_view");
        db.execSQL("drop view if exists fof_view");
    }

    // Column names exposed by the locations_view and fof_view views.
    interface LocationsView {

        /**
         * Column names for locations_view cursors. ID is the plain _id here, unlike
         * FofView.PeoplesT.ID, because that is how this view aliases the person id.
         */
        interface PeoplesT {
            String ID = "_id";
            String NAME = "peoples_t_name";
            String NICKNAME = "peoples_t_nickame";
            String GENDER = "peoples_t_gender";
            String AGE = "peoples_t_age";
            String LOCATION = "peoples_t_location";
            String LAST_ACTIVITY = "peoples_t_last_activity";
            String BIRTHDAY = "peoples_t_birthday";
            String FOLLOWED_DATE = "peoples_t_followed";
            String UNFOLLOWED_DATE = "peoples_t_unfollowed";
            String LOCATION_ID = "peoples_t_location_id";
            String LIKES = "peoples_t_likes";
            String LINKS = "peoples_t_links";
            String PICS = "peoples_t_pics";
            String SHARES = "peoples_t_shares";
            String STATUS = "peoples_t_status";
            String VIDEOS = "peoples_t_videos";
        }

        /**
         * locations_t__id is the location's own _id; on every row the inner join returns, it
         * equals the person's location_id.
         */
        interface LocationsT {
            String ID = "locations_t__id";
            String NAME = "locations_t_name";
            String LAT = "locations_t_lat";
            String LNG = "locations_t_lng";
        }
    }

    /**
     * Column names for fof_view cursors: meta columns carry the meta_t_ prefix and person columns
     * the peoples_t_ prefix.
     */
    interface FofView {

        interface MetaT {
            String PEOPLE_ID = "meta_t_people_id";
            String VALUE = "meta_t_value";
            String POSTS = "meta_t_posts";
            String COMMENTS = "meta_t_comments";
            String TYPE = "meta_t_type";
            String DATE_TYPE = "meta_t_date_type";
            String DATE = "meta_t_date";
            String LIKES = "meta_t_likes";
            String LINKS = "meta_t_links";
            String PICS = "meta_t_pics";
            String SHARES = "meta_t_shares";
            String STATUS = "meta_t_status";
            String VIDEOS = "meta_t_videos";
        }

        /**
         * Every name except ID equals its LocationsView.PeoplesT counterpart, since both views
         * alias the peoples columns the same way.
         */
        interface PeoplesT {
            /**
             * Double underscore: the alias peoples_t, an underscore, then the column _id.
             */
            String ID = "peoples_t__id";
            String NAME = "peoples_t_name";
            String NICKNAME = "peoples_t_nickame";
            String GENDER = "peoples_t_gender";
            String AGE = "peoples_t_age";
            String LOCATION = "peoples_t_location";
            String LAST_ACTIVITY = "peoples_t_last_activity";
            String BIRTHDAY = "peoples_t_birthday";
            String FOLLOWED_DATE = "peoples_t_followed";
            String UNFOLLOWED_DATE = "peoples_t_unfollowed";
            String LOCATION_ID = "peoples_t_location_id";
            String LIKES = "peoples_t_likes";
            String LINKS = "peoples_t_links";
            String PICS = "peoples_t_pics";
            String SHARES = "peoples_t_shares";
            String STATUS = "peoples_t_status";
            String VIDEOS = "peoples_t_videos";

        }
    }
}
