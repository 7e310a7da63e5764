/*
 * Stand-in for the app's own web service (the API in newapi/), which cannot be had here: an HTTP
 * server on 127.0.0.1 that computes every answer from the data set beside it (dataset.json) and
 * the request. Days in the data set are counted back from today, so the data stays recent. Only
 * the tests and the start use it; it is not part of the app.
 */
package com.dorrarex.fof.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FofServiceStandIn {
    private static final String BASE_PATH = "/api/v1/";
    private static final String[] STAT_FIELDS = {"likes", "links", "pics", "shares", "status", "videos"};
    private static final String[] POST_FIELDS = {"status", "links", "pics", "shares", "videos"};
    /**
     * The activity field each top-list ranks people by, after what the app shows for the list.
     */
    private static final Map<String, String> LIST_VALUES = new LinkedHashMap<>();

    static {
        LIST_VALUES.put("like_you", "likes");
        LIST_VALUES.put("top_writers", "posts");
        LIST_VALUES.put("top_influencers", "shares");
        LIST_VALUES.put("stars", "comments");
        LIST_VALUES.put("aliens", "posts");
        LIST_VALUES.put("silencers", "posts");
        LIST_VALUES.put("talking_dead", "posts");
        LIST_VALUES.put("pandora_links", "links");
    }

    private final JsonObject data;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private Headers lastHeaders;

    /**
     * Serves the data on the given port of 127.0.0.1, or on a free one for port 0.
     */
    public FofServiceStandIn(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    public static JsonObject dataSet() {
        return new JsonParser().parse(new InputStreamReader(
                FofServiceStandIn.class.getResourceAsStream("dataset.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + BASE_PATH.substring(0, BASE_PATH.length() - 1);
    }

    public JsonObject data() {
        return data;
    }

    public String token() {
        return data.get("token").getAsString();
    }

    /**
     * Every request served, as its endpoint and decoded query, oldest first.
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The headers of the latest request served.
     */
    public synchronized Headers lastHeaders() {
        return lastHeaders;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        synchronized (this) {
            requests.add(endpoint + "?" + URLDecoder.decode(query == null ? "" : query, "UTF-8"));
            lastHeaders = exchange.getRequestHeaders();
        }
        JsonElement answer;
        if (!token().equals(params.get("token"))) {
            answer = error("OAuthException", "Invalid token");
        } else {
            answer = answer(endpoint, params);
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String endpoint, Map<String, String> params) {
        LocalDate today = LocalDate.now();
        switch (endpoint) {
            case "current_state":
                return currentState(today);
            case "friends":
                return wrap(endpoint, friends(today));
            case "follows":
                return wrap(endpoint, follows(today));
            case "energy":
                return wrap(endpoint, energy());
            case "locations":
                return wrap(endpoint, locations(today));
            case "feed":
            case "personal":
                return wrap(endpoint, statsByDay(today, "feed".equals(endpoint) ? "others" : "me", null));
            case "your_stuff":
                return wrap(endpoint, yourStuff(today, params.get("period")));
            case "people":
                return wrap(endpoint, people(today, params.get("id")));
            case "invite":
                JsonObject invite = new JsonObject();
                invite.addProperty("ids", params.get("ids"));
                invite.addProperty("sent", true);
                return wrap(endpoint, invite);
            default:
                if (LIST_VALUES.containsKey(endpoint)) {
                    return wrap(endpoint, topList(today, LIST_VALUES.get(endpoint), params.get("period")));
                }
                return null;
        }
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject error(String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("message", message);
        return wrap("error", error);
    }

    /**
     * Each top-list block starts at the first day its value shows in the activity, and is done
     * once its collecting hours have run out; overall spans them all.
     */
    private JsonObject currentState(LocalDate today) {
        JsonObject blocks = new JsonObject();
        LocalDate overallFrom = today;
        long overallEta = 0;
        for (Map.Entry<String, String> list : LIST_VALUES.entrySet()) {
            LocalDate from = today;
            for (JsonElement entry : data.getAsJsonArray("activity")) {
                if (!isMine(entry) && count(entry.getAsJsonObject(), list.getValue()) > 0) {
                    LocalDate day = day(today, entry);
                    from = day.isBefore(from) ? day : from;
                }
            }
            JsonElement hours = data.getAsJsonObject("collectingHours").get(list.getKey());
            long eta = hours == null ? 0 : hours.getAsLong() * 3600;
            blocks.add(list.getKey(), fromEta(from, eta));
            overallFrom = from.isBefore(overallFrom) ? from : overallFrom;
            overallEta = Math.max(overallEta, eta);
        }
        JsonObject times = new JsonObject();
        times.add("overall", fromEta(overallFrom, overallEta));
        times.add("blocks", blocks);
        return wrap("times", times);
    }

    private static JsonObject fromEta(LocalDate from, long eta) {
        JsonObject fromEta = new JsonObject();
        fromEta.addProperty("from", from.toString());
        fromEta.addProperty("eta", String.valueOf(eta));
        return fromEta;
    }

    private JsonObject friends(LocalDate today) {
        JsonObject all = new JsonObject();
        JsonObject male = new JsonObject();
        JsonObject female = new JsonObject();
        JsonArray users = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("people")) {
            JsonObject person = person(today, element.getAsJsonObject());
            users.add(person);
            String age = person.get("age").getAsString();
            increment(all, age, 1);
            String gender = person.get("gender").getAsString();
            increment("male".equals(gender) ? male : female, age, 1);
        }
        JsonObject friends = new JsonObject();
        friends.addProperty("count", users.size());
        friends.add("all", all);
        friends.add("male", male);
        friends.add("female", female);
        friends.add("users", users);
        return friends;
    }

    private JsonObject follows(LocalDate today) {
        JsonObject followed = new JsonObject();
        JsonObject unfollowed = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("follows")) {
            JsonObject event = element.getAsJsonObject();
            JsonObject byMonth = "followed".equals(event.get("event").getAsString()) ? followed : unfollowed;
            String month = YearMonth.from(day(today, event)).toString();
            if (!byMonth.has(month)) {
                byMonth.add(month, new JsonArray());
            }
            byMonth.getAsJsonArray(month).add(person(today, personById(event.get("person").getAsString())));
        }
        JsonObject months = new JsonObject();
        months.add("followed", followed);
        months.add("unfollowed", unfollowed);
        return wrap("months", months);
    }

    /**
     * The friends that have links between them, and those links as pairs of node indexes.
     */
    private JsonObject energy() {
        List<String> ids = new ArrayList<>();
        JsonArray nodes = new JsonArray();
        JsonArray links = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("friendLinks")) {
            JsonObject link = new JsonObject();
            String[] ends = {"source", "target"};
            for (int i = 0; i < ends.length; i++) {
                String id = element.getAsJsonArray().get(i).getAsString();
                if (!ids.contains(id)) {
                    ids.add(id);
                    JsonObject node = new JsonObject();
                    node.addProperty("id", id);
                    node.add("name", personById(id).get("name"));
                    nodes.add(node);
                }
                link.addProperty(ends[i], ids.indexOf(id));
            }
            links.add(link);
        }
        JsonObject energy = new JsonObject();
        energy.add("nodes", nodes);
        energy.add("links", links);
        return energy;
    }

    private JsonObject locations(LocalDate today) {
        JsonObject locations = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            JsonArray users = new JsonArray();
            for (JsonElement person : data.getAsJsonArray("people")) {
                if (place.get("id").equals(person.getAsJsonObject().get("place"))) {
                    users.add(person(today, person.getAsJsonObject()));
                }
            }
            if (users.size() > 0) {
                JsonObject location = new JsonObject();
                location.add("name", place.get("name"));
                location.add("lat", place.get("lat"));
                location.add("lng", place.get("lng"));
                location.add("users", users);
                locations.add(place.get("id").getAsString(), location);
            }
        }
        return locations;
    }

    /**
     * Counts per day of what the owner ("me") or the others ("others") did, or of both (null);
     * only the days of the given months when months is not null.
     */
    private JsonObject statsByDay(LocalDate today, String who, List<YearMonth> months) {
        Map<String, JsonObject> days = new TreeMap<>();
        for (JsonElement element : data.getAsJsonArray("activity")) {
            LocalDate day = day(today, element);
            if ((who == null || ("me".equals(who) == isMine(element)))
                    && (months == null || months.contains(YearMonth.from(day)))) {
                add(days, day.toString(), element.getAsJsonObject(), STAT_FIELDS);
            }
        }
        return toJson(days);
    }

    private JsonObject yourStuff(LocalDate today, String period) {
        Map<String, JsonObject> months = new TreeMap<>();
        if (period.startsWith("m*")) {
            for (JsonElement element : data.getAsJsonArray("activity")) {
                add(months, YearMonth.from(day(today, element)).toString(), element.getAsJsonObject(), STAT_FIELDS);
            }
        }
        JsonObject stuff = new JsonObject();
        stuff.add("days", statsByDay(today, null, periodMonths(period)));
        stuff.add("months", toJson(months));
        return stuff;
    }

    /**
     * The people whose value for the list is above zero, with their summed activity, per day of
     * the period's months and, when asked for, per month of all the data.
     */
    private JsonObject topList(LocalDate today, String valueField, String period) {
        List<YearMonth> periodMonths = periodMonths(period);
        Map<String, Map<String, JsonObject>> days = new TreeMap<>();
        Map<String, Map<String, JsonObject>> months = new TreeMap<>();
        for (JsonElement element : data.getAsJsonArray("activity")) {
            if (isMine(element)) {
                continue;
            }
            LocalDate day = day(today, element);
            if (periodMonths.contains(YearMonth.from(day))) {
                addMeta(days, day.toString(), element.getAsJsonObject());
            }
            if (period.startsWith("m*")) {
                addMeta(months, YearMonth.from(day).toString(), element.getAsJsonObject());
            }
        }
        JsonObject people = new JsonObject();
        people.add("days", peopleByDate(today, days, valueField));
        people.add("months", peopleByDate(today, months, valueField));
        return wrap("people", people);
    }

    private void addMeta(Map<String, Map<String, JsonObject>> byDate, String date, JsonObject entry) {
        if (!byDate.containsKey(date)) {
            byDate.put(date, new TreeMap<String, JsonObject>());
        }
        add(byDate.get(date), entry.get("person").getAsString(), entry, STAT_FIELDS);
        JsonObject meta = byDate.get(date).get(entry.get("person").getAsString());
        increment(meta, "comments", count(entry, "comments"));
        for (String field : POST_FIELDS) {
            increment(meta, "posts", count(entry, field));
        }
    }

    private JsonObject peopleByDate(LocalDate today, Map<String, Map<String, JsonObject>> byDate, String valueField) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Map<String, JsonObject>> date : byDate.entrySet()) {
            JsonArray people = new JsonArray();
            for (Map.Entry<String, JsonObject> meta : date.getValue().entrySet()) {
                int value = count(meta.getValue(), valueField);
                if (value > 0) {
                    meta.getValue().addProperty("value", value);
                    JsonObject person = person(today, personById(meta.getKey()));
                    person.add("meta", meta.getValue());
                    people.add(person);
                }
            }
            if (people.size() > 0) {
                result.add(date.getKey(), people);
            }
        }
        return result;
    }

    private JsonObject people(LocalDate today, String id) {
        JsonObject person = person(today, personById(id));
        Map<String, JsonObject> stats = new HashMap<>();
        LocalDate last = null;
        for (JsonElement element : data.getAsJsonArray("activity")) {
            if (id.equals(element.getAsJsonObject().get("person").getAsString())) {
                add(stats, id, element.getAsJsonObject(), STAT_FIELDS);
                LocalDate day = day(today, element);
                last = last == null || day.isAfter(last) ? day : last;
            }
        }
        person.add("stats", stats.containsKey(id) ? stats.get(id) : new JsonObject());
        if (last != null) {
            person.addProperty("last_activity", last.toString());
        }
        return wrap(id, person);
    }

    /**
     * "m*d2024-01,2024-03" asks for the days of January to March 2024 and, with "m*", months too.
     */
    private static List<YearMonth> periodMonths(String period) {
        String[] bounds = period.substring(period.indexOf('d') + 1).split(",");
        List<YearMonth> months = new ArrayList<>();
        for (YearMonth m = YearMonth.parse(bounds[0]); !m.isAfter(YearMonth.parse(bounds[1])); m = m.plusMonths(1)) {
            months.add(m);
        }
        return months;
    }

    private JsonObject person(LocalDate today, JsonObject source) {
        JsonObject person = new JsonObject();
        for (String field : new String[]{"id", "name", "nickname", "gender", "birthday"}) {
            person.add(field, source.get(field));
        }
        person.addProperty("age", Period.between(LocalDate.parse(source.get("birthday").getAsString()), today).getYears());
        return person;
    }

    private JsonObject personById(String id) {
        for (JsonElement person : data.getAsJsonArray("people")) {
            if (id.equals(person.getAsJsonObject().get("id").getAsString())) {
                return person.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No person " + id);
    }

    private static boolean isMine(JsonElement entry) {
        return "me".equals(entry.getAsJsonObject().get("person").getAsString());
    }

    private static LocalDate day(LocalDate today, JsonElement entry) {
        return today.plusDays(entry.getAsJsonObject().get("day").getAsInt());
    }

    private static int count(JsonObject object, String field) {
        return object.has(field) ? object.get(field).getAsInt() : 0;
    }

    private static void increment(JsonObject object, String field, int by) {
        object.addProperty(field, count(object, field) + by);
    }

    private static void add(Map<String, JsonObject> sums, String key, JsonObject entry, String[] fields) {
        if (!sums.containsKey(key)) {
            JsonObject zero = new JsonObject();
            for (String field : fields) {
                zero.addProperty(field, 0);
            }
            sums.put(key, zero);
        }
        for (String field : fields) {
            increment(sums.get(key), field, count(entry, field));
        }
    }

    private static JsonObject toJson(Map<String, JsonObject> map) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, JsonObject> entry : map.entrySet()) {
            object.add(entry.getKey(), entry.getValue());
        }
        return object;
    }
}
