/*
 * Fetches the future fairs once the host activity is ready and shows them in a list. onCreate
 * registers this fragment as the receiver for callApi, onActivityCreated posts the FUTURE type,
 * and getDataSuccess appends the returned "data" array to the adapter; onError only stops the
 * loading indicators. A tap turns the chosen FairInfo back into JSON and starts FairDetailActivity
 * with it.
 */
package masd.mobi.excar.fragments;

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

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.FairDetailActivity;
import masd.mobi.excar.adapters.FairFutureAdapter;
import masd.mobi.excar.enums.FairTimeTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.FairInfo;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists fairs of type FUTURE, the twin of FairPastFragment. Tapping an item opens
 * FairDetailActivity with that item as JSON.
 */
public class FairFutureFragment extends BaseFragment implements DataReturnListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private FairFutureAdapter adapter;
    private ProgressBar progressBar;

    public FairFutureFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before callApi in onActivityCreated, so the reply has a listener to reach.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the past-fairs layout; findViews expects its swipeLayout, listview and
        // progressBar ids.
        View view = inflater.inflate(R.layout.fragment_fair_past, null);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            JSONObject jsonRequest = new JSONObject();
            // The enum's toString value is sent as the type filter.
            jsonRequest.put("type", FairTimeTypeEnum.FUTURE.toString());
            // The same endpoint string is matched in getDataSuccess, so both must be changed
            // together or the reply is ignored.
            callApi(Request.Method.POST, "https://api.carmarket.example:4433/api/v2.0/session/getList", jsonRequest.toString(), false);
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void findViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        listView = (LoadMoreListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        adapter = new FairFutureAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull to refresh is enabled only while the first row is at the top, so a downward
                // drag mid-list scrolls the list instead.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, FairDetailActivity.class);
                // The JSON string goes into the "DATA" extra that FairDetailActivity parses with
                // FairInfo.fromJSON.
                intent.putExtra("DATA", adapter.getItem(position).toJSON());
                startActivity(intent);
            }
        });
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] vars) {
        // Both indicators are cleared before parsing, so they stop even if the body cannot be
        // read.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            switch (url) {
                case "https://api.carmarket.example:4433/api/v2.0/session/getList":
                    // A null "response" adds nothing; otherwise the items are appended to whatever
                    // the adapter already holds, not swapped in.
                    if (!result.isNull("response")) {
                        JSONArray jsonArray = result.getJSONObject("response").getJSONArray("data");
                        adapter.addAll(FairInfo.fromJSONArray(jsonArray.toString()));
                    }
                    break;
            }
        } catch (Exception e) {
            // A missing "data" key or a malformed item is only logged, and the list keeps its
            // earlier rows.
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject result) {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }
}
