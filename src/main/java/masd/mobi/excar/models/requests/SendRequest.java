/*
 * Carries a typed request with brand, model and province ids, expected time, insurance type and
 * contact details, and parses one from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import masd.mobi.excar.enums.SendRequestEnum;
import masd.mobi.excar.models.BaseModel;

public class SendRequest extends BaseModel {
    /**
     * Boxed Integer ids stay null when unset and are then omitted from Gson output.
     */
    public Integer brandID;
    public Integer modelID;
    public Integer provinceID;
    public SendRequestEnum type;
    public String expectedTime;
    public String insurance_type;
    public String phone;
    public String email;
    public String name;

    public SendRequest(SendRequestEnum type) {
        this.type = type;
    }

    public static SendRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, SendRequest.class);
    }
}
