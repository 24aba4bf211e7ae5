/*
 * Gson-mapped sort instruction holding a field name and a type string. Besides parsing one object
 * or an array and writing itself as JSON, it turns a whole list of sorts into a single JSON array
 * string through a Gson tree.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ActionSort {
    public String field;
    public String type;

    public static ActionSort fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, ActionSort.class);
    }

    public static ArrayList<ActionSort> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<ActionSort>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ArrayList<ActionSort> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    /**
     * Serializes the list to a JSON array string; an empty list gives [] and each element becomes
     * an object with its field and type.
     */
    public static String makeJsonArray(ArrayList<ActionSort> data) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        JsonElement element = gson.toJsonTree(data);

        // A null list becomes JsonNull here, and getAsJsonArray then throws IllegalStateException,
        // so callers must pass a list.
        JsonArray jsonArray = element.getAsJsonArray();

        return jsonArray.toString();
    }
}
