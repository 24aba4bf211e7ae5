/*
 * Gson-mapped option of an attribute, with its id, names, owning attribute id and a color string.
 * Instances come either from JSON or from a stored AttributeValueDB record, and toJSON writes the
 * same six fields back.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import masd.mobi.excar.databases.AttributeValueDB;

public class AttributeValue {
    // Properties
    public String id;
    public String datecreate;
    public String name;
    public String fieldName;
    public String idAttribute;
    public String colorHex;

    // Constructor
    public AttributeValue() {
    }

    /**
     * Copies each of the six fields from the stored record by its getter, so the result mirrors
     * the record at the moment of the call; a null record throws NullPointerException.
     */
    public AttributeValue(AttributeValueDB _item){
        this.id = _item.getId();
        this.datecreate = _item.getDatecreate();
        this.name = _item.getName();
        this.fieldName = _item.getFieldName();
        this.idAttribute = _item.getIdAttribute();
        this.colorHex  = _item.getColorHex();
    }
    // METHODs
    public static AttributeValue fromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.fromJson(json, AttributeValue.class);
    }

    public static ArrayList<AttributeValue> fromJSONArray(String json) {
        Type ListType = new TypeToken<ArrayList<AttributeValue>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Each array element becomes an AttributeValue through the TypeToken; null or empty input
        // gives null.
        ArrayList<AttributeValue> listItems = gson.fromJson(json, ListType);

        return listItems;
    }

    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
    // END METHODs
}
