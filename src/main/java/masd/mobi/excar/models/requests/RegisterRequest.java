/*
 * Carries sign-up data, email, password, mobile numbers and names, and converts it to and from
 * JSON with Gson; fields left null are omitted from the output.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;

import java.util.ArrayList;

public class RegisterRequest {
    public String email;
    public String password;
    public ArrayList<String> mobile;
    public String firstName;
    public String lastName;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static RegisterRequest initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RegisterRequest.class);
    }
}
