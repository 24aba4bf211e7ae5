/*
 * Gson-mapped fair with its id, creation time, session name, dates and location. It is parsed from
 * JSON or converted from a stored FairDB record, whose dates become FairDate objects and whose
 * location becomes a FairLocation, and it serializes back to JSON.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.databases.FairDB;
import masd.mobi.excar.databases.FairDateDB;

public class Fair {
    public String id;
    public double datecreate;
    public String sessionName;
    public ArrayList<FairDate> date;
    public FairLocation location;

    /**
     * Gson uses this no-argument constructor while parsing.
     */
    public Fair(){

    }

    /**
     * Converts the record deeply: each stored date runs through the FairDate constructor and the
     * location through the FairLocation constructor, so any failure there ends this constructor
     * too.
     */
    public Fair(FairDB fair) {
        this.id = fair.getId();
        this.datecreate = fair.getDatecreate();
        this.sessionName = fair.getSessionName();
        // A new list is filled in getDate order, so the fair owns its date list.
        this.date = new ArrayList<>();

        for (FairDateDB dateDB : fair.getDate()) {
            this.date.add(new FairDate(dateDB));
        }

        this.location = new FairLocation(fair.getLocation());
    }

    public static Fair fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, Fair.class);
    }

    public static ArrayList<Fair> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<Fair>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Nested date and location objects are parsed too; null or empty input gives null.
        ArrayList<Fair> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
