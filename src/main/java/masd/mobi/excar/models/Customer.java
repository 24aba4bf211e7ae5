/*
 * Gson-mapped customer with contact and address fields, where mobile is a list of strings. It
 * parses from a JSON object or array and serializes back with a fresh default Gson each time.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Customer {
    public String id;
    /**
     * A list, so the JSON must hold an array of strings here; a single string fails to parse.
     */
    public ArrayList<String> mobile;
    public String email;
    public String address;
    public String name;
    public String province;
    public String district;

    // METHODs
    public static Customer fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, Customer.class);
    }

    public static ArrayList<Customer> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<Customer>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // The TypeToken makes each element a Customer; null or empty input yields null.
        ArrayList<Customer> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
    // END METHODs
}
