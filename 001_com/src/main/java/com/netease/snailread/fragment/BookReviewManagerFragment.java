package com.netease.snailread.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookReviewListAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.fragment.base.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the review manager (BookReviewManagerAdapter): the reviews the reader stored, or,
 * with "is_my_own_book_review", the reader's own reviews. Pages follow the cursor the server
 * hands back; a tap opens a review and the praise button likes it.
 */
public class BookReviewManagerFragment extends BaseFragment2 {
    boolean isOwner;
    final List<BookReviewWrapper> reviews = new ArrayList<BookReviewWrapper>();
    RecyclerView recyclerView;
    BookReviewListAdapter adapter;
    LoadMoreAdapter<BookReviewListAdapter> reviewAdapter;
    String nextCursor;
    int requestId = -1;
    int likeRequestId = -1;

    private ResponseCallback dataListener = new BookReviewListCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_review_manager;
    }

    @Override
    protected ResponseCallback getDataListener() {
        return dataListener;
    }

    @Override
    protected void initViews() {
        isOwner = getArguments() != null && getArguments().getBoolean("is_my_own_book_review", false);
        recyclerView = findView(R.id.recycler_view_book_review);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BookReviewListAdapter(getActivity(), reviews, isOwner);
        adapter.setItemClickListener(new BookReviewItemClickListener(this));
        reviewAdapter = new LoadMoreAdapter<BookReviewListAdapter>(getActivity(), adapter);
        reviewAdapter.setOnLoadMoreListener(new BookReviewLoadMoreListener(this));
        recyclerView.setAdapter(reviewAdapter.getWrapperAdapter());
    }

    @Override
    protected void initData() {
        nextCursor = null;
        loadReviews();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        initData();
    }

    /** The first page while no cursor is held, else the page the cursor names. */
    final void loadReviews() {
        if (nextCursor == null) {
            requestId = DataRepository.getInstance().requestSearchReviews(null, isOwner ? VisibilityScope.OWNER : VisibilityScope.OTHER);
        } else {
            requestId = DataRepository.getInstance().requestReviewsByUrl(nextCursor);
        }
    }

    final void showErrorView() {
        showErrorView(true);
    }

    final void showErrorView(boolean show) {
        if (show) {
            showError();
        }
    }

    final void hideEmptyView() {
        showContent();
    }

    final int indexOf(long bookReviewId) {
        for (int i = 0; i < reviews.size(); i++) {
            if (reviews.get(i).getReview().getBookReviewId() == bookReviewId) {
                return i;
            }
        }
        return -1;
    }
}
