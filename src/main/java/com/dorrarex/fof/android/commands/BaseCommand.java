/*
 * Base for the app's background commands, which run through Groundy: each subclass implements
 * doInBackgroundInternal, which doInBackground calls, and uses the helpers here to reach the REST
 * API. The Retrofit client, the Gson instance and MicroOrm are each built on first use and then
 * kept in static fields that every command shares. As a result, whichever instance calls getAPI
 * first supplies the request interceptor. Gson is set up to parse dates at either day or month
 * precision and to read doubles sent as strings. The static isLoadedOnce map records, per
 * endpoint, whether data was loaded, which decides whether a month component is requested.
 */
package com.dorrarex.fof.android.commands;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dorrarex.fof.android.newapi.FofApiInterface;
import com.dorrarex.fof.android.newapi.RequestType;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chalup.microorm.MicroOrm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public abstract class BaseCommand extends GroundyTask {


    public static final Logger log = LoggerFactory.getLogger(UpdateDataCommand.class);
    public static final String ARG_REQUEST_TYPE = "ARG_REQUEST_TYPE";
    public static final String ARG_ERROR = "ARG_ERROR";
    public static final String ARG_RESULT = "ARG_RESULT";



    private static MicroOrm microOrm;

    protected static final String PARAM_TOKEN = "token";
    protected static final String PARAM_PERIOD = "period";
    /**
     * Keyed by RequestType.endPoint; an absent key counts as not loaded.
     */
    protected static final Map<String, Boolean> isLoadedOnce = new HashMap<>();

    private static final SimpleDateFormat periodSdf = new SimpleDateFormat("yyyy-MM");
    private static final SimpleDateFormat monthsDataParserSdf = new SimpleDateFormat("yyyy-MM");
    private static final SimpleDateFormat daysDataParserSdf = new SimpleDateFormat("yyyy-MM-dd");

    private static Gson gson;
    private static FofApiInterface api;
    /**
     * Order matters: the deserializer tries day precision first and only then month precision.
     */
    private static final SimpleDateFormat[] DATE_FORMATS = {daysDataParserSdf, monthsDataParserSdf};

    abstract TaskResult doInBackgroundInternal();

    /**
     * Adds headers to every API call, with cache directives chosen by connectivity at the time of
     * each request.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {

        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Accept", "application/json;versions=1");

            if (isNetworkAvaliable(getContext())) {
                // Online: a cached response at most 60 seconds old may be reused.
                final int maxAge = 60;

                request.addHeader("Cache-Control", "public, max-age=" + maxAge);
            } else {
                // Offline: accept only a cached response, even one up to 2,419,200 seconds (28
                // days) stale.
                final int maxStale = 60 * 60 * 24 * 28;

                request.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
            }
        }
    };

    protected FofApiInterface getAPI() {
        if (api == null) {
            // The endpoint comes from the system property fof.api.url when it is set, otherwise
            // from FofApiInterface.API_URL; the getGson converter applies the custom date and
            // double handling to responses.
            api = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("fof.api.url", FofApiInterface.API_URL))
                    .setConverter(new GsonConverter(getGson()))
                    .setRequestInterceptor(requestInterceptor)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build().create(FofApiInterface.class);
        }

        return api;
    }

    /**
     * Routes Groundy success and failure for BaseCommand tasks to the two abstract hooks, passing
     * on the exception stored under ARG_ERROR.
     */
    protected abstract class BaseCommandCallback {

        @OnSuccess(BaseCommand.class)
        public void handleSuccess() {
            this.onSuccess();
        }

        @OnFailure(BaseCommand.class)
        public void handleFailure(@Param(ARG_ERROR) Exception exception) {
            this.onError(exception);
        }

        protected abstract void onError(Exception exception);

        protected abstract void onSuccess();
    }

    /**
     * Asks the Geocoder for at most 5 matches and uses the first. Returns null when the lookup
     * throws an IOException, which is logged to Crashlytics, or when it finds nothing.
     */
    public LatLng getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(getContext());
        List<Address> address = null;

        try {
            address = coder.getFromLocationName(strAddress, 5);
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        if (address == null || address.isEmpty()) {
            return null;
        }

        Address location = address.get(0);

        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Returns false when there is no active network, so the offline cache headers apply.
     */
    boolean isNetworkAvaliable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Month data stays needed until the endpoint is marked as loaded, so an empty map gives true.
     */
    protected Boolean isNeedMonth(final RequestType requestType) {
        return !isLoadedOnce(requestType);
    }

    protected Boolean isLoadedOnce(final RequestType requestType) {
        Boolean val = isLoadedOnce.get(requestType.endPoint);
        return val != null && val;
    }


    /**
     * Builds "m*" when needMonth is set, then "d", then the start and end months as yyyy-MM joined
     * by a comma. For example, with needMonth false and a start and end in the same month, both
     * halves are identical.
     */
    protected String getPeriodStr(final RequestType requestType, final long periodStartMillis, final long periodEndMillis, final boolean needMonth) {
        StringBuilder stringBuilder = new StringBuilder();

        if (needMonth) {
            stringBuilder.append("m*");
        }

        stringBuilder.append("d");
        String startDate = periodSdf.format(new Date(periodStartMillis));
        String endDate = periodSdf.format(new Date(periodEndMillis));

        stringBuilder.append(startDate);
        stringBuilder.append(",");
        stringBuilder.append(endDate);

        return stringBuilder.toString();
    }

    protected MicroOrm getMicroOrm() {
        if (microOrm == null) {
            microOrm = new MicroOrm.Builder().build();
        }

        return microOrm;
    }


    public static Gson getGson() {
        if (gson == null) {
            // One adapter instance serves both primitive double and boxed Double fields.
            DoubleTypeAdapter typeAdapter = new DoubleTypeAdapter();
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(double.class, typeAdapter)
                    .registerTypeAdapter(Double.class, typeAdapter)
                    .create();
        }

        return gson;
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            // Returns the first successful parse, and every failed attempt is logged. A month-only
            // value such as "2014-03" fails yyyy-MM-dd, is logged, and then parses with yyyy-MM as
            // the first day of that month.
            for (SimpleDateFormat f : DATE_FORMATS) {
                try {
                    return f.parse(json.getAsString());
                } catch (ParseException ignored) {
                    Crashlytics.logException(ignored);
                }
            }

            // Reached only when every format has failed.
            throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
        }
    }

    // Reads numbers sent as strings; an empty string becomes null
    static class DoubleTypeAdapter extends TypeAdapter<Number> {

        @Override
        public void write(final JsonWriter out, final Number value) throws IOException {
            // JsonWriter.value(Number) writes a JSON null for a null value.
            out.value(value);
        }

        @Override
        public Number read(final JsonReader in) throws IOException {
            // A JSON null is consumed with nextNull so the reader moves past that token.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            try {
                // nextString also accepts a bare JSON number token, so both 12.5 and "12.5" yield
                // 12.5. Text such as "abc" throws a NumberFormatException, which is rethrown as a
                // JsonSyntaxException.
                final String result = in.nextString();
                return "".equals(result) ? null : Double.parseDouble(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    protected TaskResult doInBackground() {
        return doInBackgroundInternal();
    }
}
