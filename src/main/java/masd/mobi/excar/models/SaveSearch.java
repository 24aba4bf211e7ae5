/*
 * Gson-mapped saved search with an id, keyword, creation time and the SearchRequest it stores.
 * Gson parses jsonRequest as a nested object, and the class writes itself back to JSON.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.models.requests.SearchRequest;

public class SaveSearch {
    /**
     * Filled from a nested JSON object; a plain string under this key fails to parse.
     */
    public SearchRequest jsonRequest;
    public String id;
    public String keyword;
    public String datecreate;

    public static SaveSearch fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, SaveSearch.class);
    }

    public static ArrayList<SaveSearch> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<SaveSearch>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Null or empty input yields null.
        ArrayList<SaveSearch> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
