// Stand-in for Google Play services' ConnectionResult: its sign-in resolution picks the account named by the stub.google.email property.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Method;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    private final GoogleApiClient client;

    /** client is the one whose account the resolution picks; null when there is no resolution. */
    public ConnectionResult(int errorCode, GoogleApiClient client) {
        this.errorCode = errorCode;
        this.client = client;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return client != null;
    }

    /**
     * The account picker: reads the property now and hands the activity RESULT_OK with the account
     * set on the client, or RESULT_CANCELED when none is named.
     */
    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        final Method onActivityResult;
        try {
            onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        } catch (NoSuchMethodException e) {
            throw new IntentSender.SendIntentException(e);
        }
        onActivityResult.setAccessible(true);
        final String email = System.getProperty("stub.google.email", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!email.isEmpty()) {
                    client.accountName = email;
                }
                try {
                    onActivityResult.invoke(activity, requestCode, email.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
