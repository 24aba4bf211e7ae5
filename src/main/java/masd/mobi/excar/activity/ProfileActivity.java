/*
 * Shows the signed-in user's stored profile in an editable form and posts the edited profile back
 * to the server. onCreate wires the views first, because setUpUserInfo writes into them.
 * setUpUserInfo parses the account JSON kept in ECSharePreferences, fills the fields and turns the
 * saved province and district ids into names through Realm, and setupDialogCity then loads every
 * province into provineNames. The city and district pickers share citySelected, districtSelected
 * and provincesDB, and the district list comes from the districts of whatever province provincesDB
 * holds. save copies the fields into userAccount, sends it and rewrites the local copy, and
 * getDataSuccess stores the account the server returns.
 */
package masd.mobi.excar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.databases.DistrictsDB;
import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.enums.LoginTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.SingleSelected;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements DataReturnListener, View.OnClickListener {

    private StoredInfoData storedInfoData;
    /**
     * Parsed in setUpUserInfo and then changed in place by save; it stays null until stored user
     * info is found.
     */
    private UserAccount userAccount;
    private EditText inputFirstname, inputLastname, inputPhone, inputEmail, inputPassword, inputAddress;
    private RelativeLayout layoutCity, layoutDistrict;
    private TextView lblCity, lblDistrict;
    /**
     * Filled in the same order as provincesDBs, so row i of the city dialog maps back to
     * provincesDBs.get(i).
     */
    private String[] provineNames;
    /**
     * Province whose districts the district dialog lists. It is set when a stored province name
     * matches a row or when the user picks a city, and is null otherwise.
     */
    private ProvincesDB provincesDB;
    /**
     * Current picks: id is what save writes into userAccount, text is the label shown, and index
     * preselects the dialog row.
     */
    private SingleSelected citySelected, districtSelected;
    /**
     * Live results tied to the realm field below, so they can only be read while that instance is
     * open.
     */
    private RealmResults<ProvincesDB> provincesDBs;
    private Button buttonSave;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Routes the results of callApi to getDataSuccess and onError.
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setTitle(R.string.tab_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        storedInfoData = StoredInfoData.getInstance(context);
        findViews();
        setUpUserInfo();
    }

    private void findViews() {
        inputFirstname = (EditText) findViewById(R.id.input_firstname);
        inputLastname = (EditText) findViewById(R.id.input_lastname);
        inputPhone = (EditText) findViewById(R.id.input_phone);
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        inputAddress = (EditText) findViewById(R.id.input_address);

        layoutCity = (RelativeLayout) findViewById(R.id.layout_city);
        lblCity = (TextView) findViewById(R.id.lbl_city);
        layoutDistrict = (RelativeLayout) findViewById(R.id.layout_district);
        lblDistrict = (TextView) findViewById(R.id.lbl_district);
        buttonSave = (Button) findViewById(R.id.button_save);
        // The button stays hidden, so the toolbar's action_update is the visible way to save;
        // onClick still handles the button.
        buttonSave.setVisibility(View.GONE);
        buttonSave.setOnClickListener(this);
        layoutCity.setOnClickListener(this);
        layoutDistrict.setOnClickListener(this);
    }

    private void setUpUserInfo() {
        try {
            String data = ECSharePreferences.getUserInfo(context);
            if (!TextUtils.isEmpty(data)) {
                Logs.log(TAG, data);
                userAccount = UserAccount.initFromJson(data);
                // The password field is shown only for NormalAccount logins; other login types
                // hide it.
                inputPassword.setVisibility(userAccount.socialType != LoginTypeEnum.NormalAccount.getValue() ? View.GONE : View.VISIBLE);
                inputEmail.setText(userAccount.email);
                // Email is shown but cannot be edited, so save never changes it.
                inputEmail.setEnabled(false);
                // Only the first stored number is shown. save later replaces the whole list with
                // the single number typed here.
                if (userAccount.mobile != null && userAccount.mobile.size() > 0) {
                    inputPhone.setText(userAccount.mobile.get(0));
                }
                if (!TextUtils.isEmpty(userAccount.firstName)) {
                    inputFirstname.setText(userAccount.firstName);
                }
                if (!TextUtils.isEmpty(userAccount.lastName)) {
                    inputLastname.setText(userAccount.lastName);
                }
                if (!TextUtils.isEmpty(userAccount.address)) {
                    inputAddress.setText(userAccount.address);
                }

                if (userAccount.socialType != LoginTypeEnum.NormalAccount.getValue()) {
                    inputPassword.setVisibility(View.GONE);
                }
                // Ids are stored in Realm as strings, so province 5 is looked up as "5". The name
                // is copied into citySelected.text before the instance is closed.
                if (userAccount.province != null) {
                    Realm realm = Realm.getDefaultInstance();
                    ProvincesDB provincesDB = realm.where(ProvincesDB.class).equalTo("id", String.valueOf(userAccount.province)).findFirst();
                    lblCity.setText(provincesDB.getName());
                    citySelected = new SingleSelected();
                    citySelected.id = userAccount.province;
                    citySelected.text = provincesDB.getName();
                    realm.close();
                }
                if (userAccount.district != null) {
                    // Same lookup as for the province, but with DistrictsDB and
                    // userAccount.district.
                    Realm realm = Realm.getDefaultInstance();
                    DistrictsDB districtsDB = realm.where(DistrictsDB.class).equalTo("id", String.valueOf(userAccount.district)).findFirst();
                    lblDistrict.setText(districtsDB.getName());
                    districtSelected = new SingleSelected();
                    districtSelected.id = userAccount.district;
                    districtSelected.text = districtsDB.getName();
                    realm.close();
                }
                // Runs after citySelected is filled so that setupDialogCity can match the stored
                // name to a row index.
                setupDialogCity();
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        if (result != null) {
            try {
                UserAccount userAccount = UserAccount.initFromJson(result.getJSONObject("response").toString());
                if (userAccount != null) {
                    storedInfoData.saveUserInfo(userAccount);
                    storedInfoData.setHasChangeProfile(true);
                    showAlertDialog(getString(R.string.update_profile_success));
                }
            } catch (Exception e) {
                Logs.log(e);
            }
        }
    }

    @Override
    public void onError(JSONObject result) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_update supplies the action_update item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_update:
                save();
                break;
            default:
                break;
        }
        // Every item is reported as handled, including ids not listed above.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                save();
                break;
            case R.id.layout_city:
                showDialogCity();
                break;
            case R.id.layout_district:
                showDialogDistrict();
                break;
            default:
                break;
        }
    }

    /**
     * Fields are taken as typed, empty strings included. The district and province are overwritten
     * only when a pick object exists.
     */
    private void save() {
        try {
            String firstName = inputFirstname.getText().toString();
            String lastName = inputLastname.getText().toString();
            String mobile = inputPhone.getText().toString();
            String password = inputPassword.getText().toString();
            String address = inputAddress.getText().toString();
            if (districtSelected != null)
                userAccount.district = districtSelected.id;
            if (citySelected != null)
                userAccount.province = citySelected.id;
            userAccount.firstName = firstName;
            userAccount.lastName = lastName;
            // The mobile list is rebuilt with exactly one entry, even if the field is empty.
            userAccount.mobile = new ArrayList<>();
            userAccount.mobile.add(mobile);
            userAccount.address = address;

            // A typed password goes out hashed, as at sign-up, and is not kept in the local copy.
            JSONObject request = new JSONObject(userAccount.toJSON());
            if (!TextUtils.isEmpty(password)) request.put("password", Utils.md5(password));
            callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/user/edit", request.toString(), false);
            // The local copy is written as soon as the call is made, without waiting for
            // getDataSuccess.
            ECSharePreferences.setUserInfo(context, userAccount.toJSON());
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Loads all provinces into provineNames and, when a city is already picked, finds its row by
     * case-insensitive name match. For example, if the stored name equals row 3's name, index
     * becomes 3 and provincesDB becomes that province; with no match, provincesDB stays null and
     * the district dialog does nothing until a city is chosen.
     */
    private void setupDialogCity() {
        // Kept open for provincesDBs, which the dialogs read; closed in onDestroy.
        realm = Realm.getDefaultInstance();
        provincesDBs = realm.where(ProvincesDB.class).findAll();
        provineNames = new String[provincesDBs.size()];
        for (int i = 0; i < provincesDBs.size(); i++) {
            provineNames[i] = provincesDBs.get(i).getName();
            if (citySelected != null)
                if (citySelected.getName().equalsIgnoreCase(provineNames[i])) {
                    citySelected.index = i;
                    provincesDB = provincesDBs.get(citySelected.index);
                }
        }
        // Gives showDialogCity a pick object to read citySelected.index from when no province was
        // stored.
        if (citySelected == null) {
            citySelected = new SingleSelected();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the instance also ends access to provincesDBs, which the city dialog reads.
        if (realm != null)
            realm.close();
    }

    private void showDialogCity() {
        // Opens a single-choice list of provinces with the current pick preselected; the pick is
        // applied only when OK is pressed.
        new MaterialDialog.Builder(context)
                .title(getString(R.string.city))
                .items(provineNames)
                .positiveText(R.string.ok)
                .itemsCallbackSingleChoice(citySelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        return false;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        int index = dialog.getSelectedIndex();
                        // An index of -1 means no row is selected, so pressing OK keeps the
                        // previous pick.
                        if (index > -1) {
                            citySelected.index = index;
                            provincesDB = provincesDBs.get(index);
                            // The string id becomes the number save writes; for example, an id of
                            // "12" is stored as 12.
                            citySelected.id = Integer.parseInt(provincesDB.getId());
                            citySelected.text = provineNames[index];
                            lblCity.setText(citySelected.getName());
                            // A new city clears the district label and, if a district was picked,
                            // swaps in an empty pick so the old district's id and row index are
                            // dropped.
                            lblDistrict.setText("");
                            if (districtSelected != null) {
                                districtSelected = new SingleSelected();
                            }
                        }
                        super.onPositive(dialog);
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    private void showDialogDistrict() {
        // Without a province there is no district list to show, so the tap is ignored.
        if (provincesDB != null) {
            // Names are built in the RealmList's order, so a chosen row index maps straight back
            // to districtsDBs.get(index).
            final RealmList<DistrictsDB> districtsDBs = provincesDB.getDistricts();
            final String[] districtNames = new String[districtsDBs.size()];
            for (int i = 0; i < districtsDBs.size(); i++) {
                districtNames[i] = districtsDBs.get(i).getName();
                if (districtSelected != null)
                    if (districtSelected.getName().equalsIgnoreCase(districtNames[i])) {
                        districtSelected.index = i;
                    }
            }
            // Gives the builder below a pick object to read the preselected index from.
            if (districtSelected == null) {
                districtSelected = new SingleSelected();
            }
            new MaterialDialog.Builder(context)
                    .title(getString(R.string.district))
                    .items(districtNames)
                    .positiveText(R.string.ok)
                    .itemsCallbackSingleChoice(districtSelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            return false;
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            int index = dialog.getSelectedIndex();
                            if (index > -1) {
                                districtSelected.index = index;
                                // Takes the id from the record at the chosen row and turns its
                                // string form into the number save sends.
                                districtSelected.id = Integer.parseInt(districtsDBs.get(index).getId());
                                districtSelected.text = districtNames[index];
                                lblDistrict.setText(districtSelected.getName());
                            }
                            super.onPositive(dialog);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

}
