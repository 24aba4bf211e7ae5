/*
 * Lists the cars shown at one fair in a staggered grid that loads page by page. onActivityCreated
 * copies the id from setFairInfo into a session-type ListCarRequest and posts it. getDataSuccess
 * appends each page of cars. Reaching the end of the grid copies the next-page marker from the
 * last response and posts again. Tapping a car hands it to DetailCarActivity through DataBridge,
 * and the grid is redrawn when that activity returns RESULT_OK.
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

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.DetailCarActivity;
import masd.mobi.excar.adapters.CarAdapter;
import masd.mobi.excar.controller.DataBridge;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.ListCarTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.FairInfo;
import masd.mobi.excar.models.requests.ListCarRequest;
import masd.mobi.excar.models.responses.SearchResponse;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;

import org.json.JSONObject;

public class FairListCarFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {

    private StoredInfoData storedInfoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StaggeredGridView gridView;
    private CarAdapter carAdapter;
    private ProgressBar progressBar;

    private FairInfo fairInfo;
    private ListCarRequest listCarRequest;
    private SearchResponse searchResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
        storedInfoData = StoredInfoData.getInstance(context);
        listCarRequest = new ListCarRequest(ListCarTypeEnum.SESSION);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gridview, null);
        findViews(view);

        carAdapter = new CarAdapter(context, R.layout.item_car);
        // The adapter starts with one empty Car at position 0, so real cars begin at position 1
        // and taps at position 0 are ignored below.
        carAdapter.add(new Car());
        gridView.setAdapter(carAdapter);
        gridView.setOnLoadMoreListener(new StaggeredGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging waits for a first response, since pageNext comes from it; before that,
                // reaching the end of the grid does nothing.
                if (listCarRequest != null && searchResponse != null) {
                    listCarRequest.pageNext = searchResponse.pageNext;
                    progressBar.setVisibility(View.VISIBLE);
                    getCarAsync();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    Intent intent = new Intent(context, DetailCarActivity.class);
                    intent.putExtra("TRANFER", true);
                    // The chosen car goes through the shared DataBridge instance instead of the
                    // intent; the intent carries only a boolean flag.
                    DataBridge.getInstance().setCar(carAdapter.getItem(position));
                    // REQUEST_EDIT must match the check in onActivityResult for the grid to
                    // refresh on return.
                    startActivityForResult(intent, Constants.REQUEST_EDIT);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If setFairInfo was not called, reading fairInfo.id throws a NullPointerException, which
        // is caught and logged, so no list is ever requested.
        try {
            listCarRequest.idSession = fairInfo.id;
            getCarAsync();
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_EDIT) {
            // Only redraws the items already held; no new request is sent.
            carAdapter.notifyDataSetChanged();
        }
    }

    private void findViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        gridView = (StaggeredGridView) view.findViewById(R.id.gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Pull-to-refresh is turned off, so the layout serves only as a holder for the grid.
        swipeRefreshLayout.setEnabled(false);
    }

    private void getCarAsync() {
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/getList", listCarRequest.toJSON(), false);
    }

    @Override
    public void getDataSuccess(String url, JSONObject response, String jsonResquest, Object[] objects) {
        // The spinner is hidden for every response, before the URL is even checked.
        progressBar.setVisibility(View.GONE);
        try {
            switch (url) {
                case "https://api.example:4433/api/v2.0/car/getList":
                    if (!response.isNull("response")) {
                        JSONObject jsonObject = response.getJSONObject("response");
                        searchResponse = SearchResponse.initFromJson(jsonObject.toString());
                        // A missing, unparsable or empty page leaves the grid and the stored count
                        // unchanged.
                        if (searchResponse != null && searchResponse.data != null && searchResponse.data.size() > 0) {
                            carAdapter.addAll(searchResponse.data);
                            // The server's total goes to the adapter together with the appended
                            // cars.
                            carAdapter.setTotal(searchResponse.total);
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
    public void onError(JSONObject response) {
        // Errors stop the spinner and let the grid ask for the page again. Loaded cars stay as
        // they are.
        progressBar.setVisibility(View.GONE);
        gridView.onLoadMoreComplete();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Must be called before onActivityCreated, which reads the id from this object to request the
     * first page.
     */
    public void setFairInfo(FairInfo fairInfo) {
        this.fairInfo = fairInfo;
    }
}
