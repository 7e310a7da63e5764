package com.dorrarex.fof.android.store;

// Column names exposed by the locations_view and fof_view views.
public interface FofSchema2 {

    /**
     * Column aliases of locations_view; each string must match an "as" alias in
     * SQL_CREATE_LOCATIONS_VIEW.
     */
    interface LocationsView2 {

        interface PeoplesT {
            /**
             * In this view the person id keeps the bare name "_id" rather than a prefixed alias,
             * so a cursor over the view has the _id column that Android cursor adapters expect.
             */
            String ID = "_id";
            String NAME = "peoples_t_name";
            /**
             * The alias carries the same "nickame" spelling as the underlying column.
             */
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

        interface LocationsT {
            /**
             * The double underscore comes from the prefix "locations_t_" plus the column "_id".
             */
            String ID = "locations_t__id";
            String NAME = "locations_t_name";
            String LAT = "locations_t_lat";
            String LNG = "locations_t_lng";
        }
    }



    /**
     * Column aliases of fof_view; each string must match an "as" alias in SQL_CREATE_FOF_VIEW.
     */
    interface FofView2 {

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

        interface PeoplesT {
            /**
             * Unlike locations_view, this view gives the person id a prefixed alias, so fof_view
             * exposes no bare _id column.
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
