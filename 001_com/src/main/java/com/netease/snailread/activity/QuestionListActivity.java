/*
 * Shows the questions attached to a book position, in one of two orders, with pull-to-refresh,
 * paged loading and a dialog for asking a new question. The static starters pack the book, chapter
 * and position into the intent, and initData reads them back before initViews builds the list and
 * loadData sends the first query. Requests go through the shared DataRepository, and the handle of
 * the one in flight is kept in requestHandle. Results come back through the callback returned by
 * getResponseCallback and are applied by updateList or onRequestFinished. Helper listener objects
 * receive this activity and call back into its package-private members.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.exposurestatis.Exposable;
import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.adapter.CommonDividerDecoration;
import com.netease.snailread.adapter.QuestionAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.AskQuestionDialog;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class QuestionListActivity extends BaseActivity2 {

    /**
     * Intent key for the flag that opens the question input as soon as the views are built.
     */
    private static final String FROM_QUESTION_REPLY = "";

    private String bookId;
    String markText;
    String chapterId;
    private int chapterOffset;
    String positionInfo;
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    private QuestionAdapter questionAdapter = null;
    /**
     * Selects which queries loadQuestions and loadMoreQuestions send: 1 asks for the whole book's
     * questions, and any other value asks for the current chapter's questions. It starts at 2,
     * matching the right-hand text set in initViews.
     */
    private byte orderMode = 2;
    String nextPageUrl;
    String prevPageUrl;
    /**
     * Handle of the list request in flight, or -1 when none is pending. loadMoreQuestions sends
     * nothing while it is set, and onRequestFinished ignores failures whose id differs from it.
     */
    int requestHandle = -1;
    int pendingRequestHandle = -1;
    int addQuestionRequestId = -1;
    private boolean needsRefresh = false;
    List<QuestionWrapper> questions = new ArrayList<>();
    AskQuestionDialog replyView;
    RecyclerView recyclerView;
    LoadMoreAdapter<QuestionAdapter> loadAdapter;
    private FrameLayout commentBar;
    private TextView hintView;
    private boolean openReplyOnStart = false;
    private boolean refreshOnStart = false;
    PullToRefreshRecyclerView refreshView;

    /**
     * Starts the list with a marked text passage and the open-input flag set to true, so the ask
     * dialog appears at once and carries that passage.
     */
    public static void startWithMarkText(Context context, String bookId, String markText, String chapterId, int chapterOffset, String positionInfo) {
        Intent intent = new Intent(context, QuestionListActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("mark_text", markText);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_off_set", chapterOffset);
        intent.putExtra("position_info", positionInfo);
        intent.putExtra(FROM_QUESTION_REPLY, true);
        context.startActivity(intent);
    }

    /**
     * Starts the list without a marked passage and with the open-input flag set to false.
     */
    public static void start(Context context, String bookId, String chapterId, int chapterOffset, String positionInfo) {
        Intent intent = new Intent(context, QuestionListActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_off_set", chapterOffset);
        intent.putExtra("position_info", positionInfo);
        intent.putExtra(FROM_QUESTION_REPLY, false);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        bookId = intent.getStringExtra("book_id");
        markText = intent.getStringExtra("mark_text");
        chapterId = intent.getStringExtra("chapter_id");
        chapterOffset = intent.getIntExtra("chapter_off_set", 0);
        positionInfo = intent.getStringExtra("position_info");
        // A missing flag defaults to false, so the list opens without the input dialog.
        openReplyOnStart = intent.getBooleanExtra(FROM_QUESTION_REPLY, false);
    }

    @Override
    protected void onStart() {
        // Re-checks exposure only when the activity was stopped without finishing, so returning
        // from another screen counts the visible items again.
        super.onStart();
        if (refreshView != null) {
            if (refreshOnStart) {
                exposeVisibleItems(refreshView.getRecyclerView());
                refreshOnStart = false;
            }
        }
    }

    @Override
    protected void onStop() {
        // Set before super.onStop, so a later onStart knows the activity is coming back rather
        // than closing.
        refreshOnStart = !isFinishing();
        super.onStop();
    }

    /**
     * Builds the pull-to-refresh list with the question adapter wrapped in a load-more adapter,
     * creates the ask dialog and wires the comment bar. This must run before loadData, because the
     * loading methods use refreshView, recyclerView and loadAdapter.
     */
    @Override
    protected void initViews() {
        setTitle("");
        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));
        setTitleRes(R.string.activity_question_title);
        setRightTextRes(R.string.activity_question_right_text_order_by_chapter);
        setTitleBarColor(SkinManager.getSkinResources().getSkinFilePath("new_neutralcolor"));
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnRefreshListener(new QuestionListRefreshListener(this));
        refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.activity_question_refreshing));
        recyclerView = refreshView.getRecyclerView();
        recyclerView.addOnScrollListener(new QuestionListScrollListener(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Puts an 8 dp divider, in the light background colour, between question items.
        recyclerView.addItemDecoration(new CommonDividerDecoration(getResources().getColor(R.color.bg_color_F6F6F6), JsonUtils.dp2px(this, 8.0F), true));
        questionAdapter = new QuestionAdapter(this, R.layout.list_item_question);
        questionAdapter.setItemExposureListener(exposureItemListener);
        loadAdapter = new LoadMoreAdapter<>(this, questionAdapter);
        loadAdapter.setOnLoadMoreListener(new QuestionListLoadMoreListener(this));
        // The RecyclerView gets the load-more wrapper, not questionAdapter, so a loading or
        // no-more footer can follow the questions.
        recyclerView.setAdapter(loadAdapter.getWrapperAdapter());
        replyView = new AskQuestionDialog(this);
        replyView.setOnReplyClickListener(replyClickListener);
        // replyView has to exist before this call, because showQuestionInput may open it
        // immediately.
        if (openReplyOnStart) {
            showQuestionInput();
        }
        commentBar = (FrameLayout) findViewById(R.id.fl_comment_bar);
        hintView = (TextView) findViewById(R.id.tv_hint);
        commentBar.setOnClickListener(commentClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the ask dialog is active, posts a QuestionListRefreshTask to run 100 ms after
        // resuming.
        if (replyView.isActive()) {
            new Handler().postDelayed(new QuestionListRefreshTask(this), 100L);
        }
    }

    @Override
    protected void loadData() {
        loadQuestions();
    }

    /**
     * Switches between the two orders and updates the right-hand label. It then clears both page
     * URLs and needsRefresh and resets the pull mode to start-only, so loadQuestions sends a
     * first-page query instead of following an old page link.
     */
    private void toggleOrderMode() {
        if (orderMode == 1) {
            orderMode = 2;
            setRightTextRes(R.string.activity_question_right_text_order_by_chapter);
        } else {
            orderMode = 1;
            setRightTextRes(R.string.activity_question_right_text_order_by_answer);
        }
        EventTracker.logEvent("", new String[]{});
        saveScrollPosition();
        nextPageUrl = null;
        prevPageUrl = null;
        needsRefresh = false;
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadQuestions();
    }

    /**
     * Records the first visible adapter position and the pixel top of its view, using 0 when that
     * view is not laid out. The values are kept only when the layout manager is linear.
     */
    private void saveScrollPosition() {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.findViewByPosition(scrollPosition);
            scrollOffset = firstView != null ? firstView.getTop() : 0;
        }
    }

    @Override
    protected void onLeftClick() {
        EventTracker.logEvent("", new String[0]);
        super.onLeftClick();
    }

    @Override
    protected void onRightClick() {
        toggleOrderMode();
    }

    /**
     * Request code 101 is the login launched by showQuestionInput; after it returns, the session
     * is checked again and the input is reopened only if the check now passes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101: {
                if (UserSession.getInstance().isFreeAccount()) {
                    showQuestionInput();
                }
                break;
            }
        }
    }

    /**
     * When the session's isFreeAccount check fails, login is opened for result 101 instead of the
     * dialog. Otherwise the dialog opens, carrying markText only when it is non-empty.
     */
    final void showQuestionInput() {
        if (!UserSession.getInstance().isFreeAccount()) {
            LoginActivity.launchForResult(this, 101);
        } else {
            if (TextUtils.isEmpty(markText)) {
                replyView.show(bookId, chapterId);
            } else {
                replyView.showWithMarkText(bookId, chapterId, markText);
            }
        }
    }

    /**
     * Applies a page of results. On a first load (neither flag set), the list is replaced and the
     * empty view is shown when the page has no items. A load-more page is appended, and a refresh
     * page is put in front: a refresh returning [X] onto [A, B] gives [X, A, B]. Every call ends
     * the pull-refresh spinner and hides the load-more footer.
     */
    void updateList(List<QuestionWrapper> resultQuestions, boolean isLoadMore, boolean isRefreshMode) {
        refreshView.onRefreshComplete();
        if (isLoadMore || isRefreshMode) {
            // do nothing
        } else {
            if (resultQuestions.size() > 0) {
                refreshView.setEmptyViewVisible(false);
            } else {
                refreshView.setEmptyViewVisible(true);
            }
            // Clearing here, before the add below, makes a first load replace the old questions
            // rather than add to them.
            questions.clear();
        }
        if (resultQuestions != null) {
            if (isRefreshMode) {
                this.questions.addAll(0, resultQuestions);
            } else {
                this.questions.addAll(resultQuestions);
            }
            loadAdapter.setData(questions);
        }
        loadAdapter.hideLoadingMore();
    }

    /**
     * Reacts only to the request still tracked in requestHandle, so a late answer for a cancelled
     * query cannot mark the current list as failed. It frees the handle, stops the spinner, marks
     * load-more as failed and shows the error page.
     */
    void onRequestFinished(int requestId, int errorCode, String errorMessage) {
        if (requestId == this.requestHandle) {
            requestHandle = -1;
            if (refreshView != null) {
                refreshView.onRefreshComplete();
            }
            loadAdapter.setLoadFailed();
            showErrorPage();
        }
    }

    /**
     * Retrying from the error or empty page repeats the initial query through loadData.
     */
    @Override
    protected void onErrorClick() {
        super.onErrorClick();
        loadData();
    }

    @Override
    protected void onEmptyClick() {
        super.onEmptyClick();
        loadData();
    }

    private View.OnClickListener commentClickListener = new QuestionListClickListener(this);

    @Override
    protected ResponseCallback getResponseCallback() {
        return exposureListener;
    }

    private ResponseCallback exposureListener = new QuestionListCallback(this);
    AskQuestionDialog.OnReplyClickListener replyClickListener = new QuestionAddDialogListener(this);

    /**
     * Cancels any request still in flight before sending a new one, so only the newest query's id
     * sits in requestHandle. In order 1 it fetches the book's questions. In order 2 it fetches the
     * chapter at chapterOffset, or follows prevPageUrl when one is stored.
     */
    private void loadQuestions() {
        if (this.requestHandle != -1) {
            DataRepository.getInstance().cancelTask(requestHandle);
        }
        if (orderMode == 1) {
            requestHandle = DataRepository.getInstance().queryBookQuestions(bookId);
            return;
        }
        if (TextUtils.isEmpty(prevPageUrl)) {
            requestHandle = DataRepository.getInstance().queryChapterQuestions(bookId, chapterId, this.chapterOffset);
        } else {
            requestHandle = DataRepository.getInstance().queryMoreChapterQuestions(prevPageUrl);
        }
    }

    /**
     * Returns true only when a next-page request was actually sent. Nothing is sent while another
     * request is pending. When no next page URL is stored, the footer switches to no-more and the
     * refresh spinner stops. The next-page query matches the current order mode.
     */
    final boolean loadMoreQuestions() {
        boolean needUpdate = false;
        if (requestHandle == -1) {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                loadAdapter.showLoadingMore();
                if (orderMode == 1) {
                    this.requestHandle = DataRepository.getInstance().queryMoreBookQuestions(nextPageUrl);
                } else {
                    this.requestHandle = DataRepository.getInstance().queryMoreChapterQuestions(nextPageUrl);
                }
                needUpdate = true;
            } else {
                loadAdapter.showNoMore();
                refreshView.onRefreshComplete();
            }
        }
        return needUpdate;
    }

    /**
     * Asks each attached child view that implements Exposable to check its own exposure. Only
     * views currently attached to the RecyclerView are visited.
     */
    void exposeVisibleItems(RecyclerView view) {
        if (view != null) {
            int childCount = view.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View item = view.getChildAt(i);
                if (item instanceof Exposable) {
                    ((Exposable) item).checkExposure();
                }
            }
        }
    }

    QuestionAdapter.ItemExposureListener exposureItemListener = new QuestionItemListener(this);
}
