/*
 * Gson-mapped image set of one car, with its id, car id, an image count, the gallery of image
 * strings and a thumbnail. It parses from a JSON object or array and writes itself back as JSON.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CarImages {
    // Properties
    public String id;
    public String idCar;
    /**
     * Stays 0 when the key is missing.
     */
    public int number;
    /**
     * Null when the JSON has no gallery key, and empty for an empty JSON array.
     */
    public ArrayList<String> gallery;
    public String datecreate;
    public String thumb;

    // METHODs
    public static CarImages fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, CarImages.class);
    }

    public static ArrayList<CarImages> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<CarImages>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Null or empty input gives null; malformed JSON throws JsonSyntaxException.
        ArrayList<CarImages> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
    // END METHODs
}
