/*
 * Builds and sends an insurance quote request: the user picks a province, a brand and a model
 * through dialogs and fills in name, email and phone, which are prefilled from the stored account.
 * Province names come from a Realm query opened in onActivityCreated and kept open until
 * onDestroyView, while brands come from a short-lived Realm that closes with the brand dialog.
 * Confirming a brand opens the model dialog and clears any earlier model choice. send checks the
 * fields in a fixed order and posts a SendRequest through callApi, and getDataSuccess or onError
 * then handles the reply.
 */
package masd.mobi.excar.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.adapters.BrandDialogAdapter;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.enums.SendRequestEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.Brand;
import masd.mobi.excar.models.SingleSelected;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.models.requests.SendRequest;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.CustomFontButton;
import masd.mobi.excar.views.CustomFontCheckBox;
import masd.mobi.excar.views.CustomFontEditText;
import masd.mobi.excar.views.CustomFontRadioButton;
import masd.mobi.excar.views.CustomFontTextView;

import org.json.JSONObject;

public class CalInsuranceFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private RelativeLayout layoutCity, layoutModel, layoutBrand;
    private CustomFontTextView lblCity, lblModel, lblBrand;
    private RadioGroup radioGroup;
    private CustomFontRadioButton radioNew, radioRenewal;
    private CustomFontEditText inputName, inputPhone, inputEmail;
    private CustomFontCheckBox checkboxAccept;
    private CustomFontButton buttonSend;

    /**
     * citySelected stays null until setupDialogCity creates it, while brand and model are created
     * in onActivityCreated; send treats index -1 as nothing chosen.
     */
    private SingleSelected citySelected, brandSelected, modelSelected;
    private UserAccount userAccount;
    private ProvincesDB provincesDB;
    private RealmResults<ProvincesDB> provincesDBs;
    /** Kept open so that provincesDBs stays readable until the view is destroyed. */
    private Realm realm;
    /**
     * Parallel to provincesDBs: position i in both arrays is the same province, so a dialog
     * position can index either.
     */
    private String[] provineNames;
    private BrandDialogAdapter brandDialogAdapter;
    /**
     * The confirmed brand and its model list; it stays null until a brand is confirmed, so tapping
     * the model row does nothing before then.
     */
    private Brand brand;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the DataReturnListener, whose getDataSuccess and onError
        // below take the reply to the send request.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cal_insurance, null);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        layoutCity = (RelativeLayout) view.findViewById(R.id.layout_city);
        lblCity = (CustomFontTextView) view.findViewById(R.id.lbl_city);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioNew = (CustomFontRadioButton) view.findViewById(R.id.radio_new);
        radioRenewal = (CustomFontRadioButton) view.findViewById(R.id.radio_renewal);
        layoutBrand = (RelativeLayout) view.findViewById(R.id.layout_brand);
        lblBrand = (CustomFontTextView) view.findViewById(R.id.lbl_brand);
        layoutModel = (RelativeLayout) view.findViewById(R.id.layout_model);
        lblModel = (CustomFontTextView) view.findViewById(R.id.lbl_model);
        inputName = (CustomFontEditText) view.findViewById(R.id.input_name);
        inputEmail = (CustomFontEditText) view.findViewById(R.id.input_email);
        inputPhone = (CustomFontEditText) view.findViewById(R.id.input_phone);
        checkboxAccept = (CustomFontCheckBox) view.findViewById(R.id.checkbox_accept);
        buttonSend = (CustomFontButton) view.findViewById(R.id.button_send);

        // Send starts disabled and the checkbox listener below mirrors its checked state on every
        // change, so nothing can be sent until the terms box is ticked.
        buttonSend.setEnabled(false);
        layoutCity.setOnClickListener(this);
        layoutBrand.setOnClickListener(this);
        layoutModel.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        checkboxAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonSend.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Brand and model selections are fresh on each call, whereas setupDialogCity keeps an
        // existing citySelected and only re-finds its index.
        brandSelected = new SingleSelected();
        modelSelected = new SingleSelected();
        setUpUserInfo();
        // This opens the realm field that onDestroyView closes, so it has to run before the view
        // can be destroyed.
        setupDialogCity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the realm makes provincesDBs unreadable, so it happens only once the city dialog
        // can no longer be opened from this view.
        realm.close();
    }

    private void setUpUserInfo() {
        try {
            // Any exception while parsing or filling is only logged, which can leave some fields
            // filled and others empty; the email is shown read-only and only the first mobile
            // number is used.
            userAccount = UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
            inputEmail.setText(userAccount.email);
            inputEmail.setEnabled(false);

            if (userAccount.mobile != null && userAccount.mobile.size() > 0) {
                inputPhone.setText(userAccount.mobile.get(0));
            }

            if (!TextUtils.isEmpty(userAccount.firstName)) {
                // The name is filled only when firstName is non-empty, joined to lastName with a
                // single space.
                inputName.setText(userAccount.firstName + " " + userAccount.lastName);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // The progress dialog shown by send is hidden for every reply, but the success alert
        // appears only when a JSON body came back.
        hideProgressDialog();
        if (result != null) {
            showAlertDialog(getString(R.string.message_sent_success));
        }
    }

    @Override
    public void onError(JSONObject result) {
        // On failure the progress dialog closes and no message is shown.
        hideProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_city:
                showDialogCity();
                break;
            case R.id.layout_brand:
                showDialogBrand();
                break;
            case R.id.layout_model:
                showDialogModel(false);
                break;
            case R.id.button_send:
                send();
                break;
        }
    }

    private void setupDialogCity() {
        realm = Realm.getDefaultInstance();
        // The false argument sorts by the orders field in descending order, and that order is the
        // order the city dialog lists.
        provincesDBs = realm.where(ProvincesDB.class).findAllSorted("orders", false);
        provineNames = new String[provincesDBs.size()];
        for (int i = 0; i < provincesDBs.size(); i++) {
            provineNames[i] = provincesDBs.get(i).getName();
            // When a city was already chosen, its index is found again by a case-insensitive name
            // match, so a reordered list still marks the right row.
            if (citySelected != null) {
                if (citySelected.getName().equalsIgnoreCase(provineNames[i])) {
                    citySelected.index = i;
                    provincesDB = provincesDBs.get(citySelected.index);
                }
            }
        }

        // On the first setup no city is chosen, and send then reports the city as required.
        if (citySelected == null) {
            citySelected = new SingleSelected();
        }
    }

    private void showDialogCity() {
        new MaterialDialog.Builder(context)
                .title(getString(R.string.city))
                .items(provineNames)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(citySelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // A position of -1 means no row was chosen, so the earlier choice is kept;
                        // returning true accepts the selection.
                        if (i > -1) {
                            citySelected.index = i;
                            provincesDB = provincesDBs.get(i);
                            // Province ids are stored as strings and parsed here, and a
                            // non-numeric id would throw out of this callback.
                            citySelected.id = Integer.parseInt(provincesDB.getId());
                            citySelected.text = provineNames[i];
                            // Clears the required-field error that send may have set on the label.
                            lblCity.setError(null);
                            lblCity.setText(citySelected.getName());
                        }

                        return true;
                    }
                }).show();
    }

    private void showDialogBrand() {
        // A separate Realm instance backs brandDBs and is closed in the dismiss listener, because
        // onPositive below still reads brandDBs.
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<BrandDB> brandDBs = realm.where(BrandDB.class).findAll();
        // Brands are copied out in brandDBs order, so a position in brands is also a position in
        // brandDBs.
        ArrayList<Brand> brands = new ArrayList<>();
        for (BrandDB brandDB : brandDBs) {
            brands.add(new Brand(brandDB));
        }

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(getString(R.string.brand))
                .customView(R.layout.view_dialog_brand, false)
                .autoDismiss(true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // brandDBs is read until OK is handled, so its Realm closes with the dialog.
                        realm.close();
                    }
                })
                .show();

        View view = dialog.getCustomView();
        final EditText actvSearch = (EditText) view.findViewById(R.id.actv_search);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        // The adapter gets its own list, so filtering it leaves brands untouched for the lookup in
        // onPositive.
        brandDialogAdapter = new BrandDialogAdapter(context, new ArrayList<>(brands));
        // The earlier brand is marked by its full-list index, which matches an adapter row only
        // while no filter is applied.
        brandDialogAdapter.setSelectedIndexList(brandSelected.index);
        listview.setAdapter(brandDialogAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The marked row is kept as a position among the adapter's current, possibly
                // filtered, rows.
                brandDialogAdapter.setSelectedIndexList(position);
                brandDialogAdapter.notifyDataSetChanged();
            }
        });

        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The brand list is filtered again on every keystroke using the whole search text.
                brandDialogAdapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The OK handler is attached after show through the dialog's builder; the custom view has
        // no single-choice callback of its own.
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                int index = brandDialogAdapter.getSelectedIndexList();
                // The marked row is a position in the filtered rows: find that brand in the full list.
                if (index > -1) index = index < brandDialogAdapter.getCount() ? brands.indexOf(brandDialogAdapter.getItem(index)) : -1;
                // For example, if the filter leaves three rows and the second is marked,
                // getItem(1) is looked up in brands, and the index found, say 7, also selects
                // brandDBs.get(7).
                if (index > -1) {
                    // Stores the name, the full-list index and the parsed numeric id; a
                    // non-numeric id throws here.
                    brandSelected.set(brandDBs.get(index).getName(), index, Integer.parseInt(brandDBs.get(index).getId()));
                    brand = new Brand(brandDBs.get(index));
                    lblBrand.setError(null);
                    lblBrand.setText(brandSelected.getName());
                    // Passing true clears the old model choice, since it belonged to the previous
                    // brand, and asks for a model at once.
                    showDialogModel(true);
                }
            }
        });
    }

    private void showDialogModel(boolean changed) {
        if (brand != null) {

            if (changed) {
                // When opened from the model row, changed is false and the earlier model stays
                // preselected.
                modelSelected = new SingleSelected();
            }

            String[] attributeNames = new String[brand.model.size()];
            for (int i = 0; i < brand.model.size(); i++) {
                attributeNames[i] = brand.model.get(i).name;
            }

            new MaterialDialog.Builder(context)
                    .title(R.string.serial)
                    .items(attributeNames)
                    .positiveText(R.string.ok)
                    .itemsCallbackSingleChoice(modelSelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // The tapped row is not acted on here; onPositive reads it through
                            // getSelectedIndex when OK is pressed.
                            return false;
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // A result of -1 means no row was marked, and then the earlier model
                            // choice stays as it was.
                            int index = dialog.getSelectedIndex();
                            if (index > -1) {
                                modelSelected.index = index;
                                modelSelected.id = Integer.parseInt(brand.model.get(index).id);
                                modelSelected.text = brand.model.get(index).name;
                                lblModel.setError(null);
                                lblModel.setText(modelSelected.getName());
                            }
                            super.onPositive(dialog);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    /**
     * Checks run in order (name, email, phone, city, brand, model), and only the first failing
     * field is marked before the method returns; any exception is only logged.
     */
    private void send() {
        try {
            String name = inputName.getText().toString();
            String email = inputEmail.getText().toString();
            String mobile = inputPhone.getText().toString();
            if (TextUtils.isEmpty(name)) {
                inputName.setError(getString(R.string.er_textfield_empty));
                inputName.requestFocus();
            } else if (TextUtils.isEmpty(email)) {
                inputEmail.setError(getString(R.string.er_textfield_empty));
                inputEmail.requestFocus();
            } else if (TextUtils.isEmpty(mobile)) {
                inputPhone.setError(getString(R.string.er_textfield_empty));
                inputPhone.requestFocus();
            } else if (citySelected.index == -1) {
                lblCity.setError(getString(R.string.er_required_field));
            } else if (brandSelected.index == -1) {
                lblBrand.setError(getString(R.string.er_required_field));
            } else if (modelSelected.index == -1) {
                lblModel.setError(getString(R.string.er_required_field));
            } else {
                //Send request
                showProgressDialog(getString(R.string.send_request));
                SendRequest request = new SendRequest(SendRequestEnum.INSURANCE_CACULATE);
                request.name = name;
                request.email = email;
                request.phone = mobile;
                request.provinceID = citySelected.id;
                request.brandID = brandSelected.id;
                request.modelID = modelSelected.id;
                // Only the new-insurance radio maps to "1"; renewal, or no choice at all, sends
                // "2".
                request.insurance_type = radioGroup.getCheckedRadioButtonId() == R.id.radio_new ? "1" : "2";
                // The progress dialog shown above is closed by getDataSuccess or onError.
                callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/sendRequest", request.toJSON(), false);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }
}
