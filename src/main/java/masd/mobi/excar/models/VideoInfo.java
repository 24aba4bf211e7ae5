/*
 * Holds a video's time and embed strings and converts single objects, arrays and the instance to
 * and from JSON with Gson.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VideoInfo {
    public String time;
    public String embed;

    public static VideoInfo fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, VideoInfo.class);
    }

    public static ArrayList<VideoInfo> fromJSONArray(String json) {
        Gson gson = new GsonBuilder().create();
        // TypeToken keeps the ArrayList element type past erasure, so each element becomes a
        // VideoInfo rather than a map.
        Type listType = new TypeToken<ArrayList<VideoInfo>>(){}.getType();
        return gson.fromJson(json, listType);
    }

    public String toJSON() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
}
