/*
 * Shows the list of affiliate topics. Once the activity is created, the fragment posts a
 * TopicRequest for the affiliate type, and the success callback parses the reply and appends its
 * items to the TopicAdapter behind a LoadMoreListView. Tapping a row opens DetailInfoActivity with
 * that topic as JSON and the affiliate type. Pulling to refresh only stops the spinner and sends
 * no new request. Both callbacks hide the progress bar and stop the spinner, whether the request
 * succeeds or fails.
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
import com.google.gson.reflect.TypeToken;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.DetailInfoActivity;
import masd.mobi.excar.adapters.TopicAdapter;
import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.requests.TopicRequest;
import masd.mobi.excar.models.responses.Response;
import masd.mobi.excar.models.responses.TopicResponse;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.LoadMoreListView;

import org.json.JSONObject;

public class AffiliatesFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {

    private LoadMoreListView listView;
    private TopicAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes results of callApi into getDataSuccess and onError below.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_affiliates, null);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        feedDataAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void findViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        listView = (LoadMoreListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        adapter = new TopicAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is the first visible one, so
                // dragging down in a scrolled list scrolls instead of refreshing.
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
                // Refreshing just stops the indicator; the list is neither cleared nor reloaded.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DetailInfoActivity.class);
                // The tapped topic goes over as a JSON string under "DATA", with its type under
                // "TYPE".
                intent.putExtra("DATA", adapter.getItem(position).toJSON());
                intent.putExtra("TYPE", TopicTypeEnum.AFFILIATE);
                startActivity(intent);
            }
        });
    }

    private void feedDataAsync() {
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/topic/getList", new TopicRequest(TopicTypeEnum.AFFILIATE).toJSON(), false);
    }

    @Override
    public void getDataSuccess(String uri, JSONObject result, String tag, Object[] params) {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            // Results are matched by request address; a reply from any other address is ignored
            // after the spinners stop.
            switch (uri) {
                case "https://api.example:4433/api/v2.0/topic/getList":
                    Response<TopicResponse> responseTopic = Response.initFromJson(result.toString(), new TypeToken<Response<TopicResponse>>() {
                    }.getType());
                    // Every level of the parsed reply is null-checked, and an empty list leaves
                    // the adapter untouched. Items are appended, not replaced.
                    if (responseTopic != null && responseTopic.response != null && responseTopic.response.data != null && responseTopic.response.data.size() > 0) {
                        adapter.addAll(responseTopic.response.data);
                    }
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject result) {
        // On failure the list keeps whatever it already shows.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {

    }
}
