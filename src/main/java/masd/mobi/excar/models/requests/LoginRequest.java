/*
 * Carries login fields and converts them to and from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;

public class LoginRequest {
    public String email;
    public String password;
    /**
     * Primitive, so it is always written, as 0 when unset, while null string fields are omitted.
     */
    public int socialType;
    public String accessToken;
    public String name;
    public String pushToken;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static LoginRequest initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LoginRequest.class);
    }
}
