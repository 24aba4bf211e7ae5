/*
 * Shows a list of expert topics: once the activity is created it posts one list request and
 * appends the topics in the reply to a TopicAdapter. Tapping a row opens DetailInfoActivity with
 * that topic's JSON and the EXPERTS type. The progress bar and the swipe spinner cover the wait
 * for the first reply, and getDataSuccess and onError both clear them. A pull to refresh only
 * stops the spinner and sends no new request.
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

public class ExpertFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private TopicAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the DataReturnListener, whose getDataSuccess and onError
        // below handle the topic list reply.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expert, null);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is started 50 ms later from a posted task rather than directly, and the
        // visibility check skips it if a reply has already come in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only while the first reply is still awaited; a reply hides progressBar.
                if (progressBar.getVisibility() == View.VISIBLE)
                    swipeRefreshLayout.setRefreshing(true);
            }
        }, 50);
        feedDataAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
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
                // Enable or disable swipe refresh when scroll view
                if (firstVisibleItem == 0) {
                    // Swipe refresh works only at the top of the list, so a downward drag in
                    // mid-list scrolls the list instead of starting a refresh.
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh just stops the spinner; the list is neither cleared nor requested
                // again.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DetailInfoActivity.class);
                // The topic goes to DetailInfoActivity as JSON under "DATA", with the EXPERTS type
                // under "TYPE".
                intent.putExtra("DATA", adapter.getItem(position).toJSON());
                intent.putExtra("TYPE", TopicTypeEnum.EXPERTS);
                startActivity(intent);
            }
        });
    }

    private void feedDataAsync() {
        // The request body is a TopicRequest for the EXPERTS type, and the reply comes back by URL
        // to getDataSuccess.
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/topic/getList", new TopicRequest(TopicTypeEnum.EXPERTS).toJSON(), false);
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // Both loading indicators are cleared before parsing, so they stop even when the reply is
        // empty or fails to parse.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            // Only the topic list URL is handled here; a reply for any other URL clears the
            // indicators and is otherwise ignored.
            switch (url) {
                case "https://api.example:4433/api/v2.0/topic/getList":
                    Response<TopicResponse> response = Response.initFromJson(result.toString(), new TypeToken<Response<TopicResponse>>() {
                    }.getType());
                    // A missing or empty data list adds nothing, and addAll appends, so the list
                    // holds exactly what the single request returned.
                    if (response != null && response.response != null && response.response.data != null && response.response.data.size() > 0) {
                        adapter.addAll(response.response.data);
                    }
                    break;
            }
        } catch (Exception e) {
            // Parse errors are only logged, which leaves the list as it was.
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject result) {
        // On failure both indicators stop and the list stays empty, with no message shown.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }
}
