/*
 * Gson-mapped pair where count is a double and mine an integer. It parses one JSON object or an
 * array and writes itself back as JSON, building a default Gson on every call.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ActionDoubleCount {
    /**
     * Being a double, a value such as 4.5 keeps its fraction, which an int field would refuse.
     */
    public double count;
    public int mine;

    public static ActionDoubleCount fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, ActionDoubleCount.class);
    }

    public static ArrayList<ActionDoubleCount> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<ActionDoubleCount>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();


        // The TypeToken keeps the element type, so each array entry becomes an ActionDoubleCount.
        ArrayList<ActionDoubleCount> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
