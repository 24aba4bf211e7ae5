/*
 * Startup screen that saves the app version and asks getAttribute for reference data, sending a
 * VersionDBRequest. The reply is written into Realm, and the DB version is saved once the commit
 * succeeds. HomeActivity is then started with the task cleared, whether or not the import worked.
 * getDataSuccess picks a handler by comparing the exact URL string, and a getListFair reply is
 * routed to syncFairDatabase. One Realm instance is opened in onCreate, used by both handlers, and
 * closed in onDestroy.
 */
package masd.mobi.excar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Request;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.databases.AttributeDB;
import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.AttributesDB;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.BrandModelDB;
import masd.mobi.excar.databases.FairDB;
import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.databases.RegionsDB;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.requests.VersionDBRequest;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements DataReturnListener {
    /**
     * Opened in onCreate and closed in onDestroy; both sync methods write through this one
     * instance.
     */
    private Realm realm;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setDataReturnListener(this);
        realm = Realm.getDefaultInstance();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Overwritten with the current app version on every launch.
        ECSharePreferences.setVersion(context, Utils.getAppVersion(context));
        getAtribute();
    }

    private void getAtribute() {
        progressBar.setVisibility(View.VISIBLE);
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/getAttribute", new VersionDBRequest(context).toJSON(), false);
    }

    private void syncDatabase(JSONObject response) {
        try {
            RealmChangeListener realmListener = new RealmChangeListener() {
                @Override
                public void onChange() {
                    Logs.log("onChange");
                }
            };

            // This listener only logs, and the method adds a new one each time it runs.
            realm.addChangeListener(realmListener);
            // A null or missing "response" skips the import, but the finally block still opens
            // HomeActivity.
            if (!response.isNull("response")) {
                JSONObject responseJson = response.getJSONObject("response");
                // Fails early when either section is missing from the response
                responseJson.getJSONObject("attributes");
                responseJson.getJSONArray("brands");
                // Reads the "vesion" key as it stands, with 0 when it is absent.
                int version = responseJson.optInt("vesion", 0);

                // The whole response object is imported as one AttributeDB record in a single
                // transaction. The counts logged below show what ended up in the related tables.
                realm.beginTransaction();
                realm.createOrUpdateObjectFromJson(AttributeDB.class, responseJson);
                realm.commitTransaction();
                // Stored only once the data is written, so a failed import is asked for again.
                ECSharePreferences.setDBVersion(context, version);

                Logs.log(TAG, "AttributesDB: " + realm.where(AttributesDB.class).count());
                Logs.log(TAG, "AttributeValueDB: " + realm.where(AttributeValueDB.class).count());
                Logs.log(TAG, "BrandDB: " + realm.where(BrandDB.class).count());
                Logs.log(TAG, "BrandModelDB: " + realm.where(BrandModelDB.class).count());
                Logs.log(TAG, "RegionsDB: " + realm.where(RegionsDB.class).count());
                Logs.log(TAG, "ProvincesDB: " + realm.where(ProvincesDB.class).count());
            }
        } catch (Exception e) {
            Logs.log(e);
            // The exception may come before beginTransaction, for example from a missing section,
            // or after it. The transaction is cancelled only when one is open.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            // Runs after a success, an exception or an empty response alike. CLEAR_TASK with
            // NEW_TASK removes the splash from the back stack.
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
            startActivity(intent);
        }
    }

    private void syncFairDatabase(JSONObject response) {
        try {
            // Unlike syncDatabase, this handler never navigates and stores no version.
            if (!response.isNull("response")) {
                JSONArray fairArray = response.getJSONArray("response");
                realm.beginTransaction();
                // Each element of the "response" array becomes a FairDB record.
                realm.createOrUpdateAllFromJson(FairDB.class, fairArray);
                realm.commitTransaction();
                Logs.log(TAG, "FairDB: " + realm.where(FairDB.class).count());
            }
        } catch (Exception e) {
            Logs.log(e);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a realm that was never assigned in onCreate.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        try {
            // Cases match the exact URL strings given to callApi; any other URL is ignored.
            switch (url) {
                case "https://api.example:4433/api/v2.0/car/getAttribute":
                    syncDatabase(result);
                    break;
                case "https://api.example:4433/api/v2.0/car/getListFair":
                    syncFairDatabase(result);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * A failed request leaves this screen in place: nothing is imported and HomeActivity is never
     * started from here.
     */
    @Override
    public void onError(JSONObject result) {

    }
}
