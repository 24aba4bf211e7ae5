/*
 * Shows a form that sends a bank-help request built from the user's details plus a chosen city,
 * car brand and model. Name, email and phone are prefilled from the stored user info, cities and
 * brands come from Realm, and each brand's own model list feeds the model picker. Each choice
 * lives in a SingleSelected holding index, id and text, and send treats an index of -1 as no
 * choice. Lifecycle order matters: onCreateView binds the views, onActivityCreated fills them and
 * opens the Realm that backs the city list, and onDestroyView closes it.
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

/**
 * Listens for clicks on the three picker rows and the send button, and as DataReturnListener gets
 * the outcome of the request that send posts.
 */
public class BankFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {

    private RelativeLayout layoutCity,layoutBrand,layoutModel;
    private TextView lblCity;
    private CustomFontTextView lblBrand,lblModel;
    private CustomFontEditText inputName,inputEmail,inputPhone;
    private CustomFontButton buttonSend;

    /**
     * Same order as provincesDBs, so a position in the city dialog indexes both arrays.
     */
    private String []provineNames;
    private RealmResults<ProvincesDB> provincesDBs;
    /**
     * Province behind the current city choice, updated on each city selection.
     */
    private ProvincesDB provincesDB;
    /** Kept open so that provincesDBs stays readable until the view is destroyed. */
    private Realm realm;


    /**
     * Brand and model are renewed in onActivityCreated, but citySelected survives view re-creation
     * and is matched again by name in setupDialogCity.
     */
    private SingleSelected citySelected,brandSelected,modelSelected;
    /**
     * Made anew each time the brand dialog opens; its positive handler reads the marked row from
     * it.
     */
    private BrandDialogAdapter brandDialogAdapter;
    /**
     * Built from the confirmed BrandDB; its model list feeds showDialogModel, and while it is null
     * the model picker does nothing.
     */
    private Brand brand;
    private UserAccount userAccount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the DataReturnListener, whose getDataSuccess and onError hide
        // the progress dialog that send shows.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the view is not attached here; the fragment manager adds it to the
        // container.
        View view= inflater.inflate(R.layout.fragment_bank,null);
        findViews(view);
        return view;
    }

    /**
     * Routes every click to onClick, which picks the action by view id.
     */
    private void findViews(View view){

        layoutCity= (RelativeLayout)view.findViewById(R.id.layout_city);
        lblCity= (TextView) view.findViewById(R.id.lbl_city);

        layoutBrand= (RelativeLayout)view.findViewById(R.id.layout_brand);
        lblBrand= (CustomFontTextView) view.findViewById(R.id.lbl_brand);

        layoutModel= (RelativeLayout)view.findViewById(R.id.layout_model);
        lblModel= (CustomFontTextView) view.findViewById(R.id.lbl_model);

        inputName= (CustomFontEditText)view.findViewById(R.id.input_name);
        inputEmail= (CustomFontEditText)view.findViewById(R.id.input_email);
        inputPhone= (CustomFontEditText)view.findViewById(R.id.input_phone);
        buttonSend= (CustomFontButton)view.findViewById(R.id.button_send);

        layoutCity.setOnClickListener(this);
        layoutBrand.setOnClickListener(this);
        layoutModel.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        brandSelected= new SingleSelected();
        modelSelected= new SingleSelected();
        // User info is filled before setupDialogCity, which opens the realm field that
        // onDestroyView later closes.
        setUpUserInfo();
        setupDialogCity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with getDefaultInstance in setupDialogCity; provincesDBs must not be read after
        // this.
        realm.close();
    }

    /**
     * Any exception while reading or parsing the stored user info is logged, leaving whichever
     * fields were already filled.
     */
    private void setUpUserInfo(){

        try{
            userAccount=UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
            inputEmail.setText(userAccount.email);
            // Email comes from the account and cannot be edited, so send's email check only fails
            // if the stored value is empty.
            inputEmail.setEnabled(false);

            // Only the first stored mobile number is used.
            if (userAccount.mobile !=null && userAccount.mobile.size()>0)
            inputPhone.setText(userAccount.mobile.get(0));

            if (!TextUtils.isEmpty(userAccount.firstName)) {
                inputName.setText(userAccount.firstName + " " + userAccount.lastName);
            }
        }
        catch (Exception ex){
            Logs.log(ex);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {

        // A null result still hides the progress dialog but shows no success alert.
        hideProgressDialog();
        if (result !=null){
            showAlertDialog(getString(R.string.message_sent_success));
        }
    }

    @Override
    public void onError(JSONObject result) {
        // Failures only dismiss the progress dialog; no message is shown here.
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
                // false keeps the current model choice; only a newly confirmed brand clears it.
                showDialogModel(false);
                break;

            case R.id.button_send:
                send();
                break;

            default:break;
        }
    }

    private void setupDialogCity(){
        realm=Realm.getDefaultInstance();
        // The false argument sorts by the orders field in descending order.
        provincesDBs= realm.where(ProvincesDB.class).findAllSorted("orders",false);
        provineNames= new String[provincesDBs.size()];
        for (int i=0;i<provincesDBs.size();i++){
            provineNames[i]=provincesDBs.get(i).getName();
            // Restores the index of a city kept from an earlier view by matching its name
            // case-insensitively, since positions may have moved.
            if (citySelected!=null && citySelected.getName().equalsIgnoreCase(provineNames[i])){
                citySelected.index=i;
                provincesDB=provincesDBs.get(citySelected.index);
            }
        }

        // First setup only: a fresh SingleSelected means no city is chosen yet.
        if (citySelected==null){
            citySelected= new SingleSelected();
        }
    }

    private void showDialogCity(){

        new MaterialDialog.Builder(context)
                .title(getString(R.string.city))
                .items(provineNames)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(citySelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Stores position, parsed id and name together so send and the label stay
                        // consistent.
                        if (i>-1){
                            citySelected.index=i;
                            provincesDB=provincesDBs.get(i);
                            citySelected.id=Integer.parseInt(provincesDB.getId());
                            citySelected.text=provineNames[i];
                            lblCity.setError(null);
                            lblCity.setText(citySelected.getName());
                        }
                        // Returning true accepts the choice; autoDismiss then closes the dialog.
                        return true;
                    }
                }).show();
    }

    private void showDialogBrand(){

        // A separate Realm instance from the realm field, owned by this dialog and closed on
        // dismiss.
        final Realm realm=Realm.getDefaultInstance();
        final RealmResults<BrandDB> brandDBs=realm.where(BrandDB.class).findAll();
        final ArrayList<Brand> brands= new ArrayList<>();
        // brands is filled in brandDBs order, so an index into brands is also an index into
        // brandDBs.
        for (BrandDB brandDB: brandDBs){
            brands.add(new Brand(brandDB));
        }

        final MaterialDialog dialog= new MaterialDialog.Builder(context)
                .title(getString(R.string.brand))
                .customView(R.layout.view_dialog_brand,false)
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

        View view= dialog.getCustomView();
        final EditText actvSearch=(EditText)view.findViewById(R.id.actv_search);
        ListView listview=(ListView)view.findViewById(R.id.listview);

        // The adapter gets its own copy of the list, holding the same Brand objects, so filtering
        // it leaves brands whole.
        brandDialogAdapter = new BrandDialogAdapter(context,new ArrayList<>(brands));
        // The list is unfiltered when the dialog opens, so the stored full-list index is also a
        // valid row position.
        brandDialogAdapter.setSelectedIndexList(brandSelected.index);



        listview.setAdapter(brandDialogAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only marks the row; the brand is taken when OK is pressed.
                brandDialogAdapter.setSelectedIndexList(position);
                brandDialogAdapter.notifyDataSetChanged();
            }
        });

        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters by the whole search text on every change.
                brandDialogAdapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                int index= brandDialogAdapter.getSelectedIndexList();
                // The marked row is a position in the filtered rows: find that brand in the full list.
                if (index > -1) index = index < brandDialogAdapter.getCount() ? brands.indexOf(brandDialogAdapter.getItem(index)) : -1;
                // Example: the search leaves three rows and row 1 is marked; if that brand sits at
                // position 7 in brands, index becomes 7 and brandDBs.get(7) is used.
                if (index >-1){
                    // Stores the full-list index, so the next opening checks the same brand.
                    brandSelected.set(brandDBs.get(index).getName(),index, Integer.parseInt(brandDBs.get(index).getId()));
                    brand= new Brand(brandDBs.get(index));
                    lblBrand.setError(null);
                    lblBrand.setText(brandSelected.getName());
                    // A new brand makes the old model invalid, so the model picker opens at once
                    // with its selection cleared.
                    showDialogModel(true);
                }
            }
        });
    }

    private void showDialogModel( boolean changed){

        if (brand!=null){
            if (changed){
                modelSelected= new SingleSelected();
            }
            // Builds the dialog labels from the current brand's models in list order, so a dialog
            // position indexes brand.model directly.
            String []attributeNames=new String[brand.model.size()];
            for (int i=0;i<brand.model.size();i++){
                attributeNames[i]=brand.model.get(i).name;
            }

            new MaterialDialog.Builder(context)
                    .title(R.string.serial)
                    .items(attributeNames)
                    .positiveText(R.string.ok)
                    .itemsCallbackSingleChoice(modelSelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // The choice is read in onPositive from getSelectedIndex, not here.
                            return false;
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            int index=dialog.getSelectedIndex();
                            // Pressing OK with nothing checked leaves modelSelected as it was.
                            if (index>-1){
                                modelSelected.index=index;
                                modelSelected.id=Integer.parseInt(brand.model.get(index).id);
                                modelSelected.text=brand.model.get(index).name;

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
     * Checks fields in a fixed order and flags only the first one that fails; for example, with
     * name filled and email empty, only email gets an error and phone is not checked.
     */
    private void send(){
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
            }

            else if (citySelected.index == -1) {
                lblCity.setError(getString(R.string.er_required_field));
            }

            else if (brandSelected.index == -1) {
                lblBrand.setError(getString(R.string.er_required_field));
            }

            else if (modelSelected.index == -1) {
                lblModel.setError(getString(R.string.er_required_field));
            }

            else {
                // Dismissed again by getDataSuccess or onError.
                showProgressDialog(getString(R.string.send_request));
                SendRequest request = new SendRequest(SendRequestEnum.BANK_HELP);
                request.name = name;
                request.email = email;
                request.phone = mobile;
                // Ids, not names, are sent; each was parsed from the Realm or model record when it
                // was chosen.
                request.provinceID = citySelected.id;
                request.brandID = brandSelected.id;
                request.modelID = modelSelected.id;

                // Posts the request as JSON; the answer reaches getDataSuccess or onError.
                callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/sendRequest", request.toJSON(), false);
            }
        }
        catch (Exception ex){
            // Any exception while building or sending the request is only logged.
            Logs.log(ex);
        }
    }

}
