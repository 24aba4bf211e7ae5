// Stand-in for Google Play services' GoogleApiClient: connects once a sign-in resolution has picked the stand-in account.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final GoogleApiClient client = new GoogleApiClient();

        /**
         * The context is ignored in this stub; the real builder keeps it to reach Google Play
         * services.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.connectionFailedListener = listener;
            return this;
        }

        /** Every API of the stand-in is there, so the API and scope asked for are not kept. */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    /** The account picked through ConnectionResult's resolution; null until then or once cleared. */
    public volatile String accountName;

    private ConnectionCallbacks connectionCallbacks;

    private OnConnectionFailedListener connectionFailedListener;

    private boolean connecting;

    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        // Unlike the real client, no service is reached: the posted check succeeds only when a
        // resolution has set accountName, else reports SIGN_IN_REQUIRED, and never calls
        // onConnectionSuspended.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (accountName != null) {
                    connected = true;
                    if (connectionCallbacks != null) {
                        connectionCallbacks.onConnected(null);
                    }
                } else if (connectionFailedListener != null) {
                    connectionFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, GoogleApiClient.this));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }
}
