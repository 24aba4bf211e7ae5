/*
 * Signs a user in by one of three paths: email and password, a Facebook login, or a Google+
 * account. Each path ends in a POST of a LoginRequest to the same login endpoint through the base
 * activity's callApi, and server replies come back into getDataSuccess, which picks its action by
 * the request URL. A success code stores the account and finishes with RESULT_OK, while an
 * inactive-account code opens an activation-code dialog that can in turn ask for a phone number to
 * resend the SMS. Google sign-in is driven by GoogleApiClient callbacks: the client connects in
 * onStart, and connection failures are kept in mConnectionResult and resolved only once the user
 * taps the Google button. onConnected then fetches an OAuth token off the main thread before
 * posting it.
 */
package masd.mobi.excar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.LoginTypeEnum;
import masd.mobi.excar.enums.ResponseEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.models.requests.ActiveRequest;
import masd.mobi.excar.models.requests.LoginRequest;
import masd.mobi.excar.models.requests.PhoneRequest;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataReturnListener {

    private EditText inputEmail;
    private EditText inputPassword;
    private TextView labelForgotPassword;
    private Button buttonSignIn;
    private Button buttonSignUp;
    private ImageButton buttonLoginGoogle;
    private LoginButton buttonLoginFacebook;

    /**
     * Receives Facebook login results; the LoginButton callback only fires because
     * onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;

    /**
     * Request code for both Google sign-in resolution intents and recoverable-auth intents;
     * onActivityResult matches it to reset the flags and reconnect.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * A flag indicating that a PendingIntent is in progress and prevents us
     * from starting further intents.
     */
    private boolean mIntentInProgress;
    /**
     * A client for interacting with Google APIs.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Track whether the sign-in button has been clicked so that we know to
     * resolve all issues preventing sign-in without waiting.
     */
    private boolean mSignInClicked;
    /**
     * The last failed connection result, kept so that its resolution can be
     * started when the user signs in.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Obtained in onCreate; goToHomePage saves the signed-in account through it.
     */
    private StoredInfoData storedInfoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before setContentView because the layout contains the SDK's LoginButton.
        FacebookSdk.sdkInitialize(context);
        setContentView(R.layout.activity_login);

        addToolBarAsActionBar();
        getSupportActionBar().setTitle(R.string.sign_in);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // Routes replies to callApi in this activity to getDataSuccess and onError below.
        setDataReturnListener(this);

        // Must run before the two setup calls, which attach listeners to buttonLoginFacebook and
        // buttonLoginGoogle; those fields are null until findViews sets them.
        findViews();
        storedInfoData = StoredInfoData.getInstance(context);
        // Prefills the email field with the last stored email, when one exists.
        if (ECSharePreferences.getEmail(context) != null) {
            inputEmail.setText(ECSharePreferences.getEmail(context));
        }
        // Logs a base64 SHA digest of each signing certificate to the debug log; it has no effect
        // on login.
        showSignatureHashForFacebook();
        setUpFacebookSDK();
        setUpGoooglePlus();
    }

    /**
     * Builds the client with the Plus API and login scope, with this activity as both connection
     * callback and failure listener; connecting is left to onStart, which runs after onCreate.
     */
    private void setUpGoooglePlus() {
        //google plus
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        // The Google button does not connect by itself; it marks the click and resolves any stored
        // connection failure.
        buttonLoginGoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Signin button clicked
                signInWithGplus();
            }
        });
    }

    /**
     * Configures the Facebook LoginButton to ask for profile and email, and on success queries the
     * Graph API before posting to the server.
     */
    private void setUpFacebookSDK() {
        callbackManager = CallbackManager.Factory.create();
        buttonLoginFacebook.setReadPermissions("public_profile", "email");
        buttonLoginFacebook.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The "me" request runs asynchronously; its callback sends the SDK's
                        // current access token and the response's email, which optString turns
                        // into an empty string when the field is absent.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // A null object means the graph request returned no data;
                                        // then nothing is sent and no progress dialog appears.
                                        if (object != null) {
                                            Logs.log(object.toString());
                                            try {
                                                signInWithSocial(LoginTypeEnum.Facebook, AccessToken.getCurrentAccessToken().getToken(), object.optString("email"));
                                            } catch (Exception e) {
                                                Logs.log(e);
                                            }
                                        }
                                    }
                                });
                // Limits the Graph response to these three fields; only email is read.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Logs.log("FacebookSDK", "onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Logs.log("FacebookSDK", "onError: " + e.getMessage());
            }
        });
    }

    private void findViews() {
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        labelForgotPassword = (TextView) findViewById(R.id.label_forgot_password);
        buttonSignIn = (Button) findViewById(R.id.button_sign_in);
        buttonSignUp = (Button) findViewById(R.id.button_sign_up);
        buttonLoginFacebook = (LoginButton) findViewById(R.id.button_login_facebook);
        buttonLoginGoogle = (ImageButton) findViewById(R.id.button_login_google);

        // Only these three views use the activity's onClick; the social buttons get their own
        // listeners in the setup methods.
        buttonSignIn.setOnClickListener(this);
        buttonSignUp.setOnClickListener(this);
        labelForgotPassword.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so any menu event counts as consumed, not just home.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.label_forgot_password:
                showForgotPasswordDialog();
                break;
            case R.id.button_sign_in:
                signInWithNormalAccount();
                break;
            case R.id.button_sign_up:
                Intent intent = new Intent(context, SignupActivity.class);
                // Started for result with Constants.REQUEST_LOGIN; an OK result from sign-up
                // closes this screen too, see onActivityResult.
                startActivityForResult(intent, Constants.REQUEST_LOGIN);
                overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
                break;
        }
    }

    /**
     * Shared by Facebook and Google: the request carries the token, the social type value and the
     * email, but no password.
     */
    private void signInWithSocial(LoginTypeEnum loginTypeEnum, String accessToken, String socialEmail) {
        LoginRequest user = new LoginRequest();
        user.accessToken = accessToken;
        user.socialType = loginTypeEnum.getValue();
        user.email = socialEmail;

        showProgressDialog(getString(R.string.loading), null);
        String url = "https://server.example:4433/api/v2.0/user/login";
        callApi(Request.Method.POST, url, user.toJSON(), false);
        // Clears the default Google account and reconnects the client after posting; it acts only
        // when the client is connected, so after a Facebook login it usually does nothing.
        signOutFromGplus();
    }

    /**
     * Checks the fields in order and stops at the first error, focusing that field; for example
     * "bob" with an empty password reports only the invalid email. The email test only needs an
     * "@", looser than the Patterns check in the forgot-password dialog.
     */
    public void signInWithNormalAccount() {
        // Reset errors.
        inputEmail.setError(null);
        inputPassword.setError(null);

        // Store values at the time of the login attempt.
        String mEmail = inputEmail.getText().toString();
        String mPassword = inputPassword.getText().toString();

        if (TextUtils.isEmpty(mEmail)) {
            inputEmail.setError(getString(R.string.er_textfield_empty));
            inputEmail.requestFocus();
        } else if (!mEmail.contains("@")) {
            inputEmail.setError(getString(R.string.er_invalid_email));
            inputEmail.requestFocus();
        } else if (TextUtils.isEmpty(mPassword)) {
            inputPassword.setError(getString(R.string.er_textfield_empty));
            inputPassword.requestFocus();
        } else if (mPassword.length() < 6) {
            inputPassword.setError(getString(R.string.er_pass_length));
            inputPassword.requestFocus();
        } else {

            LoginRequest user = new LoginRequest();
            user.socialType = LoginTypeEnum.NormalAccount.getValue();
            user.email = mEmail;
            user.password = Utils.md5(mPassword);

            showProgressDialog(getString(R.string.loading), null);
            String url = "https://server.example:4433/api/v2.0/user/login";
            callApi(Request.Method.POST, url, user.toJSON(), false);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        UserAccount userAccount;
        // The progress dialog is hidden for every reply, including URLs with no case here such as
        // the SMS resend request.
        hideProgressDialog();
        switch (url) {

            case "https://server.example:4433/api/v2.0/user/login":
                try {
                    int code = result.optInt("code");
                    // Any code other than the two handled below shows nothing; JSON errors are
                    // only logged.
                    if (code == ResponseEnum.SUCCESS.getValue()) {
                        JSONObject objectValue = result.getJSONObject("response");
                        userAccount = UserAccount.initFromJson(objectValue.toString());
                        goToHomePage(userAccount);
                    } else if (code == ResponseEnum.OBJECT_NOT_ACTIVE.getValue()) {
                        JSONObject objectValue = result.getJSONObject("response");
                        userAccount = UserAccount.initFromJson(objectValue.toString());
                        showDialogActiveCode(userAccount.id);
                    }
                } catch (Exception e) {
                    Logs.log(e);
                }
                break;

            // A successful activation ends the same way as a successful login.
            case "https://server.example:4433/api/v2.0/user/active":
                try {
                    int code = result.optInt("code");
                    if (code == ResponseEnum.SUCCESS.getValue()) {
                        JSONObject objectValue = result.getJSONObject("response");
                        userAccount = UserAccount.initFromJson(objectValue.toString());
                        goToHomePage(userAccount);
                    }
                } catch (Exception e) {
                    Logs.log(e);
                }
                break;

            case "https://server.example:4433/api/v2.0/user/forgotPassword":
                // A success code shows a generic confirmation; any other code shows the server's
                // description text.
                showAlertDialog(result.optInt("code") == ResponseEnum.SUCCESS.getValue() ? getString(R.string.request_success) : result.optString("description"));
                break;

        }
    }

    /**
     * Hides the progress dialog, then shows the server's description when there is a body; a null
     * result only hides the dialog.
     */
    @Override
    public void onError(JSONObject result) {
        hideProgressDialog();
        if (result != null) {
            String message = result.optString("description");
            showAlertDialog(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Return from a Google resolution or consent intent: a cancel clears mSignInClicked so
        // later failures are not auto-resolved, and mIntentInProgress is always cleared so
        // onConnectionFailed can store new results before the reconnect.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
        // Every result is also handed to the Facebook callback manager, whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // An OK result from sign-up is passed on to this activity's caller and the screen closes.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_LOGIN) {
            try {
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                Logs.log(e);
            }
        }
    }

    /**
     * Starts Google+ sign-in, resolving any pending sign-in errors
     */
    private void signInWithGplus() {
        // Ignored while a connect is already pending; otherwise resolves the stored failure or,
        // with none stored, fetches the profile.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    private void signOutFromGplus() {
        // Clearing the default account needs a connected client; the reconnect keeps the client
        // usable for a later sign-in.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures with no resolution show the Play services error dialog and are not stored, so
        // mConnectionResult only ever holds resolvable results.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
            return;
        }

        // While a resolution intent is showing, new failures are dropped so a second intent is not
        // started on top of it.
        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;

            // Before the user taps the Google button the result is only kept, so the automatic
            // connect in onStart never launches a resolution by itself.
            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every successful connect, including the automatic one from onStart, runs
        // getProfileInformation and so posts a Google login.
        mSignInClicked = false;
        Logs.log("GoogleApiClient", "User is connected!");
        // Get user's information
        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away; the outcome arrives again through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    /**
     * Method to resolve any signin errors
     */
    private void resolveSignInError() {
        // Sets mIntentInProgress before launching the resolution; if the launch fails the flag is
        // cleared and the client reconnects to produce a fresh result. With no stored failure the
        // client is taken as connected and the profile is fetched directly.
        if (mConnectionResult != null) {
            if (mConnectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        } else {
            getProfileInformation();
        }
    }

    /**
     * Fetching user's information name, email, profile pic
     */
    private void getProfileInformation() {
        // getToken blocks, so it runs in doInBackground on the thread pool while the progress
        // dialog is shown from onPreExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(getString(R.string.loading), null);
            }

            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                String scope = "oauth2:https://www.googleapis.com/auth/plus.login " + "https://www.googleapis.com/auth/plus.login";
                try {
                    // The account name from Plus.AccountApi is used both to request the token and,
                    // later, as the email sent to the server.
                    token = GoogleAuthUtil.getToken(context, Plus.AccountApi.getAccountName(mGoogleApiClient), scope);
                } catch (UserRecoverableAuthException e) {
                    // The consent intent is started with RC_SIGN_IN; the token stays null here,
                    // and the return path runs through onActivityResult's reconnect.
                    startActivityForResult(e.getIntent(), RC_SIGN_IN);
                    Logs.log(e);
                } catch (IOException transientEx) {
                    // Network or server error, try later
                    Logs.log(transientEx);
                } catch (GoogleAuthException authEx) {
                    // The call is not ever expected to succeed
                    // assuming you have already verified that
                    // Google Play services is installed.
                    Logs.log(authEx);
                }

                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                try {
                    hideProgressDialog();
                    // A null token or missing current person only logs; the progress dialog has
                    // already been hidden.
                    if (token != null && Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                        String personName = currentPerson.getDisplayName();
                        String personPhotoUrl = currentPerson.getImage().getUrl();
                        String personGooglePlusProfile = currentPerson.getUrl();
                        String personGoogleId = currentPerson.getId();
                        String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                        // Drops the last two characters and appends "300"; for example a URL
                        // ending in "sz=50" becomes one ending in "sz=300". The result is only
                        // logged.
                        personPhotoUrl = personPhotoUrl.substring(0, personPhotoUrl.length() - 2) + "300";
                        // Gender is read by parsing the Person's string form as JSON; optString
                        // yields an empty string when it is absent.
                        String gender = new JSONObject(currentPerson.toString()).optString("gender");

                        Logs.log("GooglePlus", currentPerson.toString() + " - Name: " + personName + ", plusProfile: " + personGooglePlusProfile + ", email: " + email + ", Image: " + personPhotoUrl);
                        if (gender.equalsIgnoreCase("male")) {

                        } else if (gender.equalsIgnoreCase("female")) {

                        }

                        Logs.log("GooglePlus", "face info: " + personName + "email: " + email);
                        // Only the token and account email reach the server; name, photo, profile
                        // URL and gender are only logged.
                        signInWithSocial(LoginTypeEnum.Google, token, email);

                    } else {
                        Logs.log("GooglePlus", "Person information is null");
                    }
                } catch (Exception e) {
                    Logs.log(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each certificate in the package signature list gets its own log line; lookup and digest
     * exceptions are only logged.
     */
    private void showSignatureHashForFacebook() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logs.log(e);
        } catch (NoSuchAlgorithmException e) {
            Logs.log(e);
        }
    }

    /**
     * Static so other screens can log out of Facebook without this activity; the SDK is
     * initialised first in case it has not been yet.
     */
    public static void callFacebookLogout(Context context) {
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects each time the activity becomes visible; the outcome arrives through onConnected
        // or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before setUpGoooglePlus has built the client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Saves the account, then returns RESULT_OK to the caller and finishes; it does not start
     * another activity itself.
     */
    private void goToHomePage(UserAccount userAccount) {
        storedInfoData.saveUserInfo(userAccount);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * autoDismiss(false) keeps the dialog open on invalid input; it closes only through the
     * explicit dismiss calls below.
     */
    private void showDialogPhone(final String id) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.view_phone, false)
                .autoDismiss(false)
                .title(R.string.active_title)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .build();
        final EditText inputPhone = (EditText) materialDialog.getView().findViewById(R.id.edit_phone);
        materialDialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                String mPhone = inputPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    inputPhone.setError(getString(R.string.er_required_field));
                    inputPhone.requestFocus();
                } else {
                    // Sends the user id with a one-entry phone list; getDataSuccess has no case
                    // for this reply, so it only hides the progress dialog.
                    showProgressDialog(null);
                    try {
                        ArrayList<String> phones = new ArrayList<>();
                        phones.add(mPhone);
                        PhoneRequest request = new PhoneRequest(id, phones);
                        String url = "https://server.example:4433/api/v2.0/user/sendSMSActive";
                        callApi(Request.Method.POST, url, request.toJSON(), false);
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logs.log(e);
                    }
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        });
        materialDialog.show();
    }

    /**
     * Reached when login reports an inactive account; the code must be exactly six characters, so
     * "12345" is rejected before any request.
     */
    private void showDialogActiveCode(final String id) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.view_active_phone, false)
                .autoDismiss(false)
                .title(R.string.active_title)
                .positiveText(R.string.ok)
                .neutralText(R.string.resend)
                .negativeText(R.string.cancel)
                .build();
        final EditText inputCode = (EditText) materialDialog.getView().findViewById(R.id.edit_code);
        materialDialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                String mCode = inputCode.getText().toString();
                if (TextUtils.isEmpty(mCode)) {
                    inputCode.setError(getString(R.string.er_required_field));
                    inputCode.requestFocus();
                } else if (mCode.length() != 6) {
                    inputCode.setError(getString(R.string.er_invalid_code));
                    inputCode.requestFocus();
                } else {
                    showProgressDialog(null);
                    try {
                        ActiveRequest request = new ActiveRequest(id, mCode);
                        String url = "https://server.example:4433/api/v2.0/user/active";
                        callApi(Request.Method.POST, url, request.toJSON(), false);
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logs.log(e);
                    }
                }
            }

            // Opens the phone dialog on top without dismissing this one, so the code can still be
            // entered once the SMS arrives.
            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                showDialogPhone(id);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        });
        materialDialog.show();
    }

    /**
     * Validates the email with Patterns.EMAIL_ADDRESS, stricter than the sign-in form, and posts
     * it alone as {"email": ...}.
     */
    private void showForgotPasswordDialog() {
        MaterialDialog.Builder dialogBuilder;
        MaterialDialog dialog;
        dialogBuilder = new MaterialDialog.Builder(this)
                .customView(R.layout.view_forgot_password, false)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel);

        dialog = dialogBuilder.build();
        dialog.setTitle(getString(R.string.forgot_password));
        final EditText inputForgotEmail = (EditText) dialog.getView().findViewById(R.id.input_email);

        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                String mEmail = inputForgotEmail.getText().toString();
                if (TextUtils.isEmpty(mEmail)) {
                    inputForgotEmail.setError(getString(R.string.er_required_field));
                    inputForgotEmail.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
                    inputForgotEmail.setError(getString(R.string.er_invalid_email));
                    inputForgotEmail.requestFocus();
                } else {
                    showProgressDialog(null);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("email", mEmail);
                        String url = "https://server.example:4433/api/v2.0/user/forgotPassword";
                        callApi(Request.Method.POST, url, jsonObject.toString(), false);
                        // Dismissed only after the request is issued; if building the JSON throws,
                        // the dialog stays open.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logs.log(e);
                    }

                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
