/*
 * Gson-mapped accreditation holding a text value and an integer type, parsed from a JSON object or
 * array and written back as JSON text. Each method builds a fresh default Gson, so JSON keys must
 * match the field names exactly, and a missing key leaves null or 0.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Accreditation {
    // Properties
    public String value;
    public int type;

    // METHODs
    public static Accreditation fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON.
        return gson.fromJson(json, Accreditation.class);
    }

    public static ArrayList<Accreditation> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<Accreditation>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // The TypeToken carries the element type, so each array entry becomes an Accreditation and
        // not a generic map.
        ArrayList<Accreditation> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
    // END METHODs
}
