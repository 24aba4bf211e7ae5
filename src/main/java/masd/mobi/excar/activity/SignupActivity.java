/*
 * Registers a new account from a form with first name, last name, email, phone and password. The
 * fields are trimmed and checked in that order, and the password must be 6 to 30 characters long.
 * Only the md5 hash of the password is posted to the register endpoint. On a success code, the
 * "response" object is parsed into a UserAccount and saved through StoredInfoData. A dialog then
 * shows, and any of its buttons ends the activity with RESULT_OK. Failure codes and onError show
 * the server's description.
 */
package masd.mobi.excar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.ResponseEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.models.requests.RegisterRequest;
import masd.mobi.excar.models.responses.Response;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;

import org.json.JSONObject;

public class SignupActivity extends BaseActivity implements View.OnClickListener, DataReturnListener {
    private Button buttonSignUp;
    private EditText inputFirstName, inputLastName, inputEmail, inputPassword, inputPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        addToolBarAsActionBar();
        getSupportActionBar().setTitle(R.string.sign_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // Routes the replies to callApi to getDataSuccess and onError in this class.
        setDataReturnListener(this);
        findViews();
    }

    private void findViews() {
        inputFirstName = (EditText) findViewById(R.id.input_firstname);
        inputLastName = (EditText) findViewById(R.id.input_lastname);
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        inputPhone = (EditText) findViewById(R.id.input_phone);
        buttonSignUp = (Button) findViewById(R.id.button_sign_up);

        buttonSignUp.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The toolbar home item also ends up here through onOptionsItemSelected, so both exits go
     * through this path and set RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_sign_up:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Every value is trimmed first, so whitespace-only input counts as empty. Spaces around the
     * password are dropped before the length check and the hashing. Example: "  abc123  " becomes
     * "abc123", which has 6 characters and passes. Only the first failing field gets an error per
     * tap.
     */
    private void register() {
        String firstName = inputFirstName.getText().toString().trim();
        String lastName = inputLastName.getText().toString().trim();
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();
        String phone = inputPhone.getText().toString().trim();

        if (TextUtils.isEmpty(firstName)) {
            inputFirstName.setError(getString(R.string.er_textfield_empty));
        } else {
            inputFirstName.setError(null);

            if (TextUtils.isEmpty(lastName)) {
                inputLastName.setError(getString(R.string.er_textfield_empty));
            } else {
                inputLastName.setError(null);

                if (TextUtils.isEmpty(email)) {
                    inputEmail.setError(getString(R.string.er_textfield_empty));
                } else {
                    inputEmail.setError(null);

                    if (TextUtils.isEmpty(phone)) {
                        inputPhone.setError(getString(R.string.er_textfield_empty));
                    } else {
                        inputPhone.setError(null);

                        if (TextUtils.isEmpty(password)) {
                            inputPassword.setError(getString(R.string.er_textfield_empty));
                        } else {
                            inputPassword.setError(null);
                            // The bounds are inclusive: 5 characters fail, and 6 or 30 pass.
                            if (password.length() < 6 || password.length() > 30) {
                                inputPassword.setError(getString(R.string.er_pass_length));
                            } else {
                                inputPassword.setError(null);

                                try {
                                    RegisterRequest registerRequest = new RegisterRequest();
                                    registerRequest.email = email;
                                    registerRequest.firstName = firstName;
                                    registerRequest.lastName = lastName;
                                    // The plain password is never put into the request; only its
                                    // md5 digest is.
                                    registerRequest.password = Utils.md5(password);
                                    // The server takes mobile numbers as a list, so the single
                                    // phone goes in as a one-element list.
                                    registerRequest.mobile = new ArrayList<String>();
                                    registerRequest.mobile.add(phone);
                                    callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/user/register",
                                            registerRequest.toJSON(), false);
                                } catch (Exception e) {
                                    Logs.log(e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // A null result throws a NullPointerException here, which is only logged and shows no
        // dialog.
        try {
            // Parses the whole reply once, only to read its code and description.
            Response registerResponse = Response.initFromJson(result.toString());
            if (registerResponse.code == ResponseEnum.SUCCESS.getValue()) {
                // Throws if "response" is missing. The catch only logs it, so no user is saved and
                // no dialog appears.
                JSONObject userInfoJson = result.getJSONObject("response");

                UserAccount userResponse = UserAccount.initFromJson(userInfoJson.toString());
                // Saved before the dialog, so the account is stored even if the dialog never gets
                // a button press.
                StoredInfoData.getInstance(context).saveUserInfo(userResponse);

                // onAny fires for whichever button is pressed, so every choice closes the screen
                // with RESULT_OK.
                showAlertDialog(getString(R.string.signup_success), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } else {
                showAlertDialog(registerResponse.description);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject result) {
        if (result != null) {
            try {
                // optString yields an empty string when "description" is absent, so the dialog
                // then shows empty text.
                String des = result.optString("description");
                showAlertDialog(des);
            } catch (Exception e) {
                Logs.log(e);
            }
        }
    }
}
