/*
 * Gson-mapped car brand with its id, name, logo, a hot flag and its models. It is built from JSON
 * or from a stored BrandDB record, whose models are converted one by one into BrandModel, and it
 * serializes back to JSON text.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.BrandModelDB;

public class Brand {
    public String id;
    public String name;
    public String logo;
    public boolean hot;
    public ArrayList<BrandModel> model;

    /**
     * Gson uses this no-argument constructor while parsing.
     */
    public Brand() {
    }

    /**
     * Copies the brand's own fields, then converts every stored model into a BrandModel in
     * getModels order.
     */
    public Brand(BrandDB item) {
        this.id = item.getId();
        this.name = item.getName();
        this.logo = item.getLogo();
        this.hot = item.isHot();

        // A new list is created here, so the brand owns its model list even when the record has no
        // models.
        this.model = new ArrayList<>();
        for (BrandModelDB modelDB : item.getModels()) {
            this.model.add(new BrandModel(modelDB));
        }
    }

    public static Brand fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, Brand.class);
    }

    public static ArrayList<Brand> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<Brand>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Nested model arrays are parsed into BrandModel lists too; null or empty input gives
        // null.
        ArrayList<Brand> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

}
