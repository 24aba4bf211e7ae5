/*
 * Lists car search results in a staggered grid and lets the user page, re-sort and save the search
 * through the server. bindFirstData takes from the intent either a finished SearchResponse with
 * its SearchRequest, or only a request, which it sends at once. Later pages reuse searchRequest
 * with pageNext copied from the last searchResponse, and replies arrive in getDataSuccess or
 * onError, which hide both progress bars. Search replies are appended to searchAdapter, whose
 * position 0 holds a blank Car, so real results start at position 1.
 */
package masd.mobi.excar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.adapters.CarAdapter;
import masd.mobi.excar.controller.DataBridge;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.ActionSort;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.requests.SearchRequest;
import masd.mobi.excar.models.responses.SearchResponse;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Logs;

import org.json.JSONObject;

public class SearchListActivity extends BaseActivity implements DataReturnListener, View.OnClickListener {

    private StaggeredGridView gridView;
    private CarAdapter searchAdapter;
    /**
     * Last search reply. Its pageNext feeds the next load-more request, and it is null after a
     * sort reset until a new page arrives.
     */
    private SearchResponse searchResponse;
    private TextView noResult;
    /**
     * progressBar marks a load-more in progress; horizontalProgressBar marks the first request.
     */
    private ProgressBar progressBar, horizontalProgressBar;
    private StoreBaseData storeBaseData;
    /**
     * Stays null when the intent brings a result with total 0, which turns off load-more,
     * re-sorting and saving the search.
     */
    private SearchRequest searchRequest;
    private StoredInfoData storedInfoData;
    /**
     * Null until the sort dialog is confirmed, so the first time the dialog opens it preselects
     * nothing.
     */
    private ActionSort actionSort;
    /**
     * Sort list sent as searchRequest.sort; after the dialog it holds only actionSort.
     */
    private ArrayList<ActionSort> sort = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        findViews();

        storeBaseData = StoreBaseData.getInstance(context);
        storedInfoData = StoredInfoData.getInstance(context);

        searchAdapter = new CarAdapter(context, R.layout.item_car);
        // Blank placeholder at position 0, added before any results; the item click handler skips
        // it.
        searchAdapter.add(new Car());
        gridView.setAdapter(searchAdapter);

        bindFirstData();

        gridView.setOnLoadMoreListener(new StaggeredGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Both are needed: the request to send and the reply whose cursor asks for the
                // following page.
                if (searchRequest != null && searchResponse != null) {
                    searchRequest.pageNext = searchResponse.pageNext;
                    progressBar.setVisibility(View.VISIBLE);
                    getSearchAsync();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder. The chosen Car is handed over through the
                // DataBridge singleton rather than in the intent.
                if (position != 0) {
                    Intent intent = new Intent(context, DetailCarActivity.class);
                    intent.putExtra("TRANFER", true);
                    DataBridge.getInstance().setCar(searchAdapter.getItem(position));
                    startActivityForResult(intent, Constants.REQUEST_EDIT);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only redraws the existing items after an edit; nothing is fetched again.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_EDIT) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the empty list when no sort is stored in preferences.
     */
    private void loadSort() {
        if (ECSharePreferences.getSort(context) != null)
            sort = ActionSort.fromJSONArray(ECSharePreferences.getSort(context));
    }

    private void bindFirstData() {
        try {
            // Without extras, bundle is null and the exception is logged, leaving only the
            // placeholder on screen.
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("SearchResult")) {
                String searchResultData = bundle.getString("SearchResult");
                searchResponse = SearchResponse.initFromJson(searchResultData);
                // A total of 0 shows the no-result text and leaves searchRequest null.
                if (searchResponse != null && searchResponse.total > 0) {
                    searchAdapter.setTotal(searchResponse.total);
                    searchAdapter.addAll(searchResponse.data);
                    searchRequest = SearchRequest.initFromJson(bundle.getString("SearchRequest"));
                    noResult.setVisibility(View.GONE);
                } else {
                    noResult.setVisibility(View.VISIBLE);
                }
            } else if (bundle.containsKey("SearchRequest")) {
                searchRequest = SearchRequest.initFromJson(bundle.getString("SearchRequest"));
                horizontalProgressBar.setVisibility(View.VISIBLE);
                getSearchAsync();
            }

        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void findViews() {
        noResult = (TextView) findViewById(R.id.no_result);
        gridView = (StaggeredGridView) findViewById(R.id.gridview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        horizontalProgressBar = (ProgressBar) findViewById(R.id.horizontalProgressBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_result, menu);
        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        // Saving a search is offered only to logged-in users.
        favoriteItem.setVisible(storedInfoData.isLoggedIn());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_favorite:
                addSearchFilterAsync();
                break;
            case R.id.action_sort:
                showDialogSort();
                break;
            default:
                break;
        }
        return true;
    }

    private void showDialogSort() {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(getString(R.string.sort_dialog))
                .customView(R.layout.view_dialog_sort, false)
                .autoDismiss(true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();

        View view = dialog.getCustomView();

        final RadioGroup fieldGroup = (RadioGroup) view.findViewById(R.id.group_field);
        final RadioGroup orderGroup = (RadioGroup) view.findViewById(R.id.group_order);
        if (actionSort != null) {
            // Preselects from the last sort: any field other than datecreate or price checks
            // kilometers, and any type other than asc checks descending.
            if (actionSort.field.equalsIgnoreCase("datecreate"))
                fieldGroup.check(R.id.radio_date_time);
            else if (actionSort.field.equalsIgnoreCase("price"))
                fieldGroup.check(R.id.radio_price);
            else fieldGroup.check(R.id.radio_km);

            if (actionSort.type.equalsIgnoreCase("asc"))
                orderGroup.check(R.id.radio_icr);
            else orderGroup.check(R.id.radio_dec);
        }
        // On OK, the checked buttons are copied into actionSort; a group with nothing checked
        // leaves that part of the sort unchanged.
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (actionSort == null) {
                    actionSort = new ActionSort();
                }
                switch (fieldGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_date_time:
                        actionSort.field = "datecreate";
                        break;
                    case R.id.radio_price:
                        actionSort.field = "price";
                        break;
                    case R.id.radio_km:
                        actionSort.field = "kilometer";
                        break;
                    default:
                        break;
                }
                switch (orderGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_icr:
                        actionSort.type = "asc";
                        break;
                    case R.id.radio_dec:
                        actionSort.type = "desc";
                        break;
                    default:
                        break;
                }
                // The list is emptied first, so it holds exactly one sort entry.
                sort.clear();
                sort.add(actionSort);
                // No request to re-run when the first search returned nothing
                if (searchRequest != null) {
                    // Clearing the cursor, the old reply and the adapter restarts results from the
                    // first page in the new order, instead of appending to the old list; the header
                    // placeholder goes back at position 0.
                    searchRequest.pageNext = null;
                    searchResponse = null;
                    searchAdapter.clear();
                    searchAdapter.add(new Car());
                    searchRequest.sort = sort;
                    getSearchAsync();
                }
            }
        });
    }

    private void getSearchAsync() {
        // Sends the current searchRequest, including pageNext and sort, so callers must have set
        // searchRequest.
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/search", searchRequest.toJSON(), false);
    }

    private void addSearchFilterAsync() {
        // A null request, as after an empty first result, sends nothing.
        if (searchRequest != null) {
            callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/saveSearch", searchRequest.toJSON(), false);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        progressBar.setVisibility(View.GONE);
        horizontalProgressBar.setVisibility(View.GONE);
        try {
            // Replies are told apart by URL, so these strings must match the ones passed to
            // callApi.
            switch (url) {
                case "https://api.example:4433/api/v2.0/car/search":
                    JSONObject jsonObject = result.getJSONObject("response");
                    // searchResponse is replaced even when the page is empty, so the next
                    // load-more sends this reply's pageNext.
                    searchResponse = SearchResponse.initFromJson(jsonObject.toString());
                    // An empty or missing data list appends nothing and leaves the grid's
                    // load-more unfinished.
                    if (searchResponse != null && searchResponse.data != null && searchResponse.data.size() > 0) {
                        searchAdapter.addAll(searchResponse.data);
                        searchAdapter.setTotal(searchResponse.total);
                        gridView.onLoadMoreComplete();
                        Logs.log("SearchResponse", "size: " + searchResponse.data.size());
                    }

                    break;
                case "https://api.example:4433/api/v2.0/car/saveSearch":
                    // Shows the server's description text and sets the saved-search update flag in
                    // StoreBaseData.
                    showAlertDialog(result.optString("description"));
                    storeBaseData.setHasUpdateSaveSearch(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject result) {
        progressBar.setVisibility(View.GONE);
        horizontalProgressBar.setVisibility(View.GONE);
        // A failed page ends the load-more, so scrolling asks for it again.
        gridView.onLoadMoreComplete();
        if (result != null) {
            // A null result only hides the bars, with no message.
            showAlertDialog(result.optString("description"));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
