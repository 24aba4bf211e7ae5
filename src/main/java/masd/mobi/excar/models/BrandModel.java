/*
 * Gson-mapped model of a brand, holding its id, owning brand id, name and hot flag. It is built
 * from JSON or copied from a stored BrandModelDB record, and each method creates its own default
 * Gson.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.databases.BrandModelDB;

public class BrandModel {
    public String id;
    public String idBrand;
    public boolean hot;
    public String name;

    public BrandModel() {
    }

    /**
     * Copies the four fields from the stored record; a null record throws NullPointerException.
     */
    public BrandModel(BrandModelDB item) {
        this.id = item.getId();
        this.name = item.getName();
        this.idBrand = item.getIdBrand();
        this.hot = item.isHot();
    }
    public static BrandModel fromJSON(String json){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return  gson.fromJson(json, BrandModel.class);

    }

    /**
     * The TypeToken makes each JSON element a BrandModel; null or empty input gives null.
     */
    public static ArrayList<BrandModel> fromJSONArray(String json){
        Type ListType = new TypeToken<ArrayList<BrandModel>>(){}.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ArrayList<BrandModel> listItems = gson.fromJson(json, ListType);

        return  listItems;
    }

    public String toJSON(){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
