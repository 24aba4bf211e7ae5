package masd.mobi.excar.models.requests;

import com.google.gson.Gson;

import java.util.ArrayList;

public class RegisterFairRequest {
    public String idCar;
    /**
     * Lists go out as JSON arrays. A null list is omitted, while an empty list is written as [].
     */
    public ArrayList<String> idSession;
    public ArrayList<String> type;

    public String toJSON() {
        Gson gson = new Gson();
        String s = gson.toJson(this);
        return s;
    }

    public static RegisterFairRequest initFromJson(String json) {
        Gson gson = new Gson();
        RegisterFairRequest a = gson.fromJson(json, RegisterFairRequest.class);
        return a;
    }
}
