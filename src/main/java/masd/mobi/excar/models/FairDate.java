/*
 * Gson-mapped fair date with an id, a long date value and the morning and afternoon session flags.
 * It is parsed from JSON or converted from a stored FairDateDB record, and it serializes back to
 * JSON.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.databases.FairDateDB;

public class FairDate {
    public String id;
    public long date;

    public FairDateSession session;

    /**
     * Gson uses this no-argument constructor while parsing.
     */
    public FairDate() {

    }

    /**
     * Copies id and date, then wraps the stored session; the FairDateSession constructor reads the
     * session, so a null session throws NullPointerException.
     */
    public FairDate(FairDateDB date) {
        this.id = date.getId();
        this.date = date.getDate();

        this.session = new FairDateSession(date.getSession());
    }

    public static FairDate fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, FairDate.class);
    }

    public static ArrayList<FairDate> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<FairDate>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Null or empty input gives null; malformed JSON throws JsonSyntaxException.
        ArrayList<FairDate> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
