/*
 * Shows cars from the car list endpoint, requested with the POSTED list type, in a staggered grid
 * whose adapter always keeps a blank Car at position 0. A load starts when the activity is
 * created, after a pull-to-refresh and after an OK REQUEST_REVIEW result, each only while the user
 * is logged in. Every load goes through getCarAsync and ends in getDataSuccess or onError, and
 * both of those stop the progress bar and the refresh spinner. Because of the placeholder, real
 * cars sit at adapter index 1 and up, and item clicks skip slot 0.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.reflect.TypeToken;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.DetailCarActivity;
import masd.mobi.excar.adapters.PostedCarAdapter;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.ListCarTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.requests.ListCarRequest;
import masd.mobi.excar.models.responses.Response;
import masd.mobi.excar.models.responses.SearchResponse;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;

import org.json.JSONObject;

public class GaraPostedFragment extends BaseFragment implements DataReturnListener,
        View.OnClickListener {
    private StaggeredGridView gridView;
    private ProgressBar progressBar;
    private StoreBaseData storeBaseData;
    private StoredInfoData storedInfoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    // adapter
    private PostedCarAdapter searchAdapter;
    // request
    private ListCarRequest listCarRequest;
    /**
     * Last parsed response, replaced on each successful load.
     */
    private SearchResponse searchResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this fragment, which implements getDataSuccess and onError, to BaseFragment as its
        // data listener.
        setDataReturnListener(this);
        storeBaseData = StoreBaseData.getInstance(context);
        storedInfoData = StoredInfoData.getInstance(context);
        // Built once and reused, so every reload sends the same POSTED request body.
        listCarRequest = new ListCarRequest(ListCarTypeEnum.POSTED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gridview, null);
        findViews(view);
        searchAdapter = new PostedCarAdapter(context);
        // Placeholder at position 0, added before any data arrives. Click handling and reloads
        // both rely on it being there.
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
                    // start DetailCarActivity by using JSON object
                    Intent intent = new Intent(context, DetailCarActivity.class);
                    // The car travels as JSON in the DATA extra; the click position maps straight
                    // to an adapter index, where 0 is the placeholder.
                    intent.putExtra("DATA", searchAdapter.getItem(position).toJSON());
                    // Started from the parent fragment rather than this one, so the result is
                    // delivered through the parent.
                    getParentFragment().startActivityForResult(intent, Constants.REQUEST_REVIEW);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load; for a logged-out user it is skipped and the grid holds only the placeholder.
        if (storedInfoData.isLoggedIn()) {
            getCarAsync();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the review screen reloads the list; any other result keeps the
        // current items.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_REVIEW:
                    // Reload Car
                    if (storedInfoData.isLoggedIn()) {
                        getCarAsync();
                    }

                    break;
            }
        }
    }

    private void findViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        gridView = (StaggeredGridView) view.findViewById(R.id.gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only at the very top of the grid: a distance of 0
                // enables it and any scrolled offset disables it, so a downward swipe in mid-list
                // scrolls instead of refreshing.
                int dist = gridView.getDistanceToTop();
                if (dist == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (storedInfoData.isLoggedIn()) {
                    getCarAsync();
                } else {
                    // No request is sent here, so nothing else would end the spinner that the
                    // swipe started.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void getCarAsync() {
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/getList", listCarRequest.toJSON(), false);
    }

    @Override
    public void getDataSuccess(String api, JSONObject jsonObjectResponse, String result, Object[] shareParams) {
        // The indicators are reset before parsing, so a parse failure caught below still leaves no
        // spinner.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            switch (api) {
                case "https://api.example:4433/api/v2.0/car/getList":
                    // The whole body is parsed with a TypeToken so the generic Response wrapper
                    // keeps SearchResponse as its payload type.
                    Response<SearchResponse> response = Response.initFromJson(jsonObjectResponse.toString(), new TypeToken<Response<SearchResponse>>() {
                    }.getType());
                    if (response != null) {
                        searchResponse = response.response;
                        // init adapter
                        if (searchResponse != null) {
                            // A null data field leaves the current list untouched, while an empty
                            // list still clears it down to the placeholder.
                            if (searchResponse.data != null) {
                                // Clear, then re-add the placeholder, so a reload replaces the
                                // list (even with an empty one) and position 0 stays blank.
                                searchAdapter.clear();
                                searchAdapter.add(new Car());
                                searchAdapter.addAll(searchResponse.data);
                                searchAdapter.setTotal(searchResponse.total);
                                gridView.onLoadMoreComplete();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any parse or cast failure is logged and the grid keeps whatever it showed before.
            Logs.log(ex);
        }
    }

    @Override
    public void onError(JSONObject jsonObjectResponse) {
        // A failed load keeps the current list and only stops both loading indicators.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {

    }
}
