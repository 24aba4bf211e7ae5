/*
 * Collects a pricing request (name, email, phone, brand and model) and posts it to the server. The
 * email field is filled from the saved account and locked, and name and phone are prefilled when
 * the account has them. The brand comes from a dialog that lists brands stored in the local Realm
 * database and can be filtered by a search box. Confirming a brand records it and opens the model
 * dialog, which is built from that brand's model list. send checks the fields in a fixed order and
 * stops at the first gap; when all are filled it shows a progress dialog, which both reply
 * callbacks hide.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.adapters.BrandDialogAdapter;
import masd.mobi.excar.databases.BrandDB;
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

public class FindDealerFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private RelativeLayout layoutBrand;
    private CustomFontTextView lblBrand;
    private RelativeLayout layoutModel;
    private CustomFontTextView lblModel;

    private CustomFontEditText inputName, inputEmail, inputPhone;
    private CustomFontButton buttonSend;

    /**
     * send treats index -1 in either selection as nothing chosen. index is a position in the full
     * brand list, or in the brand's model list, and id is the numeric id sent with the request.
     */
    private SingleSelected brandSelected;
    private SingleSelected modelSelected;

    private BrandDialogAdapter brandDialogAdapter;
    /**
     * brand is null until a brand is confirmed, and showDialogModel opens nothing until it is set.
     */
    private Brand brand;

    private UserAccount userAccount;

    public FindDealerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_dealer, null);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        layoutBrand = (RelativeLayout) view.findViewById(R.id.layout_brand);
        lblBrand = (CustomFontTextView) view.findViewById(R.id.lbl_brand);
        layoutModel = (RelativeLayout) view.findViewById(R.id.layout_model);
        lblModel = (CustomFontTextView) view.findViewById(R.id.lbl_model);

        inputName = (CustomFontEditText) view.findViewById(R.id.input_name);
        inputEmail = (CustomFontEditText) view.findViewById(R.id.input_email);
        inputPhone = (CustomFontEditText) view.findViewById(R.id.input_phone);
        buttonSend = (CustomFontButton) view.findViewById(R.id.button_send);

        layoutBrand.setOnClickListener(this);
        layoutModel.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fresh selections are created each time the activity is created, so a rebuilt view starts
        // with no brand or model.
        brandSelected = new SingleSelected();
        modelSelected = new SingleSelected();

        setUpUserInfo();
    }

    private void setUpUserInfo() {
        try {
            // If reading or parsing the saved account throws, the exception is logged and the
            // steps after the failing one are skipped.
            userAccount = UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
            inputEmail.setText(userAccount.email);
            // The email can't be edited, so the request carries the email of the saved account.
            inputEmail.setEnabled(false);
            // Only the first mobile number is used; a null or empty list leaves the phone field
            // blank.
            if (userAccount.mobile != null && userAccount.mobile.size() > 0)
                inputPhone.setText(userAccount.mobile.get(0));
            if (!TextUtils.isEmpty(userAccount.firstName))
                inputName.setText(userAccount.firstName + " " + userAccount.lastName);
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] vars) {
        hideProgressDialog();
        // No check of url is made, since send is the only caller of callApi here. A null result
        // hides the progress dialog but shows no message.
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
        switch (v.getId()) {
            case R.id.layout_brand:
                showDialogBrand();
                break;
            case R.id.layout_model:
                // false keeps the current model choice; the dialog opens only after a brand has
                // been confirmed.
                showDialogModel(false);
                break;
            case R.id.button_send:
                send();
                break;
        }
    }


    private void showDialogBrand() {
        // brandDBs are live results of this Realm instance, and that instance is closed by the
        // dismiss listener below.
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<BrandDB> brandDBs = realm.where(BrandDB.class).findAll();
        // brands is built in the same order as brandDBs, so an index into one names the same brand
        // in the other. The positive callback relies on this.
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

        final View view = dialog.getCustomView();
        final EditText actvSearch = (EditText) view.findViewById(R.id.actv_search);
        final ListView listview = (ListView) view.findViewById(R.id.listview);

        // The adapter gets its own list holding the same Brand objects, so filtering its rows
        // leaves brands whole.
        brandDialogAdapter = new BrandDialogAdapter(context, new ArrayList<>(brands));
        // When the dialog opens, no filter is applied yet, so the stored full-list index is also
        // the adapter row to mark.
        brandDialogAdapter.setSelectedIndexList(brandSelected.index);
        listview.setAdapter(brandDialogAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows of the list as it is currently filtered, not rows of the
                // full list.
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
                brandDialogAdapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button callback is set after show(), once the adapter and the brands list that it
        // reads exist.
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                int index = brandDialogAdapter.getSelectedIndexList();
                // The marked row is a position in the filtered rows: find that brand in the full list.
                if (index > -1) index = index < brandDialogAdapter.getCount() ? brands.indexOf(brandDialogAdapter.getItem(index)) : -1;
                if (index > -1) {
                    // The database keeps the id as a string, so it is parsed to an int here for
                    // the request.
                    brandSelected.set(brandDBs.get(index).getName(), index, Integer.parseInt(brandDBs.get(index).getId()));

                    brand = new Brand(brandDBs.get(index));
                    lblBrand.setError(null);
                    lblBrand.setText(brandSelected.getName());
                    // Passing true discards the model chosen for the previous brand, so a model
                    // can't be sent with a brand it doesn't belong to.
                    showDialogModel(true);
                }
            }
        });

    }

    private void showDialogModel(boolean changed) {
        if (brand != null) {
            if (changed) modelSelected = new SingleSelected();
            // The names follow the order of brand.model, so the dialog's selected index maps
            // straight back to brand.model.get(index).
            String[] attributeNames = new String[brand.model.size()];
            for (int i = 0; i < brand.model.size(); i++) {
                attributeNames[i] = brand.model.get(i).name;
            }
            new MaterialDialog.Builder(context)
                    .title(R.string.serial)
                    .items(attributeNames)
                    .positiveText(R.string.ok)
                    .itemsCallbackSingleChoice(
                            modelSelected.index,
                            new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    return false;
                                }
                            })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // With no row checked the index is -1, and the previous model choice
                            // stays as it was.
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
     * Checks run in order: name, email, phone, brand, model. Example: with the name empty and no
     * brand chosen, only the name error shows, and the brand error appears on the next press.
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
            } else if (brandSelected.index == -1) {
                // Brand and model errors are set on their labels, which can't take focus the way
                // the text inputs do.
                lblBrand.setError(getString(R.string.er_required_field));
            } else if (modelSelected.index == -1) {
                lblModel.setError(getString(R.string.er_required_field));
            } else {
                // The progress dialog stays up until getDataSuccess or onError hides it.
                showProgressDialog(getString(R.string.send_request));
                SendRequest request = new SendRequest(SendRequestEnum.PRICING_REQUEST);
                request.name = name;
                request.email = email;
                request.phone = mobile;
                // The ids come from the selections, not from the label text.
                request.brandID = brandSelected.id;
                request.modelID = modelSelected.id;

                callApi(Request.Method.POST, "https://api.carmarket.example:4433/api/v2.0/car/sendRequest", request.toJSON(), false);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }
}
