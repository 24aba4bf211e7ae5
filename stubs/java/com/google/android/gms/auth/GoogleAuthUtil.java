// Stand-in for Google Play services' GoogleAuthUtil: the token of a signed-in stand-in account is derived from its name.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account signed in");
        }
        return "google-token-" + accountName;
    }
}
