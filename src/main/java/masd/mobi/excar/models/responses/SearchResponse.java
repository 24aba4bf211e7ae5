/*
 * Holds one page of car search results with the next page number and total, and converts it to and
 * from JSON with Gson.
 */
package masd.mobi.excar.models.responses;

import com.google.gson.Gson;

import java.util.ArrayList;

import masd.mobi.excar.models.Car;

public class SearchResponse {
    public int pageNext;
    public int total;
    public ArrayList<Car> data;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static SearchResponse initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SearchResponse.class);
    }
}
