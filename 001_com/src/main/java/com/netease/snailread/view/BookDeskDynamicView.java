/*
 * Shows the answers posted for one book in a list with a header that holds a sort toggle and a
 * new-answer badge, plus loading, reload and empty states. All data comes through DataRepository:
 * reloadUsers requests the answer count, reloadAnswers and loadNextPage request pages, and each
 * request id is kept, with -1 meaning idle, so that a running request is cancelled before a new
 * one starts. Results arrive through a callback registered with DataRepository at construction,
 * and unregisterListener removes it. The click, load-more, retry and pull-up listener objects are
 * each given this view. publishBookSummary turns the loaded answers into a BookDeskViewModel and
 * posts it through DataRepository.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.adapter.BookDeskDynamicAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.viewmodel.BookDeskViewModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookDeskDynamicView extends RelativeLayout {

    Context context;
    private RecyclerView recyclerView;
    RelativeLayout loadingLayout;
    RelativeLayout reloadLayout;
    RelativeLayout emptyLayout;
    PullUpView pullUpView;

    TextView orderView;
    /**
     * Ids of the requests still pending, or -1 when none is. loadNextPage will not start a page
     * while answersRequestId is set.
     */
    int answersRequestId = -1;
    int answerCountRequestId = -1;

    LoadMoreAdapter<BookDeskDynamicAdapter>  adapter;
    private BookDeskDynamicAdapter dynamicAdapter = null;
    List<AnswerWrapper> answers;
    /**
     * Cursor for the next page. When it is null or empty, loadNextPage hides the load-more footer
     * instead of sending a request.
     */
    String nextCursor;
    int answerCount;
    int userLimit;
    BookState book;
    private String bookId;
    private String sortOrder = "new";
    /**
     * Saved per book by saveReadTime only when it is above 0. bindBook resets it to 0.
     */
    long readTimestamp;
    private View headerView;
    private TextView updateNumView;
    private View postFirstView;

    private View.OnClickListener clickListener = new BookDeskActionClickListener(this);
    BookDeskDynamicAdapter.OnDynamicActionListener itemClickListener = new AnswerActionListener(this);
    private ResponseCallback eventListener = new AnswerListCallback(this);

    public BookDeskDynamicView(Context context) {
        this(context, null);
    }
    public BookDeskDynamicView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BookDeskDynamicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        View root = LayoutInflater.from(context).inflate(R.layout.book_desk_dynamic_view, this);
        // The whole view gets a click listener, and the post-first button and sort label share
        // clickListener.
        root.setOnClickListener(new BookDeskInviteClickListener(this));


        loadingLayout = (RelativeLayout) root.findViewById(R.id.rl_loading);
        reloadLayout = (RelativeLayout) root.findViewById(R.id.rl_reload);
        emptyLayout = (RelativeLayout) root.findViewById(R.id.rl_null);

        postFirstView = root.findViewById(R.id.tv_post_first);
        postFirstView.setOnClickListener(clickListener);

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));


        loadingLayout.setVisibility(View.GONE);
        // The reload layout gets extra top padding from a dimension resource, and tapping it
        // triggers a retry.
        reloadLayout.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.load_failed_book_dynamic_padding_top), 0, 0);
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(new BookDeskRetryClickListener(this));
        emptyLayout.setVisibility(View.GONE);

        answers = new ArrayList<AnswerWrapper>();
        dynamicAdapter = new BookDeskDynamicAdapter(context, R.layout.list_item_book_desk_dynamic);
        dynamicAdapter.setHeaderLayout(R.layout.list_header_book_dynamic);

        dynamicAdapter.setOnClickListener(itemClickListener);
        adapter = new LoadMoreAdapter<BookDeskDynamicAdapter>(context, dynamicAdapter);
        adapter.setOnLoadMoreListener(new BookDeskLoadMoreListener(this));
        recyclerView.setAdapter(adapter.getWrapperAdapter());

        headerView = dynamicAdapter.getHeaderView();
        updateNumView = (TextView) headerView.findViewById(R.id.tv_dynamic_update_num);
        orderView = (TextView) headerView.findViewById(R.id.tv_order);
        // The header label starts out matching the initial "new" sort order.
        orderView.setText(sortOrder == "hot" ? R.string.book_desk_answer_order_by_like : R.string.book_desk_answer_order_by_time);
        orderView.setTextColor(SkinManager.getSkinResources().getColor(""));
        orderView.setOnClickListener(clickListener);

        // The callback stays registered until unregisterListener is called, so the owner must call
        // it when this view is discarded.
        DataRepository.getInstance().addListener(eventListener);
    }

    public void unregisterListener() {
        DataRepository.getInstance().removeListener(eventListener);
    }


    public void setPullUpView(PullUpView pullUpView) {
        this.pullUpView = pullUpView;
        if (this.pullUpView != null) {
            this.pullUpView.setMoveListener(new BookDeskPullUpListener(this));
        }
    }

    /**
     * Cancels any pending count request, then asks for the count using the timestamp stored for
     * this book in user-scoped preferences.
     */
    final void reloadUsers() {
        if (answerCountRequestId != -1) {
            DataRepository.getInstance().cancelTask(answerCountRequestId);
        }
        long preTime = AppPreferences.getUserScopedLong(bookId);
        answerCountRequestId = DataRepository.getInstance().requestAnswerCount(this.bookId, -1L, preTime);
    }

    final void reloadAnswers() {
        if (answersRequestId != -1) {
            DataRepository.getInstance().cancelTask(answersRequestId);
        }
        answersRequestId = DataRepository.getInstance().requestBookAnswers(this.bookId, sortOrder);
    }

    /**
     * Returns true only when a page request was actually started. While an answers request is
     * pending it returns false and leaves the footer as it is.
     */
    final boolean loadNextPage() {
        boolean valid = false;
        if (answersRequestId == -1) {
            if (!TextUtils.isEmpty(nextCursor)) {
                adapter.showLoadingMore();
                answersRequestId = DataRepository.getInstance().requestAnswerUrlPage(nextCursor);
                valid = true;
            } else {
                adapter.hideLoadingMore();
            }
        }
        return valid;
    }

    /**
     * Ignores null. Cancels any pending answer request and resets load-more, then clears the
     * answers, the count and the badge and shows the loading layout. Only the count request is
     * sent from here, not the answers.
     */
    public void bindBook(BookState book) {
        if (null != book) {
            if (answersRequestId != -1) {
                DataRepository.getInstance().cancelTask(answersRequestId);
                answersRequestId = -1;
                adapter.resetLoadMore();
            }

            reloadLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);

            this.book = book;
            this.bookId = book.bookId;

            answerCount = 0;
            answers.clear();
            adapter.notifyDataCleared();
            updateAnswerCount(0);

            readTimestamp = 0;

            loadingLayout.setVisibility(View.VISIBLE);

            reloadUsers();

        }
    }

    final void saveReadTime() {
        if (!TextUtils.isEmpty(bookId) && readTimestamp > 0) {
            AppPreferences.setUserScopedLong(bookId, readTimestamp);
        }
    }

    /**
     * The badge is hidden for counts of zero or less.
     */
    void updateAnswerCount(int count) {
        String num = String.format("", JsonUtils.formatCount(count));
        updateNumView.setText(num);
        updateNumView.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the answer list for the answer's question with that answer pinned.
     */
    void openAnswerList(AnswerWrapper wrapper) {
        long questionId = wrapper.getQuestion().getId();
        long answerId = wrapper.getAnswer().getId();
        EventTracker.logEvent("", new String[] {

        });
        AnswerListActivity.launchWithStickAnswer(context, questionId, answerId);
    }

    /**
     * Switches between "new" and "hot", updates the label and logs the change, then calls
     * reloadUsers.
     */
    final void toggleSortOrder() {
        if (sortOrder == "new") {
            sortOrder = "hot";
            orderView.setText(R.string.book_desk_answer_order_by_like);
            EventTracker.logEvent("", new String[] {

            });
        } else {
            sortOrder = "new";
            orderView.setText(R.string.book_desk_answer_order_by_time);
            EventTracker.logEvent("", new String[] {

            });
        }
        reloadUsers();
    }

    /**
     * Collects up to three distinct authors, compared by user id. When userLimit is above 0, only
     * the first userLimit answers are scanned; otherwise all of them are. For example, with
     * userLimit 2 and answers by A, A, B, only A is collected. With no answers, the model gets
     * zero counts and null users.
     */
    final void publishBookSummary() {
        BookDeskViewModel viewModel;
        if (answers != null && answers.size() > 0) {
            List<UserInfo> users = new LinkedList<UserInfo>();
            List<Object> userIds = new ArrayList<Object>();
            // collect up to three distinct answer authors
            if (userLimit > 0) {
                for (int i = 0; i < userLimit; ++i) {
                    if (i >= answers.size()) {
                        break;
                    }
                    UserInfo u = answers.get(i).getAnswerDetail().getUserInfo();
                    if (u != null && !userIds.contains(u.getUserId())) {
                        users.add(u);
                        userIds.add(u.getUserId());
                        if (users.size() >= 3) {
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < answers.size(); ++i) {
                    UserInfo u = answers.get(i).getAnswerDetail().getUserInfo();
                    if (u != null && !userIds.contains(u.getUserId())) {
                        users.add(u);
                        userIds.add(u.getUserId());
                        if (users.size() >= 3) {
                            break;
                        }
                    }
                }
            }
            viewModel = new BookDeskViewModel(bookId, answerCount, userLimit, users);
        } else {
            viewModel = new BookDeskViewModel(bookId, 0, 0, null);
        }
        DataRepository.getInstance().postMessage(901, viewModel);
    }
}
