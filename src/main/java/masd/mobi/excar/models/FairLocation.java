/*
 * Gson-mapped fair location with id, name, address, coordinates and creation time. It is built
 * from JSON or from a stored FairLocationDB record, whose creation time is a string parsed into a
 * double, and it serializes back to JSON.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.databases.FairLocationDB;

public class FairLocation {
    public String id;
    public String name;
    public String address;
    /**
     * Both coordinates are doubles and default to 0.0 when the JSON omits them.
     */
    public double latitude, longitude;
    public double datecreate;


    /**
     * Gson uses this no-argument constructor while parsing.
     */
    public FairLocation() {
    }

    /**
     * Copies the text fields and coordinates directly, then converts the stored creation time.
     */
    public FairLocation(FairLocationDB location) {
        this.id = location.getId();
        this.name = location.getName();
        this.address = location.getAddress();
        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();

        // A string such as "1500000000" becomes 1.5E9; a null string throws NullPointerException
        // and non-numeric text throws NumberFormatException.
        this.datecreate = Double.parseDouble(location.getDatecreate());
    }

    public static FairLocation fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, FairLocation.class);
    }

    public static ArrayList<FairLocation> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<FairLocation>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Null or empty input yields null.
        ArrayList<FairLocation> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
