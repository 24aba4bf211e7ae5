/*
 * A form for sending an accreditation request. The user picks a province, a car brand and one of
 * that brand's models from dialogs, and enters name, phone and email, which are prefilled from the
 * stored user account. Provinces come from a Realm opened in onActivityCreated and closed in
 * onDestroyView, while each brand dialog opens a Realm of its own. Each choice is held in a
 * SingleSelected that the dialog callbacks fill with index, id and text. send posts a SendRequest
 * only when every field is filled and no index is -1.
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

public class AssessmentRequirementFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    /**
     * Chosen province: its index into provineNames and provincesDBs, its id parsed from the
     * province's id string, and its text shown in lblCity.
     */
    private SingleSelected citySelected;
    private RelativeLayout layoutCity;
    private TextView lblCity;
    private ProvincesDB provincesDB;
    /**
     * Province names in the order of provincesDBs, so a dialog position indexes both.
     */
    private String[] provineNames;
    private RealmResults<ProvincesDB> provincesDBs;
    /** Kept open so that provincesDBs stays readable until the view is destroyed. */
    private Realm realm;
    /**
     * Copy of the chosen brand's record; showDialogModel lists its model entries and does nothing
     * while this is null.
     */
    private Brand brand;

    private BrandDialogAdapter brandDialogAdapter;
    /**
     * Chosen brand, whose index is a position in the full brand list and is marked when the brand
     * dialog next opens.
     */
    private SingleSelected brandSelected;
    private RelativeLayout layoutBrand;
    private CustomFontTextView lblBrand;


    private RelativeLayout layoutModel;
    private CustomFontTextView lblModel;
    /**
     * Chosen model, whose index points into brand.model; it is replaced by a new instance whenever
     * a new brand is confirmed.
     */
    private SingleSelected modelSelected;


    private CustomFontEditText inputName;
    private CustomFontEditText inputPhone;
    private CustomFontEditText inputEmail;
    private CustomFontButton buttonSend;
    private UserAccount userAccount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replies to the send request reach getDataSuccess and onError below through this
        // registration.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment_requirement, null);
        // findViews runs here so that the views exist before onActivityCreated fills them.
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

        buttonSend = (CustomFontButton) view.findViewById(R.id.button_send);

        // The three pickers and the send button all go to onClick, which dispatches on the view
        // id.
        layoutCity.setOnClickListener(this);
        layoutBrand.setOnClickListener(this);
        layoutModel.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Brand and model start unchosen each time, while citySelected is kept and matched again
        // by name in setupDialogCity.
        brandSelected = new SingleSelected();
        modelSelected = new SingleSelected();
        setUpUserInfo();
        // Opens realm and loads the provinces; onDestroyView relies on this having run, because it
        // closes realm.
        setupDialogCity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with Realm.getDefaultInstance in setupDialogCity; provincesDBs can't be read after
        // this.
        realm.close();
    }
    private void setUpUserInfo() {
        try {
            // Email is locked to the account's value, phone takes the first stored mobile number,
            // and name joins first and last name only when a first name is present. Any exception
            // while reading or filling is logged and leaves the remaining fields as they are.
            userAccount = UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
            inputEmail.setText(userAccount.email);
            inputEmail.setEnabled(false);
            if(userAccount.mobile != null)
                if (userAccount.mobile.size() > 0)
                    inputPhone.setText(userAccount.mobile.get(0));
            if (!TextUtils.isEmpty(userAccount.firstName))
                inputName.setText(userAccount.firstName + " "+ userAccount.lastName);
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // Any non-null reply counts as sent, while onError leaves the form unchanged and shows no
        // message.
        if (result != null)
            showAlertDialog(getString(R.string.message_sent_success));
    }

    @Override
    public void onError(JSONObject result) {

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
            default:
                break;
        }
    }

    private void setupDialogCity() {
        realm = Realm.getDefaultInstance();
        // findAllSorted with false sorts the provinces by orders in descending order.
        provincesDBs = realm.where(ProvincesDB.class).findAllSorted("orders", false);
        provineNames = new String[provincesDBs.size()];
        for (int i = 0; i < provincesDBs.size(); i++) {
            provineNames[i] = provincesDBs.get(i).getName();
            // On a later run, the earlier city is found again by case-insensitive name, so its
            // index and record match the fresh query: e.g. a name equal to entry 4 sets index 4.
            if (citySelected != null)
                if (citySelected.getName().equalsIgnoreCase(provineNames[i])) {
                    citySelected.index = i;
                    provincesDB = provincesDBs.get(citySelected.index);
                }

        }
        // First run only: gives showDialogCity and send an empty selection to read.
        if (citySelected == null)
            citySelected = new SingleSelected();
    }

    private void showDialogCity(){
        new MaterialDialog.Builder(context)
                .title(getString(R.string.city))
                .items(provineNames)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(citySelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // An i of -1 means no row was checked, and the earlier choice is kept.
                        if (i > -1) {
                            citySelected.index = i;
                            provincesDB = provincesDBs.get(i);
                            // The id is stored as a string in the database and parsed here, so
                            // that send can post a number.
                            citySelected.id = Integer.parseInt(provincesDB.getId());
                            citySelected.text = provineNames[i];
                            lblCity.setError(null);
                            lblCity.setText(citySelected.getName());
                        }
                        return true;
                    }
                })
                .show();
    }

    private void showDialogBrand() {
        // A Realm instance of its own, apart from the field, because brandDBs is still read in the
        // OK callback after this method returns.
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<BrandDB> brandDBs = realm.where(BrandDB.class).findAll();
        // Brands are copied in the same order as brandDBs, so an index into brands also indexes
        // brandDBs in onPositive.
        ArrayList<Brand> brands = new ArrayList<>();
        for (BrandDB brandDB : brandDBs)
            brands.add(new Brand(brandDB));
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
        final ListView listview = (ListView) view.findViewById(R.id.listview);
        // The adapter gets its own list, so filtering does not shrink or reorder brands, which
        // onPositive searches.
        brandDialogAdapter = new BrandDialogAdapter(context, new ArrayList<>(brands));
        // The last confirmed brand starts marked by its position in the full list, which matches
        // the rows while the search box is empty.
        brandDialogAdapter.setSelectedIndexList(brandSelected.index);
        listview.setAdapter(brandDialogAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only marks a row; the choice is taken when OK is pressed.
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
                // Each keystroke refilters the adapter by the whole search text.
                brandDialogAdapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The OK callback is attached through the dialog's builder after show.
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                int index = brandDialogAdapter.getSelectedIndexList();
                // The marked row is a position in the filtered rows: find that brand in the full list.
                if (index > -1) index = index < brandDialogAdapter.getCount() ? brands.indexOf(brandDialogAdapter.getItem(index)) : -1;
                // Example: if the filter shows full-list brands 5 and 9 as rows 0 and 1, marking
                // row 1 gives index 9, which picks brandDBs entry 9.
                if (index > -1) {
                    brandSelected.set(brandDBs.get(index).getName(), index, Integer.parseInt(brandDBs.get(index).getId()));
                    brand = new Brand(brandDBs.get(index));
                    lblBrand.setError(null);
                    lblBrand.setText(brandSelected.getName());
                    // A new brand makes the old model meaningless, so the model dialog opens at
                    // once with a cleared selection.
                    showDialogModel(true);
                }
            }
        });
    }

    private void showDialogModel(boolean changed) {
        // No dialog opens until a brand is confirmed, so tapping the model row first does nothing.
        if (brand != null) {
            if(changed)
                modelSelected = new SingleSelected();
            String[] attributeNames = new String[brand.model.size()];
            for (int i = 0; i < brand.model.size(); i++)
                attributeNames[i] = brand.model.get(i).name;
            new MaterialDialog.Builder(context)
                    .title(R.string.serial)
                    .items(attributeNames)
                    .positiveText(R.string.ok)
                    .itemsCallbackSingleChoice(modelSelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // The choice is not applied here; onPositive reads the dialog's
                            // selected index instead.
                            return false;
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // -1 when no row is checked, in which case the previous model stays.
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

    private void send(){
        try {
            // Checks run in form order and stop at the first failure, flagging only that field:
            // e.g. with name and email filled but phone empty, only the phone error is set and
            // nothing is sent.
            String nameStr = inputName.getText().toString();
            String phone = inputPhone.getText().toString();
            String email = inputEmail.getText().toString();
            // Same checks and request as the bank form; the success message comes from getDataSuccess.
            if (TextUtils.isEmpty(nameStr)) {
                inputName.setError(getString(R.string.er_textfield_empty));
            } else if (TextUtils.isEmpty(email)) {
                inputEmail.setError(getString(R.string.er_textfield_empty));
            } else if (TextUtils.isEmpty(phone)) {
                inputPhone.setError(getString(R.string.er_textfield_empty));
            } else if (citySelected.index == -1) {
                lblCity.setError(getString(R.string.er_required_field));
            } else if (brandSelected.index == -1) {
                lblBrand.setError(getString(R.string.er_required_field));
            } else if (modelSelected.index == -1) {
                lblModel.setError(getString(R.string.er_required_field));
            } else {
                // All six values are set; the three ids come from the selections' parsed database
                // ids.
                SendRequest request = new SendRequest(SendRequestEnum.ACCREDITATION_REQUEST);
                request.name = nameStr;
                request.email = email;
                request.phone = phone;
                request.provinceID = citySelected.id;
                request.brandID = brandSelected.id;
                request.modelID = modelSelected.id;
                callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/sendRequest", request.toJSON(), false);
            }
        } catch (Exception e) {
            // Any exception while reading the fields or building the request is logged, and the
            // form stays as it is.
            Logs.log(e);
        }
    }


}
