/*
 * Gson-mapped fair summary with name, description, time span, location, car counts, visitor count,
 * video, images and state. It parses from a JSON object or array, filling the nested FairTime,
 * FairCar and FairState inner classes from sub-objects, and writes itself back as JSON.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.enums.FairTimeTypeEnum;

public class FairInfo {

    public String id;
    public String name;
    public String description;
    public FairTime date;
    public FairLocation location;
    public FairCar car;
    /**
     * Stays 0 when the key is missing.
     */
    public int visitor;
    public String video;
    public CarImages images;
    public FairState state;

    public static FairInfo fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, FairInfo.class);
    }

    public static ArrayList<FairInfo> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<FairInfo>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ArrayList<FairInfo> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    /**
     * Three long time values read from the date sub-object; fractional JSON numbers make Gson
     * throw.
     */
    public class FairTime {
        public long start;
        public long end;
        public long startShow;
    }

    /**
     * Car totals kept as strings, exactly as the JSON gives them.
     */
    public class FairCar {
        public String max;
        public String register;
        public String sold;
    }

    /**
     * The state type is filled through FairTimeTypeEnum's constants, with a free-text description.
     */
    public class FairState {
        public FairTimeTypeEnum type;
        public String description;
    }
}
