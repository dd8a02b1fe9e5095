/*
 * Shows a paged list of moments from followed readers for one book, taking bookId and
 * shelfBookType from the host activity's intent. A response callback is registered with
 * DataRepository in onCreate and removed in onDestroy. onCreateView reads the intent, builds the
 * views, then either requests the first page or shows the not-logged-in view. loadMoments asks for
 * page pageIndex with 20 items and stores the request id. The show*State methods switch between
 * the loading, retry, empty, not-logged-in and list views.
 */
package com.netease.snailread.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.adapter.BookMomentsAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookMomentEntity;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.List;

public class FollowedBookMomentsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private View rootView;
    private View retryLayout;
    private View retryButton;

    private View emptyView;

    private View loadingView;

    private View notLoginView;

    private View emptyNotLoginView;

    PullToRefreshRecyclerView pullRefreshView;

    private String bookId;

    private RecyclerView recyclerView;

    LoadMoreAdapter<BookMomentsAdapter> loadMoreAdapter;

    List<BookMomentEntity> moments;

    private final int initialRequestCode = 1000;

    private int shelfBookType;

    /**
     * A 1-based page number. loadMoments sends its current value.
     */
    int pageIndex = 1;

    //正在加载中
    boolean loading = false;

    /**
     * Holds the id of the latest page request, or -1 before loadMoments has run.
     */
    int requestId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is added in onCreate and removed in onDestroy, so it stays registered for
        // the fragment's whole life, not just while its view exists.
        DataRepository.getInstance().addListener(bookMomentListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The intent must be read before initViews, because the adapter built there receives
        // bookId.
        rootView = inflater.inflate(R.layout.fragment_book_moments, null);
        readIntentParams();
        initViews();
        // A page is requested only for a logged-in user. Otherwise the not-logged-in view is the
        // only one left visible.
        if (UserSession.getInstance().isLoggedIn()) {
            loadMoments();
        } else {
            showNotLoginState(true);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(bookMomentListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Sends a tracking event with the book id each time this page becomes visible to the
            // user.
            EventTracker.trackCommon15(bookId);
        }
    }

    private View.OnClickListener clickListener = new FollowedBookMomentsClickListener(this);

    private ResponseCallback bookMomentListener = new FollowedBookMomentsCallback(this);

    private void readIntentParams(){
        Intent intent = getActivity().getIntent();
        bookId = intent.getStringExtra("bookId");
        // If the extra is missing, the book type defaults to 2.
        shelfBookType = intent.getIntExtra("shelfBookType", 2);
    }

    private void initViews() {
        retryLayout = rootView.findViewById(R.id.linerarlayout_retry);
        retryButton = rootView.findViewById(R.id.retry);
        loadingView = rootView.findViewById(R.id.rl_loading);
        notLoginView = rootView.findViewById(R.id.linearLayout_not_login);
        retryButton.setOnClickListener(clickListener);
        retryLayout.setOnClickListener(clickListener);
        emptyNotLoginView = rootView.findViewById(R.id.relativeLayout_empty_not_login_login);
        emptyNotLoginView.setOnClickListener(clickListener);
        pullRefreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_recycle_view);
        // Only pulling from the bottom triggers the pull view. The first page comes from
        // onCreateView.
        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView = pullRefreshView.getRecyclerView();
        // A grid with one column lays the items out as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        BookMomentsAdapter adapter = new BookMomentsAdapter(getActivity(), R.layout.list_item_book_moment, moments, 0, bookId);
        loadMoreAdapter = new LoadMoreAdapter<BookMomentsAdapter>(getActivity(), adapter);
        // The RecyclerView shows the wrapper adapter, while the load-more listener and footer
        // state are set on the LoadMoreAdapter itself.
        recyclerView.setAdapter(loadMoreAdapter.getWrapperAdapter());
        loadMoreAdapter.setOnLoadMoreListener(new FollowedBookMomentsLoadMoreListener(this));
        loadMoreAdapter.hideLoadingMore();
        // emptyView is found last. Every show*State method uses it, so none of them can run before
        // initViews.
        emptyView = rootView.findViewById(R.id.linearLayout_empty);
    }

    /**
     * 加载书的动态
     */
    final void loadMoments(){
        // the footer waits for this page rather than asking for the next one meanwhile
        loadMoreAdapter.showLoadingMore();
        // Each request asks for 20 moments, starting at the current pageIndex.
        int requestId = DataRepository.getInstance().requestFollowedReaderList(bookId, shelfBookType, pageIndex, 20);
        this.requestId = requestId;
    }

    /**
     * 显示数据加载错误视图
     * @param show
     */
    final  void showRetryState(boolean show) {
        // With show true, only the retry layout is visible. With show false, retry is hidden and
        // the empty, list and not-logged-in views are all made visible.
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(show ? View.GONE : View.VISIBLE);
        pullRefreshView.setVisibility(show ? View.GONE : View.VISIBLE);
        notLoginView.setVisibility(show ? View.GONE : View.VISIBLE);

    }

    /**
     * 没有动态的空视图
     * @param show
     */
    final  void showEmptyState(boolean show) {
        // With show true, only the empty view is visible. With show false, the empty view is
        // hidden and the list, retry and not-logged-in views are made visible.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        pullRefreshView.setVisibility(show ? View.GONE : View.VISIBLE);
        retryLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        notLoginView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * 未登录的视图
     * @param show
     */
    private void showNotLoginState(boolean show) {
        // Whatever the argument, this leaves only the not-logged-in view visible.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        pullRefreshView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        notLoginView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示动态列表
     * @param show
     */
    final void showListState(boolean show) {
        // Hides every other state view. The argument decides only whether the list is visible.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        pullRefreshView.setVisibility(show ? View.VISIBLE : View.GONE);
        retryLayout.setVisibility(View.GONE);
        notLoginView.setVisibility(View.GONE);
    }
    final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
