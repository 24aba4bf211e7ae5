/*
 * Collects a test-drive request. The user picks a city, brand, model and buying time frame from
 * dialogs. Name, email and phone are prefilled from the stored account, and send checks the fields
 * and posts them. onActivityCreated builds the selection holders and the city and time lists
 * before any click can open a dialog, and the city list reads from a Realm kept open until
 * onDestroyView. Choosing a brand opens the model dialog at once and drops the earlier model,
 * since the models come from the chosen Brand. The reply to send comes back through getDataSuccess
 * or onError, and both close the progress dialog that send opened.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import masd.mobi.excar.views.CustomFontEditText;
import masd.mobi.excar.views.CustomFontTextView;

import org.json.JSONObject;

public class TestDriveFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private RelativeLayout layoutCity;
    private TextView lblCity;
    private RelativeLayout layoutBrand;
    private CustomFontTextView lblBrand;
    private RelativeLayout layoutModel;
    private CustomFontTextView lblModel;
    private CustomFontEditText inputName;
    private CustomFontEditText inputEmail;
    private CustomFontEditText inputPhone;
    private RelativeLayout layoutTime;
    private TextView lblTime;
    private CustomFontButton buttonSend;

    // values
    private RealmResults<ProvincesDB> provincesDBs;
    private String[] timeFrames;
    /**
     * Each SingleSelected holds one picker's chosen row index, id and text. send reads the index
     * of brand, model and time, and the id of city, brand and model.
     */
    private SingleSelected citySelected;
    private SingleSelected brandSelected;
    private SingleSelected modelSelected;
    private SingleSelected timeSelected;
    private BrandDialogAdapter brandDialogAdapter;
    /**
     * Built from the chosen BrandDB. showDialogModel reads its model list and does nothing while
     * it is null.
     */
    private Brand brand;
    /**
     * Row of the chosen city, taken from provincesDBs at the chosen index.
     */
    private ProvincesDB provincesDB;
    private UserAccount userAccount;
    /**
     * Names of provincesDBs in the same order, so a position in the city dialog is also an index
     * into provincesDBs.
     */
    private String[] provineNames;
    /** Kept open so that provincesDBs stays readable until the view is destroyed. */
    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the replies to callApi to getDataSuccess and onError in this fragment.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_drive, null);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        layoutCity = (RelativeLayout) view.findViewById(R.id.layout_city);
        lblCity = (TextView) view.findViewById(R.id.lbl_city);
        layoutBrand = (RelativeLayout) view.findViewById(R.id.layout_brand);
        lblBrand = (CustomFontTextView) view.findViewById(R.id.lbl_brand);
        layoutModel = (RelativeLayout) view.findViewById(R.id.layout_model);
        lblModel = (CustomFontTextView) view.findViewById(R.id.lbl_model);
        inputName = (CustomFontEditText) view.findViewById(R.id.input_name);
        inputEmail = (CustomFontEditText) view.findViewById(R.id.input_email);
        inputPhone = (CustomFontEditText) view.findViewById(R.id.input_phone);
        layoutTime = (RelativeLayout) view.findViewById(R.id.layout_time);
        lblTime = (TextView) view.findViewById(R.id.lbl_time);
        buttonSend = (CustomFontButton) view.findViewById(R.id.button_send);

        // The four pickers and the send button all go through the switch in onClick.
        layoutCity.setOnClickListener(this);
        layoutBrand.setOnClickListener(this);
        layoutModel.setOnClickListener(this);
        layoutTime.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Brand and model holders are made fresh here. City and time holders are made only when
        // missing, inside the setup methods below.
        brandSelected = new SingleSelected();
        modelSelected = new SingleSelected();
        setUpUserInfo();
        // Opens the field realm that onDestroyView closes, so this must run before the view can be
        // destroyed.
        setupDialogCity();
        setupDialogTime();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in setupDialogCity, after which provincesDBs can no longer be
        // read.
        realm.close();
    }

    private void setUpUserInfo() {
        try {
            // Any failure here, such as unreadable stored account data, is caught below and only
            // logged, and it leaves the remaining fields unfilled.
            userAccount = UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
            inputEmail.setText(userAccount.email);
            // Email is fixed to the account's address and can't be edited.
            inputEmail.setEnabled(false);
            // Only the first mobile number is used. A null or empty list leaves the phone field
            // blank.
            if (userAccount.mobile != null && userAccount.mobile.size() > 0)
                //noinspection ConstantConditions
                inputPhone.setText(userAccount.mobile.get(0));
            if (!TextUtils.isEmpty(userAccount.firstName))
                inputName.setText(userAccount.firstName + " " + userAccount.lastName);
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        hideProgressDialog();
        // A null result only closes the progress dialog and shows no message.
        if (result != null) {
            showAlertDialog(getString(R.string.message_sent_success));
        }
    }

    @Override
    public void onError(JSONObject result) {
        hideProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
            case R.id.layout_time:
                showDialogTime();
                break;
        }
    }

    private void setupDialogCity() {
        realm = Realm.getDefaultInstance();
        // With false, the rows are sorted by the orders field in descending order.
        provincesDBs = realm.where(ProvincesDB.class).findAllSorted("orders", false);
        provineNames = new String[provincesDBs.size()];
        for (int i = 0; i < provincesDBs.size(); i++) {
            provineNames[i] = provincesDBs.get(i).getName();
            // On the first run citySelected is still null, so no match is tried. When this runs
            // again on the same fragment, the earlier city is found again by name, ignoring case,
            // and its index and row are updated to the new results.
            if (citySelected != null && citySelected.getName().equalsIgnoreCase(provineNames[i])) {
                citySelected.index = i;
                provincesDB = provincesDBs.get(citySelected.index);
            }
        }

        if (citySelected == null)
            citySelected = new SingleSelected();
    }

    private void setupDialogTime() {
        // send maps positions in this array to expectedTime codes, so the array's order must match
        // the switch there.
        timeFrames = getResources().getStringArray(R.array.time_frame);
        if (timeSelected == null)
            timeSelected = new SingleSelected();
    }

    private void showDialogCity() {
        new MaterialDialog.Builder(context)
                .title(getString(R.string.city))
                .items(provineNames)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(citySelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // A negative position leaves the current city choice unchanged.
                        if (i > -1) {
                            citySelected.index = i;
                            provincesDB = provincesDBs.get(i);
                            // Province ids are stored as strings and parsed to int here.
                            citySelected.id = Integer.parseInt(provincesDB.getId());
                            citySelected.text = provineNames[i];
                            lblCity.setText(citySelected.getName());
                        }
                        return true;
                    }
                })
                .show();
    }

    private void showDialogTime() {
        new MaterialDialog.Builder(context)
                .title(getString(R.string.buying_time_frame))
                .items(timeFrames)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(timeSelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        if (i > -1) {
                            timeSelected.index = i;
                            timeSelected.text = timeFrames[i];
                            lblTime.setText(timeSelected.getName());
                        }
                        return true;
                    }
                })
                .show();
    }

    @SuppressWarnings("ConstantConditions")
    private void showDialogBrand() {
        // setup brand
        final Realm realm = Realm.getDefaultInstance();
        // brands is built in the query's order, one entry per row, so an index into brands is also
        // an index into brandDBs.
        final RealmResults<BrandDB> brandDBs = realm.where(BrandDB.class).findAll();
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
        // The adapter gets its own copy, so it does not hold brands itself, and brands keeps the
        // full list in query order for the lookup on OK.
        brandDialogAdapter = new BrandDialogAdapter(context, new ArrayList<>(brands));
        // brandSelected.index is a position in the full list, and that matches the adapter before
        // any filtering, so reopening the dialog marks the earlier brand.
        brandDialogAdapter.setSelectedIndexList(brandSelected.index);
        listview.setAdapter(brandDialogAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only marks the row. The brand is applied when OK is pressed.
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
                // Filters on each keystroke, using the whole current text of the search field.
                brandDialogAdapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Example: with brands A, B, C and the filter showing only C, marking row 0 gives
                // getItem(0) = C, and indexOf gives 2, so brandDBs.get(2) is chosen. A marked row
                // at or past the current count gives -1, and nothing is chosen.
                int index = brandDialogAdapter.getSelectedIndexList();
                // The marked row is a position in the filtered rows: find that brand in the full list.
                if (index > -1) index = index < brandDialogAdapter.getCount() ? brands.indexOf(brandDialogAdapter.getItem(index)) : -1;
                if (index > -1) {
                    // Stores the full-list index, which setSelectedIndexList uses to restore the
                    // mark the next time the dialog opens.
                    brandSelected.set(brandDBs.get(index).getName(), index, Integer.parseInt(brandDBs.get(index).getId()));
                    brand = new Brand(brandDBs.get(index));
                    lblBrand.setError(null);
                    lblBrand.setText(brandSelected.getName());
                    // Passing true resets modelSelected, so a model of the earlier brand can't
                    // stay selected under the new brand.
                    showDialogModel(true);
                }
            }
        });
    }

    private void showDialogModel(boolean changed) {
        // Nothing opens until a brand has been chosen.
        if (brand != null) {
            if (changed)
                modelSelected = new SingleSelected();
            // Names follow the order of brand.model, so the index the dialog returns also indexes
            // brand.model.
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
                            return false;
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            // The model is read only when OK is pressed. With no row marked, the
                            // index is negative and the earlier choice stays.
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

    private void send() {
        try {
            String name = inputName.getText().toString();
            String email = inputEmail.getText().toString();
            String mobile = inputPhone.getText().toString();
            // Checks run in order and stop at the first problem, so only that field shows an
            // error.
            if (TextUtils.isEmpty(name)) {
                inputName.setError(getString(R.string.er_textfield_empty));
                inputName.requestFocus();
            } else if (TextUtils.isEmpty(email)) {
                inputEmail.setError(getString(R.string.er_textfield_empty));
                inputEmail.requestFocus();
            } else if (TextUtils.isEmpty(mobile)) {
                inputPhone.setError(getString(R.string.er_textfield_empty));
                inputPhone.requestFocus();
            } else if (brandSelected.index == -1) {
                lblBrand.setError(getString(R.string.er_required_field));
            } else if (modelSelected.index == -1) {
                lblModel.setError(getString(R.string.er_required_field));
            } else {
                showProgressDialog(getString(R.string.send_request));
                SendRequest request = new SendRequest(SendRequestEnum.DRIVING_REGISTRATION);
                request.name = name;
                request.email = email;
                request.phone = mobile;
                request.provinceID = citySelected.id;
                request.brandID = brandSelected.id;
                request.modelID = modelSelected.id;
                // Maps the time frame position to the code the request carries: 0 gives "1w", 4
                // gives "5w", 5 gives "ws" and 6 gives "none". Any other index, such as one left
                // from before a choice, matches no case and assigns nothing.
                switch (timeSelected.index) {
                    case 0:
                        request.expectedTime = "1w";
                        break;
                    case 1:
                        request.expectedTime = "2w";
                        break;
                    case 2:
                        request.expectedTime = "3w";
                        break;
                    case 3:
                        request.expectedTime = "4w";
                        break;
                    case 4:
                        request.expectedTime = "5w";
                        break;
                    case 5:
                        request.expectedTime = "ws";
                        break;
                    case 6:
                        request.expectedTime = "none";
                        break;
                }

                // Sent as a POST. The reply arrives in getDataSuccess.
                callApi(Request.Method.POST, "https://backend.example:4433/api/v2.0/car/sendRequest", request.toJSON(), false);
            }
        } catch (Exception e) {
            // Any exception while reading the fields or building and sending the request is only
            // logged.
            Logs.log(e);
        }
    }
}
