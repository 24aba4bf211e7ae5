package masd.mobi.excar;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Application that sets up the image loader, the default Realm and the Facebook SDK at start, and
 * holds the one Volley queue that every request goes through.
 */
public class ECApplication extends Application {

    private static ECApplication instance;

    private RequestQueue requestQueue;

    public static ECApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).build());
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public RequestQueue getRequestQueue() {
        // Built on first use, so the queue's threads start only when a request is made.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
