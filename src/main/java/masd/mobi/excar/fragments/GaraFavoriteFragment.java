/*
 * Shows the signed-in user's favorite cars in a staggered grid whose first cell is a blank Car
 * used as a header. While logged in, it requests the favorite list when the activity is created,
 * and again when the detail screen returns RESULT_OK for REQUEST_EDIT. Each successful reply
 * clears the grid, puts the header back and adds the returned cars. Tapping a car, but not the
 * header, opens its detail screen through the parent fragment. Pull-to-refresh is turned off in
 * findViews.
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

import com.android.volley.Request;
import com.etsy.android.grid.StaggeredGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.DetailCarActivity;
import masd.mobi.excar.adapters.CarAdapter;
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

public class GaraFavoriteFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private SlidingMenu slidingMenu;
    private SavingSearchFragment menuFragment;
    private CarAdapter searchAdapter;
    private StoreBaseData storeBaseData;
    private StoredInfoData storedInfoData;
    private SearchResponse searchResponse;
    private ListCarRequest searchRequest;
    private StaggeredGridView gridView;

    public GaraFavoriteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
        storeBaseData = StoreBaseData.getInstance(context);
        storedInfoData = StoredInfoData.getInstance(context);

        // One request object of the favorite type is built here and reused, so every reload sends
        // the same body.
        searchRequest = new ListCarRequest(ListCarTypeEnum.FAVORITE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gridview, null);
        findViews(view);

        searchAdapter = new CarAdapter(context, R.layout.item_car);
        // The blank Car holds position 0 as the header, which is why item clicks skip position 0.
        searchAdapter.add(new Car());// add header;
        gridView.setAdapter(searchAdapter);
        gridView.setOnLoadMoreListener(new StaggeredGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    Intent intent = new Intent(context, DetailCarActivity.class);
                    // The car travels as JSON under the key DATA, for DetailCarActivity to read.
                    intent.putExtra("DATA", searchAdapter.getItem(position).toJSON());

                    // The detail screen is started from the parent fragment with REQUEST_EDIT;
                    // onActivityResult below reloads the list when that request code returns
                    // RESULT_OK.
                    getParentFragment().startActivityForResult(intent, Constants.REQUEST_EDIT);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_EDIT) {
            // Reloading only when logged in; otherwise the grid keeps its current contents.
            if (storedInfoData.isLoggedIn()) getCarAsync();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When not logged in no request is sent, so the grid shows only the header.
        if (storedInfoData.isLoggedIn()) getCarAsync();
    }

    private void findViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        gridView = (StaggeredGridView) view.findViewById(R.id.gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // No refresh listener is set, and swiping stays disabled.
        swipeRefreshLayout.setEnabled(false);
    }

    private void getCarAsync() {
        // The URL string must equal the case label in getDataSuccess for the reply to be handled.
        callApi(Request.Method.POST, "https://api.carmarket.example:4433/api/v2.0/car/getList", searchRequest.toJSON(), false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] vars) {
        // The progress bar is hidden before parsing, so a reply that fails to parse still hides
        // it.
        progressBar.setVisibility(View.GONE);
        try {
            switch (url) {
                case "https://api.carmarket.example:4433/api/v2.0/car/getList":
                    // A null response, or a response without a list, leaves the grid unchanged.
                    if (!result.isNull("response")) {
                        JSONObject jsonObject = result.getJSONObject("response");
                        searchResponse = SearchResponse.initFromJson(jsonObject.toString());
                        if (searchResponse != null && searchResponse.data != null) {
                            // The list, even an empty one, replaces the old; the header is put back
                            // first, so position 0 is still the header and the cars start at 1.
                            searchAdapter.clear();
                            searchAdapter.add(new Car());// add header
                            searchAdapter.addAll(searchResponse.data);
                            // total comes from the server and may exceed the number of cars added.
                            searchAdapter.setTotal(searchResponse.total);
                            // Tells the grid that loading has finished.
                            gridView.onLoadMoreComplete();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject result) {
        // On error the grid keeps whatever it already shows.
        progressBar.setVisibility(View.GONE);
    }
}
