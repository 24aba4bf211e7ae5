/*
 * Gson-mapped pair of integers, count and mine, read from one JSON object or a JSON array and
 * serialized back with a default Gson per call. Keys absent from the JSON leave the fields at 0.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ActionCount {
    public int count;
    public int mine;

    public static ActionCount fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, ActionCount.class);
    }

    public static ArrayList<ActionCount> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<ActionCount>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // An empty JSON array yields an empty list; null or empty input yields null.
        ArrayList<ActionCount> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
