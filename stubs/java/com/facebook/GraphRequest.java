// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers with the signed-in stand-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;

    private final GraphJSONObjectCallback callback;

    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The response passed here is empty, while the real GraphResponse carries the raw
                // reply and any error.
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    /** The requested fields of the token's account, or null without a token. */
    private JSONObject me() {
        if (accessToken == null) {
            return null;
        }
        String email = accessToken.email;
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                switch (field.trim()) {
                    case "id":
                        // The id is the email's hash and the name its part before '@', not Graph
                        // profile data.
                        me.put("id", String.valueOf(email.hashCode() & Integer.MAX_VALUE));
                        break;
                    case "name":
                        me.put("name", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
                        break;
                    case "email":
                        me.put("email", email);
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
