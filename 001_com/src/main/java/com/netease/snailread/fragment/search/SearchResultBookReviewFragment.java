/*
 * Shows book-review results for a keyword in a RecyclerView with a load-more wrapper and dividers.
 * search() may run before the view exists, because the parent page calls it on a freshly
 * constructed fragment. Unlike the book tab, initData also calls requestSearch, so a keyword
 * stored earlier still gets a request if no id was stored.
 */
package com.netease.snailread.fragment.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.adapter.search.SearchResultBookReviewAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.fragment.base.BaseFragment2;
import com.netease.snailread.view.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

public class SearchResultBookReviewFragment extends BaseFragment2 {

    private RecyclerView recyclerView;

    SearchResultBookReviewAdapter adapter;
    WrapLoadingMoreAdapter<RecyclerView.Adapter> loadMoreAdapter;
    List<BookReview> reviews = new ArrayList<BookReview>();

    private String keyword;
    String nextUrl;

    boolean loaded = false;
    boolean pendingLoad = false;
    int requestId = -1;
    private ResponseCallback dataListener = new SearchResultBookReviewSearchCallback(this);
    private WrapLoadingMoreAdapter.LoadMoreCallback loadMoreListener = new SearchResultBookReviewLoadMoreListener(this);

    @Override
    protected ResponseCallback getDataListener() {
        return dataListener;
    }

    @Override
    protected void initViews() {
        recyclerView = findView(R.id.recycle_view_book_list);
    }

    @Override
    protected void initData() {
        adapter = new SearchResultBookReviewAdapter(getActivity(), reviews);
        loadMoreAdapter = new WrapLoadingMoreAdapter<>(getActivity(), adapter);
        loadMoreAdapter.setOnLoadMoreListener(loadMoreListener);
        loadMoreAdapter.resetLoadMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(),1));
        showLoading();
        requestSearch();
        // Checked after the request: if pendingLoad is already true, the error view replaces the
        // loading state.
        if(pendingLoad) {
            showError();
            hideLoading();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_reslut_book;
    }

    @Override
    protected void onRetry() {
        // The base retry shows loading first; search() then resets the state and reissues the
        // request for the stored keyword.
        super.onRetry();
        search(keyword);
    }

    public void search(String keyword) {
        DataRepository.getInstance().addListener(dataListener);
        this.keyword = keyword;
        this.nextUrl = "";
        loaded = false;
        // Clearing requestId here is what lets requestSearch send a new request for the new
        // keyword.
        requestId = -1;
        scrollToTop();
        requestSearch();
    }

    private void requestSearch(){
        // Before onCreateView, rootView is null and showLoading throws; the catch lets the request
        // go out anyway.
        try {
            if(reviews != null)
                showLoading();
        } catch (Exception e) {

        }
        // When called from initData, a request that search() already made is not repeated unless
        // its stored id is -1. An empty keyword never sends a request.
        if(!TextUtils.isEmpty(keyword) && requestId == -1) {
            requestId = DataRepository.getInstance().requestSearchReview(keyword,20);
        }
    }

    private void scrollToTop(){
        try{
            if(recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager){
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(0);
            }
        }catch (Exception e){

        }
    }
}
