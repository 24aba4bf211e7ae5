/*
 * Shows a paged, pull-to-refresh list of topics of type EVALUATION and opens a tapped one in
 * DetailInfoActivity. onActivityCreated builds one TopicRequest that every fetch shares. Scrolling
 * to the end raises its pageNext, a pull resets it to 0, and each change is followed by
 * feedDataAsync, which posts the request as JSON. Replies come back through getDataSuccess, which
 * reads the page from the echoed request to decide whether to clear the adapter, and through
 * onError, which stops the spinners and takes back a failed next page.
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

public class AppreciateFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private TopicAdapter adapter;
    private TopicRequest topicRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the DataReturnListener, whose getDataSuccess and onError
        // below handle the replies to callApi.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appreciate, null);
        // findViews must run here, because onActivityCreated and the reply methods use the views
        // and adapter it stores.
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If no reply has hidden progressBar within 50 ms, the swipe spinner is shown as well, so
        // it appears only when the first load is slow.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only while the first reply is still awaited; a reply hides progressBar.
                if (progressBar.getVisibility() == View.VISIBLE)
                    swipeRefreshLayout.setRefreshing(true);
            }
        }, 50);
        // One request object is kept for the fragment's life, and only its pageNext changes
        // between fetches.
        topicRequest = new TopicRequest(TopicTypeEnum.EVALUATION);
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
                // Pull-to-refresh is allowed only while the first row is in view, so a downward
                // pull in the middle of the list scrolls instead of reloading.
                if (firstVisibleItem == 0)
                    swipeRefreshLayout.setEnabled(true);
                else swipeRefreshLayout.setEnabled(false);
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Moves to the next page before fetching, and onError steps back if this fetch
                // fails: e.g. pageNext 2 becomes 3, and a failure returns it to 2.
                topicRequest.pageNext++;
                feedDataAsync();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Ends any pending load-more state, then page 0 makes getDataSuccess clear the
                // adapter before adding the fresh rows.
                listView.onLoadMoreComplete();
                topicRequest.pageNext = 0;
                feedDataAsync();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DetailInfoActivity.class);
                // The tapped topic travels as its JSON form under DATA, with the list type under
                // TYPE.
                intent.putExtra("DATA", adapter.getItem(position).toJSON());
                intent.putExtra("TYPE", TopicTypeEnum.EVALUATION);
                startActivity(intent);
            }
        });
    }

    private void feedDataAsync() {
        // The same URL string is the case label in getDataSuccess, and the two must stay equal for
        // replies to be handled.
        callApi(Request.Method.POST, "https://excar.example:4433/api/v2.0/topic/getList", topicRequest.toJSON(), false);
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // Both spinners stop for any reply before parsing, so a parse failure caught below still
        // leaves the list idle.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            switch (url) {
                case "https://excar.example:4433/api/v2.0/topic/getList":
                    Response<TopicResponse> response = Response.initFromJson(result.toString(), new TypeToken<Response<TopicResponse>>() {
                    }.getType());
                    if (response != null) {
                        // The page is read from jsonParam, the request this reply answers, rather
                        // than from the field, which may already have moved on; this local shadows
                        // the field.
                        TopicRequest topicRequest = TopicRequest.fromJSON(jsonParam);
                        // Only a page-0 reply replaces the list; replies for other pages append to
                        // it.
                        if (topicRequest.pageNext == 0)
                            adapter.clear();
                        if (response.response != null)
                            if (response.response.data != null) {
                                // Rows are added, and load-more is marked complete, only when the
                                // page holds at least one item.
                                if (response.response.data.size() > 0) {
                                    adapter.addAll(response.response.data);
                                    listView.onLoadMoreComplete();
                                }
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
        // Ends the load-more state so that a later scroll to the end can ask again.
        listView.onLoadMoreComplete();
    }

    @Override
    public void onClick(View v) {

    }
}
