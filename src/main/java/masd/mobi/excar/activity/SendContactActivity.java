/*
 * Lets a user send a contact message made of email, phone and free text to the server's
 * sendContact endpoint. When a user is logged in, the email and the first stored mobile number are
 * filled in from StoredInfoData. A tap on the save button checks the three fields, shows a
 * progress dialog and posts the request. The reply comes back to getDataSuccess or onError, which
 * close the dialog; getDataSuccess then shows either a success text or the server's description.
 */
package masd.mobi.excar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.ResponseEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.models.requests.SendContactRequest;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.CustomFontButton;
import masd.mobi.excar.views.CustomFontEditText;

import org.json.JSONObject;

public class SendContactActivity extends BaseActivity implements DataReturnListener, View.OnClickListener {
    private StoredInfoData storedInfoData;
    private CustomFontEditText inputEmail, inputPhone, inputContent;
    private CustomFontButton buttonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_contact);
        // Registers this activity as the DataReturnListener, so getDataSuccess and onError below
        // handle the replies to callApi.
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        storedInfoData = StoredInfoData.getInstance(context);
        // Must run before setUpUserInfo, which writes into the fields this assigns.
        findViews();

        if (storedInfoData.isLoggedIn()) {
            setUpUserInfo();
        }
    }

    private void findViews() {
        inputEmail = (CustomFontEditText) findViewById(R.id.input_email);
        inputPhone = (CustomFontEditText) findViewById(R.id.input_phone);
        inputContent = (CustomFontEditText) findViewById(R.id.input_content);
        buttonSave = (CustomFontButton) findViewById(R.id.button_save);

        buttonSave.setOnClickListener(this);
    }

    /**
     * If getUser yields null, the dereference throws and is only logged, so both fields stay
     * empty.
     */
    private void setUpUserInfo() {
        try {
            UserAccount accounModel = storedInfoData.getUser();
            inputEmail.setText(accounModel.email);

            // Only the first mobile entry is used; a null list, an empty list or an empty first
            // string all leave the phone field untouched.
            if (accounModel.mobile != null && accounModel.mobile.size() > 0 &&
                    !TextUtils.isEmpty(accounModel.mobile.get(0))) {
                inputPhone.setText(accounModel.mobile.get(0));
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // Closed before checking the result, so the dialog from save() goes away even when result
        // is null.
        hideProgressDialog();
        // A null result shows nothing at all.
        if (result != null) {
            try {
                // Missing-data, inactive and expired codes reach here too; they show the server's reason.
                showAlertDialog(result.optInt("code") == ResponseEnum.SUCCESS.getValue() ? getString(R.string.message_sent_success) : result.optString("description"));
            } catch (Exception e) {
                Logs.log(e);
            }
        }
    }

    @Override
    public void onError(JSONObject result) {
        // Failures only close the progress dialog and show the user no message.
        hideProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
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
        // Returns true for every item, including ones not handled by the switch.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Checks email, then phone, then content, without trimming, so a value of only spaces passes.
     * Only the first empty field gets an error, and later fields are not checked until it is
     * filled. Example: empty email and empty phone mark only the email field.
     */
    private void save() {
        try {
            String email = inputEmail.getText().toString();
            String content = inputContent.getText().toString();
            String phone = inputPhone.getText().toString();

            if (TextUtils.isEmpty(email)) {
                inputEmail.setError(getString(R.string.er_textfield_empty));
            } else {
                // Clears any error left by an earlier attempt once this field is filled.
                inputEmail.setError(null);

                if (TextUtils.isEmpty(phone)) {
                    inputPhone.setError(getString(R.string.er_textfield_empty));
                } else {
                    inputPhone.setError(null);

                    if (TextUtils.isEmpty(content)) {
                        inputContent.setError(getString(R.string.er_textfield_empty));
                    } else {
                        inputContent.setError(null);
                        SendContactRequest request = new SendContactRequest(email, phone, content);
                        // Shown only when a request is actually sent, and closed again by
                        // getDataSuccess or onError.
                        showProgressDialog(null);
                        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/sendContact", request.toJSON(), false);
                    }
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }
}
