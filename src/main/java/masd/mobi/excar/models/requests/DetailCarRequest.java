/*
 * Carries a car id and converts it to and from JSON with Gson; Gson leaves idCar out of the output
 * when it is null.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;

public class DetailCarRequest {
    public String idCar;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static DetailCarRequest initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, DetailCarRequest.class);
    }
}
