package masd.mobi.excar.models.requests;

import com.google.gson.Gson;

public class DetailCarRequest {
    public String idCar;

    public String toJSON() {
        Gson gson = new Gson();
        String s = gson.toJson(this);
        return s;
    }

    /**
     * Null input returns null. Malformed JSON throws JsonSyntaxException.
     */
    public static DetailCarRequest initFromJson(String json) {
        Gson gson = new Gson();
        DetailCarRequest a = gson.fromJson(json, DetailCarRequest.class);
        return a;
    }
}
