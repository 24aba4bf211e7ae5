/*
 * Car search form: each tappable row opens a dialog for one criterion (brand and models, year,
 * price, distance, status, colour, fuel, gear, seller, city). Confirming one of these dialogs
 * stores the choice in a per-criterion MultiSelected or Range field, rewrites that row's label and
 * calls searchAsync; the model dialogs instead feed the brand choice. searchAsync copies every
 * criterion chosen so far into one shared SearchRequest and POSTs it, showing the progress bar
 * until getDataSuccess or onError hides it. A successful reply is kept both as raw JSON text and
 * as a parsed SearchResponse, whose total appears on the search button, and pressing that button
 * opens SearchListActivity with the request and the raw result. The attribute dialogs read their
 * options from attributesDB, set only in onActivityCreated, while the brand and city dialogs query
 * Realm directly; the multi-choice dialogs share one lastAll flag.
 */
package masd.mobi.excar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.SearchListActivity;
import masd.mobi.excar.adapters.BrandModelDialogAdapter;
import masd.mobi.excar.adapters.BrandMultyDialogAdapter;
import masd.mobi.excar.adapters.ColorMultyDialogAdapter;
import masd.mobi.excar.adapters.ModelMultyDialogAdapter;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.AttributesDB;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.AttributeValue;
import masd.mobi.excar.models.Brand;
import masd.mobi.excar.models.BrandModel;
import masd.mobi.excar.models.BrandModelSelected;
import masd.mobi.excar.models.MultiSelected;
import masd.mobi.excar.models.Range;
import masd.mobi.excar.models.requests.SearchRequest;
import masd.mobi.excar.models.responses.SearchResponse;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;
import masd.mobi.excar.views.RangeSeekBar;

import org.json.JSONObject;

/**
 * Keeps the whole search state in fields that outlive each dialog, so reopening a dialog shows the
 * previous choice and every search sends all criteria picked so far, not only the one just
 * changed.
 */
public class SearchFragment extends BaseFragment implements DataReturnListener {
    /**
     * Tappable rows, one per criterion; findViews wires each one to its show-dialog method.
     */
    private RelativeLayout layoutBrand;
    private RelativeLayout layoutYear;
    private RelativeLayout layoutPrice;
    private RelativeLayout layoutStatus;
    private RelativeLayout layoutColor;
    private RelativeLayout layoutFuel;
    private RelativeLayout layoutGear;
    private RelativeLayout layoutSeller;
    private RelativeLayout layoutDistance;
    private RelativeLayout layoutCity;
    /**
     * Row captions, rewritten by each dialog's confirm handler with the chosen names or range
     * text.
     */
    private TextView lblBrand;
    private TextView lblYear;
    private TextView lblPrice;
    private TextView lblStatus;
    private TextView lblColor;
    private TextView lblFuel;
    private TextView lblGear;
    private TextView lblSeller;
    private TextView lblDistance;
    private TextView lblCity;

    /**
     * Shows the match count of the last reply and opens the result list once a reply exists.
     */
    private Button buttonSearch;
    /**
     * Made visible just before each search request and hidden again on either reply.
     */
    private ProgressBar progressBar;

    /**
     * Combined brand state: selectedIndicesList maps a brand id to its name and checkList maps a
     * brand id to its model choice, with key "0" standing for any brand. It stays null until the
     * brand dialog first opens, so searchAsync sends no brand field before that.
     */
    private BrandModelSelected brandModelSelected;
    /**
     * Kept in a field because the model dialogs read and write each brand's model choice through
     * its getCheckList, which needs the brand dialog to have built it first.
     */
    private BrandMultyDialogAdapter brandMultyDialogAdapter;
    /**
     * Null until onActivityCreated; every attribute dialog does nothing at all while it is null.
     */
    private AttributesDB attributesDB;
    /**
     * Raw text of the reply's "response" object, handed unparsed to SearchListActivity.
     */
    private String searchResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the DataReturnListener, whose getDataSuccess and onError
        // below handle the replies to callApi; it has to be in place before searchAsync can send
        // anything.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes on the XML root are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_search, null);
        // Binds views and click listeners before the view is returned, so every label, the button
        // and the progress bar exist before any dialog or reply touches them.
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        layoutBrand = (RelativeLayout) view.findViewById(R.id.layout_brand);
        lblBrand = (TextView) view.findViewById(R.id.lbl_brand);

        layoutYear = (RelativeLayout) view.findViewById(R.id.layout_year);
        lblYear = (TextView) view.findViewById(R.id.lbl_year);

        layoutPrice = (RelativeLayout) view.findViewById(R.id.layout_price);
        lblPrice = (TextView) view.findViewById(R.id.lbl_price);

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

        layoutDistance = (RelativeLayout) view.findViewById(R.id.layout_distance);
        lblDistance = (TextView) view.findViewById(R.id.lbl_distance);

        layoutCity = (RelativeLayout) view.findViewById(R.id.layout_city);
        lblCity = (TextView) view.findViewById(R.id.lbl_city);

        buttonSearch = (Button) view.findViewById(R.id.button_search);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The rows only open dialogs; a search starts from a dialog's confirm handler, never from
        // these clicks.
        layoutBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogBrand();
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
        layoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogPrice();
            }
        });
        layoutDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogDistance();
            }
        });
        layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCity();
            }
        });
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchResponse is only set after a reply has been parsed, and searchAsync
                // creates searchRequest before it sends, so whenever this check passes
                // searchRequest is non-null. Before the first successful reply the button does
                // nothing.
                if (searchResponse != null){
                    Intent intent = new Intent(context, SearchListActivity.class);
                    // The list screen receives the request as JSON and the unparsed "response"
                    // object text under these two keys.
                    intent.putExtra("SearchRequest", searchRequest.toJSON());
                    intent.putExtra("SearchResult", searchResult);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // attributesDB is fetched here from the StoreBaseData singleton; until then it is null and
        // the attribute dialogs skip showing.
        storeBaseData = StoreBaseData.getInstance(context);
        attributesDB = storeBaseData.getAttributesDB();
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // Hides the spinner for any URL, including ones the switch below ignores.
        progressBar.setVisibility(View.GONE);
        try {
            // Only the car search endpoint is handled; a reply for any other URL changes nothing
            // but the spinner.
            switch (url) {
                case "https://api.carsearch.example:4433/api/v2.0/car/search":
                    // A missing "response" key throws here before searchResult changes; if parsing
                    // fails on the next lines, searchResult is already new while searchResponse
                    // still holds the earlier reply. Either way the exception is only logged and
                    // the button keeps its old look.
                    JSONObject jsonObject = result.getJSONObject("response");
                    searchResult = jsonObject.toString();
                    searchResponse = SearchResponse.initFromJson(searchResult);
                    // Blue when there are matches and black otherwise; for example a total of 0
                    // gives the black selector.
                    buttonSearch.setBackgroundResource(searchResponse.total > 0 ? R.drawable.selector_button_blue : R.drawable.selector_button_black);
                    // The total is inserted into the format_result string, so the button itself
                    // reports how many cars matched.
                    buttonSearch.setText(String.format(getString(R.string.format_result), searchResponse.total));
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject result) {
        // Only hides the spinner: searchResponse, searchResult and the button keep the previous
        // successful result, so the button still opens that older list.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fills one long-lived SearchRequest from every criterion field and sends it. A field is only
     * copied when its selection object exists, and nothing here resets the request, so a criterion
     * set once stays in it for every later search.
     */
    private void searchAsync() {
        if (searchRequest == null) {
            searchRequest = new SearchRequest();
        }
        if (statusSelected != null) {
            // Each ids list is rebuilt on its dialog's OK; when only Any is chosen it holds no
            // entry, because index 0 never adds an id.
            searchRequest.idStatus = statusSelected.ids;
        }
        if (fuelSelected != null) {
            searchRequest.idFuel = fuelSelected.ids;
        }
        if (colorSelected != null) {
            searchRequest.idColor = colorSelected.ids;
        }
        if (gearSelecter != null) {
            searchRequest.idGear = gearSelecter.ids;
        }
        if (sellSelected != null) {
            searchRequest.idSellingMode = sellSelected.ids;
        }
        if (citySelected != null) {
            searchRequest.idProvinces = citySelected.ids;
        }
        // A null upper value means the top of the seek bar was left on Any; the lower value is 0.0
        // at the bottom position.
        if (rangePrice != null) {
            searchRequest.fromPrice = rangePrice.getValueFrom();
            searchRequest.toPrice = rangePrice.getValueTo();
        }
        // After the year dialog's normalization both bounds are null together (both on Any) or
        // both hold a year.
        if (rangeYear != null) {
            searchRequest.fromYear = rangeYear.getValueFrom();
            searchRequest.toYear = rangeYear.getValueTo();
        }
        if (rangeDistance != null) {
            searchRequest.fromKilometer = rangeDistance.getValueFrom();
            searchRequest.toKilometer = rangeDistance.getValueTo();
        }
        // Brand and model ids are derived from the combined brand state through getBrandRequests.
        if (brandModelSelected != null) {
            searchRequest.idBrand = brandModelSelected.getBrandRequests();
        }
        // Shown before the POST; getDataSuccess or onError hides it again when the reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        callApi(Request.Method.POST, "https://api.carsearch.example:4433/api/v2.0/car/search", searchRequest.toJSON(), false);
    }

    private void showDialogBrand() {
        Realm realm = Realm.getDefaultInstance();
        // Sorted by hot and then number, both descending, with name ascending as the last
        // tie-breaker.
        RealmResults<BrandDB> brandDBs = realm.where(BrandDB.class).
                findAllSorted("hot", false, "number", false, "name", true);
        final ArrayList<Brand> brands = new ArrayList<>();
        // A synthetic entry with id "0" sits at position 0 and stands for any brand; the click
        // handler recognizes it by that id.
        Brand defaultBrand = new Brand();
        defaultBrand.id = "0";
        defaultBrand.name = getString(R.string.any_brand);
        brands.add(defaultBrand);
        for (BrandDB brandDB : brandDBs) {
            // Each BrandDB is copied into a plain Brand, which is what lets the Realm be closed
            // before the dialog is used.
            brands.add(new Brand(brandDB));
        }
        // The dialog reads only the copies in brands, so the Realm is closed here.
        realm.close();
        // The first opening starts in the any-brand state, with key "0" in both maps.
        if (brandModelSelected == null) {
            brandModelSelected = new BrandModelSelected();
            brandModelSelected.selectedIndicesList.put("0", getString(R.string.any_brand));
            brandModelSelected.checkList.put("0", new MultiSelected());
        }
        // autoDismiss(true) makes the dialog close itself when OK is pressed.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(getString(R.string.brand))
                .customView(R.layout.view_dialog_brand, false)
                .autoDismiss(true)
                .positiveText(R.string.ok)
                .show();
        View view = dialog.getCustomView();
        final EditText actvSearch = (EditText) view.findViewById(R.id.actv_search);
        final ListView listview = (ListView) view.findViewById(R.id.listview);
        brandMultyDialogAdapter = new BrandMultyDialogAdapter(context, brands);
        // The adapter receives the current brand state so it can mark the brands and models
        // already chosen.
        brandMultyDialogAdapter.setBrandModelSelected(brandModelSelected);
        listview.setAdapter(brandMultyDialogAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a real brand drops the any-brand key, then toggles the brand: a newly
                // added brand opens its model dialog at once, and removing a brand also drops its
                // model choice. Tapping the any entry clears both maps back to key "0". Example:
                // with only "0" chosen, tapping brand "12" leaves {"12"} and opens its models;
                // tapping "12" again empties the map and the check below restores "0".
                Brand brandItem = brandMultyDialogAdapter.getItem(position);
                String idItem = brandItem.id;
                // Brand ids have to be numeric strings; parseInt throws on anything else.
                if (Integer.parseInt(idItem) != 0) {
                    brandMultyDialogAdapter.getSelectedIndicesList().remove("0");
                    if (!brandMultyDialogAdapter.getSelectedIndicesList().containsKey(idItem)) {
                        brandMultyDialogAdapter.getSelectedIndicesList().put(idItem, brandItem.name);
                        showDialogModel(brandMultyDialogAdapter.getItem(position));
                    } else {
                        brandMultyDialogAdapter.getSelectedIndicesList().remove(idItem);
                        brandMultyDialogAdapter.getCheckList().remove(idItem);
                    }
                } else {
                    brandMultyDialogAdapter.getSelectedIndicesList().clear();
                    brandMultyDialogAdapter.getCheckList().clear();
                    brandModelSelected.selectedIndicesList.put("0", getString(R.string.any_brand));
                    brandModelSelected.checkList.put("0", new MultiSelected());
                }
                // Keeps at least one key selected, falling back to any brand when the last real
                // brand is removed.
                if (brandMultyDialogAdapter.getSelectedIndicesList().size() == 0) {
                    brandMultyDialogAdapter.getSelectedIndicesList().put("0", getString(R.string.any_brand));
                    brandModelSelected.selectedIndicesList.put("0", getString(R.string.any_brand));
                    brandModelSelected.checkList.put("0", new MultiSelected());
                }
                brandMultyDialogAdapter.notifyDataSetChanged();
            }
        });
        // Each keystroke refilters the brand list with the whole current text of the search box.
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                brandMultyDialogAdapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // On any button the adapter's maps become the stored brand state, then the label is
        // rewritten and a search is sent.
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
                                         @Override
                                         public void onAny(MaterialDialog dialog) {
                                             super.onAny(dialog);
                                             brandModelSelected.checkList = brandMultyDialogAdapter.getCheckList();
                                             brandModelSelected.selectedIndicesList = brandMultyDialogAdapter.getSelectedIndicesList();
                                             lblBrand.setText(brandModelSelected.getName(context));
                                             searchAsync();
                                             // Opens the year dialog straight after the brand
                                             // choice, so brand and year are picked in one flow.
                                             showDialogYear();
                                         }
                                     }

        );
    }

    /**
     * Plain list dialog of one brand's models that tracks chosen positions as Integers, with
     * position 0 as any model; the final choice is written into the brand adapter's checkList
     * under the brand id.
     */
    private void showDialogBrandModel(final Brand brand) {
        final ArrayList<BrandModel> brandModels = new ArrayList<>();
        BrandModel defaultBrandModel = new BrandModel();
        defaultBrandModel.name = getString(R.string.any_model);
        brandModels.add(defaultBrandModel);
        brandModels.addAll(brand.model);
        // Reuses the model choice already stored for this brand, or starts from any model only.
        modelSeclected = brandMultyDialogAdapter.getCheckList().get(brand.id);
        if (modelSeclected == null) {
            modelSeclected = new MultiSelected();
            modelSeclected.indexs.add(0);
            modelSeclected.texts.add(getString(R.string.any));
        }
        final BrandModelDialogAdapter adapter = new BrandModelDialogAdapter(context, brandModels);
        adapter.setSelectedIndicesList(modelSeclected.indexs);
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.serial)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Toggles the tapped position; Integer.valueOf makes remove drop that
                        // value rather than the element at that position.
                        if (!adapter.getSelectedIndicesList().contains(which)) {
                            adapter.getSelectedIndicesList().add(which);
                        } else {
                            adapter.getSelectedIndicesList().remove(Integer.valueOf(which));
                        }
                        // A real model removes position 0 (the cast again selects remove by
                        // value); tapping position 0 resets the choice to any model alone.
                        if (which != 0) {
                            adapter.getSelectedIndicesList().remove((Integer) 0);
                        } else {
                            adapter.getSelectedIndicesList().clear();
                            adapter.getSelectedIndicesList().add(0);
                        }
                        // An empty choice falls back to position 0, so the list is never empty.
                        if (adapter.getSelectedIndicesList().size() == 0) {
                            adapter.getSelectedIndicesList().add(0);
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                              @Override
                              public void onAny(MaterialDialog dialog) {
                                  super.onAny(dialog);
                                  // Rebuilds the titles for every chosen position and the numeric
                                  // ids for all but position 0, reading items through the adapter.
                                  modelSeclected.indexs = adapter.getSelectedIndicesList();
                                  modelSeclected.ids.clear();
                                  ArrayList<String> selectedTitles = new ArrayList<>();
                                  for (Integer i : modelSeclected.indexs) {
                                      selectedTitles.add(adapter.getItem(i).name);
                                      if (i != 0 ) {
                                          modelSeclected.ids.add(Integer.parseInt(adapter.getItem(i).id));
                                      }
                                  }
                                  modelSeclected.texts = selectedTitles;
                                  // Storing under brand.id lets the brand dialog and a later
                                  // reopening for the same brand find this choice.
                                  brandMultyDialogAdapter.getCheckList().put(brand.id, modelSeclected);
                                  brandMultyDialogAdapter.notifyDataSetChanged();
                              }
                          }
                )
                .
                        build();
        dialog.show();
    }

    /**
     * Searchable model dialog for one brand, opened right after that brand is ticked in the brand
     * dialog.
     */
    private void showDialogModel(final Brand brand) {
        final ArrayList<BrandModel> brandModels = new ArrayList<>();
        BrandModel defaultBrandModel = new BrandModel();
        // The any-model entry uses id "-1", so the click handler can tell it apart from real model
        // ids by value.
        defaultBrandModel.id = "-1";
        defaultBrandModel.name = getString(R.string.any_model);
        brandModels.add(defaultBrandModel);
        brandModels.addAll(brand.model);
        // modelSeclected is shared scratch state: each opening reloads it from the brand's stored
        // choice or starts at any model only.
        modelSeclected = brandMultyDialogAdapter.getCheckList().get(brand.id);
        if (modelSeclected == null) {
            modelSeclected = new MultiSelected();
            modelSeclected.indexs.add(0);
            modelSeclected.texts.add(getString(R.string.any));
        }
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.serial)
                .customView(R.layout.view_dialog_brand, false)
                .autoDismiss(true)
                .positiveText(R.string.ok)
                .show();
        View view = dialog.getCustomView();
        final EditText actvSearch = (EditText) view.findViewById(R.id.actv_search);
        final ListView listview = (ListView) view.findViewById(R.id.listview);
        // The adapter gets its own copy of the list, while brandModels stays the full list the OK
        // handler indexes into.
        final ModelMultyDialogAdapter adapter = new ModelMultyDialogAdapter(context, new ArrayList<>(brandModels));
        adapter.setSelectedIndex(modelSeclected.indexs);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Model ids are kept as strings here. Tapping a real model toggles its id and
                // drops "-1"; tapping any model resets the list to "-1" alone. If the list ends up
                // empty the tapped id is put back, so tapping the only chosen model "5" leaves "5"
                // chosen.
                BrandModel brandModel = adapter.getItem(position);
                if (!adapter.getSelectedIndicesList().contains(brandModel.id)) {
                    adapter.getSelectedIndicesList().add(brandModel.id);
                } else {
                    adapter.getSelectedIndicesList().remove(brandModel.id);
                }
                if (!brandModel.id.equalsIgnoreCase("-1")) {
                    adapter.getSelectedIndicesList().remove("-1");
                } else {
                    adapter.getSelectedIndicesList().clear();
                    adapter.getSelectedIndicesList().add(brandModel.id);
                }
                if (adapter.getSelectedIndicesList().size() == 0) {
                    adapter.getSelectedIndicesList().add(brandModel.id);
                }
                adapter.notifyDataSetChanged();
            }
        });
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                adapter.getFilter().filter(actvSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // On any button the chosen positions become this brand's model choice and the brand list
        // is redrawn to show it.
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
                                         @Override
                                         public void onAny(MaterialDialog dialog) {
                                             modelSeclected.indexs = adapter.getSelectedIndex();
                                             modelSeclected.ids.clear();
                                             ArrayList<String> selectedTitles = new ArrayList<>();
                                             // The indexes are positions in the full list, which the
                                             // filter leaves untouched. Index 0 is "Any model", so it
                                             // adds a title but no id.
                                             for (Integer i : modelSeclected.indexs) {
                                                 selectedTitles.add(brandModels.get(i).name);
                                                 if (i != 0 ) {
                                                     modelSeclected.ids.add(Integer.parseInt(brandModels.get(i).id));
                                                 }
                                             }
                                             modelSeclected.texts = selectedTitles;
                                             // The brand adapter's checkList is what the brand
                                             // dialog later copies into brandModelSelected.
                                             brandMultyDialogAdapter.getCheckList().put(brand.id, modelSeclected);
                                             brandMultyDialogAdapter.notifyDataSetChanged();
                                         }
                                     }
        );
    }

    /**
     * Multi-choice status dialog; the gear, seller, fuel and city dialogs follow the same pattern
     * with their own lists and fields.
     */
    private void showDialogStatus() {
        if (attributesDB != null) {
            final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getStatuses();
            // names holds Any at index 0 and status i at index i + 1, so a dialog index k maps
            // back to attributeValueDBs.get(k - 1). With 3 statuses names has 4 entries, and index
            // 2 is status 1.
            final String[] names = new String[attributeValueDBs.size() + 1];
            for (int i = 0; i < attributeValueDBs.size(); i++) {
                names[i + 1] = attributeValueDBs.get(i).getName();
            }
            names[0] = getString(R.string.any);
            // The first opening starts on Any only; the object exists from then on even if the
            // dialog is cancelled.
            if (statusSelected == null) {
                statusSelected = new MultiSelected();
                statusSelected.indexs.add(0);
                statusSelected.texts.add(getString(R.string.any));
            }
            // Seeds lastAll from the current choice so the first tap can be judged against it.
            lastAll = statusSelected.indexs.contains(0);
            new MaterialDialog.Builder(context)
                    .title(R.string.status)
                    .items(names)
                    .itemsCallbackMultiChoice(statusSelected.getArrayIndex(), new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            // Keeps Any and real items from being chosen together and the choice
                            // from being empty. When index 0 is first among several selected,
                            // lastAll tells which was just tapped: if Any alone was chosen before,
                            // a real item was added and Any is dropped; otherwise Any was tapped
                            // and the choice collapses to Any. Example: from [0], tapping 3 gives
                            // [0, 3] with lastAll true, leaving [3]; tapping 0 next gives [0, 3]
                            // with lastAll false, leaving [0].
                            ArrayList<Integer> arrayList = new ArrayList<>(Arrays.asList(which));
                            if (which.length > 0) {
                                if (which[0] == 0) {
                                    if (which.length == 1) {
                                        Integer[] all = new Integer[1];
                                        all[0] = 0;
                                        dialog.setSelectedIndices(all);
                                        lastAll = true;
                                    } else {
                                        if (lastAll) {
                                            // remove(0) removes by position here; that position
                                            // holds index 0 because which[0] is 0.
                                            arrayList.remove(0);
                                            if (arrayList.size() > 0) {
                                                Integer[] myArray = arrayList.toArray(new Integer[arrayList.size()]);
                                                dialog.setSelectedIndices(myArray);
                                                lastAll = false;
                                            } else {
                                                Integer[] all = new Integer[1];
                                                all[0] = 0;
                                                dialog.setSelectedIndices(all);
                                                lastAll = true;
                                            }
                                        } else {
                                            Integer[] all = new Integer[1];
                                            all[0] = 0;
                                            dialog.setSelectedIndices(all);
                                            lastAll = true;
                                        }
                                    }
                                } else {
                                    // Only real items are chosen, so the next tap on Any must
                                    // clear them.
                                    lastAll = false;
                                }
                            } else {
                                // Unticking the last chosen item falls back to Any.
                                Integer[] all = new Integer[1];
                                all[0] = 0;
                                dialog.setSelectedIndices(all);
                                lastAll = true;
                            }
                            // Returning true lets the adjusted selection stand.
                            return true;
                        }
                    })
                    .alwaysCallMultiChoiceCallback()
                    .positiveText(R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Copies the dialog's final indices and rebuilds titles and ids from
                            // them; index 0 adds the Any title but no id.
                            statusSelected.setArrayIndex(dialog.getSelectedIndices());
                            statusSelected.ids.clear();
                            ArrayList<String> selectedTitles = new ArrayList<>();
                            for (Integer i : statusSelected.indexs) {
                                selectedTitles.add(names[i]);
                                if (i != 0 ) {
                                    statusSelected.ids.add(Integer.parseInt(attributeValueDBs.get(i - 1).getId()));
                                }
                            }
                            statusSelected.texts = selectedTitles;
                            lblStatus.setText(statusSelected.getName());
                            super.onPositive(dialog);
                            // Each confirmed change sends a new search with all current criteria.
                            searchAsync();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    /**
     * Gear dialog built like the status one: Any at index 0, gears shifted by one, the same
     * Any-versus-items rules and a search on OK.
     */
    private void showDialogGear() {
        if (attributesDB != null) {
            final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getGears();
            final String[] names = new String[attributeValueDBs.size() + 1];
            for (int i = 0; i < attributeValueDBs.size(); i++) {
                names[i + 1] = attributeValueDBs.get(i).getName();
            }
            names[0] = getString(R.string.any);
            if (gearSelecter == null) {
                gearSelecter = new MultiSelected();
                gearSelecter.indexs.add(0);
                gearSelecter.texts.add(getString(R.string.any));
            }
            lastAll = gearSelecter.indexs.contains(0);
            new MaterialDialog.Builder(context)
                    .title(R.string.gear)
                    .items(names)
                    .itemsCallbackMultiChoice(gearSelecter.getArrayIndex(), new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            // Same tap rules as the status dialog: Any and real gears exclude each
                            // other, and an empty choice returns to Any.
                            ArrayList<Integer> arrayList = new ArrayList<>(Arrays.asList(which));
                            if (which.length > 0) {
                                if (which[0] == 0) {
                                    if (which.length == 1) {
                                        Integer[] all = new Integer[1];
                                        all[0] = 0;
                                        dialog.setSelectedIndices(all);
                                        lastAll = true;
                                    } else {
                                        if (lastAll) {
                                            arrayList.remove(0);
                                            if (arrayList.size() > 0) {
                                                Integer[] myArray = arrayList.toArray(new Integer[arrayList.size()]);
                                                dialog.setSelectedIndices(myArray);
                                                lastAll = false;
                                            } else {
                                                Integer[] all = new Integer[1];
                                                all[0] = 0;
                                                dialog.setSelectedIndices(all);
                                                lastAll = true;
                                            }
                                        } else {
                                            Integer[] all = new Integer[1];
                                            all[0] = 0;
                                            dialog.setSelectedIndices(all);
                                            lastAll = true;
                                        }
                                    }
                                } else {
                                    lastAll = false;
                                }
                            } else {
                                Integer[] all = new Integer[1];
                                all[0] = 0;
                                dialog.setSelectedIndices(all);
                                lastAll = true;
                            }
                            return true;
                        }
                    })
                    .alwaysCallMultiChoiceCallback()
                    .positiveText(R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            gearSelecter.setArrayIndex(dialog.getSelectedIndices());
                            gearSelecter.ids.clear();
                            ArrayList<String> selectedTitles = new ArrayList<>();
                            for (Integer i : gearSelecter.indexs) {
                                selectedTitles.add(names[i]);
                                if (i != 0 ) {
                                    // Dialog index i maps to gear i - 1 because of the Any slot;
                                    // gear ids have to be numeric strings.
                                    gearSelecter.ids.add(Integer.parseInt(attributeValueDBs.get(i - 1).getId()));
                                }
                            }
                            gearSelecter.texts = selectedTitles;
                            lblGear.setText(gearSelecter.getName());
                            super.onPositive(dialog);
                            searchAsync();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    /**
     * Selling-mode dialog built like the status one, storing its choice in sellSelected and the
     * seller label.
     */
    private void showDialogSeller() {
        if (attributesDB != null) {
            final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getSellingModes();
            final String[] names = new String[attributeValueDBs.size() + 1];
            for (int i = 0; i < attributeValueDBs.size(); i++) {
                names[i + 1] = attributeValueDBs.get(i).getName();
            }
            names[0] = getString(R.string.any);
            if (sellSelected == null) {
                sellSelected = new MultiSelected();
                sellSelected.indexs.add(0);
                sellSelected.texts.add(getString(R.string.any));
            }
            lastAll = sellSelected.indexs.contains(0);
            new MaterialDialog.Builder(context)
                    .title(R.string.seller)
                    .items(names)
                    .itemsCallbackMultiChoice(sellSelected.getArrayIndex(), new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            // Same tap rules as the status dialog, driven by the shared lastAll
                            // flag seeded when this dialog opened.
                            ArrayList<Integer> arrayList = new ArrayList<>(Arrays.asList(which));
                            if (which.length > 0) {
                                if (which[0] == 0) {
                                    if (which.length == 1) {
                                        Integer[] all = new Integer[1];
                                        all[0] = 0;
                                        dialog.setSelectedIndices(all);
                                        lastAll = true;
                                    } else {
                                        if (lastAll) {
                                            arrayList.remove(0);
                                            if (arrayList.size() > 0) {
                                                Integer[] myArray = arrayList.toArray(new Integer[arrayList.size()]);
                                                dialog.setSelectedIndices(myArray);
                                                lastAll = false;
                                            } else {
                                                Integer[] all = new Integer[1];
                                                all[0] = 0;
                                                dialog.setSelectedIndices(all);
                                                lastAll = true;
                                            }
                                        } else {
                                            Integer[] all = new Integer[1];
                                            all[0] = 0;
                                            dialog.setSelectedIndices(all);
                                            lastAll = true;
                                        }
                                    }
                                } else {
                                    lastAll = false;
                                }
                            } else {
                                Integer[] all = new Integer[1];
                                all[0] = 0;
                                dialog.setSelectedIndices(all);
                                lastAll = true;
                            }
                            return true;
                        }
                    })
                    .alwaysCallMultiChoiceCallback()
                    .positiveText(R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            sellSelected.setArrayIndex(dialog.getSelectedIndices());
                            sellSelected.ids.clear();
                            ArrayList<String> selectedTitles = new ArrayList<>();
                            for (Integer i : sellSelected.indexs) {
                                selectedTitles.add(names[i]);
                                if (i != 0 ) {
                                    // Dialog index i maps to selling mode i - 1 because of the Any
                                    // slot.
                                    sellSelected.ids.add(Integer.parseInt(attributeValueDBs.get(i - 1).getId()));
                                }
                            }
                            sellSelected.texts = selectedTitles;
                            lblSeller.setText(sellSelected.getName());
                            super.onPositive(dialog);
                            searchAsync();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    /**
     * Fuel dialog built like the status one, storing its choice in fuelSelected and the fuel
     * label.
     */
    private void showDialogFuel() {
        if (attributesDB != null) {
            final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getFuels();
            final String[] names = new String[attributeValueDBs.size() + 1];
            for (int i = 0; i < attributeValueDBs.size(); i++) {
                names[i + 1] = attributeValueDBs.get(i).getName();
            }
            names[0] = getString(R.string.any);
            if (fuelSelected == null) {
                fuelSelected = new MultiSelected();
                fuelSelected.indexs.add(0);
                fuelSelected.texts.add(getString(R.string.any));
            }
            lastAll = fuelSelected.indexs.contains(0);
            new MaterialDialog.Builder(context)
                    .title(R.string.fuel)
                    .items(names)
                    .itemsCallbackMultiChoice(fuelSelected.getArrayIndex(), new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            // Same tap rules as the status dialog: choosing a fuel drops Any,
                            // choosing Any drops every fuel.
                            ArrayList<Integer> arrayList = new ArrayList<>(Arrays.asList(which));
                            if (which.length > 0) {
                                if (which[0] == 0) {
                                    if (which.length == 1) {
                                        Integer[] all = new Integer[1];
                                        all[0] = 0;
                                        dialog.setSelectedIndices(all);
                                        lastAll = true;
                                    } else {
                                        if (lastAll) {
                                            arrayList.remove(0);
                                            if (arrayList.size() > 0) {
                                                Integer[] myArray = arrayList.toArray(new Integer[arrayList.size()]);
                                                dialog.setSelectedIndices(myArray);
                                                lastAll = false;
                                            } else {
                                                Integer[] all = new Integer[1];
                                                all[0] = 0;
                                                dialog.setSelectedIndices(all);
                                                lastAll = true;
                                            }
                                        } else {
                                            Integer[] all = new Integer[1];
                                            all[0] = 0;
                                            dialog.setSelectedIndices(all);
                                            lastAll = true;
                                        }
                                    }
                                } else {
                                    lastAll = false;
                                }
                            } else {
                                Integer[] all = new Integer[1];
                                all[0] = 0;
                                dialog.setSelectedIndices(all);
                                lastAll = true;
                            }
                            return true;
                        }
                    })
                    .alwaysCallMultiChoiceCallback()
                    .positiveText(R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            fuelSelected.setArrayIndex(dialog.getSelectedIndices());
                            fuelSelected.ids.clear();
                            ArrayList<String> selectedTitles = new ArrayList<>();
                            for (Integer i : fuelSelected.indexs) {
                                selectedTitles.add(names[i]);
                                if (i != 0 ) {
                                    // Dialog index i maps to fuel i - 1 because of the Any slot.
                                    fuelSelected.ids.add(Integer.parseInt(attributeValueDBs.get(i - 1).getId()));
                                }
                            }
                            fuelSelected.texts = selectedTitles;
                            lblFuel.setText(fuelSelected.getName());
                            super.onPositive(dialog);
                            searchAsync();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    /**
     * Colour dialog that uses a custom adapter instead of built-in multi-choice items; the stored
     * indexes are positions in that adapter's list, with Any at position 0.
     */
    private void showDialogColor() {
        if (attributesDB != null) {
            final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getColors();
            final ArrayList<AttributeValue> attributeValues = new ArrayList<>();
            AttributeValue defaultValue = new AttributeValue();
            defaultValue.id = "0";
            defaultValue.name = getString(R.string.any);
            // Any is placed first, so colour i sits at position i + 1.
            attributeValues.add(defaultValue);
            for (AttributeValueDB av : attributeValueDBs) {
                attributeValues.add(new AttributeValue(av));
            }
            // The first opening starts on Any only.
            if (colorSelected == null) {
                colorSelected = new MultiSelected();
                colorSelected.indexs.add(0);
                colorSelected.texts.add(getString(R.string.any));
                lastAll = true;
            }
            final ColorMultyDialogAdapter adapter = new ColorMultyDialogAdapter(context, attributeValues);
            // The adapter shows the stored positions as ticked, and the tap handler edits the list
            // it returns.
            adapter.setSelectedIndicesList(colorSelected.indexs);
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(R.string.color)
                    .adapter(adapter, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // Toggles the tapped position, then a real colour drops Any and
                            // tapping Any leaves Any alone; an empty result falls back to Any.
                            // Integer.valueOf selects remove by value, not by position.
                            if (!adapter.getSelectedIndicesList().contains(which)) {
                                adapter.getSelectedIndicesList().add(which);
                            } else {
                                adapter.getSelectedIndicesList().remove(Integer.valueOf(which));
                            }
                            if (which != 0) {
                                adapter.getSelectedIndicesList().remove(Integer.valueOf(0));
                            } else {
                                adapter.getSelectedIndicesList().clear();
                                adapter.getSelectedIndicesList().add(0);
                            }
                            if (adapter.getSelectedIndicesList().size() == 0) {
                                adapter.getSelectedIndicesList().add(0);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .positiveText(R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The adapter's positions become the colour choice; position i takes
                            // its title from the adapter and its id from attributeValueDBs.get(i -
                            // 1), skipping Any.
                            colorSelected.indexs = adapter.getSelectedIndicesList();
                            colorSelected.ids.clear();
                            ArrayList<String> selectedTitles = new ArrayList<>();
                            for (Integer i : colorSelected.indexs) {
                                selectedTitles.add(adapter.getItem(i).name);
                                if (i != 0 ) {
                                    colorSelected.ids.add(Integer.parseInt(attributeValueDBs.get(i - 1).getId()));
                                }
                            }
                            colorSelected.texts = selectedTitles;
                            lblColor.setText(colorSelected.getName());
                            searchAsync();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .build();
            dialog.show();
        }
    }

    /**
     * Two pickers choose a from year and a to year out of the stored year names, each with Any as
     * an extra last entry.
     */
    private void showDialogYear() {
        if (attributesDB != null) {
            final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getYears();
            // Years take indices 0..n-1 and Any is index n, the last one; for example 30 years
            // give 31 entries with Any at 30.
            final String[] years = new String[attributeValueDBs.size() + 1];
            for (int i = 0; i < attributeValueDBs.size(); i++) {
                years[i] = attributeValueDBs.get(i).getName();
            }
            years[attributeValueDBs.size()] = getString(R.string.any);
            // autoDismiss(false) keeps the dialog open until a handler dismisses it, which lets OK
            // reject a reversed range.
            final MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(getString(R.string.year))
                    .customView(R.layout.view_dialog_double_year, true)
                    .autoDismiss(false)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .show();
            View view = dialog.getCustomView();
            final NumberPicker npFrom = (NumberPicker) view.findViewById(R.id.np_from);
            final NumberPicker npTo = (NumberPicker) view.findViewById(R.id.np_to);
            npFrom.setDisplayedValues(years);
            // Blocking descendant focus keeps the picker text from being edited by keyboard, so
            // values come only from the list.
            npFrom.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            npFrom.setMinValue(0);
            npFrom.setMaxValue(years.length - 1);
            npTo.setDisplayedValues(years);
            npTo.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            npTo.setMinValue(0);
            npTo.setMaxValue(years.length - 1);
            // Restores both pickers from the indices saved by the last OK or by the first opening.
            if (rangeYear != null) {
                npFrom.setValue(rangeYear.getIndexFrom());
                npTo.setValue(rangeYear.getIndexTo());
            } else {
                rangeYear = new Range(getString(R.string.any), getString(R.string.any));
                // A cancelled first dialog reopens on "Any" as well.
                rangeYear.setIndexFrom(years.length - 1);
                rangeYear.setIndexTo(years.length - 1);
                npFrom.setValue(years.length - 1);
                npTo.setValue(years.length - 1);
            }
            dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
                                             @Override
                                             public void onPositive(MaterialDialog dialog) {
                                                 // When to is below from, from is moved down to to
                                                 // and the dialog stays open for another OK. From is
                                                 // at most the Any index, so to is below Any here and
                                                 // this path always returns. Example: from 5, to 2
                                                 // sets from to 2 and waits.
                                                 if (npTo.getValue() < npFrom.getValue()) {
                                                     npFrom.setValue(npTo.getValue());
                                                     if (npTo.getValue() != years.length - 1 )
                                                         return;
                                                 }
                                                 // If only one side is Any it is replaced by the
                                                 // nearest real end: from becomes the first year (0),
                                                 // to becomes the last real year (n - 1). Both on Any
                                                 // keeps the unbounded range. Example with n = 30:
                                                 // from 5 and to Any becomes 5..29.
                                                 if (npFrom.getValue() == years.length - 1 && npTo.getValue() == years.length - 1) {
                                                 } else {
                                                     if (npFrom.getValue() == years.length - 1) {
                                                         npFrom.setValue(0);
                                                     }
                                                     if (npTo.getValue() == years.length - 1) {
                                                         npTo.setValue(years.length - 2);
                                                     }
                                                 }
                                                 // The "Any" slot has no number to parse and clears the
                                                 // bound. Picker names of real years must parse as
                                                 // doubles.
                                                 rangeYear.setValueFrom(npFrom.getValue() != years.length - 1 ? Double.valueOf(years[npFrom.getValue()]) : null);
                                                 rangeYear.setValueTo(npTo.getValue() != years.length - 1 ? Double.valueOf(years[npTo.getValue()]) : null);
                                                 // Indices and display names are saved so the next
                                                 // opening and the label match the normalized
                                                 // pickers.
                                                 rangeYear.setIndexFrom(npFrom.getValue());
                                                 rangeYear.setIndexTo(npTo.getValue());
                                                 rangeYear.setFrom(years[npFrom.getValue()]);
                                                 rangeYear.setTo(years[npTo.getValue()]);
                                                 lblYear.setText(rangeYear.getName());
                                                 // Dismissal is manual because autoDismiss is off.
                                                 dialog.dismiss();
                                                 searchAsync();
                                             }

                                             @Override
                                             public void onNegative(MaterialDialog dialog) {
                                                 // Also needed because autoDismiss is off; rangeYear
                                                 // keeps its previous values.
                                                 dialog.dismiss();
                                             }
                                         }
            );
        }
    }

    /**
     * Price range dialog on a RangeSeekBar over positions 0..n, where n is the number of stored
     * price steps.
     */
    private void showDialogPrice() {
        if (attributesDB != null) {
            final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getPrices();
            final ArrayList<AttributeValue> attributeValues = new ArrayList<>();
            for (AttributeValueDB av : attributeValueDBs) {
                attributeValues.add(new AttributeValue(av));
            }
            AttributeValue defaultValue = new AttributeValue();
            defaultValue.id = "0";
            defaultValue.name = getString(R.string.any);
            attributeValues.add(defaultValue);
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(R.string.price)
                    .customView(R.layout.view_dialog_range, true)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .show();
            View view = dialog.getCustomView();
            RangeSeekBar rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.range_seekbar);
            // Position 0 means zero, positions 1..n-1 read the price name at that list index, and
            // position n means no upper limit. List entry 0 is therefore never shown or parsed.
            rangeSeekBar.setRangeValues(0, attributeValueDBs.size());
            // Labels follow the thumbs while dragging, not only on release.
            rangeSeekBar.setNotifyWhileDragging(true);
            rangeSeekBar.setShowTitle(false);
            final TextView fromLabel = (TextView) view.findViewById(R.id.label_from);
            final TextView toLabel = (TextView) view.findViewById(R.id.label_to);
            dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    // The label texts, as last set by the listener or by the restore step, become
                    // the stored from and to strings.
                    rangePrice = new Range(fromLabel.getText().toString(), toLabel.getText().toString());
                    rangePrice.setIndexFrom((Integer) rangeSeekBar.getSelectedMinValue());
                    rangePrice.setIndexTo((Integer) rangeSeekBar.getSelectedMaxValue());
                    // Position 0 is sent as 0.0; any other lower position parses that step's name,
                    // which must be numeric or parseDouble throws out of the handler.
                    if (rangePrice.getIndexFrom() == 0) {
                        rangePrice.setValueFrom(0.0);
                    } else {
                        rangePrice.setValueFrom(Double.parseDouble(attributeValueDBs.get(rangePrice.getIndexFrom()).getName()));
                    }
                    // The top position sends a null upper bound.
                    if (rangePrice.getIndexTo() == attributeValueDBs.size()) {
                        rangePrice.setValueTo(null);
                    } else {
                        rangePrice.setValueTo(Double.parseDouble(attributeValueDBs.get(rangePrice.getIndexTo()).getName()));
                    }
                    lblPrice.setText(rangePrice.getName());
                    searchAsync();
                }
            });
            // Restores thumbs and labels from the last confirmed range, or shows 0 VND to Any on
            // first use.
            if (rangePrice != null) {
                rangeSeekBar.setSelectedMinValue(rangePrice.getIndexFrom());
                rangeSeekBar.setSelectedMaxValue(rangePrice.getIndexTo());
                fromLabel.setText(rangePrice.getFrom());
                toLabel.setText(rangePrice.getTo());
            } else {
                fromLabel.setText("0 " + getString(R.string.VND));
                toLabel.setText(R.string.any);
            }
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                    // Keeps the two thumbs at least one step apart: equal values pull min down to
                    // max - 1, or push max up to 1 when both are 0. Example: both at 4 gives 3..4,
                    // both at 0 gives 0..1.
                    Integer min = (Integer) minValue;
                    Integer max = (Integer) maxValue;
                    if (min.equals(max)) {
                        if (max > 0) {
                            rangeSeekBar.setSelectedMinValue(max - 1);
                            min = max - 1;
                        } else if (min == 0) {
                            rangeSeekBar.setSelectedMaxValue(min + 1);
                            max = min + 1;
                        }
                    }
                    String minText;
                    // Labels use the same position meaning as the OK handler, with step names
                    // formatted by Utils.priceWithDecimal.
                    if (min == 0) {
                        minText = "0 " + getString(R.string.VND);
                    } else {
                        minText = Utils.priceWithDecimal(attributeValueDBs.get(min).getName()) + " " + getString(R.string.VND);
                    }
                    fromLabel.setText(minText);
                    String maxText;
                    if (max == attributeValueDBs.size()) {
                        maxText = getString(R.string.any);
                    } else {
                        maxText = Utils.priceWithDecimal(attributeValueDBs.get(max).getName()) + " " + getString(R.string.VND);
                    }
                    toLabel.setText(maxText);
                }
            });
        }
    }

    /**
     * Kilometre range dialog with the same structure as the price one, using km units and
     * rangeDistance.
     */
    private void showDialogDistance() {
        if (attributesDB != null) {
            final RealmList<AttributeValueDB> attributeValueDBs = attributesDB.getKilometers();
            final ArrayList<AttributeValue> attributeValues = new ArrayList<>();
            for (AttributeValueDB av : attributeValueDBs) {
                attributeValues.add(new AttributeValue(av));
            }
            AttributeValue defaultValue = new AttributeValue();
            defaultValue.id = "0";
            defaultValue.name = getString(R.string.any);
            attributeValues.add(defaultValue);
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(R.string.distance)
                    .customView(R.layout.view_dialog_range, true)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                        }
                    })
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .show();
            View view = dialog.getCustomView();
            RangeSeekBar rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.range_seekbar);
            // Positions mean the same as in the price dialog: 0 is zero, 1..n-1 are stored steps
            // and n is no upper limit.
            rangeSeekBar.setRangeValues(0, attributeValueDBs.size());
            rangeSeekBar.setNotifyWhileDragging(true);
            rangeSeekBar.setShowTitle(false);
            final TextView fromLabel = (TextView) view.findViewById(R.id.label_from);
            final TextView toLabel = (TextView) view.findViewById(R.id.label_to);
            dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    rangeDistance = new Range(fromLabel.getText().toString(), toLabel.getText().toString());
                    rangeDistance.setIndexFrom((Integer) rangeSeekBar.getSelectedMinValue());
                    rangeDistance.setIndexTo((Integer) rangeSeekBar.getSelectedMaxValue());
                    // Position 0 is sent as 0.0; other positions parse the stored step name as a
                    // number.
                    if (rangeDistance.getIndexFrom() == 0) {
                        rangeDistance.setValueFrom(0.0);
                    } else {
                        rangeDistance.setValueFrom(Double.parseDouble(attributeValueDBs.get(rangeDistance.getIndexFrom()).getName()));
                    }
                    // The top position sends a null upper bound.
                    if (rangeDistance.getIndexTo() == attributeValueDBs.size()) {
                        rangeDistance.setValueTo(null);
                    } else {
                        rangeDistance.setValueTo(Double.parseDouble(attributeValueDBs.get(rangeDistance.getIndexTo()).getName()));
                    }
                    lblDistance.setText(rangeDistance.getName());
                    searchAsync();
                }
            });
            // Restores thumbs and labels from the last confirmed range, or shows 0 km to Any on
            // first use.
            if (rangeDistance != null) {
                rangeSeekBar.setSelectedMinValue(rangeDistance.getIndexFrom());
                rangeSeekBar.setSelectedMaxValue(rangeDistance.getIndexTo());
                fromLabel.setText(rangeDistance.getFrom());
                toLabel.setText(rangeDistance.getTo());
            } else {
                fromLabel.setText("0 " + getString(R.string.km));
                toLabel.setText(R.string.any);
            }
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                    Integer min = (Integer) minValue;
                    Integer max = (Integer) maxValue;
                    // Same one-step gap rule as the price bar; for example both thumbs at 0 become
                    // 0..1.
                    if (min.equals(max)) {
                        if (max > 0) {
                            rangeSeekBar.setSelectedMinValue(max - 1);
                            min = max - 1;
                        } else if (min == 0) {
                            rangeSeekBar.setSelectedMaxValue(min + 1);
                            max = min + 1;
                        }
                    }
                    String minText;
                    if (min == 0) {
                        minText = "0 " + getString(R.string.km);
                    } else {
                        minText = Utils.priceWithDecimal(attributeValueDBs.get(min).getName()) + " " + getString(R.string.km);
                    }
                    fromLabel.setText(minText);
                    String maxText;
                    if (max == attributeValueDBs.size()) {
                        maxText = getString(R.string.any);
                    } else {
                        maxText = Utils.priceWithDecimal(attributeValueDBs.get(max).getName()) + " " + getString(R.string.km);
                    }
                    toLabel.setText(maxText);
                }
            });
        }
    }

    /**
     * Multi-choice province dialog; its option list and names live in fields because the confirm
     * handler reads them later.
     */
    private void showDialogCity() {
        // The Realm is left open: provincesDBs is a live result that onPositive reads after this
        // method returns.
        Realm realm = Realm.getDefaultInstance();
        // Provinces sorted by orders, descending.
        provincesDBs = realm.where(ProvincesDB.class).findAllSorted("orders", false);
        // Any at index 0 and province i at index i + 1.
        provineNames = new String[provincesDBs.size() + 1];
        for (int i = 0; i < provincesDBs.size(); i++) {
            provineNames[i + 1] = provincesDBs.get(i).getName();
        }
        provineNames[0] = getString(R.string.any);
        if (citySelected == null) {
            citySelected = new MultiSelected();
            citySelected.indexs.add(0);
            citySelected.texts.add(getString(R.string.any));
        }
        lastAll = citySelected.indexs.contains(0);
        new MaterialDialog.Builder(context)
                .title(R.string.city)
                .items(provineNames)
                .itemsCallbackMultiChoice(citySelected.getArrayIndex(), new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Same Any-versus-items rules as the status dialog, driven by the shared
                        // lastAll flag.
                        ArrayList<Integer> arrayList = new ArrayList<>(Arrays.asList(which));
                        if (which.length > 0) {
                            if (which[0] == 0) {
                                if (which.length == 1) {
                                    Integer[] all = new Integer[1];
                                    all[0] = 0;
                                    dialog.setSelectedIndices(all);
                                    lastAll = true;
                                } else {
                                    if (lastAll) {
                                        arrayList.remove(0);
                                        if (arrayList.size() > 0) {
                                            Integer[] myArray = arrayList.toArray(new Integer[arrayList.size()]);
                                            dialog.setSelectedIndices(myArray);
                                            lastAll = false;
                                        } else {
                                            Integer[] all = new Integer[1];
                                            all[0] = 0;
                                            dialog.setSelectedIndices(all);
                                            lastAll = true;
                                        }
                                    } else {
                                        Integer[] all = new Integer[1];
                                        all[0] = 0;
                                        dialog.setSelectedIndices(all);
                                        lastAll = true;
                                    }
                                }
                            } else {
                                lastAll = false;
                            }
                        } else {
                            Integer[] all = new Integer[1];
                            all[0] = 0;
                            dialog.setSelectedIndices(all);
                            lastAll = true;
                        }
                        return true;
                    }
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        citySelected.setArrayIndex(dialog.getSelectedIndices());
                        citySelected.ids.clear();
                        ArrayList<String> selectedTitles = new ArrayList<>();
                        for (Integer i : citySelected.indexs) {
                            selectedTitles.add(provineNames[i]);
                            if (i != 0 ) {
                                // Dialog index i maps to province i - 1; province ids have to be
                                // numeric strings.
                                citySelected.ids.add(Integer.parseInt(provincesDBs.get(i - 1).getId()));
                            }
                        }
                        citySelected.texts = selectedTitles;
                        lblCity.setText(citySelected.getName());
                        super.onPositive(dialog);
                        searchAsync();
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    private ProvincesDB provincesDB;
    /**
     * Live province results and names from the latest city dialog opening; names are shifted by
     * one for Any.
     */
    private RealmResults<ProvincesDB> provincesDBs;
    private String[] provineNames;
    private ArrayList<Integer> statusCheck;
    /**
     * Range fields stay null until their dialog first confirms, except rangeYear, which the year
     * dialog creates on first opening; searchAsync skips null ones.
     */
    private Range rangeDistance;
    private Range rangePrice;
    private Range rangeYear;
    /**
     * Multi-choice states: indexes are dialog positions with 0 as Any, ids the matching ids
     * without Any, and texts the chosen titles.
     */
    private MultiSelected colorSelected;
    private MultiSelected fuelSelected;
    private MultiSelected gearSelecter;
    private MultiSelected statusSelected;
    private MultiSelected sellSelected;
    private MultiSelected citySelected;
    /**
     * Scratch state for the model dialog currently open, reloaded on each opening.
     */
    private MultiSelected modelSeclected;
    /**
     * Created by the first searchAsync and reused, never reset, by every later one.
     */
    private SearchRequest searchRequest;
    /**
     * Whether the selection shown in the open multi-choice dialog is "Any" only. Each dialog sets
     * it from its own selection when it opens.
     */
    private boolean lastAll = false;
    /**
     * Singleton source of attributesDB, set in onActivityCreated.
     */
    private StoreBaseData storeBaseData;
    /**
     * Last successfully parsed reply; null until then, which keeps the search button inert.
     */
    private SearchResponse searchResponse;
}
