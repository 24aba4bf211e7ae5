/*
 * Checks, against the test server's seed data, what the splash and home screens write into the
 * default Realm and how other screens query it back. splash drains earlier recorded activity
 * starts, starts SplashActivity and returns once that screen has started its next one; the
 * assertions then read the store. The first test changes shared server state (an extra car, a
 * brand name, the data version) and restores it in finally, so later tests see the seed again. The
 * second test puts a stale fair straight into Realm before HomeActivity starts, so replacement can
 * be told apart from merging.
 */
package masd.mobi.excar;

import android.content.Context;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.activity.SplashActivity;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.databases.AttributeDB;
import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.AttributesDB;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.BrandModelDB;
import masd.mobi.excar.databases.DistrictsDB;
import masd.mobi.excar.databases.FairDB;
import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.databases.RegionsDB;
import masd.mobi.excar.models.Fair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The server's base data and fairs as the start screens store them and the other screens read them. */
public class LocalStoreTest extends AppTestBase {
    /**
     * Application context that StoreBaseData is read through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Tables whose row counts must not change on a repeat start. AttributeDB is left out on
     * purpose, because it gains one row for each imported version.
     */
    private static final List<Class<? extends RealmObject>> TABLES = Arrays.asList(AttributesDB.class, AttributeValueDB.class,
            BrandDB.class, BrandModelDB.class, RegionsDB.class, ProvincesDB.class, DistrictsDB.class);

    private static void splash() throws Exception {
        // Started activities are kept for the whole application: forget the earlier starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This waits on the splash activity's own start record, so the drain above only clears
        // starts made by earlier screens.
        idleUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
    }

    /**
     * Turns Gson rows from the server seed (through their "name" member) and Realm rows (through a
     * public getName found by reflection) into one plain list of strings, so seed and store
     * compare directly with equals. A row of any other type that has no getName throws
     * NoSuchMethodException.
     */
    private static List<String> names(Iterable<?> rows) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            names.add(row instanceof JsonElement ? ((JsonElement) row).getAsJsonObject().get("name").getAsString()
                    : (String) row.getClass().getMethod("getName").invoke(row));
        }
        return names;
    }

    @Test
    public void baseDataIsReadBackAsTheScreensReadItAndReimportUpdatesByKey() throws Exception {
        // One car on sale for a brand that is not hot, so the pickers' "number" order matters.
        Store.Car car = new Store.Car();
        // nanoTime keeps the car id unique on a server that other tests also add cars to.
        car.id = "local-store-" + System.nanoTime();
        car.owner = "nobody";
        car.postedStatus = "ACTIVE";
        car.data = new JsonObject();
        car.data.addProperty("brandID", "5");
        JsonObject kia = null;
        // Holds the seed object itself, so the rename below and the restore in finally both edit
        // the server's brand list in place.
        for (JsonElement b : server.brands) if (b.getAsJsonObject().get("id").getAsString().equals("5")) kia = b.getAsJsonObject();
        // Adds under the server's monitor, the same lock the removal in finally takes.
        synchronized (server) {
            server.cars.add(car);
        }
        // Saved so finally can put the version back after the bump below.
        int version = server.version;
        try {
            splash();
            AttributesDB attributes = StoreBaseData.getInstance(app).getAttributesDB();
            assertEquals(names(server.attributes.getAsJsonArray("statuses")), names(attributes.getStatuses()));
            assertEquals(names(server.attributes.getAsJsonArray("sellingType")), names(attributes.getSellingType()));
            // Index 3 is the fourth stored color, read through the same getter the screens use.
            assertEquals("#D32F2F", attributes.getColors().get(3).getColorHex());

            Realm realm = Realm.getDefaultInstance();
            JSONArray reply = call("car/getAttribute", "{}", null).getJSONObject("response").getJSONArray("brands");
            List<JSONObject> brands = new ArrayList<>();
            for (int i = 0; i < reply.length(); i++) brands.add(reply.getJSONObject(i));
            // Mirrors the picker's Realm sort. Negating hot puts hot brands first, because false
            // orders before true. Negating number gives a descending count. The name breaks any
            // remaining tie in ascending order.
            brands.sort(Comparator.<JSONObject, Boolean>comparing(b -> !b.optBoolean("hot"))
                    .thenComparing(b -> -b.optInt("number")).thenComparing(b -> b.optString("name")));
            List<String> expected = new ArrayList<>();
            for (JSONObject b : brands) expected.add(b.getString("name"));
            RealmResults<BrandDB> picker = realm.where(BrandDB.class).findAllSorted("hot", false, "number", false, "name", true);
            assertEquals(expected, names(picker));
            BrandDB toyota = realm.where(BrandDB.class).equalTo("id", "1").findFirst();
            // Models come back in the order they were stored, not sorted by name.
            assertEquals("[Vios, Camry, Fortuner]", names(toyota.getModels()).toString());

            assertEquals("Ho Chi Minh", realm.where(ProvincesDB.class).equalTo("id", String.valueOf(4)).findFirst().getName());
            assertEquals("District 3", realm.where(DistrictsDB.class).equalTo("id", String.valueOf(402)).findFirst().getName());
            // An id missing from the seed gives null, not an empty row.
            assertNull(realm.where(DistrictsDB.class).equalTo("id", "999").findFirst());
            // Descending by orders, so the first and last names pin both ends of the order.
            List<String> byOrders = names(realm.where(ProvincesDB.class).findAllSorted("orders", false));
            assertEquals("Ha Noi", byOrders.get(0));
            assertEquals("Can Tho", byOrders.get(byOrders.size() - 1));

            // A start that holds the server's version gets no data again: no table grows.
            List<Long> rows = new ArrayList<>();
            for (Class<? extends RealmObject> table : TABLES) rows.add(realm.where(table).count());
            splash();
            // The table name is the failure message, so a mismatch says which table grew.
            for (int i = 0; i < TABLES.size(); i++) assertEquals(TABLES.get(i).getSimpleName(), rows.get(i), (Long) realm.where(TABLES.get(i)).count());

            // Changed data under a newer version comes: rows are updated by primary key, not added.
            long brandRows = realm.where(BrandDB.class).count(), provinceRows = realm.where(ProvincesDB.class).count(),
                    districtRows = realm.where(DistrictsDB.class).count();
            // Both steps are needed: without the version bump the start would fetch nothing, and
            // the rename would never reach the store.
            kia.addProperty("name", "Kia Motors");
            server.version++;
            splash();
            assertEquals(brandRows, realm.where(BrandDB.class).count());
            assertEquals(provinceRows, realm.where(ProvincesDB.class).count());
            assertEquals(districtRows, realm.where(DistrictsDB.class).count());
            // Two rows: one from the first import and one from this newer version.
            assertEquals(2, realm.where(AttributeDB.class).count()); // one per version
            assertEquals("Kia Motors", realm.where(BrandDB.class).equalTo("id", "5").findFirst().getName());
            // Brand 1 still has three models, so a reimport replaces the nested list rather than
            // appending to it.
            assertEquals(3, realm.where(BrandDB.class).equalTo("id", "1").findFirst().getModels().size());
        } finally {
            server.version = version;
            kia.addProperty("name", "Kia");
            synchronized (server) {
                server.cars.remove(car);
            }
        }
    }

    @Test
    public void homeReplacesTheFairsAndPostingListsTheUpcomingOnes() throws Exception {
        // Seconds since the epoch, the unit that the datecreate field is compared in.
        long now = System.currentTimeMillis() / 1000;
        Realm realm = Realm.getDefaultInstance();
        // A fair from an earlier sync that the server no longer lists.
        realm.beginTransaction();
        // Dated one day (86400 s) ahead, so it would count as upcoming if the sync only merged
        // rows.
        realm.createOrUpdateAllFromJson(FairDB.class, new JSONArray("[{\"id\":\"gone\",\"datecreate\":" + (now + 86400)
                + ",\"sessionName\":\"Gone\",\"date\":[],\"location\":{\"id\":\"9\",\"address\":\"Nowhere\"}}]"));
        realm.commitTransaction();

        // HomeActivity asks for the fairs on another of the app's hosts and syncs them on success.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits for the stale row to go, which shows the sync replaces the fair table instead of
        // adding to it.
        idleUntil(() -> realm.where(FairDB.class).equalTo("id", "gone").findFirst() == null);
        assertEquals(server.fairs.size(), realm.where(FairDB.class).count());

        // AddStep4's query: the fairs that start from now on, read into its Fair model.
        List<String> expected = new ArrayList<>();
        // The seed's "start" field is what ends up in the stored datecreate that the query below
        // filters on.
        for (JsonObject f : server.fairs) if (f.get("start").getAsLong() >= now) expected.add(f.get("id").getAsString());
        // Milliseconds divided by 1000.0 give seconds with a fraction, the same unit as the seeded
        // dates.
        RealmResults<FairDB> upcoming = realm.where(FairDB.class).greaterThanOrEqualTo("datecreate", new Date().getTime() / 1000.0).findAll();
        List<String> ids = new ArrayList<>();
        for (FairDB f : upcoming) ids.add(f.getId());
        assertEquals(expected, ids);
        // The seed holds both past and future fairs, so the filter has to drop at least one and
        // keep at least one.
        assertEquals(true, ids.size() > 0 && ids.size() < server.fairs.size());
        Fair first = new Fair(upcoming.get(0));
        // Fair ids are 1-based positions in the seed list: id "1" maps to server.fairs.get(0).
        JsonObject seed = server.fairs.get(Integer.parseInt(first.id) - 1);
        assertEquals(seed.getAsJsonObject("location").get("address").getAsString(), first.location.address);
        // The seed's "days" array becomes the Fair model's date list, one entry per day.
        assertEquals(seed.getAsJsonArray("days").size(), first.date.size());
    }
}
