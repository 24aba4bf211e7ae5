/*
 * Carries an id and a posting status and parses one from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import masd.mobi.excar.enums.StatusPostedEnum;
import masd.mobi.excar.models.BaseModel;

public class ChangeStatusRequest extends BaseModel {
    public String id;
    /**
     * Gson reads the enum from its JSON value; a value the enum does not map to comes back as
     * null.
     */
    public StatusPostedEnum status;

    public ChangeStatusRequest(String id, StatusPostedEnum status) {
        this.id = id;
        this.status = status;
    }

    public static ChangeStatusRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, ChangeStatusRequest.class);
    }
}
