/*
 * Carries an id and a code as a request body and parses one from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import masd.mobi.excar.models.BaseModel;

public class ActiveRequest extends BaseModel {
    public String id;
    public String code;

    public ActiveRequest(String id, String code) {
        this.id = id;
        this.code = code;
    }

    /**
     * Gson does not call the two-argument constructor here; fields absent from the JSON stay null.
     */
    public static ActiveRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, ActiveRequest.class);
    }
}
