/*
 * Carries a list type, session id and page, and parses one from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import masd.mobi.excar.enums.ListCarTypeEnum;
import masd.mobi.excar.models.BaseModel;

public class ListCarRequest extends BaseModel {
    public ListCarTypeEnum type;
    public String idSession;
    /**
     * Integer rather than int, so an unset page stays null and Gson leaves it out of the JSON.
     */
    public Integer pageNext;

    public ListCarRequest(ListCarTypeEnum type) {
        this.type = type;
    }

    public static ListCarRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, ListCarRequest.class);
    }
}
