/*
 * Carries a car id with lists of session ids and types, and converts it to and from JSON with
 * Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;

import java.util.ArrayList;

public class RegisterFairRequest {
    public String idCar;
    public ArrayList<String> idSession;
    public ArrayList<String> type;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static RegisterFairRequest initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RegisterFairRequest.class);
    }
}
