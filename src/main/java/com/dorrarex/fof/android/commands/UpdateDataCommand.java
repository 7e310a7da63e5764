/*
 * Refreshes one category of server data in a Groundy background task and mirrors the response into
 * the app's content provider. execute queues the task with a Bundle of arguments, and
 * doInBackgroundInternal reads them, builds the request parameters and checks a per-request
 * timestamp in SharedPreferences. It calls the API only when forced or when the cached copy is
 * more than ten minutes old. processResponce then routes the response to the single handler
 * matching its first non-null field. Most handlers write rows by updating first and bulk-inserting
 * whatever matched no row, and the outcome reaches an UpdateCommandCallback through Groundy's
 * success and failure annotations.
 */
package com.dorrarex.fof.android.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.google.android.gms.maps.model.LatLng;
import com.dorrarex.fof.android.exception.FofServiceException;
import com.dorrarex.fof.android.model.LocationData;
import com.dorrarex.fof.android.model.Meta;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.PeopleDateData;
import com.dorrarex.fof.android.model.StatisticsData;
import com.dorrarex.fof.android.model.stat.DateDataType;
import com.dorrarex.fof.android.model.stat.PeopleType;
import com.dorrarex.fof.android.model.stat.Statistics;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.newapi.response.AgesResponse;
import com.dorrarex.fof.android.newapi.response.EnergyResponse;
import com.dorrarex.fof.android.newapi.response.FofResponse;
import com.dorrarex.fof.android.newapi.response.FollowsResponse;
import com.dorrarex.fof.android.newapi.response.LocationsResponse;
import com.dorrarex.fof.android.newapi.response.PeopleResponse;
import com.dorrarex.fof.android.newapi.response.PeoplesFofResponse;
import com.dorrarex.fof.android.newapi.response.StatRespose;
import com.dorrarex.fof.android.newapi.response.YourStuffResponse;
import com.dorrarex.fof.android.store.FofProvider;
import com.dorrarex.fof.android.store.FofStore;
import com.telly.groundy.CallbacksManager;
import com.telly.groundy.Groundy;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.TaskResult;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateDataCommand extends BaseCommand {

    /**
     * Bundle keys read by the task: ARG_PARAMS holds a serializable String map of extra request
     * parameters, ARG_START and ARG_END hold the period bounds as longs, and ARG_FORCE skips the
     * cache check.
     */
    public static final String ARG_PARAMS = "ARG_PARAMS";
    public static final String ARG_START = "ARG_START";
    public static final String ARG_END = "ARG_END";
    public static final String ARG_FORCE = "ARG_FORCE";
    public static final String ARG_PARAM_PEOPLE_ID = "id";
    /**
     * 1000 * 60 * 10 = 600000 ms, so a stored result counts as fresh for ten minutes.
     */
    public static final int CACHE_TIME_MILLISECONDS = 1000 * 60 * 10;

    public static final boolean DEFAULT_FORCE = false;

    // cache key for the last update time of this request type, period and params
    private static String getRequest(final Bundle extras) {
        // ARG_REQUEST_TYPE must hold a valid RequestType ordinal, or this index throws.
        final RequestType requestType = RequestType.values()[extras.getInt(ARG_REQUEST_TYPE)];
        final long start = extras.getLong(ARG_START);
        final long end = extras.getLong(ARG_END);
        // Requests without a period use only the type name; the request's params, when given, are
        // added so that each person gets a timestamp of their own.
        String request = (requestType.needPeriod ? requestType + "_" + start + "_" + end : requestType
                + "");
        final Object params = extras.getSerializable(ARG_PARAMS);
        // For example, a type with needPeriod, start 100 and end 200, and a one-entry params map
        // {id=5} gives "<TYPE>_100_200_{id=5}", using the map's toString.
        return params == null ? request : request + "_" + params;
    }

    /**
     * Queues the task with the caller's extras, grouped in Groundy by the request type's ordinal,
     * with the callback registered through the given CallbacksManager.
     */
    public static TaskHandler execute(final Context context, final UpdateCommandCallback callback,
                                      CallbacksManager resultsManager,
                                      final Bundle extras) {
        RequestType requestType = RequestType.values()[extras.getInt(ARG_REQUEST_TYPE)];
        return Groundy.create(UpdateDataCommand.class).args(extras).group(requestType.ordinal()).callback(callback)
                .callbackManager(resultsManager).queueUsing(context);
    }

    /**
     * Runs on Groundy's worker thread, and every outcome becomes a TaskResult rather than a thrown
     * exception.
     */
    @Override
    protected TaskResult doInBackgroundInternal() {
        TaskResult taskResult;
        try {
            final Session session = Session.getActiveSession();
            // A missing or closed Facebook session is turned into a FacebookException, so it is
            // reported through the failure path below.
            if (session == null || !session.isOpened()) {
                throw new FacebookException();
            }
            final RequestType requestType = RequestType.values()[getArgs().getInt(ARG_REQUEST_TYPE)];
            HashMap<String, String> params = (HashMap<String, String>) getArgs().getSerializable(ARG_PARAMS);
            // Requests without extra parameters fall back to an empty map, so fullParams can
            // always be built from it.
            if (params == null) {
                params = new HashMap<String, String>();
            }
            final long startTime = getLongArg(ARG_START);
            final long endTime = getLongArg(ARG_END);
            // A copy is made so that the token and period are added to it and not to the map taken
            // from the task arguments.
            final Map<String, String> fullParams = new HashMap<String, String>(params);
            fullParams.put(PARAM_TOKEN, session.getAccessToken());
            if (requestType.needPeriod) {
                final String period = getPeriodStr(requestType, startTime, endTime, isNeedMonth(requestType));
                fullParams.put(PARAM_PERIOD, period);
            }
            final boolean force = getBooleanArg(ARG_FORCE, DEFAULT_FORCE);
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getContext());
            // With no stored value the default is 0, so now - 0 always exceeds the window and the
            // first request of each key is fetched.
            final long lastUpdate = prefs.getLong(getRequest(getArgs()), 0);
            final long now = System.currentTimeMillis();
            // For example, a last update five minutes ago gives 300000, which is not > 600000, so
            // the API is skipped and data stays null.
            final boolean needUpdateByCache = ((now - lastUpdate) > CACHE_TIME_MILLISECONDS);
            FofResponse data = null;
            if (force || needUpdateByCache) {
                updateProgress(0);
                data = getAPI().getData(requestType.endPoint, fullParams);
                // processResponce throws on a server error. The timestamp below is then not
                // written, so the next run fetches again instead of trusting the cache.
                processResponce(data);
                final SharedPreferences.Editor edit = prefs.edit();
                // The key is rebuilt from the same arguments as the read above, so the timestamp
                // lands under the key that was checked.
                edit.putLong(getRequest(getArgs()), System.currentTimeMillis());
                edit.commit();
            }
            isLoadedOnce.put(requestType.endPoint, true);
            // When the cache was fresh this still succeeds, but with a null result, which the
            // callback receives as is.
            taskResult = succeeded().add(ARG_RESULT, data);
        } catch (final Exception exception) {
            // Every exception, including the session and server errors thrown above, is logged to
            // Crashlytics and returned under ARG_ERROR.
            Crashlytics.logException(exception);
            taskResult = failed().add(ARG_ERROR, exception);
        }
        return taskResult;
    }

    /**
     * The error field is checked before any data. Only the first non-null section in this chain is
     * stored, and the remaining ones are ignored. A response with none of them set writes nothing
     * and still counts as success.
     */
    private void processResponce(final FofResponse data) throws Exception {
        if (data.error != null) {
            throw new FofServiceException(data.error.type, data.error.message);
        }
        if (data.friends != null) {
            processAgeRespose(data.friends);
        } else if (data.follows != null) {
            processFollowsRespose(data.follows);
        } else if (data.energy != null) {
            processEnergyRespose(data.energy);
        } else if (data.locations != null) {
            processLocationsRespose(data.locations);
        } else if (data.personal != null) {
            processStatRespose(data.personal, Statistics.WHAT_DID_YOU_POST, DateDataType.DAY);
        } else if (data.feed != null) {
            processStatRespose(data.feed, Statistics.YOUR_TIMELINE_STATS, DateDataType.DAY);
        } else if (data.top_writers != null) {
            processFofPeoplesRespose(data.top_writers, PeopleType.TOP_WRITERS);
        } else if (data.like_you != null) {
            processFofPeoplesRespose(data.like_you, PeopleType.YOUR_BIGGEST_FANS);
        } else if (data.top_influencers != null) {
            processFofPeoplesRespose(data.top_influencers, PeopleType.TOP_INFLUENCERS);
        } else if (data.stars != null) {
            processFofPeoplesRespose(data.stars, PeopleType.STARS);
        } else if (data.aliens != null) {
            processFofPeoplesRespose(data.aliens, PeopleType.ALIENS);
        } else if (data.silencers != null) {
            processFofPeoplesRespose(data.silencers, PeopleType.SILENCE_OF_THE_LAMBS);
        } else if (data.talking_dead != null) {
            processFofPeoplesRespose(data.talking_dead, PeopleType.TALKING_TO_THE_WALL);
        } else if (data.pandora_links != null) {
            processFofPeoplesRespose(data.pandora_links, PeopleType.LINKS_POSTERS);
        } else if (data.people != null) {
            processPeopleRespose(data.people);
        } else if (data.your_stuff != null) {
            processStuffRespose(data.your_stuff);
        }
    }

    private void processEnergyRespose(final EnergyResponse energy) {
    }

    /**
     * Month and day figures go to the same YOUR_STUFF statistic and are told apart only by their
     * date type.
     */
    private void processStuffRespose(final YourStuffResponse your_stuff) {
        processStatRespose(your_stuff.months, Statistics.YOUR_STUFF, DateDataType.MONTH);
        processStatRespose(your_stuff.days, Statistics.YOUR_STUFF, DateDataType.DAY);
    }

    /**
     * Each entry's StatisticsData is changed in place before conversion: its date type, statistic
     * ordinal and formatted date become the row key. Rows whose (type, date_type, date) already
     * exist are updated, and the rest are inserted together in one bulk call at the end.
     */
    private void processStatRespose(final StatRespose stats, final Statistics statistics, DateDataType dateType) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        List<ContentValues> valuesToInsert = new ArrayList<>();
        int statType = statistics.ordinal();
        for (Map.Entry<Date, StatisticsData> dateStatisticsDataEntry : stats.entrySet()) {
            Date date = dateStatisticsDataEntry.getKey();
            // The key is the date formatted with FofStore.dateFormat, so it must match the format
            // already stored in the date column.
            String dateStr = FofStore.dateFormat.format(date);
            StatisticsData statisticsData = dateStatisticsDataEntry.getValue();
            statisticsData.dateType = dateType.ordinal();
            statisticsData.type = statType;
            statisticsData.date = dateStr;
            ContentValues contentValues = getMicroOrm().toContentValues(statisticsData);
            int updated = contentResolver.update(FofProvider.contentUri("statistics"), contentValues,
                    "type = ? AND date_type = ? AND date = ?",
                    new String[]{String.valueOf(statType), String.valueOf(dateType.ordinal()), dateStr});
            if (updated == 0) {
                valuesToInsert.add(contentValues);
            }
        }
        contentResolver.bulkInsert(FofProvider.contentUri("statistics"), valuesToInsert.toArray(new ContentValues[0]));
    }

    /**
     * Each user is updated through its people_item URI, matched on _id. Users with no existing row
     * are inserted in one batch through the peoples URI.
     */
    private void processAgeRespose(final AgesResponse friends) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        List<People> peoples = friends.users;
        List<ContentValues> valuesToInsert = new ArrayList<>(peoples.size());
        for (People people : peoples) {
            ContentValues peopleCV = people.getContentValues();
            int updated = contentResolver.update(FofProvider.contentUri("people_item", people.id), peopleCV, "_id = ?",
                    new String[]{people.id});
            if (updated == 0) {
                valuesToInsert.add(peopleCV);
            }
        }
        contentResolver.bulkInsert(FofProvider.contentUri("peoples"), valuesToInsert.toArray(new ContentValues[0]));
    }

    /**
     * Followed and unfollowed months are merged into one list of People objects. A person found in
     * both maps ends with both dates set on a single object, and repeated entries keep the date of
     * the entry visited last.
     */
    private void processFollowsRespose(final FollowsResponse follows) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        List<People> allPeoples = new ArrayList<>();
        for (Map.Entry<Date, List<People>> followedListByDates : follows.months.followed.entrySet()) {
            Date date = followedListByDates.getKey();
            List<People> peoples = followedListByDates.getValue();
            // A person already listed gets the later date on the earlier entry; only people not
            // listed yet are added, so each id appears once in allPeoples.
            for (People p : peoples) {
                // contains and indexOf rely on People's equality, so the object already in the
                // list is the one whose date is set.
                if (allPeoples.contains(p)) {
                    p = allPeoples.get(allPeoples.indexOf(p));
                } else {
                    allPeoples.add(p);
                }
                p.followedDate = date;
            }
        }
        for (Map.Entry<Date, List<People>> unfollowedListByDates : follows.months.unfollowed.entrySet()) {
            Date date = unfollowedListByDates.getKey();
            List<People> peoples = unfollowedListByDates.getValue();
            for (People p : peoples) {
                if (allPeoples.contains(p)) {
                    p = allPeoples.get(allPeoples.indexOf(p));
                } else {
                    allPeoples.add(p);
                }
                p.unfollowedDate = date;
            }
        }

        List<ContentValues> valuesToInsert = new ArrayList<>();
        // Each person is written by id: an existing row is updated, the others are inserted.
        for (People people : allPeoples) {
            ContentValues peopleCV = people.getContentValues();
            int updated = contentResolver.update(FofProvider.contentUri("peoples", people.id), peopleCV, "_id = ?",
                    new String[]{people.id});
            if (updated == 0) {
                valuesToInsert.add(peopleCV);
            }
        }
        contentResolver.bulkInsert(FofProvider.contentUri("peoples"), valuesToInsert.toArray(new ContentValues[0]));
    }

    /**
     * For each location, the map key becomes the location id. The location row is updated or
     * queued for insert, and its users are written straight away with a location_id pointing to
     * it. The queued location rows are inserted together only after the loop.
     */
    private void processLocationsRespose(final LocationsResponse locationsResponse) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        List<ContentValues> locationsValuesToInsert = new ArrayList<>();
        for (Map.Entry<String, LocationData> locationDataAndId : locationsResponse.entrySet()) {
            String locationId = locationDataAndId.getKey();
            LocationData locationData = locationDataAndId.getValue();
            locationData.setId(locationId);
            // A location reported as empty gets its coordinates from getLocationFromAddress, using
            // the location's name.
            if (locationData.isEmpty()) {
                LatLng latLng = getLocationFromAddress(locationData.getName());
                locationData.setLat(latLng.latitude);
                locationData.setLng(latLng.longitude);
            }
            ContentValues cv = getMicroOrm().toContentValues(locationData);
            int updated = contentResolver.update(FofProvider.contentUri("locations", locationId), cv, "_id = ?",
                    new String[]{locationId});
            if (updated == 0) {
                locationsValuesToInsert.add(cv);
            }
            List<ContentValues> peopleCvs = new ArrayList<>();
            for (People people : locationData.getUsers()) {
                ContentValues peopleCV = people.getContentValues();
                // _id and location_id are put explicitly so an inserted row carries both the
                // person's id and its link to this location.
                peopleCV.put("_id", people.id);
                peopleCV.put("location_id", locationId);
                int pupdated = contentResolver.update(FofProvider.contentUri("peoples", people.id), peopleCV, "_id = ?",
                        new String[]{people.id});
                if (pupdated == 0) {
                    peopleCvs.add(peopleCV);
                }
            }
            // Unmatched users are inserted once per location, through contentUriNoNotify rather
            // than contentUri.
            contentResolver.bulkInsert(FofProvider.contentUriNoNotify("peoples"), peopleCvs.toArray(new ContentValues[0]));
        }
        contentResolver.bulkInsert(FofProvider.contentUri("locations"), locationsValuesToInsert.toArray(new ContentValues[0]));
    }

    /**
     * Month and day rankings are each turned into meta rows by processMeta, which also writes the
     * people rows. All meta rows are then inserted in a single bulk call, with no update step.
     */
    private void processFofPeoplesRespose(final PeoplesFofResponse response, PeopleType peopleType) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        List<ContentValues> valuesToInsert = new ArrayList<>();
        PeopleDateData people = response.people;
        List<ContentValues> monthsContentValues = processMeta(people.months, peopleType, DateDataType.MONTH);
        valuesToInsert.addAll(monthsContentValues);
        List<ContentValues> daysContentValues = processMeta(people.days, peopleType, DateDataType.DAY);
        valuesToInsert.addAll(daysContentValues);
        contentResolver.bulkInsert(FofProvider.contentUri("meta"), valuesToInsert.toArray(new ContentValues[0]));
    }

    /**
     * Returns the meta rows for the caller to insert, while writing people rows here. Each
     * person's Meta is changed in place to carry their id, the ranking type, the date type and the
     * formatted date.
     */
    private List<ContentValues> processMeta(Map<Date, List<People>> peoplesByDate, PeopleType peopleType, DateDataType dateType) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        List<ContentValues> peopleValuesToInsert = new ArrayList<>();
        List<ContentValues> valuesToInsert = new ArrayList<>();
        for (Map.Entry<Date, List<People>> dateListEntry : peoplesByDate.entrySet()) {
            Date date = dateListEntry.getKey();
            List<People> peoples = dateListEntry.getValue();
            for (People people : peoples) {
                ContentValues peopleCV = people.getContentValues();
                // The person is matched only through the people_item URI, with no selection
                // clause.
                int updated = contentResolver.update(FofProvider.contentUri("people_item", people.id), peopleCV, null,
                        null);
                if (updated == 0) {
                    peopleValuesToInsert.add(peopleCV);
                }
                Meta meta = people.meta;
                meta.peopleId = people.id;
                meta.type = peopleType.ordinal();
                meta.dateType = dateType.ordinal();
                meta.date = FofStore.dateFormat.format(date);
                ContentValues cv = getMicroOrm().toContentValues(meta);
                valuesToInsert.add(cv);
            }
            // Cleared after each date's insert, so a later date updates those people instead of
            // inserting them again.
            contentResolver.bulkInsert(FofProvider.contentUri("peoples"), peopleValuesToInsert.toArray(new ContentValues[0]));
            peopleValuesToInsert.clear();
        }
        return valuesToInsert;
    }

    /**
     * The map key is copied into p.id before the content values are built, so an inserted row
     * carries the id.
     */
    private void processPeopleRespose(PeopleResponse people) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        List<ContentValues> valuesToInsert = new ArrayList<>();
        for (Map.Entry<String, People> peopleEntry : people.entrySet()) {
            String peopleId = peopleEntry.getKey();
            People p = peopleEntry.getValue();
            p.id = peopleId;
            ContentValues cv = p.getContentValues();
            int updated = contentResolver.update(FofProvider.contentUri("people_item", peopleId), cv, null,
                    null);
            if (updated == 0) {
                valuesToInsert.add(cv);
            }
        }
        contentResolver.bulkInsert(FofProvider.contentUri("peoples"), valuesToInsert.toArray(new ContentValues[0]));
    }

    /**
     * Groundy calls the annotated methods with the task's result or error, and they pass it to the
     * abstract hooks that subclasses implement.
     */
    public static abstract class UpdateCommandCallback {

        @OnSuccess(UpdateDataCommand.class)
        public void handleSuccess(@Param(ARG_RESULT) final FofResponse data) {
            onUpdateSuccess(data);
        }

        protected abstract void onUpdateSuccess(final FofResponse data);

        @OnFailure(UpdateDataCommand.class)
        public void handleFailure(@Param(ARG_ERROR) final Exception e) {
            onUpdateError(e);
        }

        protected abstract void onUpdateError(final Exception e);

    }

}
