/*
 * Shows one question with its book, asker and description in a list header, and pages its answers
 * into a RecyclerView below. loadData resets the per-position maps and calls loadQuestion, which
 * either binds a QuestionWrapper passed in the intent or requests the question by id; server
 * replies go to the AnswerListCallback exposed by getResponseCallback. Each request kind has an id
 * field that is -1 when nothing is in flight, and loadQuestion and loadAnswers cancel the pending
 * one before sending again. Static saved position, offset and question id outlive the activity, so
 * reopening the same question returns to the last scroll spot. A large blank footer lets the last
 * answer scroll up under the title bar.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.adapter.AnswerAdapter;
import com.netease.snailread.adapter.CommonDividerDecoration;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.DensityUtil;
import com.netease.snailread.util.DeviceUtil;
import com.netease.snailread.util.NavigationBarUtil;
import com.netease.snailread.util.ScreenUtil;
import com.netease.snailread.util.ToastUtil;
import com.netease.view.CircleBorderImage;
import com.netease.view.ExpandableTextView;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Most work is handed to small helper classes built with this activity (scroll, click, load-more
 * and adapter listeners, the response callback), which read and write the package-private fields
 * below.
 */
public class AnswerListActivity extends BaseActivity2 {

    PullToRefreshRecyclerView refreshView;
    RecyclerView recyclerView;
    AnswerAdapter answerAdapter = null;
    private FrameLayout answerBar;

    private View headerView;
    private RelativeLayout bookInfoLayout;
    private ImageView bookCoverImage;
    private TextView bookTitleView;
    private TextView authorView;
    private TextView readerCountView;
    TextView questionView;
    private CircleBorderImage avatarImage;
    private View verifyView;
    private ExpandableTextView markText;
    private TextView answerCountView;
    private TextView orderView;
    /**
     * Wraps answerAdapter with a load-more footer; the RecyclerView is given the wrapper's
     * adapter, not answerAdapter itself.
     */
    com.netease.snailread.adapter.base.LoadMoreAdapter<AnswerAdapter> loadMoreWrapper;

    private View headerEmptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * -1 means no answer should be pinned; moveAnswerToTop sets it back to -1 once the answer has
     * been moved, so the pinning happens only once.
     */
    long stickAnswerId;
    long questionId;
    /**
     * Unchanged copy of the launch value, read by finish to decide whether to return a result even
     * after stickAnswerId was cleared.
     */
    private long initialStickAnswerId;
    String shareLink;
    /**
     * Paging token; loadMoreAnswers and checkLoadMore only request a next page while it is
     * non-empty.
     */
    String questionToken;
    String answerSource;
    private QuestionWrapper questionWrapper;
    BookWrapper bookWrapper;
    UserWrapper userWrapper;
    /**
     * Either "hot" or "new"; toggleSortOrder flips it and loadAnswers sends it with each request.
     */
    private String sortType = "hot";
    /**
     * Request handles from DataRepository; -1 means no request of that kind is pending.
     */
    int questionRequestId = -1;
    int answersRequestId = -1;
    int likeRequestId = -1;
    int replyListRequestId = -1;
    int commentPageRequestId = -1;
    int deleteCommentRequestId = -1;
    int deleteReplyRequestId = -1;
    int unlikeRequestId = -1;
    int deleteRequestId = -1;
    int commentRequestId = -1;
    int commentReplyRequestId = -1;
    int followRequestId = -1;
    int unfollowRequestId = -1;
    private long startTime = 0;
    List<AnswerWrapper> answers = new ArrayList<>();
    /**
     * Total answer count from the question, compared with answers.size() to decide whether more
     * pages exist.
     */
    int answerCount = 0;
    /**
     * Stays -1 until bindQuestion runs, and is returned as is by finish in that case.
     */
    private int viewCount = -1;
    private com.netease.snailread.view.SharePopupController replyBar;
    com.netease.snailread.view.CommentDialog replyDialog;
    SparseArray<Long> positionAnswerIds = new SparseArray<>();
    SparseArray<Integer> positionOffsets;
    /**
     * Static, so these three values survive this activity being destroyed and are shared by every
     * instance; restoreScrollPosition uses them only when savedQuestionId matches.
     */
    private static long savedQuestionId = 0;
    private static int savedPosition = 0;
    private static int savedOffset = 0;
    int lastAnswerPosition = -1;
    int lastCommentPosition = -1;
    int commentAnswerPosition = -1;
    int bottomInset;
    int statusBarHeight;
    View anchorView;
    View replyView;
    int replyType;
    int replyTarget;
    /**
     * Set once a saved position above 0 is restored; until then updateTitle shows the plain title
     * instead of the "n of total" counter.
     */
    boolean hasScrolledToSaved = false;
    final int[] screenLocation = new int[2];

    /**
     * Only the question id is sent, so initData leaves stickAnswerId at -1 and finish sets no
     * result.
     */
    public static void launch(Context context, long questionId) {
        Intent intent = new Intent(context, AnswerListActivity.class);
        intent.putExtra("extra_question_id", questionId);
        context.startActivity(intent);
    }

    public static void launchForResult(Fragment fragment, long questionId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AnswerListActivity.class);
        intent.putExtra("extra_question_id", questionId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Clears the saved position and offset so the list opens at the top where the pinned answer
     * goes; savedQuestionId is kept, so a restore for the same question scrolls to position 0 with
     * no offset.
     */
    public static void launchWithStickAnswer(Context context, long questionId, long stickAnswerId) {
        savedPosition = 0;
        savedOffset = 0;
        Intent intent = new Intent(context, AnswerListActivity.class);
        intent.putExtra("extra_question_id", questionId);
        intent.putExtra("extra_stick_answer_id", stickAnswerId);
        context.startActivity(intent);
    }

    public static void launchWithStickAnswerForResult(Activity activity, long questionId, long stickAnswerId, int requestCode) {
        savedPosition = 0;
        savedOffset = 0;
        Intent intent = new Intent(activity, AnswerListActivity.class);
        intent.putExtra("extra_question_id", questionId);
        intent.putExtra("extra_stick_answer_id", stickAnswerId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * No id extra is sent; initData takes the question id from the wrapper, and loadQuestion binds
     * the wrapper without a network request.
     */
    public static void launchWithQuestion(Context context, QuestionWrapper questionWrapper) {
        Intent intent = new Intent(context, AnswerListActivity.class);
        intent.putExtra("extra_question_wrapper", questionWrapper);
        context.startActivity(intent);
    }

    public static void launchWithQuestionForResult(Fragment fragment, QuestionWrapper questionWrapper, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AnswerListActivity.class);
        intent.putExtra("extra_question_wrapper", questionWrapper);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the comment panel was open before pausing, it is shown again 100 ms later through
        // DelayedPanelShowRunnable.
        if (replyDialog.isCommentShowing()) {
            new Handler().postDelayed(new DelayedPanelShowRunnable(this), 100L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replyBar = new com.netease.snailread.view.SharePopupController(this);
        setTitle("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start of the visible period; onStop logs the elapsed milliseconds with the question id.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        long delay = System.currentTimeMillis() - startTime;
        com.netease.snailread.analytics.EventTracker.logEventTertiary("", String.valueOf(questionId), String.valueOf(delay));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Saved before teardown so reopening the same question can restore the spot.
        saveScrollPosition();
        replyBar.clear();
        super.onDestroy();
        if (replyDialog != null) {
            replyDialog.dismiss();
            replyDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer;
    }

    @Override
    protected void initData() {
        try {
            Intent intent = this.getIntent();
            // -1 marks a missing extra; both ids are compared with -1 later.
            this.questionId = intent.getLongExtra("extra_question_id", -1);
            this.stickAnswerId = intent.getLongExtra("extra_stick_answer_id", -1);
            this.initialStickAnswerId = stickAnswerId;
            this.questionWrapper = intent.getParcelableExtra("extra_question_wrapper");
            // With no id extra, the id is taken from a parceled question when one is present.
            if (this.questionId == -1 && questionWrapper != null && questionWrapper.getQuestion() != null) {
                this.questionId = questionWrapper.getQuestion().getId();
            }
        } catch (Exception e) {
            // Any failure reading the intent closes the screen.
            this.finish();
        }
    }

    @Override
    protected void initViews() {
        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));
        setTitleRes(R.string.activity_answer_title);
        setRightTextColor(SkinManager.getInstance().getColor("new_neutralcolor"));
        statusBarHeight = DeviceUtil.getStatusBarHeight(this);

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_to_refresh_view);
        // Pull-to-refresh gestures are switched off; the refresh listener is still registered
        // below.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerView = refreshView.getRecyclerView();
        recyclerView.setLayoutManager(new NonHorizontalScrollLayoutManager(this, this));
        // 8 dp dividers between items, none drawn for position 0.
        CommonDividerDecoration dividerDecoration = new CommonDividerDecoration(getResources().getColor(R.color.bg_color_F6F6F6),
                DensityUtil.dip2px(this, 8), true);
        dividerDecoration.setExcludedPosition(0);
        recyclerView.addItemDecoration(dividerDecoration);
        refreshView.setOnRefreshListener(new AnswerListRefreshListener(this));

        answerAdapter = new AnswerAdapter(this, R.layout.list_item_answer);
        answerAdapter.setHeaderLayout(R.layout.list_header_answer);
        // The footer starts as large as the whole screen so the list can always scroll its last
        // answer to the top; adjustFooterForScroll and restoreScrollPosition shrink it later.
        View footerView = new View(this);
        int[] screenSize = ScreenUtil.getScreenSize(this);
        FrameLayout.LayoutParams footerLayoutParams = new FrameLayout.LayoutParams(screenSize[0], screenSize[1], Gravity.NO_GRAVITY);
        footerView.setLayoutParams(footerLayoutParams);
        answerAdapter.addFooterView(footerView);
        answerAdapter.setAnswerActionListener(adapterListener);
        loadMoreWrapper = new com.netease.snailread.adapter.base.LoadMoreAdapter<>(this, answerAdapter);
        loadMoreWrapper.setOnLoadMoreListener(new AnswerListLoadMoreListener(this));
        recyclerView.setAdapter(loadMoreWrapper.getWrapperAdapter());
        recyclerView.addOnScrollListener(scrollListener);

        headerView = answerAdapter.getHeaderView();
        bookInfoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_book_info);
        bookCoverImage = (ImageView) headerView.findViewById(R.id.iv_book_cover);
        bookTitleView = (TextView) headerView.findViewById(R.id.tv_book_title);
        authorView = (TextView) headerView.findViewById(R.id.tv_author);
        readerCountView = (TextView) headerView.findViewById(R.id.tv_reader_count);
        questionView = (TextView) headerView.findViewById(R.id.tv_question);
        avatarImage = (CircleBorderImage) headerView.findViewById(R.id.iv_avatar);
        verifyView = headerView.findViewById(R.id.view_verify);
        markText = (ExpandableTextView) headerView.findViewById(R.id.tv_mark);
        markText.setOnExpandStateChangeListener(new AnswerListExpandListener(this));
        answerCountView = (TextView) headerView.findViewById(R.id.tv_answer_count);
        orderView = (TextView) headerView.findViewById(R.id.tv_order);
        orderView.setTextColor(SkinManager.getInstance().getColor("new_neutralcolor"));
        // The question description collapses to one line.
        markText.setMaxCollapsedLines(1);
        markText.setHiddenCollapsed(true);
        orderView.setText(R.string.activity_answer_order_by_like);
        orderView.setOnClickListener(clickListener);
        answerBar = (FrameLayout) findViewById(R.id.fl_answer_bar);
        answerBar.setOnClickListener(clickListener);
        findViewById(R.id.iv_share).setOnClickListener(clickListener);
        replyDialog = new com.netease.snailread.view.CommentDialog(this, "Answer");
        replyDialog.setOnReplyClickListener(replyClickListener);
        replyView = replyDialog.getContentView();

        headerEmptyView = headerView.findViewById(R.id.load_empty_view);
        emptyImage = (ImageView) headerView.findViewById(R.id.iv_empty_image);
        emptyText = (TextView) headerView.findViewById(R.id.tv_empty_text);
        emptyImage.setImageResource(R.drawable.question_empty);
        emptyText.setText(R.string.activity_answer_empty);
        // The empty-state block lives in the header and stays hidden until setEmptyVisible(true).
        headerEmptyView.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        // New maps on every load drop offsets and ids stored for the previous list.
        positionOffsets = new SparseArray<>();
        positionAnswerIds = new SparseArray<>();
        loadQuestion();
    }

    /**
     * Returns false, greys the right title text and refreshes the title when the first visible
     * adapter position equals answers.size(); otherwise returns true and, near the end of the
     * list, resizes the footer to fill the space left below the item at position answers.size().
     */
    boolean adjustFooterForScroll(LinearLayoutManager layoutManager) {
        boolean started = true;
        int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (answers == null || firstVisibleItem != answers.size()) {
            setRightTextColor(SkinManager.getInstance().getColor("new_neutralcolor"));
            if ((answers != null && firstCompletelyVisibleItem == answers.size() - 1) || firstVisibleItem == answers.size() || firstVisibleItem == answers.size() - 1) {
                View footerView = answerAdapter.getFooterView();
                if (footerView != null) {
                    // Stretch the footer so the last answer can scroll up to the top
                    ViewGroup.LayoutParams fp = footerView.getLayoutParams();
                    View child = layoutManager.findViewByPosition(answers.size());
                    if (child != null) {
                        int[] screenSize = ScreenUtil.getScreenSize(AppContext.getInstance());
                        int[] location = new int[2];
                        child.getLocationOnScreen(location);
                        // Footer height is the screen height minus that item's height, 141 dp and
                        // the navigation bar: a 1920 px screen, 600 px item, 141 dp at density 3
                        // (423 px) and a 144 px bar give 753 px.
                        int bottom = screenSize[1] - child.getHeight() - DensityUtil.dip2px(AppContext.getInstance(), 141.0f)
                                - NavigationBarUtil.getNavigationBarHeight(AppContext.getInstance());
                        // A result of zero or below becomes 1 px, so the footer never takes a zero
                        // or negative height.
                        fp.height = bottom <= 0 ? 1 : bottom;
                        footerView.setLayoutParams(fp);
                    }
                }
            }
        } else {
            setRightTextColorRes(R.color.color_7f7f7f);
            updateTitle();
            started = false;
        }
        return started;
    }

    private RecyclerView.OnScrollListener scrollListener = new AnswerListScrollListener(this);

    /**
     * Shown in the header; the value comes from bindQuestion.
     */
    final void updateAnswerCount() {
        answerCountView.setText(getString(R.string.activity_answer_answer_count, answerCount));
    }

    final void updateTitle() {
        // With no answers, or before a saved position has been restored, the plain title is shown.
        if (answerCount == 0 || !hasScrolledToSaved) {
            setTitleRes(R.string.activity_answer_title);
        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                View view = layoutManager.findViewByPosition(firstVisibleItem);
                int firstVisibleChildPosition = recyclerView.getChildAdapterPosition(view);
                // Shows the first visible position out of answerCount, with position 0 shown as 1;
                // with 50 answers and position 7 visible the title reads 7 of 50.
                setTitleBarText(getString(R.string.activity_answer_title_with_count,
                        (firstVisibleChildPosition == 0 ? 1 : firstVisibleChildPosition), answerCount));

                // Scrolling updates the title, so this also checks whether the next page is
                // needed.
                checkLoadMore(firstVisibleChildPosition);
            }
        }
    }

    private void checkLoadMore(int firstVisibleChildPosition) {
        int count = answers.size();
        // Loads more when fewer answers are held than the total and fewer than 5 remain past the
        // first visible one: 20 held of 50 with position 16 visible gives 4, so a page is
        // requested.
        if (count < answerCount && (count - firstVisibleChildPosition < 5)) {
            if (!TextUtils.isEmpty(questionToken)) {
                loadMoreAnswers();
            }
        }
    }

    private com.netease.snailread.callback.ResponseCallback presenter = new AnswerListCallback(this);

    @Override
    protected void onErrorClick() {
        super.onErrorClick();
        // Retrying after an error reloads only the answer list, not the question.
        loadAnswers();
    }

    @Override
    protected com.netease.snailread.callback.ResponseCallback getResponseCallback() {
        return presenter;
    }

    void setEmptyVisible(boolean visible) {
        headerEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            View footerView = answerAdapter.getFooterView();
            if (footerView != null) {
                ViewGroup.LayoutParams fp = footerView.getLayoutParams();
                // The footer shrinks to 1 px so the empty view is not pushed down by blank space.
                fp.height = 1;
            }
            updateTitle();
        }
    }

    View.OnClickListener clickListener = new AnswerListClickListener(this);

    /**
     * Moves the first answer with this id to index 0 and clears stickAnswerId; returns false and
     * leaves the list unchanged when no loaded answer matches.
     */
    boolean moveAnswerToTop(long answerId) {
        boolean moved = false;
        for (int i = 0; i < answers.size(); i++) {
            AnswerWrapper wrapper = answers.get(i);
            if (wrapper.getAnswer().getId() == answerId) {
                answers.remove(i);
                answers.add(0, wrapper);
                stickAnswerId = -1;
                moved = true;
                break;
            }
        }
        return moved;
    }

    /**
     * Fills the header from the question; the book and its info are read without null checks,
     * while the asker's block is skipped when the user is missing.
     */
    void bindQuestion(QuestionWrapper question) {
        int coverWidth = this.getResources().getDimensionPixelSize(R.dimen.book_item_cover_width_normal);
        com.netease.snailread.image.ImageLoader.getInstance().load(
                new com.netease.snailread.image.options.ImageOptions()
                        .setUrl(ImageUrlHelper.toSizedUrl(question.getBook().getInfo().imageUrl, coverWidth))
                        .setImageView(bookCoverImage).setContext(this).validate());

        bookTitleView.setText(question.getBook().getInfo().title);
        List<String> authors = question.getBook().getInfo().authorNames;
        if (authors != null && !authors.isEmpty()) {
            // Author names are joined in list order; an empty or missing list shows the fallback
            // string.
            StringBuilder authorBuilder = new StringBuilder(authors.get(0));
            for (int i = 1; i < authors.size(); i++) {
                authorBuilder.append("").append(authors.get(i));
            }
            authorView.setText(authorBuilder.toString());
        } else {
            authorView.setText(R.string.search_author_null);
        }
        readerCountView.setText(getString(R.string.activity_answer_book_reader_count,
                question.getBook().getReaderCount()));

        this.bookInfoLayout.setOnClickListener(this.clickListener);

        // The question's image URL is kept as the link used for sharing.
        shareLink = question.getImageUrl();

        if (question.getUser() != null && question.getUser().getUser() != null) {
            // The avatar is reloaded only when its URL differs from the one already shown.
            if (!avatarImage.isCurrentUrl(question.getUser().getUser().getAvatarUrl())) {
                avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
                avatarImage.setUrl(ImageUrlHelper.toUserIconUrl(question.getUser().getUser().getAvatarUrl()));
            }
            if (question.getUser().getUser().isVerified()) {
                verifyView.setVisibility(View.VISIBLE);
            } else {
                verifyView.setVisibility(View.GONE);
            }
        }
        avatarImage.setOnClickListener(this.clickListener);

        questionView.setText(question.getQuestion().getTitle());

        String content = question.getQuestion().getContent();
        // An empty description hides the expandable text entirely.
        if (TextUtils.isEmpty(content)) {
            markText.setVisibility(View.GONE);
        } else {
            markText.setText(content);
        }
        // Both counts come from the question record; finish returns them to the caller.
        answerCount = question.getQuestion().getAnswerCount();
        viewCount = question.getQuestion().getViewCount();

        updateAnswerCount();
    }

    AnswerAdapter.OnAnswerActionListener adapterListener = new AnswerListAdapterListener(this);

    final void toggleSortOrder() {
        // Only "new" switches to "hot"; any other value becomes "new".
        if (sortType.equals("new")) {
            sortType = "hot";
            orderView.setText(R.string.activity_answer_order_by_like);
            com.netease.snailread.analytics.EventTracker.logEvent("", new String[]{});
        } else {
            sortType = "new";
            orderView.setText(R.string.activity_answer_order_by_time);
            com.netease.snailread.analytics.EventTracker.logEvent("", new String[]{});
        }
        // The spot is saved before the reload so it can be restored under the new order.
        saveScrollPosition();
        loadQuestion();
    }

    // Remembers the current scroll position for this question
    private void saveScrollPosition() {
        try {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                savedPosition = layoutManager.findFirstVisibleItemPosition();
                View firstVisibleView = layoutManager.findViewByPosition(savedPosition);
                savedOffset = firstVisibleView.getTop();
                savedQuestionId = questionId;
            }
        } catch (Exception e) {
        }
    }

    final void restoreScrollPosition() {
        try {
            // Nothing happens unless the saved spot belongs to this question and its position is
            // within answers.size().
            if (savedQuestionId == questionId && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (savedPosition <= answers.size()) {
                    if (savedPosition > 0) {
                        hasScrolledToSaved = true;
                    }
                    // The saved offset is the view's top edge, so the view returns to the same
                    // pixel row.
                    layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
                    // Restoring onto position answers.size() needs a footer sized like
                    // adjustFooterForScroll, here with 85 dp subtracted instead of 141 dp, so the
                    // list can actually reach that offset.
                    if (savedPosition == answers.size()) {
                        View footerView = answerAdapter.getFooterView();
                        if (footerView != null) {
                            ViewGroup.LayoutParams fp = footerView.getLayoutParams();
                            int position = layoutManager.findFirstVisibleItemPosition();
                            View child = layoutManager.findViewByPosition(position);
                            if (child != null) {
                                int[] screenSize = ScreenUtil.getScreenSize(AppContext.getInstance());
                                int[] location = new int[2];
                                child.getLocationOnScreen(location);
                                int bottom = screenSize[1] - child.getHeight() - DensityUtil.dip2px(AppContext.getInstance(), 85.0f)
                                        - NavigationBarUtil.getNavigationBarHeight(AppContext.getInstance());
                                fp.height = bottom <= 0 ? 1 : bottom;
                                footerView.setLayoutParams(fp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A parceled question is bound and shown at once; otherwise any pending question request is
     * cancelled and a new one is sent.
     */
    final void loadQuestion() {
        if (questionWrapper != null) {
            bindQuestion(questionWrapper);
            showContentPage();
        } else {
            if (questionRequestId != -1) {
                com.netease.snailread.callback.DataRepository.getInstance().cancelTask(questionRequestId);
            }
            questionRequestId = com.netease.snailread.callback.DataRepository.getInstance().requestQuestion(questionId);
        }
    }

    final void loadAnswers() {
        if (answersRequestId != -1) {
            com.netease.snailread.callback.DataRepository.getInstance().cancelTask(answersRequestId);
        }
        // Reset so per-answer positions from the previous list are not reused.
        lastAnswerPosition = -1;
        lastCommentPosition = -1;
        answersRequestId = com.netease.snailread.callback.DataRepository.getInstance().requestAnswers(answerSource, questionId,
                sortType);
    }

    /**
     * Returns true only when a next-page request was sent; nothing happens while any answers
     * request is pending, and without a token the footer shows the empty state for an empty list
     * or no-more otherwise.
     */
    final boolean loadMoreAnswers() {
        if (answersRequestId == -1) {
            if (!TextUtils.isEmpty(questionToken)) {
                loadMoreWrapper.showLoadingMore();
                answersRequestId = com.netease.snailread.callback.DataRepository.getInstance().requestNextAnswers(questionToken);
                return true;
            }
            if (answers != null && answers.size() == 0) {
                loadMoreWrapper.showEmpty();
            } else {
                loadMoreWrapper.showNoMore();
            }
        }
        return false;
    }

    boolean ensureLoggedIn(boolean isFreeAccount) {
        // True only when the session is logged in and either the argument or the session's
        // free-account flag is true; otherwise the login screen opens with request code 0 and
        // false is returned.
        boolean loggedIn = UserSession.getInstance().isLoggedIn() && (isFreeAccount || UserSession.getInstance().isFreeAccount());
        if (!loggedIn) {
            LoginActivity.launchForResult(this, 0);
        }
        return loggedIn;
    }

    private com.netease.snailread.view.CommentDialog.ReplyListener replyClickListener = new ReplyInputListener(this);

    /**
     * Only one comment or reply post may be pending at a time; a second attempt shows a toast and
     * returns false.
     */
    final boolean canAddComment() {
        if (commentRequestId == -1 && commentReplyRequestId == -1) {
            return true;
        } else {
            ToastUtil.show(this, R.string.activity_answer_add_comment_block);
            return false;
        }
    }

    /**
     * Bottom edge of the window's visible display frame, in screen pixels.
     */
    final int getWindowBottom() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    @Override
    protected void onRightClick() {
        com.netease.snailread.analytics.EventTracker.logEvent("", new String[0]);
        // Logs the tap and runs the scroll task 50 ms later.
        handler.postDelayed(restoreScrollTask, 50);
    }

    /**
     * Created while the activity is constructed, so posted tasks run on the main thread.
     */
    Handler handler = new Handler();

    final Runnable refreshTask = new AnswerListScrollTask(this);

    final Runnable restoreScrollTask = new ScrollToFirstVisibleRunnable(this);

    @Override
    public void finish() {
        // A result is set only when the screen was opened with a pinned answer id.
        if (initialStickAnswerId > -1) {
            Intent intent = new Intent();
            intent.putExtra("extra_answer_count", answerCount);
            intent.putExtra("extra_view_count", viewCount);
            // Only the first answer matching the original pinned id adds its like state and like
            // count; the loop ends right after that answer, even if reading it failed.
            for (AnswerWrapper wrapper : answers) {
                try {
                    if (wrapper.getAnswer().getId() != initialStickAnswerId) {
                        continue;
                    }
                    intent.putExtra("extra_is_like", wrapper.isCurrentUserLiked());
                    intent.putExtra("extra_LIKED_COUNT", wrapper.getAnswer().getLikeCount());
                } catch (Exception e) {
                }
                break;
            }
            // Set before super.finish so the caller receives it.
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code given to AnswerEditActivity; on success the empty view is
        // hidden and the list scrolls back to the top.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                setEmptyVisible(false);
                recyclerView.smoothScrollToPosition(0);
            }
        } else if (requestCode == 1001) {
            // For request 1001 the editor opens only if the session reports a free account.
            if (UserSession.getInstance().isFreeAccount()) {
                AnswerEditActivity.start(this, questionId, 1000);
            }
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        com.netease.snailread.analytics.EventTracker.logEvent("", new String[0]);
    }

    private com.netease.snailread.view.SharePopupController.ShareContentProvider replyDialogListener = new AnswerShareContentProvider(this);

    /**
     * The type and target are kept in fields for the share-content provider; type 1 opens the bar
     * for an answer, any other type for the question.
     */
    void showReplyInput(int type, int targetPosition) {
        replyType = type;
        replyTarget = targetPosition;
        replyBar.show(replyDialogListener, type == 1 ? "answer" : "question");

        if (type == 1) {
            com.netease.snailread.analytics.EventTracker.logEvent("", new String[]{});
        } else {
            com.netease.snailread.analytics.EventTracker.logEvent("", new String[0]);
        }
    }

    final String getAnswerIdAt(int position) {
        // Indexes answers directly; a position outside the list yields an empty string instead of
        // an exception.
        if (position > -1 && position < answers.size()) {
            return Long.toString(answers.get(position).getAnswer().getId());
        }
        return "";
    }
}
