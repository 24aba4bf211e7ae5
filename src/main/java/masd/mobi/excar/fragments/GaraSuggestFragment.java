/*
 * Shows cars from the car list endpoint, requested with the SUGGEST list type, in a staggered grid
 * whose adapter keeps a blank Car at position 0. Data is loaded once, when the activity is created
 * and the user is logged in, because pull-to-refresh is switched off. Results arrive in
 * getDataSuccess or onError. Tapping a car hands it to DetailCarActivity through the DataBridge
 * singleton rather than as an extra, and an OK REQUEST_EDIT result only redraws the grid.
 */
package masd.mobi.excar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.etsy.android.grid.StaggeredGridView;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.DetailCarActivity;
import masd.mobi.excar.adapters.CarAdapter;
import masd.mobi.excar.controller.DataBridge;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.ListCarTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.requests.ListCarRequest;
import masd.mobi.excar.models.responses.SearchResponse;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;

import org.json.JSONObject;

public class GaraSuggestFragment extends BaseFragment implements DataReturnListener,
        View.OnClickListener {
    private StaggeredGridView gridView;
    private ProgressBar progressBar;
    private StoreBaseData storeBaseData;
    private StoredInfoData storedInfoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    // adapter
    private CarAdapter searchAdapter;
    // request
    private ListCarRequest searchRequest;
    private SearchResponse searchResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment, which implements getDataSuccess and onError, with BaseFragment
        // as its data listener.
        setDataReturnListener(this);
        storeBaseData = StoreBaseData.getInstance(context);
        storedInfoData = StoredInfoData.getInstance(context);
        // Built once, so every load sends the same SUGGEST request body.
        searchRequest = new ListCarRequest(ListCarTypeEnum.SUGGEST);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gridview, null);
        findViews(view);
        searchAdapter = new CarAdapter(context,R.layout.item_car);
        // Blank first slot; clicks at position 0 are ignored and later data is appended after it.
        searchAdapter.add(new Car());
        gridView.setAdapter(searchAdapter);
        gridView.setOnLoadMoreListener(new StaggeredGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // item car
                if (position != 0) {
                    // start DetailCarActivity, handing the car over through DataBridge
                    Intent intent = new Intent(context, DetailCarActivity.class);
                    // The TRANFER flag travels with the DataBridge hand-off on the next line. The
                    // car must be stored there before startActivityForResult so it is already set
                    // when the detail screen starts.
                    intent.putExtra("TRANFER", true);
                    DataBridge.getInstance().setCar(searchAdapter.getItem(position));
                    // Called on this fragment itself, so the REQUEST_EDIT result comes back to
                    // this fragment's onActivityResult.
                    startActivityForResult(intent, Constants.REQUEST_EDIT);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (storedInfoData.isLoggedIn()) {
            getCarAsync();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_EDIT:
                    // Redraws from the adapter's current items without sending a new request.
                    searchAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void findViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        gridView = (StaggeredGridView) view.findViewById(R.id.gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Swipe refresh stays disabled, so the user has no way to trigger a reload from this
        // screen.
        swipeRefreshLayout.setEnabled(false);
    }

    private void showDialogSort() {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(getString(R.string.sort_dialog))
                .customView(R.layout.view_dialog_sort, false)
                .autoDismiss(true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
        // The custom view exists only once the dialog is built, so the radio groups are looked up
        // after show().
        View view = dialog.getCustomView();
        RadioGroup group_field = (RadioGroup) view.findViewById(R.id.group_field);
        RadioGroup group_order = (RadioGroup) view.findViewById(R.id.group_order);
        dialog.getBuilder().callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
            }
        });
    }

    private void getCarAsync() {
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/getList", searchRequest.toJSON(), false);
    }

    @Override
    public void getDataSuccess(String api, JSONObject jsonObjectResponse, String result, Object[] shareParams) {
        // Hidden before parsing so a caught exception still removes the loading indicator; the
        // swipe spinner needs no reset because refresh is disabled.
        progressBar.setVisibility(View.GONE);
        try {
            switch (api) {
                case "https://api.example:4433/api/v2.0/car/getList":
                    // Only the response sub-object is parsed, straight into SearchResponse; a
                    // missing or null response field skips the update entirely.
                    if (!jsonObjectResponse.isNull("response")) {
                        JSONObject jsonObject = jsonObjectResponse.getJSONObject("response");
                        searchResponse = SearchResponse.initFromJson(jsonObject.toString());
                        // init adapter
                        if (searchResponse != null) {
                            // Items are appended after whatever the adapter holds, with nothing
                            // cleared, so the placeholder at 0 stays first. A null or empty list
                            // leaves the grid unchanged.
                            if (searchResponse.data != null && searchResponse.data.size() > 0) {
                                searchAdapter.addAll(searchResponse.data);
                                searchAdapter.setTotal(searchResponse.total);
                                gridView.onLoadMoreComplete();
                            }
                        }
                    }
                    break;
                default:
            }
        } catch (Exception ex) {
            // Any failure, such as a field of the wrong JSON type, is logged and the grid keeps
            // its contents.
            Logs.log(ex);
        }
    }

    @Override
    public void onError(JSONObject jsonObjectResponse) {
        // An error only stops the progress bar; the grid keeps what it already shows.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }
}
