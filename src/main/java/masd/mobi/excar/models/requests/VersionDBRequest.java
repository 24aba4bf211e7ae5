/*
 * Carries the stored database version and converts it to and from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import android.content.Context;

import com.google.gson.Gson;

import masd.mobi.excar.utils.ECSharePreferences;

public class VersionDBRequest {
    public int version;

    /**
     * Gson calls this when parsing, so no Context is needed; version then comes from the JSON, or
     * 0.
     */
    public VersionDBRequest() {
    }

    public VersionDBRequest(Context ctx) {
        this.version = ECSharePreferences.getDBVersion(ctx);
    }

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static VersionDBRequest initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, VersionDBRequest.class);
    }
}
