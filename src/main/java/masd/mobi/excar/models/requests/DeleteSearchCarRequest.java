/*
 * Carries a search id and converts it to and from JSON with Gson; Gson drops idSearch from the
 * output when it is null.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;

public class DeleteSearchCarRequest {
    public String idSearch;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static DeleteSearchCarRequest initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, DeleteSearchCarRequest.class);
    }
}
