/*
 * Collects car search filters, brand groups with their model ids, id lists, numeric ranges, a page
 * and sort order, and converts them to and from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;

import java.util.ArrayList;

import masd.mobi.excar.models.ActionSort;

public class SearchRequest {
    public ArrayList<BrandRequest> idBrand;
    public ArrayList<Integer> idProvinces;
    public ArrayList<Integer> idFuel;
    public ArrayList<Integer> idGear;
    public ArrayList<Integer> idEngine;
    public ArrayList<Integer> idSellingMode;
    public ArrayList<Integer> idColor;
    public ArrayList<Integer> idStatus;
    /**
     * Boxed Double so an unset bound stays null and Gson omits it, leaving that side of the range
     * out of the request.
     */
    public Double fromKilometer;
    public Double toKilometer;
    public Double fromYear;
    public Double toYear;
    public Double fromPrice;
    public Double toPrice;
    public Integer pageNext;
    public ArrayList<ActionSort> sort;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static SearchRequest initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SearchRequest.class);
    }
}
