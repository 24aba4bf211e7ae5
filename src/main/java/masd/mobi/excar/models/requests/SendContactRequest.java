/*
 * Carries a contact message with its email and mobile, and parses one from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import masd.mobi.excar.models.BaseModel;

public class SendContactRequest extends BaseModel {
    public String email;
    public String mobile;
    public String content;

    public SendContactRequest(String email, String mobile, String content) {
        this.email = email;
        this.mobile = mobile;
        this.content = content;
    }

    /**
     * Gson builds the object without calling the three-argument constructor, filling only fields
     * present in the JSON.
     */
    public static SendContactRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, SendContactRequest.class);
    }
}
