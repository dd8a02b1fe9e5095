package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookParticularAdapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.view.AskQuestionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The first tab of the book detail page: introduction, the questions asked about the book, the
 * related reviews, books the reader may like, and the copyright. BookDetailActivity hands the book
 * in as "book_wrapper", "book_state" or just "book_id"; the parts are asked for at once and each
 * answer fills its rows (BookParticularDataCallback).
 */
public class BookParticularFragment extends BookDetailBaseFragment {
    String bookId;
    BookWrapper bookWrapper;
    BookParticularAdapter adapter;
    /** the list's own view group, whose children are the shown rows */
    ViewGroup contentLayout;
    final List<BookState> guessLikeBooks = new ArrayList<BookState>();

    int bookInfoRequestId = -1;
    int questionRequestId = -1;
    int moreQuestionRequestId = -1;
    int reviewRequestId = -1;
    int guessLikeRequestId = -1;
    int addQuestionRequestId = -1;
    /** the header height the activity reserves above the list */
    int headerOffset;
    private int pendingRequests;
    private AskQuestionDialog askDialog;

    private ResponseCallback dataListener = new BookParticularDataCallback(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            bookWrapper = args.getParcelable("book_wrapper");
            BookState state = args.getParcelable("book_state");
            bookId = args.getString("book_id");
            if (bookId == null && state != null) {
                bookId = state.bookId;
            }
            if (bookId == null && bookWrapper != null && bookWrapper.getBookState() != null) {
                bookId = bookWrapper.getBookState().bookId;
            }
        }
        if (bookId == null) {
            bookId = "";
        }
        DataRepository.getInstance().addListener(dataListener);
    }

    @Override
    public void onDestroy() {
        DataRepository.getInstance().removeListener(dataListener);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_particular, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentLayout = recyclerView;
        adapter = new BookParticularAdapter(getActivity());
        adapter.setOnItemClickListener(new BookParticularItemActionListener(this));
        adapter.setItemExposureListener(new BookParticularExposureListener(this));
        adapter.setOnContentLengthChangedListener(new BookParticularAdapterScrollListener(this));
        recyclerView.setAdapter(adapter);
        if (bookWrapper != null) {
            handleBookInfo(this, bookWrapper);
        }
        loadContent();
    }

    private void loadContent() {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (bookWrapper == null) {
            bookInfoRequestId = DataRepository.getInstance().requestBookInfo(bookId);
        }
        pendingRequests = 3;
        questionRequestId = DataRepository.getInstance().requestQuestionList(bookId);
        reviewRequestId = DataRepository.getInstance().requestBookReviews(bookId);
        guessLikeRequestId = DataRepository.getInstance().requestRelatedBooks(bookId);
    }

    /** The book's own data came: the introduction and copyright rows show it. */
    static void handleBookInfo(BookParticularFragment fragment, BookWrapper wrapper) {
        fragment.bookWrapper = wrapper;
        if (fragment.adapter != null) {
            fragment.adapter.setBook(wrapper);
            if (wrapper.getBookInfo() != null) {
                fragment.adapter.setIntroduction(wrapper.getBookInfo().description);
            }
        }
    }

    /** One of the first requests answered; once all have, the activity's pending load ends. */
    final void onRequestFinished() {
        if (pendingRequests > 0 && --pendingRequests == 0) {
            finishActivityPendingLoad();
        }
    }

    /** How far the screen's header has scrolled: the list's first row keeps its place below it. */
    final int getTopOffset() {
        return getHeaderHeight();
    }

    /** The question title's ask button: the ask dialog, whose submit adds the question. */
    final void openQuotes() {
        if (askDialog == null) {
            askDialog = new AskQuestionDialog(getActivity());
            askDialog.setOnReplyClickListener(new BookParticularQuestionSubmitListener(this));
        }
        askDialog.show(bookId, null);
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recycler_view_book_particular;
    }

    @Override
    protected void scrollToY(int y) {
        headerOffset = y;
        if (recyclerView != null) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), y, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }
}
