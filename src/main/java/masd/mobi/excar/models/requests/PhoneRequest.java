/*
 * Pairs an id with a list of mobile numbers and parses one from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import masd.mobi.excar.models.BaseModel;

public class PhoneRequest extends BaseModel {
    public String id;
    public ArrayList<String> mobile;

    public PhoneRequest(String id, ArrayList<String> mobile) {
        this.id = id;
        // Stores the caller's list itself, so later changes to that list show in this request.
        this.mobile = mobile;
    }

    public static PhoneRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, PhoneRequest.class);
    }
}
