/*
 * Builds an AGENCY TopicRequest, fills in the province and brand IDs from the SendRequest JSON,
 * and posts it to the topic list endpoint. topicRequest is the shared state: load-more raises
 * pageNext, pull-to-refresh resets it to 0, and onError steps it back. getDataSuccess clears the
 * adapter on a page-0 reply and appends the received topics.
 */
package masd.mobi.excar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.adapters.TopicAdapter;
import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.requests.SendRequest;
import masd.mobi.excar.models.requests.TopicRequest;
import masd.mobi.excar.models.responses.Response;
import masd.mobi.excar.models.responses.TopicResponse;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.LoadMoreListView;

import org.json.JSONObject;

/**
 * Agencies (AGENCY topics) of the province and brand passed in "DATA", titled with the city name
 * passed in "TYPE". Paged like NewsFragment; tapping a row opens its details.
 */
public class AgencyListActivity extends BaseActivity implements DataReturnListener {
    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private TopicAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Reused for every call; only pageNext changes after onCreate.
     */
    private TopicRequest topicRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_list);
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setTitle(getIntent().getStringExtra("TYPE"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        findViews();

        topicRequest = new TopicRequest(TopicTypeEnum.AGENCY);
        try {
            SendRequest sendRequest = SendRequest.fromJSON(getIntent().getStringExtra("DATA"));
            topicRequest.provinceID = sendRequest.provinceID;
            topicRequest.brandID = sendRequest.brandID;
        } catch (Exception e) {
            Logs.log(e);
        }
        feedDataAsync();
    }

    private void findViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        listView = (LoadMoreListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        adapter = new TopicAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is visible, so scrolling up
                // inside the list does not start a refresh.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                topicRequest.pageNext++;
                feedDataAsync();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Any pending load-more state is ended before paging restarts at 0.
                listView.onLoadMoreComplete();
                topicRequest.pageNext = 0;
                feedDataAsync();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DetailInfoActivity.class);
                // The tapped topic is passed on as JSON, together with the AGENCY type.
                intent.putExtra("DATA", adapter.getItem(position).toJSON());
                intent.putExtra("TYPE", TopicTypeEnum.AGENCY);
                startActivity(intent);
            }
        });
    }

    private void feedDataAsync() {
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/topic/getList", topicRequest.toJSON(), false);
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            switch (url) {
                case "https://api.example:4433/api/v2.0/topic/getList":
                    Response<TopicResponse> response = Response.initFromJson(result.toString(), new TypeToken<Response<TopicResponse>>() {
                    }.getType());
                    // The page number is read from the TopicRequest JSON in jsonParam, not from
                    // topicRequest.
                    if (response != null) {
                        // the first page replaces the current list
                        if (TopicRequest.fromJSON(jsonParam).pageNext == 0)
                            adapter.clear();
                        // onLoadMoreComplete is called here only when the page has data.
                        if (response.response != null && response.response.data != null && response.response.data.size() > 0) {
                            adapter.addAll(response.response.data);
                            listView.onLoadMoreComplete();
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
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // A failed next page is taken back, so the next scroll to the end asks for it again.
        if (topicRequest.pageNext > 0)
            topicRequest.pageNext--;
        listView.onLoadMoreComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back. The method returns true for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
