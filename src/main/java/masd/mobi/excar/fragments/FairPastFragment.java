/*
 * Shows the list of fairs of the occurred type, fetched once from the server when the host
 * activity is created. onCreate registers this fragment as the data-return listener, so the
 * request posted by callApi in onActivityCreated reports back through getDataSuccess or onError.
 * findViews runs in onCreateView, before that request, because the delayed refresh check and both
 * reply handlers use progressBar and swipeRefreshLayout. A successful reply is parsed into
 * FairInfo items and appended to the adapter, and either reply hides the progress bar and stops
 * the refresh spinner. Tapping a row opens the fair's detail screen.
 */
package masd.mobi.excar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Request;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.FairDetailActivity;
import masd.mobi.excar.adapters.FairPastAdapter;
import masd.mobi.excar.enums.FairTimeTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.FairInfo;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairPastFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private FairPastAdapter adapter;
    private ProgressBar progressBar;
    private JSONObject jsonRequest;

    public FairPastFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, in onCreate, comes before onActivityCreated sends the request, so the
        // reply always has a listener to reach.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fair_past, null);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The body is a single field, type, set to the occurred value; only its string form is
            // sent.
            jsonRequest = new JSONObject();
            jsonRequest.put("type", FairTimeTypeEnum.OCCURED.toString());

            // Handler() binds to the looper of the thread running onActivityCreated, so the check
            // runs 50 ms later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only while the first reply is still awaited; a reply hides progressBar.
                    if (progressBar.getVisibility() == View.VISIBLE)
                        swipeRefreshLayout.setRefreshing(true);
                }
            }, 50);

            // The URL string must match the case label in getDataSuccess exactly, since replies
            // are routed by comparing it.
            callApi(Request.Method.POST, "https://api.carmarket.example:4433/api/v2.0/session/getList", jsonRequest.toString(), false);
        } catch (Exception e) {
            // If building the body or calling the API throws, nothing is sent, and neither reply
            // handler runs to hide the progress bar.
            Logs.log(e);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void findViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        listView = (LoadMoreListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        adapter = new FairPastAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 while any part of the first row is on screen. Only then
                // can a downward drag start a refresh; further down the list the drag scrolls the
                // list instead.
                if (firstVisibleItem == 0) {
                    swipeRefreshLayout.setEnabled(true);

                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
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
                // The fair travels as its JSON form under the key DATA, which FairDetailActivity
                // has to read back under the same key.
                intent.putExtra("DATA", adapter.getItem(position).toJSON());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] vars) {

        // Both indicators are reset before parsing, so even a reply that fails to parse stops
        // them.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            // A switch on a String compares it with equals; a url that matches no case leaves the
            // list as it is.
            switch (url) {
                case "https://api.carmarket.example:4433/api/v2.0/session/getList":
                    // isNull is true both when the key is absent and when it holds JSON null, and
                    // in either case nothing is added. A response that has no data array throws,
                    // and the exception is logged.
                    if (!result.isNull("response")) {
                        JSONArray jsonArray = result.getJSONObject("response").getJSONArray("data");
                        ArrayList<FairInfo> fairDetails = FairInfo.fromJSONArray(jsonArray.toString());
                        // addAll appends to what the adapter already holds; it doesn't replace it.
                        adapter.addAll(fairDetails);
                    }
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject result) {
        // On error the list keeps whatever it already shows.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }
}
