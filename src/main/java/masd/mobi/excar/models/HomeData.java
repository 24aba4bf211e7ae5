/*
 * Gson-mapped bundle of the lists a home view reads: fairs as FairInfo, and experts, articles and
 * evaluations as Topic. Gson fills each list from its JSON array, leaving it null when the key is
 * missing, and the object serializes back to JSON.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeData {
    public ArrayList<FairInfo> fairs;
    public ArrayList<Topic> experts;
    public ArrayList<Topic> articles;
    public ArrayList<Topic> evaluations;

    public static HomeData fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, HomeData.class);
    }

    public static ArrayList<HomeData> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<HomeData>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Null or empty input yields null; malformed JSON throws JsonSyntaxException.
        ArrayList<HomeData> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
