/*
 * Pairs an id with a list of integer model ids and converts single objects, arrays and the
 * instance to and from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BrandRequest {
    public String id;
    public ArrayList<Integer> idModel;

    /**
     * Gson calls this no-argument constructor when parsing, so idModel starts empty and stays
     * empty when the JSON lacks that key.
     */
    public BrandRequest() {
        this.idModel = new ArrayList<Integer>();
    }

    public static BrandRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, BrandRequest.class);
    }

    public static ArrayList<BrandRequest> fromJSONArray(String json) {
        Gson gson = new GsonBuilder().create();
        Type listType = new TypeToken<ArrayList<BrandRequest>>(){}.getType();
        return gson.fromJson(json, listType);
    }

    public String toJSON() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
}
