package com.netease.snailread.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.adapter.BookMomentsAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookMomentEntity;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.List;

/**
 * All readers' moments of one book (the first tab of BookMomentsActivity; the followed readers'
 * moments are FollowedBookMomentsFragment). Pages of 20 are asked for as the list scrolls.
 */
public class BookMomentsFragment extends BaseFragment {
    private View rootView;
    private View retryLayout;
    private View retryButton;
    private View emptyView;
    private View loadingView;
    private View notLoginView;

    PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    LoadMoreAdapter<BookMomentsAdapter> momentsAdapter;

    List<BookMomentEntity> moments;
    private String bookId;
    private int shelfBookType;

    int page = 1;
    boolean noMoreData = false;
    int momentsRequestId = -1;

    private View.OnClickListener clickListener = new BookMomentsClickListener(this);
    private ResponseCallback dataListener = new BookMomentsDataCallback(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataRepository.getInstance().addListener(dataListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_moments, null);
        Intent intent = getActivity().getIntent();
        bookId = intent.getStringExtra("bookId");
        shelfBookType = intent.getIntExtra("shelfBookType", 2);
        initViews();
        loadingView.setVisibility(View.VISIBLE);
        loadMoments();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(dataListener);
    }

    private void initViews() {
        retryLayout = rootView.findViewById(R.id.linerarlayout_retry);
        retryButton = rootView.findViewById(R.id.retry);
        loadingView = rootView.findViewById(R.id.rl_loading);
        notLoginView = rootView.findViewById(R.id.linearLayout_not_login);
        emptyView = rootView.findViewById(R.id.linearLayout_empty);
        retryButton.setOnClickListener(clickListener);
        retryLayout.setOnClickListener(clickListener);
        notLoginView.setVisibility(View.GONE);
        refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_recycle_view);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView = refreshLayout.getRecyclerView();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        BookMomentsAdapter adapter = new BookMomentsAdapter(getActivity(), R.layout.list_item_book_moment, moments, 0, bookId);
        momentsAdapter = new LoadMoreAdapter<BookMomentsAdapter>(getActivity(), adapter);
        recyclerView.setAdapter(momentsAdapter.getWrapperAdapter());
        momentsAdapter.setOnLoadMoreListener(new BookMomentsLoadMoreListener(this));
        momentsAdapter.hideLoadingMore();
    }

    final void loadMoments() {
        if (page == 1) {
            noMoreData = false;
        }
        // the footer waits for this page rather than asking for the next one meanwhile
        momentsAdapter.showLoadingMore();
        momentsRequestId = DataRepository.getInstance().requestReaderList(bookId, shelfBookType, page, 20);
    }

    final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    final void showContentView(boolean show) {
        refreshLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            retryLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    final void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            refreshLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
        }
    }

    final void showErrorView(boolean show) {
        retryLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
