/*
 * Shows user search results in a RecyclerView wrapped by a load-more adapter. search() stores the
 * keyword and resets the paging token, the append flag and the pending request id, then sends a
 * new user search. SearchResultUserSearchCallback receives the response and fills users through
 * the shared package fields. SearchResultUserLoadMoreListener uses searchToken to fetch later
 * pages. requestId ties each response to the latest request, and -1 means none is pending.
 */
package com.netease.snailread.fragment.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.adapter.search.SearchResultUserAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.fragment.base.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

public class SearchResultUserFragment extends BaseFragment2 {
    private String keyword;
    private RecyclerView recyclerView;
    WrapLoadingMoreAdapter<RecyclerView.Adapter> loadMoreAdapter;
    SearchResultUserAdapter adapter;
    List<UserWrapper> users = new ArrayList<>();
    /**
     * Paging token from the last response. An empty value means no further page can be requested.
     */
    String searchToken;
    /**
     * True while a requested page should be appended to users, not replace them.
     */
    boolean loadingMore = false;
    /**
     * Set by a failed search, so initData shows the error view when the views are rebuilt.
     */
    boolean loadFailed = false;
    int requestId = -1;
    private WrapLoadingMoreAdapter.LoadMoreCallback loadMoreListener = new SearchResultUserLoadMoreListener(this);

    private ResponseCallback searchCallback = new SearchResultUserSearchCallback(this);

    /**
     * Resetting requestId to -1 before showContentView lets the new keyword be sent even while an
     * older request is still pending. The older response is then dropped by its id.
     */
    public void search(String query) {
        this.keyword = query;
        this.searchToken = "";
        loadingMore = false;
        requestId = -1;
        scrollToTop();
        showContentView();
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycle_view_book_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_reslut_book;
    }

    @Override
    protected ResponseCallback getDataListener() {
        return searchCallback;
    }

    @Override
    protected void onRetry() {
        search(keyword);
    }

    @Override
    protected void initData() {
        adapter = new SearchResultUserAdapter(getActivity(), users);
        loadMoreAdapter = new WrapLoadingMoreAdapter<RecyclerView.Adapter>(getActivity(), adapter);
        loadMoreAdapter.setOnLoadMoreListener(loadMoreListener);
        loadMoreAdapter.hideLoadingMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(loadMoreAdapter);

        showLoading();
        showContentView();
        // A failure recorded before the views were built replaces the loading state with the error
        // view.
        if (loadFailed) {
            showError();
            hideLoading();
        }
    }

    private void showContentView() {
        DataRepository.getInstance().addListener(searchCallback);
        try {
            if (users != null) {
                showLoading();
            }
        } catch (Exception e) {
        }

        // Sends a query only for a non-empty keyword while no request is pending. A new search
        // clears the pending id first, so it always sends its own query.
        if (!TextUtils.isEmpty(keyword) && requestId == -1)
            requestId = DataRepository.getInstance().requestSearchUser(keyword);
    }

    private void scrollToTop()
    {
        try
        {
            // Only a LinearLayoutManager is scrolled. Before initViews the view is null and
            // nothing happens.
            if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            {
                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(0);
            }
        }
        catch (Exception e)
        {

        }
    }
}
