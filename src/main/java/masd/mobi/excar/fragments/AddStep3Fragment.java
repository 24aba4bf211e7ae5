/*
 * Runs one step of a multi-step car listing form: the car's description, engine, power and video
 * link, the interior, exterior, door and equipment choices, and the seller's contact details and
 * location. Each edit is written straight into the UploadCarController instance from onCreate, so
 * the form lives in the controller, not in this fragment. onCreateView binds the views and
 * attaches listeners. onActivityCreated loads the attribute lists, prefills contact data from the
 * stored account and then redraws what the controller holds. Confirming the interior dialog opens
 * exterior, then door, then equipment; the district dialog depends on a city from setupDialogCity
 * or the city dialog.
 */
package masd.mobi.excar.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.AttributesDB;
import masd.mobi.excar.databases.DistrictsDB;
import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.MultiSelected;
import masd.mobi.excar.models.SingleSelected;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.utils.ECSharePreferences;

import org.json.JSONObject;

public class AddStep3Fragment extends BaseFragment implements DataReturnListener {
    private RelativeLayout layoutInterior, layoutExterior, layoutEquipment;
    private TextView lblInterior, lblExterior, lblEquipment;

    private RelativeLayout layoutDoor;
    private TextView lblDoor;
    private EditText editDescription, editEngine, editPower, editVideo;

    private RelativeLayout layoutCity, layoutDistrict;
    private TextView lblCity, lblDistrict;
    private EditText editName, editEmail, editPhone, editAddress;
    private UploadCarController uploadCarController;
    /**
     * Province names in the same order as provincesDBs, so dialog item i is provincesDBs.get(i);
     * built by setupDialogCity and shown by showDialogCity.
     */
    private String[] provineNames;
    /**
     * Every province row, sorted by the "orders" field with ascending set to false, so the largest
     * value comes first.
     */
    private RealmResults<ProvincesDB> provincesDBs;
    /**
     * The province whose districts the district dialog lists; the dialog does nothing while this
     * is null, so it must be set by setupDialogCity or the city dialog first.
     */
    private ProvincesDB provincesDB;

    private StoreBaseData storeBaseData;
    /**
     * Holds the four attribute lists (interior, exterior, door, equipment); each attribute dialog
     * is skipped while this is null, so taps before onActivityCreated open nothing.
     */
    private AttributesDB attributesDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the data listener of the base fragment; both of its callbacks
        // below do nothing.
        setDataReturnListener(this);
        // Fetched in onCreate, before any view exists, because the text watchers added in
        // onCreateView write into it and restoreData reads it.
        uploadCarController = UploadCarController.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached here; the fragment attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_add_step_3, null);
        findViews(view);
        return view;
    }

    /**
     * Binds every view, then attaches click and text listeners. This runs before
     * onActivityCreated, so the watchers are already live when setUpUserInfo and restoreData call
     * setText, and those calls also write into the controller.
     */
    private void findViews(View view) {
        editDescription = (EditText) view.findViewById(R.id.edit_description);
        editEngine = (EditText) view.findViewById(R.id.edit_engine);
        editPower = (EditText) view.findViewById(R.id.edit_power);
        editVideo = (EditText) view.findViewById(R.id.edit_video);

        layoutInterior = (RelativeLayout) view.findViewById(R.id.layout_interior);
        lblInterior = (TextView) view.findViewById(R.id.lbl_interior);

        layoutExterior = (RelativeLayout) view.findViewById(R.id.layout_exterior);
        lblExterior = (TextView) view.findViewById(R.id.lbl_exterior);

        layoutDoor = (RelativeLayout) view.findViewById(R.id.layout_door);
        lblDoor = (TextView) view.findViewById(R.id.lbl_door);

        layoutEquipment = (RelativeLayout) view.findViewById(R.id.layout_equipment);
        lblEquipment = (TextView) view.findViewById(R.id.lbl_equipment);

        editName = (EditText) view.findViewById(R.id.edit_name);
        editEmail = (EditText) view.findViewById(R.id.edit_email);
        editPhone = (EditText) view.findViewById(R.id.edit_phone);
        editAddress = (EditText) view.findViewById(R.id.edit_address);
        layoutCity = (RelativeLayout) view.findViewById(R.id.layout_city);
        lblCity = (TextView) view.findViewById(R.id.lbl_city);
        layoutDistrict = (RelativeLayout) view.findViewById(R.id.layout_district);
        lblDistrict = (TextView) view.findViewById(R.id.lbl_district);

        layoutInterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogInterior();
            }
        });

        layoutExterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogExterior();
            }
        });

        // The door picker listens on its label, while the other pickers listen on their
        // surrounding layout.
        lblDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogDoor();
            }
        });

        layoutEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogEquipment();
            }
        });

        layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogCity();
            }
        });

        layoutDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogDistrict();
            }
        });

        // The description watcher also clears the required-field error that passStepValidate puts
        // on this field, so the error goes away as soon as the user types.
        editDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged passes the whole current text, so the controller always holds the
                // full field content; clearing the field stores an empty string, which
                // passStepValidate treats as missing.
                uploadCarController.carDescription = charSequence.toString();
                editDescription.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each remaining watcher copies its field into the matching controller field on every
        // change and sets no error.
        editPower.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                uploadCarController.power = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editVideo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                uploadCarController.video = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editEngine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                uploadCarController.engine = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                uploadCarController.address = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                uploadCarController.name = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                uploadCarController.email = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                uploadCarController.phone = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attribute data is loaded here, after the views exist; until this line runs, attributesDB
        // is null and the attribute dialogs stay closed.
        storeBaseData = StoreBaseData.getInstance(context);
        attributesDB = storeBaseData.getAttributesDB();
        // setUpUserInfo runs before restoreData and writes account values into both the views and
        // the controller for name, email, phone, address, city and district when the account has
        // them. restoreData then shows those account values for these fields; description, engine,
        // power, video and the attribute labels come from the earlier draft.
        setUpUserInfo();
        restoreData();
    }

    /**
     * Copies the controller's state back into the views, for example when the user returns to this
     * step. A missing selection or an empty text leaves the view as it already is, so a prefilled
     * account value is not blanked out.
     */
    private void restoreData() {
        if (null != uploadCarController.interiorSelected) {
            lblInterior.setText(uploadCarController.interiorSelected.getName());
        }

        if (null != uploadCarController.exteriorSelected) {
            lblExterior.setText(uploadCarController.exteriorSelected.getName());
        }

        if (null != uploadCarController.doorSelected) {
            lblDoor.setText(uploadCarController.doorSelected.getName());
        }

        if (null != uploadCarController.equipmentSelected) {
            lblEquipment.setText(uploadCarController.equipmentSelected.getName());
        }

        if (null != uploadCarController.citySelected) {
            lblCity.setText(uploadCarController.citySelected.getName());
        }

        if (null != uploadCarController.districtSelected) {
            lblDistrict.setText(uploadCarController.districtSelected.getName());
        }

        // setText fires the field's watcher, which writes the same value back into the controller,
        // so restoring changes nothing stored.
        if (!TextUtils.isEmpty(uploadCarController.carDescription)) {
            editDescription.setText(uploadCarController.carDescription);
        }

        if (!TextUtils.isEmpty(uploadCarController.engine)) {
            editEngine.setText(uploadCarController.engine);
        }

        if (!TextUtils.isEmpty(uploadCarController.power)) {
            editPower.setText(uploadCarController.power);
        }

        if (!TextUtils.isEmpty(uploadCarController.video)) {
            editVideo.setText(uploadCarController.video);
        }

        if (!TextUtils.isEmpty(uploadCarController.name)) {
            editName.setText(uploadCarController.name);
        }

        if (!TextUtils.isEmpty(uploadCarController.email)) {
            editEmail.setText(uploadCarController.email);
        }

        if (!TextUtils.isEmpty(uploadCarController.phone)) {
            editPhone.setText(uploadCarController.phone);
        }

        if (!TextUtils.isEmpty(uploadCarController.address)) {
            editAddress.setText(uploadCarController.address);
        }
    }

    private void setUpUserInfo() {
        // Builds the account from the user JSON kept in shared preferences; every prefill below
        // reads this object.
        UserAccount account = UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
        // Last name comes first, then a space, then the first name. For example, last "Doe" and
        // first "Jan" give "Doe Jan"; without a last name only the first name is shown. The name
        // watcher copies the result into the controller.
        editName.setText(TextUtils.isEmpty(account.lastName) ? account.firstName : account.lastName + " " + account.firstName);
        // Setting the text fires the email watcher, and the next line stores the same value
        // directly as well.
        editEmail.setText(account.email);
        uploadCarController.email = account.email;

        // Only the first mobile number is used; a null or empty list leaves the phone field and
        // the controller's phone as they were.
        if (account.mobile != null && account.mobile.size() > 0) {
            editPhone.setText(account.mobile.get(0));
            uploadCarController.phone = account.mobile.get(0);
        }

        if (!TextUtils.isEmpty(account.address)) {
            editAddress.setText(account.address);
            uploadCarController.address = account.address;
        }

        // The account keeps the province as a number, while the Realm "id" field is matched as a
        // string, hence String.valueOf. The result of findFirst is used at once for the label and
        // the new selection.
        if (null != account.province) {
            Realm realm = Realm.getDefaultInstance();
            ProvincesDB provincesDB =
                    realm.where(ProvincesDB.class).equalTo("id", String.valueOf(account.province)).findFirst();
            lblCity.setText(provincesDB.getName());

            // A new SingleSelected replaces any earlier city choice; only id and text are set
            // here, and setupDialogCity later finds its list index by matching this name.
            uploadCarController.citySelected = new SingleSelected();
            uploadCarController.citySelected.id = account.province;
            uploadCarController.citySelected.text = provincesDB.getName();

        }

        // Same lookup for the district. Its index in the district list is found only when the
        // district dialog opens, again by name.
        if (null != account.district) {
            Realm realm = Realm.getDefaultInstance();
            DistrictsDB districtsDB =
                    realm.where(DistrictsDB.class).equalTo("id", String.valueOf(account.district)).findFirst();
            lblDistrict.setText(districtsDB.getName());

            uploadCarController.districtSelected = new SingleSelected();
            uploadCarController.districtSelected.id = account.district;
            uploadCarController.districtSelected.text = districtsDB.getName();
        }

        // Must come after the city is set above, because setupDialogCity finds the preselected
        // index and provincesDB by comparing each province name with citySelected.
        setupDialogCity();
    }

    @Override
    public void getDataSuccess(String actionName, JSONObject data, String tag, Object[] objects) {

    }

    @Override
    public void onError(JSONObject error) {

    }

    /**
     * Builds a name array parallel to the interior list and opens a multi-choice dialog. Earlier
     * choices are preselected through getArrayIndex, so the selection object is created on first
     * open.
     */
    private void showDialogInterior() {
        if (null != attributesDB) {
            final RealmList<AttributeValueDB> list = attributesDB.getInteriors();
            final String[] attributeNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                attributeNames[i] = list.get(i).getName();
            }

            if (uploadCarController.interiorSelected == null) {
                uploadCarController.interiorSelected = new MultiSelected();
            }

            // onSelection returns true for every tap, and alwaysCallMultiChoiceCallback makes the
            // dialog report each tap; the real state is read only when OK is pressed, so Cancel
            // leaves the stored selection unchanged.
            new MaterialDialog.Builder(context).title(R.string.interior).items(attributeNames)
                    .itemsCallbackMultiChoice(uploadCarController.interiorSelected.getArrayIndex(),
                            new MaterialDialog.ListCallbackMultiChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, Integer[] which,
                                                           CharSequence[] text) {
                                    return true;
                                }
                            }).alwaysCallMultiChoiceCallback().positiveText(R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Stores the checked indices from the dialog, then rebuilds ids from
                            // scratch so unchecked items drop out. For example, if indexs holds 0
                            // and 2, texts become names 0 and 2 and ids become the parsed ids of
                            // list items 0 and 2; a non-numeric id makes Integer.parseInt throw
                            // NumberFormatException.
                            uploadCarController.interiorSelected.setArrayIndex(dialog.getSelectedIndices());
                            uploadCarController.interiorSelected.ids.clear();
                            ArrayList<String> selectedTitles = new ArrayList<String>();

                            for (Integer integer : uploadCarController.interiorSelected.indexs) {
                                selectedTitles.add(attributeNames[integer]);
                                // Item i of the dialog is item i of the list.
                                uploadCarController.interiorSelected.ids.add(
                                        Integer.parseInt(list.get(integer).getId()));
                            }
                            uploadCarController.interiorSelected.texts = selectedTitles;
                            lblInterior.setText(uploadCarController.interiorSelected.getName());

                            // OK on interior leads straight into the exterior dialog, which leads
                            // to door and then equipment; Cancel at any dialog stops the chain
                            // there.
                            showDialogExterior();
                            super.onPositive(dialog);
                        }
                    }).negativeText(R.string.cancel).show();
        }
    }

    /**
     * Same pattern as the interior dialog, over the exterior list and exteriorSelected.
     */
    private void showDialogExterior() {
        if (null != attributesDB) {
            final RealmList<AttributeValueDB> list = attributesDB.getExteriors();
            final String[] attributeNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                attributeNames[i] = list.get(i).getName();
            }

            if (uploadCarController.exteriorSelected == null) {
                uploadCarController.exteriorSelected = new MultiSelected();
            }

            new MaterialDialog.Builder(context).title(R.string.exterior).items(attributeNames)
                    .itemsCallbackMultiChoice(uploadCarController.exteriorSelected.getArrayIndex(),
                            new MaterialDialog.ListCallbackMultiChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, Integer[] which,
                                                           CharSequence[] text) {
                                    return true;
                                }
                            }).alwaysCallMultiChoiceCallback().positiveText(R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            uploadCarController.exteriorSelected.setArrayIndex(dialog.getSelectedIndices());
                            uploadCarController.exteriorSelected.ids.clear();
                            ArrayList<String> selectedTitles = new ArrayList<String>();

                            for (Integer integer : uploadCarController.exteriorSelected.indexs) {
                                selectedTitles.add(attributeNames[integer]);
                                uploadCarController.exteriorSelected.ids.add(
                                        Integer.parseInt(list.get(integer).getId()));
                            }
                            uploadCarController.exteriorSelected.texts = selectedTitles;
                            lblExterior.setText(uploadCarController.exteriorSelected.getName());

                            // Continues the chain with the door dialog.
                            showDialogDoor();
                            super.onPositive(dialog);
                        }
                    }).negativeText(R.string.cancel).show();
        }
    }

    /**
     * Single-choice dialog over the door list; the previous choice is preselected from
     * doorSelected.index.
     */
    private void showDialogDoor() {
        if (null != attributesDB) {
            final RealmList<AttributeValueDB> list = attributesDB.getDoors();
            final String[] attributeNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                attributeNames[i] = list.get(i).getName();
            }

            // Created on first open so that its index can preselect a radio item.
            if (uploadCarController.doorSelected == null) {
                uploadCarController.doorSelected = new SingleSelected();
            }

            new MaterialDialog.Builder(context).title(R.string.door)
                    .items(attributeNames)
                    .positiveText(R.string.ok)
                    .itemsCallbackSingleChoice(uploadCarController.doorSelected.index,
                            new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog materialDialog, View view, int i,
                                                           CharSequence charSequence) {
                                    return false;
                                }
                            })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // A negative index means no radio item was chosen; then nothing is
                            // stored, the label keeps its error and the chain to equipment does
                            // not continue.
                            int index = dialog.getSelectedIndex();
                            if (index > -1) {

                                // Index, id and text are kept together, so the index preselects
                                // the item next time, the id is the value sent and the text is
                                // what the label shows.
                                uploadCarController.doorSelected.index = index;
                                uploadCarController.doorSelected.id =
                                        Integer.parseInt(list.get(index).getId());
                                uploadCarController.doorSelected.text = attributeNames[index];
                                // Clears the required-field error that passStepValidate sets when
                                // no door was chosen.
                                lblDoor.setError(null);

                                lblDoor.setText(uploadCarController.doorSelected.getName());

                                showDialogEquipment();
                            }
                            super.onPositive(dialog);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    /**
     * Same multi-choice pattern over the equipment list; it is the last dialog in the chain, so OK
     * only saves and closes.
     */
    private void showDialogEquipment() {
        if (null != attributesDB) {
            final RealmList<AttributeValueDB> list = attributesDB.getEquipments();
            final String[] attributeNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                attributeNames[i] = list.get(i).getName();
            }

            if (uploadCarController.equipmentSelected == null) {
                uploadCarController.equipmentSelected = new MultiSelected();
            }

            new MaterialDialog.Builder(context).title(R.string.equipment)
                    .items(attributeNames)
                    .itemsCallbackMultiChoice(uploadCarController.equipmentSelected.getArrayIndex(),
                            new MaterialDialog.ListCallbackMultiChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, Integer[] which,
                                                           CharSequence[] text) {
                                    return true;
                                }
                            })
                    .alwaysCallMultiChoiceCallback()
                    .positiveText(R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            uploadCarController.equipmentSelected.setArrayIndex(dialog.getSelectedIndices());
                            uploadCarController.equipmentSelected.ids.clear();
                            ArrayList<String> selectedTitles = new ArrayList<String>();

                            for (Integer integer : uploadCarController.equipmentSelected.indexs) {
                                selectedTitles.add(attributeNames[integer]);
                                uploadCarController.equipmentSelected.ids.add(
                                        Integer.parseInt(list.get(integer).getId()));
                            }
                            uploadCarController.equipmentSelected.texts = selectedTitles;
                            lblEquipment.setText(uploadCarController.equipmentSelected.getName());

                            super.onPositive(dialog);
                        }
                    }).negativeText(R.string.cancel).show();
        }
    }

    /**
     * Loads the provinces and builds provineNames. When a city is already selected, its name is
     * matched case-insensitively to find its index and the matching province row. For example, if
     * the selected city's name equals the third entry ignoring case, index becomes 2 and
     * provincesDB becomes provincesDBs.get(2), so the district dialog works without reopening the
     * city dialog. With no match, the index stays as it was.
     */
    private void setupDialogCity() {

        Realm realm = Realm.getDefaultInstance();
        provincesDBs = realm.where(ProvincesDB.class).findAllSorted("orders", false);
        provineNames = new String[provincesDBs.size()];
        for (int i = 0; i < provincesDBs.size(); i++) {
            provineNames[i] = provincesDBs.get(i).getName();
            if (null != uploadCarController.citySelected) {
                if (uploadCarController.citySelected.getName().equalsIgnoreCase(provineNames[i])) {
                    uploadCarController.citySelected.index = i;
                    provincesDB = provincesDBs.get(uploadCarController.citySelected.index);
                }
            }
        }
        // Creates an empty selection when there is no city yet, because showDialogCity reads
        // citySelected.index with no null check.
        if (uploadCarController.citySelected == null) {
            uploadCarController.citySelected = new SingleSelected();
        }
    }

    /**
     * Uses provineNames and citySelected with no checks, so setupDialogCity must have run first;
     * onActivityCreated does this through setUpUserInfo.
     */
    private void showDialogCity() {

        new MaterialDialog.Builder(context).title(getString(R.string.city))
                .items(provineNames)
                .positiveText(R.string.ok)
                .itemsCallbackSingleChoice(uploadCarController.citySelected.index,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int i,
                                                       CharSequence charSequence) {
                                return false;
                            }
                        })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        int index = dialog.getSelectedIndex();
                        // A negative index means nothing was chosen, and the stored city stays
                        // unchanged.
                        if (index > -1) {
                            // Another city drops the district chosen in the old one.
                            if (index != uploadCarController.citySelected.index) {
                                uploadCarController.districtSelected = null;
                                lblDistrict.setText("");
                            }
                            // Choosing the same index again skips the reset above and keeps the
                            // current district.
                            uploadCarController.citySelected.index = index;

                            // Updates the province that the next district dialog lists, and stores
                            // the parsed province id and the shown name.
                            provincesDB = provincesDBs.get(index);
                            uploadCarController.citySelected.id = Integer.parseInt(provincesDB.getId());
                            uploadCarController.citySelected.text = provineNames[index];

                            lblCity.setText(uploadCarController.citySelected.getName());
                        }
                        super.onPositive(dialog);
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Does nothing until a province is known. The district list comes from the chosen province and
     * is rebuilt on each open, so a city change shows the new province's districts.
     */
    private void showDialogDistrict() {
        if (null != provincesDB) {
            final RealmList<DistrictsDB> districtsDBs = provincesDB.getDistricts();
            final String[] attributeNames = new String[districtsDBs.size()];
            for (int i = 0; i < districtsDBs.size(); i++) {
                attributeNames[i] = districtsDBs.get(i).getName();
                // Finds the stored district's position by a case-insensitive name match, because
                // setUpUserInfo and the controller keep only the id and text, not this list's
                // index.
                if (null != uploadCarController.districtSelected) {
                    if (uploadCarController.districtSelected.getName().equalsIgnoreCase(attributeNames[i])) {
                        uploadCarController.districtSelected.index = i;
                    }
                }
            }

            // After a city change districtSelected is null, so a new empty selection is made and
            // its index is what the dialog preselects.
            if (uploadCarController.districtSelected == null) {
                uploadCarController.districtSelected = new SingleSelected();
            }

            new MaterialDialog.Builder(context).title(getString(R.string.district))
                    .items(attributeNames)
                    .positiveText(R.string.ok)
                    .itemsCallbackSingleChoice(uploadCarController.districtSelected.index,
                            new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog materialDialog, View view, int i,
                                                           CharSequence charSequence) {
                                    return false;
                                }
                            })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            int index = dialog.getSelectedIndex();
                            // A negative index leaves the stored district unchanged; otherwise
                            // index, parsed id and name are stored together, as in the city
                            // dialog.
                            if (index > -1) {

                                uploadCarController.districtSelected.index = index;
                                uploadCarController.districtSelected.id =
                                        Integer.parseInt(districtsDBs.get(index).getId());
                                uploadCarController.districtSelected.text = attributeNames[index];
                                lblDistrict.setText(uploadCarController.districtSelected.getName());
                            }
                            super.onPositive(dialog);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    /**
     * Checks the two required fields in order: the description first, then the door. Only the
     * first missing one gets an error mark, and the method returns true only when both are
     * present. For example, with a description typed and the door dialog never confirmed,
     * doorSelected is null or its index is -1, so lblDoor gets the error and the result is false.
     * Contact and other fields are not checked.
     */
    public boolean passStepValidate() {

        if (TextUtils.isEmpty(uploadCarController.carDescription)) {
            editDescription.setError(getString(R.string.er_required_field));
        } else if (uploadCarController.doorSelected == null || uploadCarController.doorSelected.index == -1) {
            lblDoor.setError(getString(R.string.er_required_field));

        } else {
            return true;
        }
        return false;

    }
}
