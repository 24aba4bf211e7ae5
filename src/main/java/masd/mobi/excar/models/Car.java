/*
 * Gson-mapped car listing with its price, specs, images, owner, attribute values, fairs and
 * several counters. It is parsed from one JSON object or an array, serialized back with a default
 * Gson, and can build a web page address from its id. Nested objects such as CarImages, Customer,
 * Fair and AttributeValue are filled recursively from the same JSON.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.enums.StatusPostedEnum;

public class Car {
    public String id;
    public String brandID;
    public String modelID;
    public String type;
    public String name;
    /**
     * Price, kilometer, year and power are kept as strings, so they are read exactly as the JSON
     * gives them.
     */
    public String price;
    public String is_trust;
    public String kilometer;
    public String year;
    public AttributeValue gear;
    public String power;
    public String area;
    public CarImages images;
    /**
     * A long, so a JSON number without fraction fits here; a fractional value makes Gson throw.
     */
    public long datecreate;
    public String video;
    public String description;
    public String engine;
    public String seat;
    public Customer customer;

    public AttributeValue color;
    public AttributeValue door;
    public AttributeValue status;
    public ArrayList<AttributeValue> equipment;
    public Accreditation accreditation;
    public ArrayList<AttributeValue> interior;
    public ArrayList<AttributeValue> exterior;
    public ArrayList<Fair> fairs;
    public ArrayList<AttributeValue> sellingMode;
    public AttributeValue sellingType;
    public String fairStatus;
    /**
     * Gson fills this from the JSON through StatusPostedEnum's constants.
     */
    public StatusPostedEnum postedStatus;
    public AttributeValue fuel;

    /**
     * An int flag read straight from the JSON; it stays 0 when the key is missing.
     */
    public int canChangeToAnotherFair;

    /**
     * Each counter is an ActionCount, holding a count and a mine integer from the JSON.
     */
    public ActionCount like;
    public ActionCount favourite;
    public ActionCount view;
    public ActionCount fairRegister;

    // METHODs
    public static Car fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, Car.class);
    }

    public static ArrayList<Car> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<Car>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ArrayList<Car> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    /**
     * Appends the id to a fixed base address; a null id yields the text "null" at the end.
     */
    public String makeWebLink() {
        return "http://cars.example/mua-xe/detail/" + this.id;
    }
    // END METHODs
}
