/*
 * Holds a user's account data and converts it to and from JSON with Gson, matching each public
 * field by name.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class UserAccount {
    public String id;
    public String email;
    public String firstName;
    public String lastName;
    public String sessionId;
    public ArrayList<String> mobile;
    public String status;
    /**
     * Boxed Integer lets province and district stay null, and Gson omits null fields when writing,
     * while the primitive socialType is always written, as 0 if never set.
     */
    public Integer province;
    public Integer district;
    public String address;
    public String birthday;
    public String career;
    public String avatar;
    public String gender;
    public String careerDesc;
    public int socialType;
    public String accountId;
    public String expiredTime;

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static UserAccount initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, UserAccount.class);
    }
}
