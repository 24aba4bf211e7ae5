// Stand-in for the Facebook SDK's CallbackManager: turns the sign-in's activity result into the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    /** The request code of the sign-in result; its data carries the account in EXTRA_EMAIL. */
    public static final int LOGIN_REQUEST_CODE = 0xFB;

    public static final String EXTRA_EMAIL = "email";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (resultCode != Activity.RESULT_OK || email == null) {
            loginCallback.onCancel();
            return true;
        }
        AccessToken accessToken = new AccessToken("fb-token-" + email, email);
        AccessToken.setCurrentAccessToken(accessToken);
        loginCallback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
