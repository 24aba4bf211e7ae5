// Stand-in for the app's REST server: its in-memory store, seeded from the files in stubs/server/data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server holds. Tests read the public fields; the server changes them only while
 * holding the store's lock.
 */
public final class Store {

    public static final class User {
        public String id, email, password, firstName, lastName, address, birthday, career, avatar, gender, careerDesc, accountId;
        public List<String> mobile = new ArrayList<>();
        public Integer province, district;
        public int socialType;
        public boolean active;
    }

    /** A posted car: the fields the server owns, plus the rest as the app sent it. */
    public static final class Car {
        public String id, owner, postedStatus;
        public long datecreate;
        public int views;
        public List<String> gallery = new ArrayList<>();
        public JsonObject data;
    }

    /** A favourite or a like of a car by a user. */
    public static final class Mark {
        public String userId, carId;

        Mark(String userId, String carId) {
            this.userId = userId;
            this.carId = carId;
        }
    }

    public static final class Search {
        public String id, userId, keyword;
        public long datecreate;
        public JsonObject request;
    }

    /** A contact message or a service request, as sent, with its sender when logged in. */
    public static final class Message {
        public String userId;
        public long datecreate;
        public JsonObject data;
    }

    /** type is BUY, SELL or VISITOR; carId is set when a car is registered for sale. */
    public static final class Registration {
        public String userId, fairId, carId, type;
    }

    public static final class Rating {
        public String userId, topicId;
        public int rate;
    }

    public final List<User> users = new ArrayList<>();
    public final List<Car> cars = new ArrayList<>();
    public final List<Mark> favourites = new ArrayList<>();
    public final List<Mark> likes = new ArrayList<>();
    public final List<Search> searches = new ArrayList<>();
    public final List<Message> requests = new ArrayList<>();
    public final List<Message> contacts = new ArrayList<>();
    public final List<Registration> registrations = new ArrayList<>();
    public final List<Rating> ratings = new ArrayList<>();
    /** Uploaded images by file name, as served under /public/img/. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /** The last code sent: activation codes by phone, new passwords by email. */
    public final Map<String, String> codes = new LinkedHashMap<>();
    /** Session id to user id. */
    public final Map<String, String> sessions = new LinkedHashMap<>();

    // Seed data
    /** The reference data's version; a change to that data raises it. */
    public int version;
    public final JsonObject attributes;
    public final JsonArray brands, regions;
    public final List<JsonObject> fairs = new ArrayList<>(), topics = new ArrayList<>();
    /** Image names the seed data refers to; they are served as plain placeholders. */
    final Set<String> seedImages = new HashSet<>();

    private int lastId;

    Store(File dir) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JsonObject attr = Json.read(new File(dir, "attributes.json")).getAsJsonObject();
        version = attr.get("version").getAsInt();
        attributes = new JsonObject();
        for (Map.Entry<String, JsonElement> list : Json.child(attr, "attributes").entrySet()) {
            JsonObject kind = list.getValue().getAsJsonObject();
            JsonArray values = Json.array(kind, "values");
            for (JsonElement v : values) {
                v.getAsJsonObject().add("idAttribute", kind.get("idAttribute"));
                v.getAsJsonObject().add("fieldName", kind.get("fieldName"));
                v.getAsJsonObject().addProperty("datecreate", String.valueOf(now));
            }
            attributes.add(list.getKey(), values);
        }
        brands = Json.read(new File(dir, "brands.json")).getAsJsonArray();
        for (JsonElement b : brands) {
            seedImages.add(Json.str(b.getAsJsonObject(), "logo"));
            for (JsonElement m : Json.array(b.getAsJsonObject(), "models")) m.getAsJsonObject().add("idBrand", b.getAsJsonObject().get("id"));
        }
        regions = Json.read(new File(dir, "regions.json")).getAsJsonArray();
        for (JsonElement e : Json.read(new File(dir, "fairs.json")).getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            JsonArray days = Json.array(f, "days");
            for (JsonElement d : days) d.getAsJsonObject().addProperty("date", dayStart(d.getAsJsonObject().get("day").getAsInt()));
            f.addProperty("start", days.get(0).getAsJsonObject().get("date").getAsLong() + f.get("openHour").getAsInt() * 3600L);
            f.addProperty("end", days.get(days.size() - 1).getAsJsonObject().get("date").getAsLong() + f.get("closeHour").getAsInt() * 3600L);
            Json.child(f, "location").addProperty("datecreate", String.valueOf(now));
            f.add("images", images(Json.strings(f, "images"), f.get("id")));
            fairs.add(f);
        }
        for (JsonElement e : Json.read(new File(dir, "topics.json")).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("datecreate", now - t.remove("daysAgo").getAsLong() * 86400);
            t.add("images", images(Json.strings(t, "images"), t.get("id")));
            t.addProperty("views", 0);
            topics.add(t);
        }
    }

    private JsonObject images(List<String> names, JsonElement owner) {
        seedImages.addAll(names);
        return Json.obj("id", owner, "number", names.size(), "gallery", names, "thumb", names.isEmpty() ? "" : names.get(0));
    }

    private static long dayStart(int offset) {
        return LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    Car car(String id) {
        for (Car c : cars) if (c.id.equals(id)) return c;
        return null;
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (o.get("id").getAsString().equals(id)) return o;
        return null;
    }
}
