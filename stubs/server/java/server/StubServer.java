// Stand-in for the app's REST server: HTTPS on 127.0.0.1:4433, answering every /api/v2.0 call the app makes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replies are HTTP 200 with {"code", "description", "response"}, codes as in the app's
 * ResponseEnum. The user of a call is the one whose session the "sessionId" header names.
 */
public final class StubServer {
    static final int SUCCESS = 1, FAIL = -1, INVALID_PARAMS = -2, DATA_NOT_EXISTS = -3, DATA_EXISTS = -4,
            EXCEPTION = -10, EXPIRED = -11, FORBIDDEN = 403, OBJECT_NOT_ACTIVE = 2000, OBJECT_ACTIVE = 3000;
    static final int PAGE = 10;
    private static final String API = "/api/v2.0/", IMG = "/public/img/";
    /** Shared across class loaders (Robolectric sandboxes), so a newer start takes the port over. */
    private static final String OWNER = "stub.server.owner";
    private static final List<String> STATUSES = Arrays.asList("ACTIVE", "PENDING", "CONTENT_ACTIVE", "AFTER_SMS", "SOLD", "TRASH", "DELETE");
    private static final List<String> SERVER_FIELDS = Arrays.asList("id", "datecreate", "postedStatus", "images", "like", "favourite", "view", "fairRegister");
    private static final List<String> PROFILE_FIELDS = Arrays.asList("firstName", "lastName", "mobile", "province", "district", "address", "birthday", "career", "avatar", "gender", "careerDesc", "password");

    private static StubServer running;

    public final Store store;
    private final HttpsServer http;
    private final AutoCloseable stopper;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> placeholders = new LinkedHashMap<>();

    /** Starts the server once per class loader and returns the running instance. */
    public static synchronized StubServer start() {
        if (running != null && System.getProperties().get(OWNER) == running.stopper) return running;
        Object other = System.getProperties().get(OWNER);
        try {
            if (other instanceof AutoCloseable) ((AutoCloseable) other).close();
            running = new StubServer(new File(System.getProperty("stub.server.dir", "stubs/server")));
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        System.getProperties().put(OWNER, running.stopper);
        return running;
    }

    public static Store store() {
        return start().store;
    }

    public static void main(String[] args) {
        start();
        System.out.println("[StubServer] listening on https://127.0.0.1:4433");
    }

    private StubServer(File dir) throws Exception {
        store = new Store(new File(dir, "data"));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.jks"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = null;
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 4433), 0);
            } catch (BindException e) {
                if (attempt == 20) throw e;
                Thread.sleep(100);
            }
        }
        http = server;
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        stopper = () -> http.stop(0);
    }

    // ---- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(IMG)) {
                serveImage(ex, path.substring(IMG.length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            JsonObject reply;
            if (!path.startsWith(API)) {
                reply = envelope(FAIL, "Unknown path", null);
            } else {
                synchronized (store) {
                    reply = dispatch(path.substring(API.length()), new Call(ex, body));
                }
            }
            send(ex, path.startsWith(API) ? 200 : 404, "application/json; charset=utf-8", Json.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", Json.GSON.toJson(envelope(EXCEPTION, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.images.get(name);
            if (bytes == null && store.seedImages.contains(name)) bytes = placeholder(name);
        }
        if (bytes == null) send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? "image/png" : "image/jpeg", bytes);
    }

    /** A solid image whose colour follows the name, standing in for the seed data's pictures. */
    private byte[] placeholder(String name) throws IOException {
        byte[] png = placeholders.get(name);
        if (png == null) {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.75f);
            for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            placeholders.put(name, png = out.toByteArray());
        }
        return png;
    }

    /** One request: its JSON body (or multipart parts), its user and the host it was sent to. */
    private final class Call {
        final JsonObject in;
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        final String session, host;
        final Store.User user;

        Call(HttpExchange ex, byte[] body) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                readParts(body, type);
                in = new JsonObject();
            } else {
                in = Json.parse(new String(body, StandardCharsets.UTF_8));
            }
            session = ex.getRequestHeaders().getFirst("sessionId");
            String userId = session == null ? null : store.sessions.get(session);
            user = userId == null ? null : store.user(userId);
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "localhost:4433";
        }

        /** Splits the body on the boundary; a field sent twice keeps its first value. */
        private void readParts(byte[] body, String type) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!b.find()) return;
            byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find() && !parts.containsKey(name.group(1))) {
                    parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                    if (file.find()) fileNames.put(name.group(1), file.group(1));
                }
                at = next;
            }
        }

        String text(String part) {
            byte[] bytes = parts.get(part);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject envelope(int code, String description, JsonElement response) {
        return Json.obj("code", code, "description", description, "response", response);
    }

    private static JsonObject ok(String description, JsonElement response) {
        return envelope(SUCCESS, description, response);
    }

    private static JsonObject fail(int code, String description) {
        return envelope(code, description, null);
    }

    private static JsonObject expired() {
        return fail(EXPIRED, "Please log in again");
    }

    private JsonObject dispatch(String endpoint, Call c) throws Exception {
        switch (endpoint) {
            case "user/register": return register(c);
            case "user/login": return login(c);
            case "user/sendSMSActive": return sendSmsActive(c);
            case "user/active": return active(c);
            case "user/forgotPassword": return forgotPassword(c);
            case "user/edit": return editUser(c);
            case "home": return home(c);
            case "car/getAttribute": return getAttribute(c);
            case "car/getListFair": return getListFair();
            case "car/getList": return getList(c);
            case "car/search": return search(c);
            case "car/saveSearch": return saveSearch(c);
            case "car/getSearch": return getSearch(c);
            case "car/deleteSearch": return deleteSearch(c);
            case "car/getDetailCar": return getDetailCar(c);
            case "car/addFavorite": return favourite(c, true);
            case "car/deleteFavorite": return favourite(c, false);
            case "car/like": return like(c);
            case "car/changeStatus": return changeStatus(c);
            case "car/uploadCar": return uploadCar(c);
            case "car/uploadImage": return uploadImage(c);
            case "car/editCar": return editCar(c);
            case "car/sendContact": return sendContact(c);
            case "car/sendRequest": return sendRequest(c);
            case "car/registerFair": return registerFair(c);
            case "car/rate": return rate(c);
            case "topic/getList": return topicList(c);
            case "topic/getDetail": return topicDetail(c);
            case "session/getList": return fairList(c);
            case "session/getDetail": return fairDetail(c);
            default: return fail(FAIL, "Unknown endpoint " + endpoint);
        }
    }

    // ---- accounts

    private JsonObject userJson(Store.User u, String session) {
        JsonObject o = Json.GSON.toJsonTree(u).getAsJsonObject();
        o.remove("password");
        o.remove("active");
        o.addProperty("status", u.active ? "ACTIVE" : "NOT_ACTIVE");
        if (session != null) o.addProperty("sessionId", session);
        return o;
    }

    private String newSession(Store.User u) {
        String session = UUID.randomUUID().toString();
        store.sessions.put(session, u.id);
        return session;
    }

    private Store.User byEmail(String email, int socialType) {
        for (Store.User u : store.users) if (u.socialType == socialType && u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The SMS gateway is a stand-in: the code goes to the log and into the store. */
    private void sendActivationCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        store.codes.put(phone, code);
        System.out.println("[StubServer] SMS to " + phone + ": activation code " + code);
    }

    private JsonObject register(Call c) {
        String email = Json.str(c.in, "email"), password = Json.str(c.in, "password");
        List<String> mobile = Json.strings(c.in, "mobile");
        if (isEmpty(email) || isEmpty(password) || mobile.isEmpty() || isEmpty(mobile.get(0))) return fail(INVALID_PARAMS, "Email, password and phone are required");
        if (byEmail(email, 0) != null) return fail(DATA_EXISTS, "This email is already registered");
        Store.User u = new Store.User();
        u.id = store.nextId();
        u.email = email;
        u.password = password;
        u.mobile = mobile;
        u.firstName = Json.str(c.in, "firstName");
        u.lastName = Json.str(c.in, "lastName");
        store.users.add(u);
        sendActivationCode(mobile.get(0));
        return ok("Account created. The activation code was sent to " + mobile.get(0), userJson(u, newSession(u)));
    }

    private JsonObject login(Call c) {
        String email = Json.str(c.in, "email");
        int socialType = c.in.has("socialType") ? c.in.get("socialType").getAsInt() : 0;
        Store.User u;
        if (socialType == 0) {
            u = isEmpty(email) ? null : byEmail(email, 0);
            String password = Json.str(c.in, "password");
            if (u == null || password == null || !password.equalsIgnoreCase(u.password)) return fail(FAIL, "Wrong email or password");
            if (!u.active) return envelope(OBJECT_NOT_ACTIVE, "The account is not activated", userJson(u, null));
        } else {
            // The social sign-in is a stand-in: a token is taken as proof of the email it comes with.
            if (isEmpty(Json.str(c.in, "accessToken")) || isEmpty(email)) return fail(INVALID_PARAMS, "Missing access token or email");
            u = byEmail(email, socialType);
            if (u == null) {
                u = new Store.User();
                u.id = store.nextId();
                u.email = email;
                u.socialType = socialType;
                u.firstName = Json.str(c.in, "name");
                u.active = true;
                store.users.add(u);
            }
        }
        return ok("Logged in", userJson(u, newSession(u)));
    }

    private JsonObject sendSmsActive(Call c) {
        Store.User u = store.user(String.valueOf(Json.str(c.in, "id")));
        List<String> mobile = Json.strings(c.in, "mobile");
        if (u == null) return fail(DATA_NOT_EXISTS, "No such account");
        if (u.active) return fail(OBJECT_ACTIVE, "The account is already activated");
        if (mobile.isEmpty() || isEmpty(mobile.get(0))) return fail(INVALID_PARAMS, "Phone is required");
        u.mobile = mobile;
        sendActivationCode(mobile.get(0));
        return ok("The activation code was sent to " + mobile.get(0), null);
    }

    private JsonObject active(Call c) {
        Store.User u = store.user(String.valueOf(Json.str(c.in, "id")));
        if (u == null) return fail(DATA_NOT_EXISTS, "No such account");
        if (u.active) return fail(OBJECT_ACTIVE, "The account is already activated");
        String code = u.mobile.isEmpty() ? null : store.codes.get(u.mobile.get(0));
        if (code == null || !code.equals(Json.str(c.in, "code"))) return fail(INVALID_PARAMS, "Wrong activation code");
        u.active = true;
        return ok("Account activated", userJson(u, newSession(u)));
    }

    /** The mail gateway is a stand-in: the new password goes to the log and into the store. */
    private JsonObject forgotPassword(Call c) throws Exception {
        String email = Json.str(c.in, "email");
        Store.User u = isEmpty(email) ? null : byEmail(email, 0);
        if (u == null) return fail(DATA_NOT_EXISTS, "No account with this email");
        String password = UUID.randomUUID().toString().substring(0, 8);
        u.password = md5(password);
        store.codes.put(u.email, password);
        System.out.println("[StubServer] mail to " + u.email + ": new password " + password);
        return ok("A new password was sent to " + u.email, null);
    }

    private JsonObject editUser(Call c) {
        if (c.user == null) return expired();
        JsonObject o = Json.GSON.toJsonTree(c.user).getAsJsonObject();
        for (String key : PROFILE_FIELDS) if (c.in.has(key)) o.add(key, c.in.get(key));
        Store.User edited = Json.GSON.fromJson(o, Store.User.class);
        store.users.set(store.users.indexOf(c.user), edited);
        return ok("Profile updated", userJson(edited, c.session));
    }

    // ---- reference data

    /** Sends the reference data only when the app's version is older than the store's. */
    private JsonObject getAttribute(Call c) {
        Double known = Json.number(c.in, "version");
        if (known != null && known >= store.version) return ok("OK", null);
        JsonArray brands = store.brands.deepCopy();
        for (JsonElement b : brands) {
            int number = 0;
            for (Store.Car car : store.cars) if ("ACTIVE".equals(car.postedStatus) && Json.str(b.getAsJsonObject(), "id").equals(Json.str(car.data, "brandID"))) number++;
            b.getAsJsonObject().addProperty("number", number);
        }
        // "vesion" is the key the app reads the version from; "version" is its stored key.
        return ok("OK", Json.obj("version", String.valueOf(store.version), "vesion", store.version,
                "attributes", store.attributes, "brands", brands, "regions", store.regions));
    }

    // ---- fairs

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String state(JsonObject fair) {
        long now = now();
        return now < fair.get("start").getAsLong() ? "FUTURE" : now > fair.get("end").getAsLong() ? "OCCURED" : "CURRENT";
    }

    /** The fair as the app's Fair model and its Realm copy read it. */
    private JsonObject fairShort(JsonObject f) {
        List<JsonObject> dates = new ArrayList<>();
        for (JsonElement d : Json.array(f, "days")) {
            JsonObject day = d.getAsJsonObject();
            dates.add(Json.obj("id", f.get("id").getAsString() + "-" + day.get("day").getAsInt(), "date", day.get("date"),
                    "session", Json.obj("morning", day.get("morning"), "afternoon", day.get("afternoon"))));
        }
        return Json.obj("id", f.get("id"), "datecreate", f.get("start").getAsDouble(), "sessionName", f.get("name"),
                "date", Json.arr(dates), "location", f.get("location"));
    }

    /** The fair as the app's FairInfo reads it, with the counts taken from the registrations. */
    private JsonObject fairInfo(JsonObject f) {
        String id = f.get("id").getAsString();
        int sellers = 0, sold = 0, visitors = 0;
        for (Store.Registration r : store.registrations) {
            if (!r.fairId.equals(id)) continue;
            if ("SELL".equals(r.type)) sellers++;
            if ("VISITOR".equals(r.type)) visitors++;
            Store.Car car = r.carId == null ? null : store.car(r.carId);
            if ("SELL".equals(r.type) && car != null && "SOLD".equals(car.postedStatus)) sold++;
        }
        String state = state(f);
        return Json.obj("id", id, "name", f.get("name"), "description", f.get("description"),
                "date", Json.obj("start", f.get("start"), "end", f.get("end"), "startShow", f.get("start")),
                "location", f.get("location"), "car", Json.obj("max", f.get("maxCars").getAsString(), "register", String.valueOf(sellers), "sold", String.valueOf(sold)),
                "visitor", visitors, "video", f.get("video"), "images", f.get("images"),
                "state", Json.obj("type", state, "description", state.equals("FUTURE") ? "Upcoming" : state.equals("CURRENT") ? "Open now" : "Finished"));
    }

    private JsonObject getListFair() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : store.fairs) list.add(fairShort(f));
        return ok("OK", Json.arr(list));
    }

    private List<JsonObject> fairsIn(String type) {
        List<JsonObject> list = new ArrayList<>(store.fairs);
        if (type != null && !"ALL".equals(type)) list.removeIf(f -> !state(f).equals(type));
        Comparator<JsonObject> byStart = Comparator.comparingLong(f -> f.get("start").getAsLong());
        list.sort("OCCURED".equals(type) ? byStart.reversed() : byStart);
        return list;
    }

    private JsonObject fairList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : fairsIn(Json.str(c.in, "type"))) list.add(fairInfo(f));
        return whole(list);
    }

    private JsonObject fairDetail(Call c) {
        JsonObject f = Store.byId(store.fairs, String.valueOf(Json.str(c.in, "id")));
        return f == null ? fail(DATA_NOT_EXISTS, "No such fair") : ok("OK", fairInfo(f));
    }

    private JsonObject registerFair(Call c) {
        if (c.user == null) return expired();
        List<String> fairIds = Json.strings(c.in, "idSession"), types = Json.strings(c.in, "type");
        String carId = Json.str(c.in, "idCar");
        if (carId != null) {
            Store.Car car = store.car(carId);
            if (car == null) return fail(DATA_NOT_EXISTS, "No such car");
            // The seller registers the car to sell it there; anyone else (the car's detail screen) to see it there.
            types = Collections.singletonList(car.owner.equals(c.user.id) ? "SELL" : "BUY");
        }
        if (fairIds.isEmpty() || types.isEmpty()) return fail(INVALID_PARAMS, "Choose a fair and what you come for");
        for (String type : types) if (!Arrays.asList("BUY", "SELL", "VISITOR").contains(type)) return fail(INVALID_PARAMS, "Unknown registration type " + type);
        for (String fairId : fairIds) {
            JsonObject f = Store.byId(store.fairs, fairId);
            if (f == null) return fail(DATA_NOT_EXISTS, "No such fair");
            String refusal = refusal(f, types);
            if (refusal != null) return fail(FAIL, refusal);
        }
        for (String fairId : fairIds) for (String type : types) register(c.user.id, fairId, carId, type);
        return ok("Registered", null);
    }

    /** Why the fair takes no registration of these types now; null when it does. */
    private String refusal(JsonObject f, List<String> types) {
        if (!state(f).equals("FUTURE")) return "Registration for " + f.get("name").getAsString() + " is closed";
        if (types.contains("SELL") && Integer.parseInt(fairInfo(f).getAsJsonObject("car").get("register").getAsString()) >= f.get("maxCars").getAsInt())
            return f.get("name").getAsString() + " is full";
        return null;
    }

    private void register(String userId, String fairId, String carId, String type) {
        for (Store.Registration r : store.registrations)
            if (r.userId.equals(userId) && r.fairId.equals(fairId) && r.type.equals(type) && String.valueOf(r.carId).equals(String.valueOf(carId))) return;
        Store.Registration r = new Store.Registration();
        r.userId = userId;
        r.fairId = fairId;
        r.carId = carId;
        r.type = type;
        store.registrations.add(r);
    }

    /** A fair session ticked in the sell wizard's step 4 is the seller's SELL registration of the car there. */
    private void registerTicked(Store.Car car) {
        for (JsonElement e : Json.array(car.data, "fairs")) {
            boolean ticked = false;
            for (JsonElement d : Json.array(e.getAsJsonObject(), "date")) {
                JsonObject session = Json.child(d.getAsJsonObject(), "session");
                ticked |= "true".equals(Json.str(session, "morning")) || "true".equals(Json.str(session, "afternoon"));
            }
            JsonObject f = Store.byId(store.fairs, String.valueOf(Json.str(e.getAsJsonObject(), "id")));
            if (ticked && f != null && refusal(f, Collections.singletonList("SELL")) == null) register(car.owner, Json.str(f, "id"), car.id, "SELL");
        }
    }

    // ---- cars

    private static JsonObject count(List<Store.Mark> marks, String carId, Store.User viewer) {
        int count = 0, mine = 0;
        for (Store.Mark m : marks) {
            if (!m.carId.equals(carId)) continue;
            count++;
            if (viewer != null && m.userId.equals(viewer.id)) mine = 1;
        }
        return Json.obj("count", count, "mine", mine);
    }

    private JsonObject carJson(Store.Car car, Store.User viewer) {
        JsonObject o = car.data.deepCopy();
        JsonObject customer = Json.child(o, "customer");
        if (customer == null) o.add("customer", customer = new JsonObject());
        customer.addProperty("id", car.owner);
        if (!customer.has("mobile")) customer.add("mobile", new JsonArray());
        if (Json.child(o, "accreditation") == null) o.add("accreditation", Json.obj("type", 0));
        int registered = 0, mine = 0;
        for (Store.Registration r : store.registrations) {
            if (!car.id.equals(r.carId)) continue;
            registered++;
            if (viewer != null && r.userId.equals(viewer.id)) mine = 1;
        }
        o.addProperty("id", car.id);
        o.addProperty("datecreate", car.datecreate);
        o.addProperty("postedStatus", car.postedStatus);
        o.add("images", Json.obj("id", car.id, "idCar", car.id, "number", car.gallery.size(), "gallery", car.gallery,
                "thumb", car.gallery.isEmpty() ? "" : car.gallery.get(0), "datecreate", String.valueOf(car.datecreate)));
        o.add("like", count(store.likes, car.id, viewer));
        o.add("favourite", count(store.favourites, car.id, viewer));
        o.add("view", Json.obj("count", car.views, "mine", 0));
        o.add("fairRegister", Json.obj("count", registered, "mine", mine));
        return o;
    }

    private JsonObject page(List<JsonObject> all, JsonObject request) {
        int page = request.has("pageNext") && !request.get("pageNext").isJsonNull() ? request.get("pageNext").getAsInt() : 0;
        int from = Math.min(Math.max(page, 0) * PAGE, all.size());
        return Json.obj("pageNext", page + 1, "total", all.size(), "data", Json.arr(all.subList(from, Math.min(from + PAGE, all.size()))));
    }

    /** A list that comes in one reply. */
    private static JsonObject whole(List<JsonObject> list) {
        return ok("OK", Json.obj("total", list.size(), "data", Json.arr(list)));
    }

    private List<JsonObject> carsJson(List<Store.Car> cars, Store.User viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Car car : cars) list.add(carJson(car, viewer));
        return list;
    }

    private JsonObject carPage(List<Store.Car> cars, Call c) {
        return ok("OK", page(carsJson(cars, c.user), c.in));
    }

    private List<Store.Car> newestFirst(List<Store.Car> cars) {
        cars.sort(Comparator.comparingLong((Store.Car car) -> car.datecreate).thenComparing(car -> Integer.valueOf(car.id)).reversed());
        return cars;
    }

    private JsonObject getList(Call c) {
        String type = String.valueOf(Json.str(c.in, "type"));
        List<Store.Car> cars = new ArrayList<>();
        if (type.equals("SESSION")) {
            String fairId = Json.str(c.in, "idSession");
            for (Store.Registration r : store.registrations) {
                Store.Car car = r.carId == null ? null : store.car(r.carId);
                if (r.fairId.equals(fairId) && "SELL".equals(r.type) && car != null && !cars.contains(car) && !Arrays.asList("TRASH", "DELETE").contains(car.postedStatus)) cars.add(car);
            }
            return carPage(cars, c);
        }
        if (c.user == null) return expired();
        // The garage's lists come whole, in one reply.
        switch (type) {
            case "POSTED":
                for (Store.Car car : store.cars) if (car.owner.equals(c.user.id) && !"DELETE".equals(car.postedStatus)) cars.add(car);
                return whole(carsJson(newestFirst(cars), c.user));
            case "FAVORITE":
                for (Store.Mark m : store.favourites) {
                    Store.Car car = store.car(m.carId);
                    if (m.userId.equals(c.user.id) && !"DELETE".equals(car.postedStatus)) cars.add(0, car);
                }
                return whole(carsJson(cars, c.user));
            case "SUGGEST":
                // Others' cars for sale, those of a brand the user favoured, liked or searched for first.
                Set<String> brands = new HashSet<>();
                for (Store.Mark m : store.favourites) if (m.userId.equals(c.user.id)) brands.add(Json.str(store.car(m.carId).data, "brandID"));
                for (Store.Mark m : store.likes) if (m.userId.equals(c.user.id)) brands.add(Json.str(store.car(m.carId).data, "brandID"));
                for (Store.Search s : store.searches)
                    if (s.userId.equals(c.user.id)) for (JsonElement b : Json.array(s.request, "idBrand")) brands.add(Json.str(b.getAsJsonObject(), "id"));
                for (Store.Car car : store.cars) if ("ACTIVE".equals(car.postedStatus) && !car.owner.equals(c.user.id)) cars.add(car);
                newestFirst(cars);
                cars.sort(Comparator.comparing(car -> !brands.contains(Json.str(car.data, "brandID"))));
                return whole(carsJson(cars, c.user));
            default:
                return fail(INVALID_PARAMS, "Unknown list type " + type);
        }
    }

    private static String attributeId(JsonObject data, String key) {
        return Json.str(Json.child(data, key), "id");
    }

    private static boolean among(JsonObject request, String key, String value) {
        List<String> ids = Json.strings(request, key);
        return ids.isEmpty() || ids.contains(value);
    }

    private static boolean within(JsonObject request, String from, String to, Double value) {
        Double low = Json.number(request, from), high = Json.number(request, to);
        if (low == null && high == null) return true;
        return value != null && (low == null || value >= low) && (high == null || value <= high);
    }

    private static boolean matches(Store.Car car, JsonObject q) {
        JsonObject d = car.data;
        JsonArray brands = Json.array(q, "idBrand");
        boolean brand = brands.size() == 0;
        for (JsonElement e : brands) {
            JsonObject b = e.getAsJsonObject();
            brand |= String.valueOf(Json.str(b, "id")).equals(Json.str(d, "brandID")) && among(b, "idModel", Json.str(d, "modelID"));
        }
        boolean sellingMode = Json.strings(q, "idSellingMode").isEmpty();
        for (JsonElement mode : Json.array(d, "sellingMode"))
            sellingMode |= mode.isJsonObject() && Json.strings(q, "idSellingMode").contains(Json.str(mode.getAsJsonObject(), "id"));
        return brand && sellingMode
                && among(q, "idProvinces", Json.str(Json.child(d, "customer"), "province"))
                && among(q, "idFuel", attributeId(d, "fuel")) && among(q, "idGear", attributeId(d, "gear"))
                && among(q, "idColor", attributeId(d, "color")) && among(q, "idStatus", attributeId(d, "status"))
                && within(q, "fromKilometer", "toKilometer", Json.number(d, "kilometer"))
                && within(q, "fromYear", "toYear", Json.number(d, "year"))
                && within(q, "fromPrice", "toPrice", Json.number(d, "price"));
    }

    private JsonObject search(Call c) {
        List<Store.Car> cars = new ArrayList<>();
        for (Store.Car car : store.cars) if ("ACTIVE".equals(car.postedStatus) && matches(car, c.in)) cars.add(car);
        newestFirst(cars);
        JsonArray sort = Json.array(c.in, "sort");
        for (int i = sort.size() - 1; i >= 0; i--) {
            final String field = Json.str(sort.get(i).getAsJsonObject(), "field");
            Comparator<Store.Car> order = "datecreate".equals(field) ? Comparator.comparingLong(car -> car.datecreate)
                    : Comparator.comparingDouble(car -> { Double v = Json.number(car.data, field); return v == null ? 0 : v; });
            cars.sort("desc".equalsIgnoreCase(Json.str(sort.get(i).getAsJsonObject(), "type")) ? order.reversed() : order);
        }
        return carPage(cars, c);
    }

    /** A saved search's name: the brands and models it asks for, and its ranges. */
    private String keyword(JsonObject q) {
        List<String> words = new ArrayList<>();
        for (JsonElement e : Json.array(q, "idBrand")) {
            JsonObject wanted = e.getAsJsonObject();
            for (JsonElement b : store.brands) {
                if (!Json.str(b.getAsJsonObject(), "id").equals(Json.str(wanted, "id"))) continue;
                List<String> models = new ArrayList<>();
                for (JsonElement m : Json.array(b.getAsJsonObject(), "models"))
                    if (Json.strings(wanted, "idModel").contains(Json.str(m.getAsJsonObject(), "id"))) models.add(Json.str(m.getAsJsonObject(), "name"));
                words.add(Json.str(b.getAsJsonObject(), "name") + (models.isEmpty() ? "" : " " + String.join("/", models)));
            }
        }
        String[][] ranges = {{"Year", "fromYear", "toYear"}, {"Price", "fromPrice", "toPrice"}, {"Km", "fromKilometer", "toKilometer"}};
        for (String[] r : ranges) {
            Double from = Json.number(q, r[1]), to = Json.number(q, r[2]);
            if (to != null || (from != null && from > 0))
                words.add(r[0] + " " + (from == null ? "" : String.format("%.0f", from)) + "-" + (to == null ? "" : String.format("%.0f", to)));
        }
        return words.isEmpty() ? "All cars" : String.join(", ", words);
    }

    private JsonObject saveSearch(Call c) {
        if (c.user == null) return expired();
        Store.Search s = new Store.Search();
        s.id = store.nextId();
        s.userId = c.user.id;
        s.datecreate = now();
        s.request = c.in.deepCopy();
        s.request.remove("pageNext");
        s.keyword = keyword(s.request);
        store.searches.add(s);
        return ok("Search saved", Json.obj("id", s.id, "keyword", s.keyword));
    }

    private JsonObject getSearch(Call c) {
        if (c.user == null) return expired();
        List<JsonObject> list = new ArrayList<>();
        for (Store.Search s : store.searches)
            if (s.userId.equals(c.user.id)) list.add(0, Json.obj("id", s.id, "keyword", s.keyword, "datecreate", String.valueOf(s.datecreate), "jsonRequest", s.request));
        return ok("OK", Json.obj("total", list.size(), "data", Json.arr(list)));
    }

    private JsonObject deleteSearch(Call c) {
        if (c.user == null) return expired();
        String id = Json.str(c.in, "idSearch");
        boolean removed = store.searches.removeIf(s -> s.id.equals(id) && s.userId.equals(c.user.id));
        return removed ? ok("Search deleted", null) : fail(DATA_NOT_EXISTS, "No such saved search");
    }

    private Store.Car visibleCar(String id) {
        Store.Car car = id == null ? null : store.car(id);
        return car == null || "DELETE".equals(car.postedStatus) ? null : car;
    }

    private JsonObject getDetailCar(Call c) {
        Store.Car car = visibleCar(Json.str(c.in, "idCar"));
        if (car == null) return fail(DATA_NOT_EXISTS, "No such car");
        car.views++;
        return ok("OK", carJson(car, c.user));
    }

    private JsonObject favourite(Call c, boolean add) {
        if (c.user == null) return expired();
        Store.Car car = visibleCar(Json.str(c.in, "idCar"));
        if (car == null) return fail(DATA_NOT_EXISTS, "No such car");
        store.favourites.removeIf(m -> m.carId.equals(car.id) && m.userId.equals(c.user.id));
        if (add) store.favourites.add(new Store.Mark(c.user.id, car.id));
        return ok(add ? "Added to favourites" : "Removed from favourites", count(store.favourites, car.id, c.user));
    }

    private JsonObject like(Call c) {
        if (c.user == null) return expired();
        Store.Car car = visibleCar(Json.str(c.in, "idCar"));
        if (car == null) return fail(DATA_NOT_EXISTS, "No such car");
        if (!store.likes.removeIf(m -> m.carId.equals(car.id) && m.userId.equals(c.user.id))) store.likes.add(new Store.Mark(c.user.id, car.id));
        return ok("OK", count(store.likes, car.id, c.user));
    }

    /** The user's own car, or the reply that says why not. */
    private Object ownCar(Call c, String id) {
        if (c.user == null) return expired();
        Store.Car car = visibleCar(id);
        if (car == null) return fail(DATA_NOT_EXISTS, "No such car");
        if (!car.owner.equals(c.user.id)) return fail(FORBIDDEN, "This car belongs to another seller");
        return car;
    }

    private JsonObject changeStatus(Call c) {
        Object car = ownCar(c, Json.str(c.in, "id"));
        if (!(car instanceof Store.Car)) return (JsonObject) car;
        String status = Json.str(c.in, "status");
        if (!STATUSES.contains(status)) return fail(INVALID_PARAMS, "Unknown status " + status);
        ((Store.Car) car).postedStatus = status;
        return ok("Status changed", Json.obj("id", ((Store.Car) car).id, "postedStatus", status));
    }

    /** Takes the car as the app sends it; gallery entries name uploaded images, device paths are dropped. */
    private void fill(Store.Car car, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) if (!SERVER_FIELDS.contains(e.getKey())) car.data.add(e.getKey(), e.getValue());
        if (Json.child(in, "images") == null) return;
        car.gallery = new ArrayList<>();
        for (String entry : Json.strings(Json.child(in, "images"), "gallery")) {
            String name = entry.contains(IMG) ? entry.substring(entry.lastIndexOf(IMG) + IMG.length()) : entry;
            if (store.images.containsKey(name) && !car.gallery.contains(name)) car.gallery.add(name);
        }
    }

    private JsonObject uploadCar(Call c) {
        if (c.user == null) return expired();
        if (isEmpty(Json.str(c.in, "brandID")) || isEmpty(Json.str(c.in, "modelID"))) return fail(INVALID_PARAMS, "Brand and model are required");
        Store.Car car = new Store.Car();
        car.id = store.nextId();
        car.owner = c.user.id;
        car.datecreate = now();
        car.postedStatus = "ACTIVE";
        car.data = new JsonObject();
        fill(car, c.in);
        store.cars.add(car);
        registerTicked(car);
        return ok("Car posted", carJson(car, c.user));
    }

    private JsonObject editCar(Call c) {
        Object car = ownCar(c, Json.str(c.in, "id"));
        if (!(car instanceof Store.Car)) return (JsonObject) car;
        fill((Store.Car) car, c.in);
        registerTicked((Store.Car) car);
        return ok("Car saved", carJson((Store.Car) car, c.user));
    }

    private JsonObject uploadImage(Call c) {
        Object car = ownCar(c, c.text("idCar"));
        if (!(car instanceof Store.Car)) return (JsonObject) car;
        byte[] image = c.parts.get("image");
        if (image == null || image.length == 0) return fail(INVALID_PARAMS, "No image");
        String file = String.valueOf(c.fileNames.get("image"));
        String name = "car" + ((Store.Car) car).id + "-" + store.nextId() + (file.contains(".") ? file.substring(file.lastIndexOf('.')).toLowerCase() : ".jpg");
        store.images.put(name, image);
        ((Store.Car) car).gallery.add(name);
        return ok("Image uploaded", Json.obj("name", name, "link", "https://" + c.host + IMG + name));
    }

    private JsonObject sendContact(Call c) {
        if (isEmpty(Json.str(c.in, "content")) || (isEmpty(Json.str(c.in, "email")) && isEmpty(Json.str(c.in, "mobile"))))
            return fail(INVALID_PARAMS, "Message and an email or phone are required");
        store.contacts.add(message(c));
        return ok("Message sent", null);
    }

    private JsonObject sendRequest(Call c) {
        if (!Arrays.asList("PRICING_REQUEST", "DRIVING_REGISTRATION", "INSURANCE_CACULATE", "BANK_HELP", "ACCREDITATION_REQUEST").contains(Json.str(c.in, "type")))
            return fail(INVALID_PARAMS, "Unknown request type");
        if (isEmpty(Json.str(c.in, "phone")) && isEmpty(Json.str(c.in, "email"))) return fail(INVALID_PARAMS, "An email or phone is required");
        store.requests.add(message(c));
        return ok("Request sent", null);
    }

    private Store.Message message(Call c) {
        Store.Message m = new Store.Message();
        m.userId = c.user == null ? null : c.user.id;
        m.datecreate = now();
        m.data = c.in;
        return m;
    }

    // ---- topics and home

    private JsonObject rating(String topicId, Store.User viewer) {
        int sum = 0, n = 0, mine = 0;
        for (Store.Rating r : store.ratings) {
            if (!r.topicId.equals(topicId)) continue;
            sum += r.rate;
            n++;
            if (viewer != null && r.userId.equals(viewer.id)) mine = r.rate;
        }
        return Json.obj("count", n == 0 ? 0.0 : Math.round(10.0 * sum / n) / 10.0, "mine", mine);
    }

    /** The topic with its view count and rating; the HTML content goes out escaped. */
    private JsonObject topicJson(JsonObject t, Store.User viewer) {
        JsonObject o = t.deepCopy();
        o.add("view", Json.obj("count", o.remove("views"), "mine", 0));
        o.add("rate", rating(Json.str(t, "id"), viewer));
        String content = Json.str(t, "content") != null ? Json.str(t, "content") : Json.str(t, "description");
        o.addProperty("content", content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
        return o;
    }

    private List<JsonObject> topicsOf(String type, JsonObject filter, Store.User viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : store.topics) {
            if (type != null && !type.equals(Json.str(t, "type"))) continue;
            if (!isEmpty(Json.str(filter, "provinceID")) && !Json.str(filter, "provinceID").equals(Json.str(t, "provinceID"))) continue;
            if (!isEmpty(Json.str(filter, "brandID")) && !Json.str(filter, "brandID").equals(Json.str(t, "brandID"))) continue;
            list.add(topicJson(t, viewer));
        }
        list.sort(Comparator.comparingLong((JsonObject t) -> t.get("datecreate").getAsLong()).reversed());
        return list;
    }

    private JsonObject topicList(Call c) {
        return ok("OK", page(topicsOf(Json.str(c.in, "type"), c.in, c.user), c.in));
    }

    private JsonObject topicDetail(Call c) {
        JsonObject t = Store.byId(store.topics, String.valueOf(Json.str(c.in, "id")));
        if (t == null) return fail(DATA_NOT_EXISTS, "No such topic");
        t.addProperty("views", t.get("views").getAsInt() + 1);
        return ok("OK", topicJson(t, c.user));
    }

    private JsonObject rate(Call c) {
        if (c.user == null) return expired();
        String id = String.valueOf(Json.str(c.in, "id"));
        if (Store.byId(store.topics, id) == null) return fail(DATA_NOT_EXISTS, "No such topic");
        int rate = c.in.has("rate") ? c.in.get("rate").getAsInt() : 0;
        if (rate < 1 || rate > 5) return fail(INVALID_PARAMS, "Rate from 1 to 5");
        store.ratings.removeIf(r -> r.topicId.equals(id) && r.userId.equals(c.user.id));
        Store.Rating r = new Store.Rating();
        r.userId = c.user.id;
        r.topicId = id;
        r.rate = rate;
        store.ratings.add(r);
        return ok("Thank you for rating", rating(id, c.user));
    }

    private JsonObject home(Call c) {
        List<JsonObject> fairs = new ArrayList<>();
        for (JsonObject f : fairsIn(null)) if (!state(f).equals("OCCURED")) fairs.add(fairInfo(f));
        return ok("OK", Json.obj("fairs", Json.arr(fairs),
                "articles", Json.arr(first(topicsOf("ARTICLE", null, c.user), 5)),
                "evaluations", Json.arr(first(topicsOf("EVALUATION", null, c.user), 5)),
                "experts", Json.arr(first(topicsOf("EXPERTS", null, c.user), 5))));
    }

    private static List<JsonObject> first(List<JsonObject> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    // ---- small helpers

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
