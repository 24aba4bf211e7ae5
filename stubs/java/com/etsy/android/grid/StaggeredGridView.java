// Stand-in for the Etsy StaggeredGridView with load-more: a two-column GridView that asks once for the next page near its end.
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class StaggeredGridView extends GridView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** How many items from the end the next page is asked for. */
    private static final int LOAD_MORE_THRESHOLD = 2;

    private OnLoadMoreListener onLoadMoreListener;

    private OnScrollListener onScrollListener;

    private boolean loadingMore;

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (onLoadMoreListener != null && !loadingMore && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - LOAD_MORE_THRESHOLD) {
                    loadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Lets the grid ask for a page again. */
    public void onLoadMoreComplete() {
        loadingMore = false;
    }

    /** How far the grid is scrolled down from its top; 0 at the top. */
    public int getDistanceToTop() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        return getFirstVisiblePosition() / getNumColumns() * first.getHeight() + getPaddingTop() - first.getTop();
    }
}
