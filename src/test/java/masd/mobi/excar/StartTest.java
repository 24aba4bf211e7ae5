/*
 * Drives SplashActivity against the test base's server and checks what it leaves in Realm and in
 * the preferences. A fresh start must store every server brand and some provinces, record the
 * server's data version, and open HomeActivity. The second test adds a brand whose hot value is
 * 'maybe' so the reference import fails. It then checks that home still opens, fair rows are still
 * written, and the stored version stays 0. The shared brand list is changed and restored while
 * holding the server's lock, and the restore sits in finally.
 */
package masd.mobi.excar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.realm.Realm;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.activity.SplashActivity;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.FairDB;
import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.utils.ECSharePreferences;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void freshStartStoresTheServersDataAndOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the started intent queued, so next() can still check it.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, HomeActivity.class);
        Realm realm = Realm.getDefaultInstance();
        // Equal counts mean every brand the server lists was stored.
        assertEquals(server.brands.size(), realm.where(BrandDB.class).count());
        assertEquals(true, realm.where(ProvincesDB.class).count() > 0);
        assertEquals(server.version, ECSharePreferences.getDBVersion(splash));
    }

    @Test
    public void referenceDataThatFailsToImportIsAskedForAgainAndLeavesTheStoreWritable() throws Exception {
        // JsonParser accepts the unquoted keys and single quotes of this lenient JSON.
        JsonObject odd = JsonParser.parseString("{id:'99',name:'Odd',logo:'logo-odd.png',hot:'maybe'}").getAsJsonObject();
        synchronized (server) {
            server.brands.add(odd);
        }
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            next(splash, HomeActivity.class);
            // The fair rows filling after the failed import show the store still accepts writes.
            idleUntil(() -> Realm.getDefaultInstance().where(FairDB.class).count() == server.fairs.size());
            // Unlike the fresh start, which expects server.version, a failed import leaves the
            // version at 0.
            assertEquals(0, ECSharePreferences.getDBVersion(splash));
        } finally {
            // Removal in finally restores the brand list even when an assertion fails, so later
            // tests see the original data.
            synchronized (server) {
                server.brands.remove(odd);
            }
        }
    }
}
