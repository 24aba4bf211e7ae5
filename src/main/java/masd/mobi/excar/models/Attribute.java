/*
 * Gson-mapped attribute definition with its identifiers, display text and a list of possible
 * AttributeValue entries. Parsing is recursive: Gson fills the nested value list from the JSON
 * array under the same key, and toJSON writes the nested entries back out.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Attribute {
    // Properties
    public String id;
    public String name;
    public String type;
    public String valueType;
    public String placeholder;
    public String datecreate;
    /**
     * Stays null when the JSON has no value key; an empty JSON array gives an empty list.
     */
    public ArrayList<AttributeValue> value;

    // METHODs
    public static Attribute fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, Attribute.class);
    }

    public static ArrayList<Attribute> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<Attribute>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Null or empty input yields null, and malformed JSON throws JsonSyntaxException.
        ArrayList<Attribute> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
    // END METHODs
}
