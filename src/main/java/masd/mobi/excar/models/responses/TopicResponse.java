/*
 * Holds one page of topics with the next page number and total, and converts it to and from JSON
 * with Gson.
 */
package masd.mobi.excar.models.responses;

import com.google.gson.Gson;

import java.util.ArrayList;

import masd.mobi.excar.models.Topic;

public class TopicResponse {
    public int pageNext;
    public int total;
    public ArrayList<Topic> data;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static TopicResponse initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TopicResponse.class);
    }
}
