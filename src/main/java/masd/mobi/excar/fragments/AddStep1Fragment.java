/*
 * Collects the first step of a car listing (brand, model, year, condition, gear, fuel, seller
 * type, colour, price and distance) and writes each choice into the UploadCarController instance,
 * which keeps the selections when the view is rebuilt. Tapping a row opens a MaterialDialog built
 * from Realm data or, for year, a computed range. Pressing OK on a dialog with a valid choice
 * opens the next one, in the order brand, model, year, status, gear, fuel, seller, colour.
 * restoreData copies stored choices back into the labels, and passStepValidate checks the required
 * choices before the step can be left.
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.BaseSlidingFragmentActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.adapters.BrandDialogAdapter;
import masd.mobi.excar.adapters.ColorDialogAdapter;
import masd.mobi.excar.adapters.ModelDialogAdapter;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.AttributesDB;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.AttributeValue;
import masd.mobi.excar.models.Brand;
import masd.mobi.excar.models.BrandModel;
import masd.mobi.excar.models.MultiSelected;
import masd.mobi.excar.models.SingleSelected;
import masd.mobi.excar.models.requests.SearchRequest;
import masd.mobi.excar.models.responses.SearchResponse;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.NumberTextWatcher;

import org.json.JSONObject;

/**
 * Step fragment that also receives network results through DataReturnListener; all picks are kept
 * on uploadCarController rather than in this fragment.
 */
public class AddStep1Fragment extends BaseFragment implements DataReturnListener {

    /**
     * Set in onActivityCreated; source of attributesDB, which holds the lists for status, gear,
     * seller, fuel and colour.
     */
    private StoreBaseData storeBaseData;
    /**
     * Kept as a field so the dialog's click, search and OK handlers all work on the adapter of the
     * dialog that is open.
     */
    private BrandDialogAdapter brandDialogAdapter;
    private RelativeLayout layoutBrand, layoutModel, layoutYear, layoutColor, layoutGear,
            layoutSeller, layoutFuel, layoutStatus;
    private TextView lblBrand, lblModel, lblColor, lblGear, lblSeller, lblFuel, lblYear, lblStatus;
    private EditText edtPrice, edtDistance;
    /**
     * Declared but not read or written in the shown code.
     */
    private SearchRequest searchRequest;
    /**
     * Raw JSON text of the "response" object from the last search result; set only in
     * getDataSuccess.
     */
    private String searchResult;
    private SearchResponse searchResponse;
    /**
     * Tracks whether "any" was the only ticked seller row after the last tick, so the seller
     * dialog can tell whether a new tick on "any" or on another row caused the change.
     */
    private boolean lastAll = false;
    /**
     * Stays null until onActivityCreated; every attribute dialog returns at once while it is null.
     */
    private AttributesDB attributesDB;
    private ModelDialogAdapter modelDialogAdapter;
    private UploadCarController uploadCarController;

    /**
     * Registers this fragment as the receiver of data callbacks and fetches the controller before
     * any view exists, so restoreData and the listeners can use it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
        uploadCarController = UploadCarController.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_add_step_1, null);

        findViews(view);
        return view;
    }

    /**
     * Binds the labels and inputs and gives each row its own dialog; model is opened with
     * changed=false so an existing model choice is kept.
     */
    private void findViews(View view) {
        layoutBrand = (RelativeLayout) view.findViewById(R.id.layout_brand);
        lblBrand = (TextView) view.findViewById(R.id.lbl_brand);
        layoutModel = (RelativeLayout) view.findViewById(R.id.layout_model);
        lblModel = (TextView) view.findViewById(R.id.lbl_model);
        layoutYear = (RelativeLayout) view.findViewById(R.id.layout_year);
        lblYear = (TextView) view.findViewById(R.id.lbl_year);
        edtPrice = (EditText) view.findViewById(R.id.edit_price);
        layoutStatus = (RelativeLayout) view.findViewById(R.id.layout_status);
        lblStatus = (TextView) view.findViewById(R.id.lbl_status);
        layoutColor = (RelativeLayout) view.findViewById(R.id.layout_color);
        lblColor = (TextView) view.findViewById(R.id.lbl_color);
        layoutFuel = (RelativeLayout) view.findViewById(R.id.layout_fuel);
        lblFuel = (TextView) view.findViewById(R.id.lbl_fuel);
        layoutGear = (RelativeLayout) view.findViewById(R.id.layout_gear);
        lblGear = (TextView) view.findViewById(R.id.lbl_gear);
        layoutSeller = (RelativeLayout) view.findViewById(R.id.layout_seller);
        lblSeller = (TextView) view.findViewById(R.id.lbl_seller);
        edtDistance = (EditText) view.findViewById(R.id.edit_distance);

        layoutBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogBrand();
            }
        });

        layoutModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogModel(false);
            }
        });
        layoutYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogYear();
            }
        });
        layoutStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogStatus();
            }
        });
        layoutGear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogGear();
            }
        });
        layoutSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSeller();
            }
        });
        layoutFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFuel();
            }
        });
        layoutColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogColor();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The store and its attributes are fetched here, after the activity exists, because the
        // dialogs and restoreData need them.
        storeBaseData = StoreBaseData.getInstance(context);
        attributesDB = storeBaseData.getAttributesDB();

        // Stored values are written back before the text watchers are attached, so restoring the
        // fields does not trigger the watchers.
        restoreData();
        edtPrice.addTextChangedListener(new NumberTextWatcher(edtPrice) {
            @Override
            public void onChange(CharSequence s) {
                // Thousands separators are stripped before storing: "1,250,000" is stored as
                // "1250000".
                uploadCarController.price = s.toString().replace(",", "");
            }
        });

        edtDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Distance is stored exactly as typed, on every change, with no parsing.
                uploadCarController.distance = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Copies stored selections back into the labels. A single choice counts as made when its index
     * is not -1; seller counts as made once sellSelected exists. Unset fields keep the layout's
     * default text. Price and distance are restored only when non-empty.
     */
    private void restoreData() {
        if (uploadCarController.brandSelected.index != -1)
            lblBrand.setText(uploadCarController.brandSelected.getName());
        if (uploadCarController.modelSelected.index != -1)
            lblModel.setText(uploadCarController.modelSelected.getName());
        if (uploadCarController.statusSelected.index != -1)
            lblStatus.setText(uploadCarController.statusSelected.getName());
        if (uploadCarController.gearSelecter.index != -1)
            lblGear.setText(uploadCarController.gearSelecter.getName());
        if (uploadCarController.sellSelected != null)
            lblSeller.setText(uploadCarController.sellSelected.getName());
        if (uploadCarController.fuelSelected.index != -1)
            lblFuel.setText(uploadCarController.fuelSelected.getName());
        if (uploadCarController.colorSelected.index != -1)
            lblColor.setText(uploadCarController.colorSelected.getName());
        if (uploadCarController.yearSelected.index != -1)
            lblYear.setText(uploadCarController.yearSelected.getName());
        if (!TextUtils.isEmpty(uploadCarController.price))
            edtPrice.setText(uploadCarController.price);
        if (!TextUtils.isEmpty(uploadCarController.distance))
            edtDistance.setText(uploadCarController.distance);
    }

    /**
     * Handles a network result by matching the request URL. For the car search call it takes the
     * "response" object, keeps its JSON text and parses it into searchResponse. Any exception,
     * including a missing "response" key, is only logged and leaves the previous values in place.
     */
    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        try {
            switch (url) {
                case "https://cars.example:4433/api/v2.0/car/search":
                    JSONObject jsonObject = result.getJSONObject("response");
                    searchResult = jsonObject.toString();
                    searchResponse = SearchResponse.initFromJson(searchResult);
                    break;
            }

        } catch (Exception e) {
            Logs.log(e);
        }

    }

    /**
     * Errors from data requests are ignored.
     */
    @Override
    public void onError(JSONObject result) {

    }

    /**
     * The OK handler turns the adapter's marked row back into a position in brandDBs.
     */
    private void showDialogBrand() {
        // A Realm instance is opened for this dialog; it stays open while the dialog is shown
        // because the OK handler reads brandDBs.
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<BrandDB> brandDBs = realm.where(BrandDB.class).findAll();
        // brands is built in the same order as brandDBs, so a position in brands is also the
        // position of that brand in brandDBs.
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
                .show();
        View myView = dialog.getCustomView();
        final EditText actvSearch = (EditText) myView.findViewById(R.id.actv_search);
        final ListView listview = (ListView) myView.findViewById(R.id.listview);

        // The adapter gets its own list built from brands, so brands keeps the full, unfiltered
        // order that the OK handler maps back into.
        brandDialogAdapter = new BrandDialogAdapter(context, new ArrayList<>(brands));
        // Starts with the previously stored brand marked, using its stored index.
        brandDialogAdapter.setSelectedIndexList(uploadCarController.brandSelected.index);
        listview.setAdapter(brandDialogAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only marks the row; nothing is stored until OK is pressed.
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
                // Each keystroke filters the adapter by the whole search text, not just the
                // changed part.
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
                int index = brandDialogAdapter.getSelectedIndexList();
                // The marked row is a position in the filtered rows: find that brand in the full list.
                if (index > -1) index = index < brandDialogAdapter.getCount() ? brands.indexOf(brandDialogAdapter.getItem(index)) : -1;
                if (index > -1) {
                    // Stores the brand's name, its index in brandDBs and its numeric id; a
                    // non-numeric id would throw NumberFormatException here.
                    uploadCarController.setBrandSelected(brandDBs.get(index).getName(), index, Integer.parseInt(brandDBs.get(index).getId()));
                    // Keeps a Brand copy so showDialogModel can list its models.
                    uploadCarController.brand = new Brand(brandDBs.get(index));
                    lblBrand.setError(null);
                    lblBrand.setText(uploadCarController.brandSelected.getName());
                    // Opening the model dialog with changed=true clears the old model, since it
                    // belonged to the previous brand.
                    showDialogModel(true);
                }
            }
        });
        // OK reads the brands before the dialog is dismissed, so the Realm closes with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                realm.close();
            }
        });
    }

    /**
     * Lists the models of the brand held on the controller and does nothing until a brand is
     * chosen. With changed=true the stored model is reset first, so an index from another brand's
     * list is never shown as marked.
     */
    private void showDialogModel(boolean changed) {

        if (uploadCarController.brand == null) return;
        if (changed)
            uploadCarController.modelSelected = new SingleSelected();
        ArrayList<BrandModel> brandModels = new ArrayList<>();
        // Models are copied into an ArrayList for the adapter.
        brandModels.addAll(uploadCarController.brand.model);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(getString(R.string.serial))
                .customView(R.layout.view_dialog_brand, false)
                .autoDismiss(true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
        View myView = dialog.getCustomView();
        final EditText actvSearch = (EditText) myView.findViewById(R.id.actv_search);
        final ListView listview = (ListView) myView.findViewById(R.id.listview);

        modelDialogAdapter = new ModelDialogAdapter(context, brandModels);
        // Marks the stored model by index; after a reset with changed=true this is the new
        // SingleSelected's index.
        modelDialogAdapter.setSelectedIndex(uploadCarController.modelSelected.index);
        listview.setAdapter(modelDialogAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks by the row's model id rather than by position.
                modelDialogAdapter.setSelectedId(modelDialogAdapter.getItem(position).id);
                modelDialogAdapter.notifyDataSetChanged();
            }
        });
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modelDialogAdapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The OK handler takes both the index and the BrandModel from the adapter; only
                // when the index is above -1 are id, text and index written, and then the year
                // dialog opens.
                int index = modelDialogAdapter.getSelectedIndex();
                BrandModel brandModel = modelDialogAdapter.getSelectedBrand();
                if (index > -1) {
                    uploadCarController.modelSelected.index = index;
                    // The model id is a string on BrandModel and must parse as an integer.
                    uploadCarController.modelSelected.id = Integer.parseInt(brandModel.id);
                    uploadCarController.modelSelected.text = brandModel.name;
                    lblModel.setError(null);
                    lblModel.setText(uploadCarController.modelSelected.getName());
                    showDialogYear();
                }
            }
        });
    }

    /**
     * The year list runs from Constants.MIN_YEAR up to and including the current year. A span of 30
     * years gives 31 entries, with the newest year last.
     */
    private void showDialogYear() {
        // Example: with MIN_YEAR 1990 in 2020, totalYear is 30 and years holds "1990" to "2020".
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int totalYear = year - Constants.MIN_YEAR;
        final String[] years = new String[totalYear + 1];
        for (int i = 0; i <= totalYear; i++) {
            years[i] = String.valueOf(Constants.MIN_YEAR + i);
        }

        // autoDismiss is off, so each button handler must dismiss the dialog itself.
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(getString(R.string.year))
                .customView(R.layout.view_dialog_year, true)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();

        View myView = materialDialog.getCustomView();
        final NumberPicker np = (NumberPicker) myView.findViewById(R.id.np);
        // The picker's values are indexes 0 to years.length - 1, shown as the year strings.
        np.setDisplayedValues(years);
        // Blocks focus on the picker's text field so the keyboard does not open.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setMinValue(0);
        np.setMaxValue(years.length - 1);

        // A stored year restores its index; otherwise a new selection is created and the picker
        // starts on the newest year.
        if (uploadCarController.yearSelected != null) {
            np.setValue(uploadCarController.yearSelected.index);
        } else {
            uploadCarController.yearSelected = new SingleSelected();
            np.setValue(years.length - 1);
        }

        materialDialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The stored index equals the year minus Constants.MIN_YEAR, so it keeps its
                // meaning as long as MIN_YEAR does not change.
                uploadCarController.yearSelected.index = np.getValue();
                // Index and text are read from the same picker value, so they always agree.
                uploadCarController.yearSelected.text = years[np.getValue()];
                lblYear.setError(null);
                lblYear.setText(uploadCarController.yearSelected.getName());
                // Dismissed here because autoDismiss is off, before the status dialog is opened.
                dialog.dismiss();
                showDialogStatus();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                // Cancel only closes the dialog; the stored year is left as it was.
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the vehicle conditions as a single-choice list. The stored index marks the current
     * choice, and its value as a position in array is also a position in attributeValueDBs, since
     * array was filled in the same order.
     */
    private void showDialogStatus() {
        if (attributesDB == null) return;
        final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getStatuses();
        final String[] array = new String[attributeValueDBs.size()];
        for (int i = 0; i < attributeValueDBs.size(); i++) {
            array[i] = attributeValueDBs.get(i).getName();
        }

        // A selection object is created on first use so its index can seed the list.
        if (uploadCarController.statusSelected == null) {
            uploadCarController.statusSelected = new SingleSelected();
        }

        new MaterialDialog.Builder(context)
                .title(R.string.status)
                .items(array)
                .positiveText(R.string.ok)
                .itemsCallbackSingleChoice(uploadCarController.statusSelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Returns false from the tap callback; the choice is read again from the
                        // dialog when OK is pressed.
                        return false;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The dialog's selected index is a position in array and
                        // attributeValueDBs; -1 means nothing was chosen and nothing is stored.
                        int index = dialog.getSelectedIndex();
                        if (index > -1) {
                            uploadCarController.statusSelected.index = index;
                            uploadCarController.statusSelected.id = Integer.parseInt(attributeValueDBs.get(index).getId());
                            uploadCarController.statusSelected.text = array[index];
                            lblStatus.setError(null);
                            lblStatus.setText(uploadCarController.statusSelected.getName());
                            // A valid choice moves on to gear; with no choice the chain stops
                            // here.
                            showDialogGear();
                        }
                        // The base handler is called after the state is stored and the next dialog
                        // has been opened.
                        super.onPositive(dialog);
                    }
                })
                .negativeText(R.string.cancel).show();

    }

    /**
     * Same single-choice flow as status, for gearbox types, stored on gearSelecter; a valid OK
     * moves on to fuel.
     */
    private void showDialogGear() {

        if (attributesDB == null) return;

        final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getGears();
        final String[] array = new String[attributeValueDBs.size()];
        for (int i = 0; i < attributeValueDBs.size(); i++) {
            array[i] = attributeValueDBs.get(i).getName();
        }

        new MaterialDialog.Builder(context)
                .title(R.string.gear)
                .items(array)
                .positiveText(R.string.ok)
                .itemsCallbackSingleChoice(uploadCarController.gearSelecter.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        return false;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Position in array maps directly to attributeValueDBs; its string id is
                        // parsed as an integer.
                        int index = dialog.getSelectedIndex();
                        if (index > -1) {
                            uploadCarController.gearSelecter.index = index;
                            uploadCarController.gearSelecter.id = Integer.parseInt(attributeValueDBs.get(index).getId());
                            uploadCarController.gearSelecter.text = array[index];
                            lblGear.setError(null);
                            lblGear.setText(uploadCarController.gearSelecter.getName());
                            showDialogFuel();
                        }
                        super.onPositive(dialog);
                    }
                })
                .negativeText(R.string.cancel).show();
    }

    /**
     * Multi-choice list of selling modes with an extra "any" row at position 0, so list position i
     * maps to attributeValueDBs.get(i - 1). Example: three modes give four rows, and ticking row 2
     * stores the id of mode 1. On first open "any" is pre-ticked.
     */
    private void showDialogSeller() {

        if (attributesDB == null) return;

        final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getSellingModes();
        final String[] array = new String[attributeValueDBs.size() + 1];
        for (int i = 0; i < attributeValueDBs.size(); i++) {
            array[i + 1] = attributeValueDBs.get(i).getName();
        }
        // Row 0 is filled after the loop; the loop writes only rows 1 to size.
        array[0] = getString(R.string.any);

        if (uploadCarController.sellSelected == null) {
            uploadCarController.sellSelected = new MultiSelected();
            uploadCarController.sellSelected.indexs.add(0);
            uploadCarController.sellSelected.texts.add(getString(R.string.any));
            // lastAll starts true to match the pre-ticked "any".
            lastAll = true;
        } else {
            // Later opens start from the stored selection, also after a cancel or on a new view.
            lastAll = uploadCarController.sellSelected.indexs.contains(0);
        }
        new MaterialDialog.Builder(context)
                .title(R.string.seller)
                .items(array)
                .itemsCallbackMultiChoice(uploadCarController.sellSelected.getArrayIndex(), new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Index 0 ("any") is exclusive with the other selections
                        ArrayList<Integer> arrayList = new ArrayList<Integer>(Arrays.asList(which));
                        if (which.length > 0) {
                            if (which[0] == 0) {
                                if (which.length == 1) {
                                    Integer[] myArray = {0};
                                    dialog.setSelectedIndices(myArray);
                                    lastAll = true;
                                } else if (lastAll) {
                                    // Removes position 0 of the list, which here is the value 0
                                    // because which[0] was 0.
                                    arrayList.remove(0);
                                    if (arrayList.size() > 0) {
                                        Integer[] myArray = arrayList.toArray(new Integer[arrayList.size()]);
                                        dialog.setSelectedIndices(myArray);
                                        lastAll = false;
                                    } else {
                                        Integer[] myArray = {0};
                                        dialog.setSelectedIndices(myArray);
                                        lastAll = true;
                                    }
                                } else {
                                    Integer[] myArray = {0};
                                    dialog.setSelectedIndices(myArray);
                                    lastAll = true;
                                }
                            } else {
                                // With "any" not ticked, the rows are kept as they are.
                                lastAll = false;
                            }
                        } else {
                            Integer[] myArray = {0};
                            dialog.setSelectedIndices(myArray);
                            lastAll = true;
                        }
                        // Returning true accepts the ticks, including any set by
                        // setSelectedIndices above.
                        return true;
                    }
                }).alwaysCallMultiChoiceCallback()
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Stores the final indices; ids are rebuilt from scratch, and row 0 adds a
                        // title but no id, so "any" alone leaves ids empty.
                        uploadCarController.sellSelected.setArrayIndex(dialog.getSelectedIndices());
                        uploadCarController.sellSelected.ids.clear();
                        ArrayList<String> selectedTitles = new ArrayList<>();
                        for (Integer i : uploadCarController.sellSelected.indexs) {
                            selectedTitles.add(array[i]);
                            if (i != 0)
                                uploadCarController.sellSelected.ids.add(Integer.parseInt(attributeValueDBs.get(i - 1).getId()));
                        }
                        // Titles replace the earlier texts list, so getName reflects the rows
                        // ticked now.
                        uploadCarController.sellSelected.texts = selectedTitles;
                        lblSeller.setText(uploadCarController.sellSelected.getName());
                        // Moves on to colour whatever was ticked, since at least "any" is always
                        // ticked.
                        showDialogColor();
                        super.onPositive(dialog);
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Same single-choice flow as status, for fuel types, stored on fuelSelected; a valid OK moves
     * on to the seller dialog.
     */
    private void showDialogFuel() {

        if (attributesDB == null) return;

        final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getFuels();
        final String[] array = new String[attributeValueDBs.size()];
        for (int i = 0; i < attributeValueDBs.size(); i++) {
            array[i] = attributeValueDBs.get(i).getName();
        }

        new MaterialDialog.Builder(context)
                .title(R.string.fuel)
                .items(array)
                .positiveText(R.string.ok)
                .itemsCallbackSingleChoice(uploadCarController.fuelSelected.index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        return false;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Position maps directly into attributeValueDBs; -1 leaves the stored fuel
                        // unchanged and stops the chain.
                        int index = dialog.getSelectedIndex();
                        if (index > -1) {
                            uploadCarController.fuelSelected.index = index;
                            uploadCarController.fuelSelected.id = Integer.parseInt(attributeValueDBs.get(index).getId());
                            uploadCarController.fuelSelected.text = array[index];
                            lblFuel.setError(null);
                            lblFuel.setText(uploadCarController.fuelSelected.getName());
                            showDialogSeller();
                        }
                        super.onPositive(dialog);
                    }
                })
                .negativeText(R.string.cancel).show();
    }

    /**
     * Last dialog in the chain. The colours are shown through a custom adapter, and a tap only
     * marks a row. OK stores the index, id and name taken from attributeValueDBs at the marked
     * position.
     */
    private void showDialogColor() {

        if (attributesDB == null) return;

        final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getColors();
        // AttributeValue copies are built in the same order as attributeValueDBs, so adapter
        // positions index both lists.
        final ArrayList<AttributeValue> attributeValues = new ArrayList<>();
        for (AttributeValueDB av : attributeValueDBs) {
            attributeValues.add(new AttributeValue(av));
        }

        final ColorDialogAdapter adapter = new ColorDialogAdapter(context, attributeValues);
        adapter.setSelectedIndex(uploadCarController.colorSelected.index);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.color)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Marking a row redraws the list so the previous mark is cleared.
                        adapter.setSelectedIndex(which);
                        adapter.notifyDataSetChanged();
                    }
                })
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Nothing follows colour; a valid choice only updates the controller and
                        // the label.
                        super.onPositive(dialog);
                        int index = adapter.getSelectedIndex();
                        if (index > -1) {
                            uploadCarController.colorSelected.index = index;
                            uploadCarController.colorSelected.id = Integer.parseInt(attributeValueDBs.get(index).getId());
                            // The name is read from the Realm list rather than the adapter; both
                            // have the same order.
                            uploadCarController.colorSelected.text = attributeValueDBs.get(index).getName();
                            lblColor.setError(null);
                            lblColor.setText(uploadCarController.colorSelected.getName());
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .build();
        dialog.show();
    }

    /**
     * Returns true only when brand, model, year, status, gear, fuel and colour each have an index
     * other than -1. The checks stop at the first missing one, so only that label gets an error;
     * seller, price and distance are not checked. The keyboard is hidden first, and any exception
     * counts as failure and is logged.
     */
    public boolean passStepValidate() {
        boolean result = true;
        try {
            // Hides the keyboard through whichever base activity hosts the fragment; other hosts
            // are skipped.
            if (getActivity() instanceof BaseSlidingFragmentActivity) {
                ((BaseSlidingFragmentActivity) getActivity()).hideSoftKeyboard();
            } else if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).hideSoftKeyboard();
            }
            if (uploadCarController.brandSelected.index == -1) {
                lblBrand.setError(getString(R.string.er_required_field));
                result = false;
            } else if (uploadCarController.modelSelected.index == -1) {
                lblModel.setError(getString(R.string.er_required_field));
                result = false;
            } else if (uploadCarController.yearSelected.index == -1) {
                lblYear.setError(getString(R.string.er_required_field));
                result = false;
            } else if (uploadCarController.statusSelected.index == -1) {
                lblStatus.setError(getString(R.string.er_required_field));
                result = false;
            } else if (uploadCarController.gearSelecter.index == -1) {
                lblGear.setError(getString(R.string.er_required_field));
                result = false;
            } else if (uploadCarController.fuelSelected.index == -1) {
                lblFuel.setError(getString(R.string.er_required_field));
                result = false;
            } else if (uploadCarController.colorSelected.index == -1) {
                lblColor.setError(getString(R.string.er_required_field));
                result = false;
            }
        } catch (Exception e) {
            // An exception, for example when a selection object is null, makes the step fail
            // instead of crashing.
            Logs.log(e);
            result = false;
        }
        return result;
    }

}
