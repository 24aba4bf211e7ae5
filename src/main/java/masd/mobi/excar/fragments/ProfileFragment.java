/*
 * Shows the signed-in user's stored profile, lets them pick a city and a district from the local
 * Realm tables, and posts the edited account to the server. onActivityCreated fills the fields
 * through setUpUserInfo, which ends by building the province list in setupDialogCity. The city
 * dialog reads provineNames and citySelected.index. The district dialog lists the districts of
 * provincesDB, the province matched by name or picked by the user. save copies the inputs into
 * userAccount, sends them, and also writes the same JSON to preferences, while getDataSuccess
 * later writes the returned email, id and account type.
 */
package masd.mobi.excar.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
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

public class ProfileFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {

    private EditText inputFirstname;
    private EditText inputLastname;
    private EditText inputPhone;
    private EditText inputEmail;
    private EditText inputPassword;
    private EditText inputAddress;
    private RelativeLayout layoutCity;
    private TextView lblCity;
    private RelativeLayout layoutDistrict;
    private TextView lblDistrict;
    private Button buttonSave;
    /**
     * Current city pick; its id is what save writes into userAccount.province, and its index
     * preselects a row in the city dialog.
     */
    private SingleSelected citySelected;
    private SingleSelected districtSelected;
    /**
     * Index-aligned with provineNames: row i of the city dialog is provincesDBs.get(i).
     */
    private RealmResults<ProvincesDB> provincesDBs;
    private String[] provineNames;
    /**
     * Province whose districts the district dialog lists; while it is null, showDialogDistrict
     * shows nothing.
     */
    private ProvincesDB provincesDB;
    private UserAccount userAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the listener that receives the replies handled in
        // getDataSuccess and onError.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, null);
        findViews(v);
        return v;
    }

    private void findViews(View v) {
        inputFirstname = (EditText) v.findViewById(R.id.input_firstname);
        inputLastname = (EditText) v.findViewById(R.id.input_lastname);
        inputPhone = (EditText) v.findViewById(R.id.input_phone);
        inputEmail = (EditText) v.findViewById(R.id.input_email);
        inputPassword = (EditText) v.findViewById(R.id.input_password);
        inputAddress = (EditText) v.findViewById(R.id.input_address);
        layoutCity = (RelativeLayout) v.findViewById(R.id.layout_city);
        lblCity = (TextView) v.findViewById(R.id.lbl_city);
        layoutDistrict = (RelativeLayout) v.findViewById(R.id.layout_district);
        lblDistrict = (TextView) v.findViewById(R.id.lbl_district);
        buttonSave = (Button) v.findViewById(R.id.button_save);

        // Save, city and district all route to onClick, which switches on the view id.
        buttonSave.setOnClickListener(this);
        layoutCity.setOnClickListener(this);
        layoutDistrict.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // get user info
        setUpUserInfo();
    }

    /**
     * Everything runs inside one try block. Any exception is logged and skips the remaining steps,
     * including setupDialogCity. A province or district id with no matching row leaves its label
     * empty and keeps the stored id.
     */
    private void setUpUserInfo() {
        try {
            userAccount = UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
            inputPassword.setVisibility(userAccount.socialType == LoginTypeEnum.NormalAccount.getValue() ? View.VISIBLE : View.GONE);
            inputEmail.setText(userAccount.email);
            // The email is shown but locked, and save never reads this field, so the stored email
            // goes out unchanged.
            inputEmail.setEnabled(false);
            // Only the first stored number is shown; save replaces the whole list with this one
            // field, so any further numbers are dropped on save.
            if (userAccount.mobile != null && userAccount.mobile.size() > 0) {
                inputPhone.setText(userAccount.mobile.get(0));
            }

            // An empty stored name leaves the field as the layout defines it, instead of setting
            // it to an empty string.
            if (!TextUtils.isEmpty(userAccount.firstName))
                inputFirstname.setText(userAccount.firstName);

            if (!TextUtils.isEmpty(userAccount.lastName))
                inputLastname.setText(userAccount.lastName);

            if (!TextUtils.isEmpty(userAccount.address))
                inputAddress.setText(userAccount.address);

            if (userAccount.socialType != LoginTypeEnum.NormalAccount.getValue()) {
                inputPassword.setVisibility(View.GONE);
            }

            // set city
            if (userAccount.province != null) {
                Realm realmProvince = Realm.getDefaultInstance();
                // Realm keeps ids as strings, so the int province id is converted before the
                // lookup. If no row matches, findFirst gives null and the name is left out.
                ProvincesDB provinceDB = realmProvince.where(ProvincesDB.class).equalTo("id", String.valueOf(userAccount.province)).findFirst();
                if (provinceDB != null) lblCity.setText(provinceDB.getName());
                // The selection is kept even when no row matches, so save still sends the stored
                // province id.
                citySelected = new SingleSelected();
                citySelected.id = userAccount.province;
                if (provinceDB != null) citySelected.text = provinceDB.getName();
                realmProvince.close();
            }
            // set dictrict
            if (userAccount.district != null) {
                Realm realmDistrict = Realm.getDefaultInstance();
                DistrictsDB districtsDB = realmDistrict.where(DistrictsDB.class).equalTo("id", String.valueOf(userAccount.district)).findFirst();
                if (districtsDB != null) lblDistrict.setText(districtsDB.getName());
                districtSelected = new SingleSelected();
                districtSelected.id = userAccount.district;
                if (districtsDB != null) districtSelected.text = districtsDB.getName();
                realmDistrict.close();
            }
            // Runs after citySelected is set so the province list can be matched against its name,
            // which sets the dialog's start index and provincesDB for the district dialog.
            setupDialogCity();
        } catch (Exception ex) {
            Logs.log(ex);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // A reply without an account (an expired session, for one) is no success.
        if (result != null && !result.isNull("response")) {
            // The success message is shown before the returned account is parsed, so it appears
            // even if parsing yields null.
            showAlertDialog(getString(R.string.update_profile_success));
            // This local variable shadows the field, so the fragment's own userAccount keeps the
            // values set in save.
            UserAccount userAccount = UserAccount.initFromJson(result.optJSONObject("response").toString());
            if (userAccount != null) {
                // lưu thông tin mới
                ECSharePreferences.setEmail(context, userAccount.email);
                ECSharePreferences.setUserId(context, userAccount.id);
                ECSharePreferences.setAccountType(context, userAccount.socialType);
            }
        }
    }

    @Override
    public void onError(JSONObject result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                // call api
                save();
                break;
            case R.id.layout_city:
                showDialogCity();
                break;
            case R.id.layout_district:
                showDialogDistrict();
                break;
        }
    }

    /**
     * Inputs are sent as typed, with no checks; an empty phone field still becomes a one-item list
     * holding an empty string.
     */
    private void save() {
        try {
            String fname = inputFirstname.getText().toString();
            String lname = inputLastname.getText().toString();
            String mobile = inputPhone.getText().toString();
            String password = inputPassword.getText().toString();
            String address = inputAddress.getText().toString();

            // After a city change, districtSelected has been replaced by a fresh SingleSelected,
            // so its id is what gets sent as the district.
            if (districtSelected != null) {
                userAccount.district = districtSelected.id;
            }
            if (citySelected != null) {
                userAccount.province = citySelected.id;
            }

            userAccount.firstName = fname;
            userAccount.lastName = lname;
            userAccount.mobile = new ArrayList<>();
            userAccount.mobile.add(mobile);
            userAccount.address = address;
            // A typed password goes out hashed, as at sign-up, and is not kept in the local copy.
            JSONObject request = new JSONObject(userAccount.toJSON());
            if (!TextUtils.isEmpty(password)) request.put("password", Utils.md5(password));
            callApi(Request.Method.POST, "https://excar.example:4433/api/v2.0/user/edit", request.toString(), false);

            // lưu lại theo mới
            ECSharePreferences.setUserInfo(context, userAccount.toJSON());
        } catch (Exception ex) {
            Logs.log(ex);
        }
    }

    // ========== SETUP VIEW INPUT CITY ==============//
    private void setupDialogCity() {
        Realm realm = Realm.getDefaultInstance();
        // Provinces are sorted by the orders field, descending, since the second argument is
        // false.
        provincesDBs = realm.where(ProvincesDB.class).findAllSorted("orders", false);
        provineNames = new String[provincesDBs.size()];
        for (int i = 0; i < provincesDBs.size(); i++) {
            provineNames[i] = provincesDBs.get(i).getName();
            // Names are matched without regard to case; if two provinces share a name, the later
            // one in the sorted list wins.
            if (citySelected != null && citySelected.getName().equalsIgnoreCase(provineNames[i])) {
                citySelected.index = i;
                provincesDB = provincesDBs.get(citySelected.index);
            }
        }
        // Makes sure showDialogCity always has an object to read index from, even for an account
        // with no province.
        if (citySelected == null) citySelected = new SingleSelected();
    }

    // =========== SHOW DIALOG ========================//
    private void showDialogCity() {
        new MaterialDialog.Builder(context)
                .title(getString(R.string.city))
                .items(provineNames)
                .positiveText(R.string.ok)
                .itemsCallbackSingleChoice(citySelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        return false;
                    }
                }).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                int indexSelected = dialog.getSelectedIndex();
                // A value of -1 means no row was checked, and then the city, the district and both
                // labels stay as they were.
                if (indexSelected > -1) {
                    citySelected.index = indexSelected;
                    provincesDB = provincesDBs.get(indexSelected);
                    // Realm keeps ids as strings, so the id is parsed to the int that
                    // SingleSelected holds.
                    citySelected.id = Integer.parseInt(provincesDB.getId());
                    citySelected.text = provineNames[indexSelected];
                    lblCity.setText(citySelected.getName());
                    // A new city clears the district, so one from the old province is not saved.
                    lblDistrict.setText("");
                    // When there was no district yet, nothing is replaced here; showDialogDistrict
                    // creates one on first use.
                    if (districtSelected != null) {
                        districtSelected = new SingleSelected();
                    }
                }
                super.onPositive(dialog);
            }
        }).negativeText(R.string.cancel).show();
    }

    private void showDialogDistrict() {
        // Does nothing until a province is known, either matched in setupDialogCity or picked in
        // the city dialog.
        if (provincesDB != null) {
            final RealmList<DistrictsDB> districtsDBs = provincesDB.getDistricts();
            final String[] attributeNames = new String[districtsDBs.size()];
            for (int i = 0; i < districtsDBs.size(); i++) {
                attributeNames[i] = districtsDBs.get(i).getName();

                // Matches the current district by name to preselect its row. A district name from
                // another province simply finds no row.
                if (districtSelected != null && districtSelected.getName().equalsIgnoreCase(attributeNames[i])) {
                    districtSelected.index = i;
                }
            }
            if (districtSelected == null) districtSelected = new SingleSelected();

            new MaterialDialog.Builder(context)
                    .title(getString(R.string.district))
                    .items(attributeNames)
                    .positiveText(R.string.ok)
                    .itemsCallbackSingleChoice(districtSelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            return false;
                        }
                    }).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    int indexSelected = dialog.getSelectedIndex();
                    if (indexSelected > -1) {
                        districtSelected.index = indexSelected;
                        // The list index maps straight to districtsDBs because attributeNames was
                        // built from it in the same order.
                        districtSelected.id = Integer.parseInt(districtsDBs.get(indexSelected).getId());
                        districtSelected.text = attributeNames[indexSelected];
                        lblDistrict.setText(districtSelected.getName());
                    }
                    super.onPositive(dialog);
                }
            }).negativeText(R.string.cancel).show();
        }
    }

}
