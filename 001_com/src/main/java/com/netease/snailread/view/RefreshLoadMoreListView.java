package com.netease.snailread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that asks for the next page when it is scrolled to its last row. The screen answers in
 * onLoadMore by showing the loading footer (startLoadMore and its other names) when there is a
 * next page, and hides it with stopLoading when the page has come. No new request is made while
 * the footer shows.
 */
public class RefreshLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListener {
        void onLoadMore();
    }

    public interface LoadMoreListener extends RefreshListener {
    }

    private RefreshListener loadMoreListener;
    private OnScrollListener outerScrollListener;
    private final LinearLayout footer;
    private boolean loadingMore;
    private boolean lastRowShown;

    public RefreshLoadMoreListView(Context context) {
        this(context, null);
    }

    public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshLoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView label = new TextView(context);
        label.setText("Loading...");
        label.setPadding(padding, 0, 0, 0);
        footer.addView(label);
        footer.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setLoadMoreListener(RefreshListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    public View getLoadingFooter() {
        return footer;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Shows the loading footer: a page is on its way. */
    public void startLoadMore() {
        loadingMore = true;
        footer.setVisibility(View.VISIBLE);
    }

    public void startLoading() {
        startLoadMore();
    }

    public void startLoadingMore() {
        startLoadMore();
    }

    public void showLoadingMore() {
        startLoadMore();
    }

    /** Hides the loading footer: the page has come (or failed). */
    public void stopLoading() {
        loadingMore = false;
        footer.setVisibility(View.GONE);
    }

    public void onLoadComplete() {
        stopLoading();
    }

    /** Asks for the next page now, unless one is on its way. */
    public void loadMore() {
        if (!loadingMore && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        int rows = totalItemCount - getFooterViewsCount();
        int lastVisible = firstVisibleItem + visibleItemCount - 1;
        boolean shown = rows > 0 && visibleItemCount > 0 && lastVisible >= rows - 1;
        // only the move onto the last row asks, not every scroll step while it shows
        if (shown && !lastRowShown) {
            loadMore();
        }
        lastRowShown = shown;
    }
}
