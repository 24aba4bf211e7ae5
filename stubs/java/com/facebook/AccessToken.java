// Stand-in for the Facebook SDK's AccessToken: the token of the stand-in account signed in.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    final String email;

    AccessToken(String token, String email) {
        this.token = token;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
