/*
 * Holds one topic record and converts it to and from JSON with Gson, matching each public field by
 * name and building nested objects such as images and rate from their own classes.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Topic {
    public String id;
    public String title;
    public String description;
    public String createBy;
    public long datecreate;
    public CarImages images;
    public String content;
    public String slug;
    public String video;
    public VideoInfo videoInfo;
    public ActionCount view;
    public ActionDoubleCount rate;
    public String shortDescription;
    public String type;

    public static Topic fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, Topic.class);
    }

    public static ArrayList<Topic> fromJSONArray(String json) {
        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds Topic objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<Topic>>(){}.getType();
        return gson.fromJson(json, listType);
    }

    public String toJSON() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
}
