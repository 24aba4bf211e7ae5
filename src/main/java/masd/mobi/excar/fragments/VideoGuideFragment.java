/*
 * Shows a paged list of video topics. feedDataAsync posts topicRequest, and getDataSuccess fills
 * the adapter from the reply, clearing it first when the reply is for page 0.
 * topicRequest.pageNext is the shared state: scrolling to the end raises it, pull-to-refresh sets
 * it to 0, and onError takes back a failed next page. Tapping a row opens DetailInfoActivity with
 * that topic as JSON and the VIDEO type.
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

import java.lang.reflect.Type;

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

public class VideoGuideFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private ProgressBar progressBar;

    // values
    private TopicRequest topicRequest;
    private TopicAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_guide, null);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the swipe spinner as well while the first page loads, checked 50 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only while the first reply is still awaited; a reply hides progressBar.
                if (progressBar.getVisibility() == View.VISIBLE)
                    swipeRefreshLayout.setRefreshing(true);
            }
        }, 50L);

        // init value
        topicRequest = new TopicRequest(TopicTypeEnum.VIDEO);
        // topicRequest must be set before this call, because feedDataAsync serialises it.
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
                // Pull-to-refresh is allowed only while row 0 is the first visible row, so pulling
                // down in the middle of the list scrolls it instead of refreshing.
                if (firstVisibleItem == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page. onError lowers pageNext again if this request fails.
                topicRequest.pageNext++;
                feedDataAsync();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ends any pending load-more and restarts at page 0, and the reply to that page
                // clears the list.
                listView.onLoadMoreComplete();
                topicRequest.pageNext = 0;
                feedDataAsync();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DetailInfoActivity.class);
                // Passes the tapped topic as JSON under DATA and the list type under TYPE.
                intent.putExtra("DATA", adapter.getItem(position).toJSON());
                intent.putExtra("TYPE", TopicTypeEnum.VIDEO);
                startActivity(intent);
            }
        });
    }

    private void feedDataAsync() {
        callApi(Request.Method.POST, "https://backend.example:4433/api/v2.0/topic/getList", topicRequest.toJSON(), false);
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        try {
            // Only the topic list endpoint is handled, and replies for any other url are ignored.
            switch (url) {
                case "https://backend.example:4433/api/v2.0/topic/getList":
                    Type typeToken = new TypeToken<Response<TopicResponse>>() {
                    }.getType();
                    Response<TopicResponse> response = Response.initFromJson(result.toString(), typeToken);
                    if (response != null) {
                        // The page is read from the JSON sent with this request, not from the
                        // field, because the field may have changed since the request was sent.
                        TopicRequest topicRequest = TopicRequest.fromJSON(jsonParam);
                        if (topicRequest.pageNext == 0)
                            adapter.clear();
                        // Only a non-empty page is added to the list and ends the load-more state.
                        if (response.response != null && response.response.data != null && response.response.data.size() > 0) {
                            adapter.addAll(response.response.data);
                            listView.onLoadMoreComplete();
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            // Parse errors are only logged. The progress bar and spinner were already hidden
            // above.
            Logs.log(e);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onError(JSONObject result) {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // A failed next page is taken back, so the next scroll to the end asks for it again.
        if (topicRequest.pageNext > 0)
            topicRequest.pageNext--;
        // Ends the load-more state so the list can ask again when scrolled to the end.
        listView.onLoadMoreComplete();
    }
}
