/*
 * Lets the user pick a province and a car brand, then opens AgencyListActivity with a BANK_HELP
 * SendRequest for that pair. onActivityCreated creates an empty brand selection, loads the stored
 * account, and builds the province names in setupDialogCity. That step keeps its Realm open until
 * onDestroyView, because the city dialog reads provincesDBs later. A city takes effect as soon as
 * its row is tapped. A brand is marked in a filterable list and takes effect only on OK. send
 * refuses to continue until both are set and flags the first missing one.
 */
package masd.mobi.excar.fragments;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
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

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.AgencyListActivity;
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
import masd.mobi.excar.views.CustomFontTextView;

import org.json.JSONObject;

public class SearchAgencyFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private UserAccount userAccount;
    private RelativeLayout layoutCity;
    private TextView lblCity;
    private RelativeLayout layoutBrand;
    private CustomFontTextView lblBrand;
    private SingleSelected citySelected;
    private SingleSelected brandSelected;
    private RealmResults<ProvincesDB> provincesDBs;
    /** Kept open so that provincesDBs stays readable until the view is destroyed. */
    private Realm realm;
    private String[] provineNames;
    private ProvincesDB provincesDB;
    private Brand brand;
    private BrandDialogAdapter brandDialogAdapter;
    private CustomFontButton buttonSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_agency, null);
        findViews(v);
        return v;
    }

    private void findViews(View v) {
        layoutCity = (RelativeLayout) v.findViewById(R.id.layout_city);
        lblCity = (TextView) v.findViewById(R.id.lbl_city);
        layoutBrand = (RelativeLayout) v.findViewById(R.id.layout_brand);
        lblBrand = (CustomFontTextView) v.findViewById(R.id.lbl_brand);
        buttonSend = (CustomFontButton) v.findViewById(R.id.button_send);
        // add listener
        layoutCity.setOnClickListener(this);
        layoutBrand.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before any dialog can open, because showDialogBrand reads its index and send
        // checks it.
        brandSelected = new SingleSelected();
        // get user info
        setUpUserInfo();
        setupDialogCity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in setupDialogCity; provincesDBs and provincesDB must not be
        // read after this.
        realm.close();
    }

    private void setUpUserInfo() {
        try {
            userAccount = UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
        } catch (Exception ex) {
            Logs.log(ex);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        if (result != null) {
            showAlertDialog(getString(R.string.message_sent_success));
        }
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
            case R.id.button_send:
                send();
                break;
        }
    }

    // ========== SETUP VIEW INPUT CITY ==============//
    private void setupDialogCity() {
        realm = Realm.getDefaultInstance();
        provincesDBs = realm.where(ProvincesDB.class).findAllSorted("orders", false);
        provineNames = new String[provincesDBs.size()];
        for (int i = 0; i < provincesDBs.size(); i++) {
            provineNames[i] = provincesDBs.get(i).getName();
            // A match here sets the dialog's start row; with no earlier selection, citySelected
            // becomes a fresh empty one instead.
            if (citySelected != null && citySelected.getName().equalsIgnoreCase(provineNames[i])) {
                citySelected.index = i;
                provincesDB = provincesDBs.get(citySelected.index);
            }
        }
        if (citySelected == null) citySelected = new SingleSelected();
    }

    private void showDialogCity() {
        new MaterialDialog.Builder(context)
                .title(getString(R.string.city))
                .items(provineNames)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(citySelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The pick is applied here, on tap, since this dialog has no OK button;
                        // returning true lets the row be checked.
                        if (i > -1) {
                            citySelected.index = i;
                            provincesDB = provincesDBs.get(i);
                            citySelected.id = Integer.parseInt(provincesDB.getId());
                            citySelected.text = provineNames[i];
                            // Clears the required-field error that send may have put on the label.
                            lblCity.setError(null);
                            lblCity.setText(citySelected.getName());
                        }
                        return true;
                    }
                }).show();
    }

    //==========SETUP INPUT BRAND==================
    private void showDialogBrand() {
        // Each brand dialog opens its own Realm, since brandDBS is still read in the OK handler
        // after the dialog is built.
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<BrandDB> brandDBS = realm.where(BrandDB.class).findAll();
        final ArrayList<Brand> brands = new ArrayList<>();
        // Brands are copied in brandDBS order, so an index into brands is also an index into
        // brandDBS.
        for (BrandDB db : brandDBS) {
            brands.add(new Brand(db));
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
                        // brandDBS is read until OK is handled, so its Realm closes with the dialog.
                        realm.close();
                    }
                })
                .show();
        View customView = dialog.getCustomView();
        final EditText actvSearch = (EditText) customView.findViewById(R.id.actv_search);
        ListView listview = (ListView) customView.findViewById(R.id.listview);
        // The adapter gets a separate list, so filtering it leaves brands in full order for the
        // index lookup on OK.
        brandDialogAdapter = new BrandDialogAdapter(context, new ArrayList<>(brands));
        // On opening no filter is applied yet, so the full-list index in brandSelected equals the
        // row position.
        brandDialogAdapter.setSelectedIndexList(brandSelected.index);
        listview.setAdapter(brandDialogAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap only marks a row; the brand is chosen when OK is pressed.
                brandDialogAdapter.setSelectedIndexList(i);
                brandDialogAdapter.notifyDataSetChanged();
            }
        });
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change filters again by the whole current text.
                brandDialogAdapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // A value of -1 or less means no row is marked, and the current brand is then kept.
                int indexSelected = brandDialogAdapter.getSelectedIndexList();
                // The marked row is a position in the filtered rows: find that brand in the full list.
                if (indexSelected > -1) indexSelected = indexSelected < brandDialogAdapter.getCount() ? brands.indexOf(brandDialogAdapter.getItem(indexSelected)) : -1;
                if (indexSelected > -1) {
                    // Stores the full-list index, not the row position, so the next time the
                    // dialog opens it marks the same brand. For example, with brands A, B and C
                    // and a filter that leaves only C, row 0 maps to index 2.
                    brandSelected.set(brandDBS.get(indexSelected).getName(), indexSelected, Integer.parseInt(brandDBS.get(indexSelected).getId()));
                    brand = new Brand(brandDBS.get(indexSelected));
                    lblBrand.setError(null);
                    lblBrand.setText(brandSelected.getName());
                }
            }
        });
    }

    private void send() {
        // The city is checked first, so when both are missing only the city label shows an error
        // on this press.
        if (citySelected.index == -1) {
            lblCity.setError(getString(R.string.er_required_field));
        } else if (brandSelected.index == -1) {
            lblBrand.setError(getString(R.string.er_required_field));
        } else {
            try {
                Intent intent = new Intent(context, AgencyListActivity.class);
                // BANK_HELP sets the request type; only the province and brand ids are filled in
                // here.
                SendRequest sendRequest = new SendRequest(SendRequestEnum.BANK_HELP);
                sendRequest.provinceID = citySelected.id;
                sendRequest.brandID = brandSelected.id;
                intent.putExtra("DATA", sendRequest.toJSON());
                // The "TYPE" extra carries the city's display name, not the request type.
                intent.putExtra("TYPE", citySelected.getName());
                startActivity(intent);
            } catch (Exception ex) {
                Logs.log(ex);
            }
        }
    }
}
