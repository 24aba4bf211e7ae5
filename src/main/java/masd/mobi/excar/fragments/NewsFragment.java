/*
 * Shows a paged list of articles loaded by POST from the backend's topic list endpoint. One
 * TopicRequest holds the page number: scrolling to the end raises it, pull-to-refresh resets it to
 * 0, and a failed request takes it back. Replies arrive through the DataReturnListener callbacks;
 * a page-0 reply replaces the list and later pages append to it. Tapping an article opens the
 * detail screen with the article passed as JSON.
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

public class NewsFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private TopicAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TopicRequest topicRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, null);

        findViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only while the first reply is still awaited; a reply hides progressBar.
                if (progressBar.getVisibility() == View.VISIBLE)
                    swipeRefreshLayout.setRefreshing(true);
            }
        }, 50);

        // All paging state lives in this one request object, which load-more and refresh reuse and
        // change in place.
        topicRequest = new TopicRequest(TopicTypeEnum.ARTICLE);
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

                // Pull-to-refresh works only while the first row is at the top, so a downward
                // swipe in the middle of the list scrolls it instead of reloading.
                if (firstVisibleItem == 0)
                    swipeRefreshLayout.setEnabled(true);

                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the fetch; onError lowers it again. For example, if
                // page 2 fails, pageNext returns to 1 and the next load-more asks for page 2
                // again.
                topicRequest.pageNext++;
                feedDataAsync();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ends any pending load-more state, then restarts from page 0 so the reply
                // replaces the list.
                listView.onLoadMoreComplete();
                topicRequest.pageNext = 0;
                feedDataAsync();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DetailInfoActivity.class);
                // The detail screen gets the tapped topic as JSON under "DATA" and the article
                // type under "TYPE".
                intent.putExtra("DATA", adapter.getItem(position).toJSON());
                intent.putExtra("TYPE", TopicTypeEnum.ARTICLE);
                startActivity(intent);
            }
        });
    }

    private void feedDataAsync() {
        // The request JSON is the body. getDataSuccess receives the same JSON back as jsonParam,
        // which it uses to tell which page a reply belongs to.
        callApi(Request.Method.POST, "https://backend.example:4433/api/v2.0/topic/getList", topicRequest.toJSON(), false);
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // Any reply, whatever its content, stops both the first-load bar and the refresh spinner.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            switch (url) {
                case "https://backend.example:4433/api/v2.0/topic/getList": {
                    Response<TopicResponse> response = Response.initFromJson(result.toString(), new TypeToken<Response<TopicResponse>>() {
                    }.getType());

                    if (response != null) {
                        // The page comes from the echoed request, not from the current
                        // topicRequest, so each reply is matched to the page it was asked for even
                        // if pageNext has changed since.
                        TopicRequest request = TopicRequest.fromJSON(jsonParam);
                        // the first page replaces the current list
                        if (request.pageNext == 0)
                            adapter.clear();

                        // Items are added only when the page has any. A page-0 reply has already
                        // cleared the list, so an empty first page leaves the list empty.
                        if (response.response != null && response.response.data != null && response.response.data.size() > 0) {
                            adapter.addAll(response.response.data);
                            listView.onLoadMoreComplete();
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            // Parse failures are only logged; the loaders were already hidden above.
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
    public void onClick(View v) {

    }
}
