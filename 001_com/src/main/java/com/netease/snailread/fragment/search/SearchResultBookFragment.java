/*
 * Shows book results for a keyword in a RecyclerView wrapped by a load-more adapter. The parent
 * result page calls search() right after constructing this fragment, so search() can run before
 * the view exists. It resets the request state and issues the request at once; initData later only
 * builds the list and reacts to pendingLoad. The books list is created with the fragment and
 * shared with the adapter.
 */
package com.netease.snailread.fragment.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.adapter.search.SearchResultBookAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.fragment.base.BaseFragment2;
import com.netease.snailread.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class SearchResultBookFragment extends BaseFragment2 {

    private RecyclerView recyclerView;

    SearchResultBookAdapter adapter;
    WrapLoadingMoreAdapter<RecyclerView.Adapter> loadMoreAdapter;
    List<BookWrapper> books = new ArrayList<BookWrapper>();

    String nextUrl = "";
    String query = "";
    boolean pendingLoad = false;

    /**
     * -1 marks that no request id is stored for the current keyword; search() resets it before
     * requesting.
     */
    int requestId = -1;

    private WrapLoadingMoreAdapter.LoadMoreCallback loadMoreListener = new SearchResultBookLoadMoreListener(this);
    private ResponseCallback dataListener = new SearchResultBookSearchCallback(this);


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_reslut_book;
    }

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
        adapter = new SearchResultBookAdapter(getActivity(), books);
        loadMoreAdapter = new WrapLoadingMoreAdapter<>(getActivity(), adapter);
        loadMoreAdapter.setOnLoadMoreListener(loadMoreListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(loadMoreAdapter);
        loadMoreAdapter.resetLoadMore();
        // If pendingLoad is already true when the views come up, the error view is shown and the
        // loading flag is cleared; showError has already hidden the loading view.
        if(pendingLoad) {
            showError();
            hideLoading();
        }
    }

    @Override
    protected void onRetry(){
        // Retry reruns the last query, and search() shows loading itself, so the base onRetry is
        // not called.
        search(query);
    }

    public void search(String keyword) {
        nextUrl = "";
        query = keyword;
        requestId = -1;
        DataRepository.getInstance().addListener(dataListener);
        // Before onCreateView, rootView is null, so showLoading throws inside the base class. The
        // catch swallows the exception and the search continues without a loading view.
        try {
            if(books != null)
                showLoading();
        } catch (Exception e) {

        }
        scrollToTop();
        // requestId was just reset to -1, so only an empty or null query skips the request here.
        if(!TextUtils.isEmpty(query) && requestId == -1) {
            requestId = DataRepository.getInstance().requestSearchBookOfTwenty(keyword,0);
        }
    }

    // Empty-result hint; the last line is a clickable, skin-colored link
    final SpannableString getEmptyHint(){
        SpannableString spanStr = new SpannableString("没有找到相关书籍\n\n\n私信告诉蜗小牛你想看的书");
        // Counting characters, index 10 is the third newline and index 11 is the first character
        // of the last line, so the click span starts one character before the color span.
        spanStr.setSpan(new ActivityFinishSpan(this), 10, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int lineBackgroundColor = SkinManager.getSkinResources().getColor("new_subcolor");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(lineBackgroundColor);
        spanStr.setSpan(foregroundColorSpan, 11, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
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
