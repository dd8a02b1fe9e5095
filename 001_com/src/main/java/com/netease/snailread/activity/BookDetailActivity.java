/*
 * Book detail screen. It is started through launch with a BookWrapper, a BookState or a bare book
 * id, and binds a header with the cover, title, clickable author names, reader count and
 * add-to-reading button. Below the header is a two-page pager holding a detail fragment and a
 * catalog fragment. Replies to the DataRepository requests, whose ids are kept in fields, go to a
 * BookDetailCallback that is registered in initFromIntent and removed in onDestroy. The
 * pendingLoads counter controls when the loading overlay hides and the share button appears.
 * Header scrolling is coordinated with fragment scrolling through scrollToPosition,
 * applyFragmentScroll and a ValueAnimator.
 */
package com.netease.snailread.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.fragment.BookCatalogFragment;
import com.netease.snailread.fragment.BookDetailBaseFragment;
import com.netease.snailread.fragment.BookParticularFragment;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.pageindicator.SlidePageIndicator;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.SharePopupController;
import com.netease.view.DetailViewPager;
import com.netease.view.PullHoverListener;
import com.netease.view.PullHoverScrollView;

import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends BaseActivity implements PullHoverScrollView.ScrollEventListener,
        PullHoverScrollView.ReboundListener, PullHoverListener {

    private static final String TAG = BookDetailActivity.class.getSimpleName();
    // data
    int readerCount = 0;
    /**
     * Each request id stays -1 until a DataRepository or BookStateCache call returns one.
     * refreshReaderCount cancels the previous reader-count request by its id, and observeLayout
     * adds no listener while readerCountRequestId is not -1.
     */
    int addReadRequestId = -1;
    int removeReadRequestId = -1;
    int readerCountRequestId = -1;
    int statusRequestId = -1;
    int bookRequestId = -1;//query book detail
    int reviewsRequestId = -1;
    int guessLikeRequestId = -1;
    /**
     * pendingLoads减到0之后隐藏加载视图并显示分享按钮
     */
    String bookTitle = "";
    /**
     * A launch that carries a BookWrapper uses up one of the four in initViews, so three more
     * finishPendingLoad calls are then needed. The retry tap sets it back to 4.
     */
    int pendingLoads = 4;

    BookWrapper bookWrapper;
    BookState bookState;
    String bookId;
    private BookInfoEntity bookInfo;

    private boolean fromBookNote;
    private boolean fromBook; // 如果是从读书页过来的，直接点击封面的时候finish返回读书页
    private boolean saveNote;

    // views
    private TextView nameView;
    private TextView authorView;
    ImageView coverView;
    TextView readerCountView;

    private View tagView;
    private boolean tagShown;

    TextView detailTab;
    TextView catalogTab;
    private TextView addReadView;
    private TextView readNowView;

    private int selectedIndex = -1;

    View headerView;
    View loadingLayout;
    View loadFailedLayout;
    View tabBar;
    /**
     * Set only by bindBookWrapper, even when the wrapper holds no book info; other classes read it
     * through isDetailLoaded.
     */
    private boolean detailLoaded;
    PullHoverScrollView contentScrollView;
    private DetailViewPager viewPager;
    DetailPagerAdapter pagerAdapter;
    private SlidePageIndicator pageIndicator;

    private SharePopupController actionMenu;
    /**
     * These listeners are built when the object is constructed, so they already exist when
     * initFromIntent registers dataChangeListener and when initViews wires the pager.
     */
    private SharePopupController.ShareContentProvider detailMenuListener = new BookDetailShareListener(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new BookDetailPageChangeListener(this);
    private ResponseCallback dataChangeListener = new BookDetailCallback(this);
    private BookDetailBaseFragment.OnPageScrollListener fragmentScrollListener = new BookDetailFragmentScrollListener(this);

	public static void launch(Context context, BookWrapper wrapper) {
        launch(context, wrapper, null, null, false, false, false);
	}

    /**
     * fromBook marks a launch from the reading page; openReader then finishes this screen instead
     * of opening a new reader.
     */
    public static void launch(Context context, BookState bookState, boolean fromBook) {
        launch(context, null, bookState, null, false, fromBook, false);
    }

    public static void launch(Context context, String bookId) {
        launch(context, null, null, bookId, false, false, false);
    }

    /**
     * The only overload that sets fromNote, which also adds FLAG_ACTIVITY_CLEAR_TOP and lets the
     * note-saving flag through.
     */
    public static void launch(Context context, String bookId, boolean saveNote) {
        launch(context, null, null, bookId, true, false, saveNote);
    }

    /**
     * Only non-null sources become extras, while the three flags are always written. With
     * fromNote, CLEAR_TOP closes any activities above an existing instance of this screen in the
     * task instead of stacking another copy.
     */
    public static void launch(Context context, BookWrapper wrapper, BookState bookState,
                              String bookId, boolean fromNote, boolean fromBook, boolean saveNote) {
        Intent intent = new Intent();
        if (wrapper != null)
            intent.putExtra("book_wrapper", wrapper);
        if (bookState != null)
            intent.putExtra("book_state", bookState);
        if (bookId != null)
            intent.putExtra("book_id", bookId);
        intent.putExtra("from_book_note", fromNote);
        intent.putExtra("from_book", fromBook);
        intent.putExtra("save_note", saveNote);
        intent.setClass(context, BookDetailActivity.class);
        if (fromNote) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        // initFromIntent finishes the activity and returns false when no source was given, so no
        // views are looked up in that case.
        if (initFromIntent()) {
            initViews();
        }
        SkinManager.getInstance().refreshActivity(this);
        setTitle("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes the activity's visibility on to the fragment on the current page only.
        setFragmentVisible(true);
    }

    @Override
    protected void onStop() {
        setFragmentVisible(false);
        super.onStop();
    }

    private void setFragmentVisible(boolean visible) {
        // The adapter's list grows only as getItem creates pages, so the current index may not
        // have an entry yet.
        if (pagerAdapter != null && viewPager.getCurrentItem() < pagerAdapter.fragments.size()) {
            pagerAdapter.fragments.get(viewPager.getCurrentItem()).setUserVisibleHint(visible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a change to the local subscription state made on another screen
        // shows when the user returns.
        refreshAddReadButton();
    }

    @Override
    protected void onDestroy() {
        if (actionMenu != null) {
            actionMenu.clear();
        }
        DataRepository.getInstance().removeListener(dataChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results stop here. For RECOMMEND_BOOK, only RESULT_OK shows the success toast;
        // any other non-cancel code shows the failure toast.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            case UserMainPageActivity.RECOMMEND_BOOK:
                ToastUtils.show(this, resultCode == RESULT_OK ? R.string.book_detail_recommend_succeed
                        : R.string.book_detail_recommend_failed);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add_read: {
                EventTracker.trackDetail1_11(bookId);
                // The saved local state is preferred over the one from the intent. Type 3 is the
                // state that refreshAddReadButton shows as already added, so this tap removes the
                // book. Removing needs no login, while adding goes through checkLogin.
                BookState localState = BookFacade.getLocalState(bookId);
                if (localState == null) {
                    localState = bookState;
                }
                if (localState != null) {
                    if (localState.subscribeType == 3) {
                        // Both add and remove act on the bookState field rather than localState,
                        // and do nothing while that field is null.
                        removeFromReading();
                    } else if (checkLogin()) {
                        addToReading();
                    }
                }
                break;
            }
            case R.id.tv_read_now:
                EventTracker.trackDetail1_12(bookId);
                if (checkLogin()) {
                    openReader();
                }
                break;
            case R.id.load_failed_layout: // error content view
                // The retry acts only while the loading overlay is hidden. It resets the counter,
                // requests book info again, swaps the error view for the overlay and calls
                // onPageShown on every fragment the adapter has created.
                if (BookDetailActivity.this.loadingLayout.getVisibility() != View.VISIBLE) {
                    pendingLoads = 4;
                    bookRequestId = DataRepository.getInstance().requestBookInfo(bookId);
                    loadFailedLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    for (BookDetailBaseFragment fragment : pagerAdapter.fragments) {
                        fragment.onPageShown();
                    }
                }
                break;
            case R.id.tv_detail:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.iv_cover:
                // A shown tag (bookType 1) blocks the cover from opening the reader, even for a
                // logged-in user.
                if (checkLogin() && !tagShown) {
                    openReader();
                }
                break;
            case R.id.tv_book_reader_count:
                EventTracker.trackDetail1_13(bookId);
                BookMomentsActivity.start(BookDetailActivity.this, bookId, 3);
                break;
            case R.id.tv_catalog:
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    /**
     * The counter stops at 0, so extra calls leave it there and simply hide the overlay again. For
     * example, a wrapper launch goes 4→3 in initViews, and three later calls bring it to 0.
     */
    public void finishPendingLoad() {
        if (pendingLoads > 0) {
            pendingLoads--;
        }

        if (pendingLoads == 0) {
            loadingLayout.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE); // 分享按钮
        }
    }

    public boolean isDetailLoaded() {
        return detailLoaded;
    }

    public BookWrapper getBookWrapper() {
        return bookWrapper;
    }

    public boolean isTagShown() {
        return tagShown;
    }

    /**
     * Reads all sources and flags. It returns false and finishes when the wrapper, state and id
     * are all absent. For note launches with an id, the state comes from local storage and
     * save_note is read. The data listener is added only on the success path, while onDestroy
     * removes it in every case.
     */
    private boolean initFromIntent() {
        Intent intent = getIntent();
        bookWrapper = intent.getParcelableExtra("book_wrapper");
        bookState = intent.getParcelableExtra("book_state");
        bookId = intent.getStringExtra("book_id");
        fromBookNote = intent.getBooleanExtra("from_book_note", false);
        fromBook = intent.getBooleanExtra("from_book", false);
        if (bookWrapper == null && bookState == null && bookId == null) {
            finish();
            return false;
        }

        if (fromBookNote && bookId != null) {
            bookState = BookFacade.getLocalState(bookId);
            saveNote = getIntent().getBooleanExtra("save_note", false);
        }
        actionMenu = new SharePopupController(this);
        DataRepository.getInstance().addListener(dataChangeListener);
        return true;
    }

    private void initViews() {
        headerView = findViewById(R.id.book_detail_header);
        loadFailedLayout = findViewById(R.id.load_failed_layout);
        loadFailedLayout.setVisibility(View.GONE);
        loadFailedLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setOnClickListener(this);

        tabBar = findViewById(R.id.detail_tab_bar);

        coverView = (ImageView) findViewById(R.id.iv_cover);
        coverView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_book_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        readerCountView = (TextView) findViewById(R.id.tv_book_reader_count);
        readerCountView.setVisibility(View.GONE);
        readerCountView.setOnClickListener(this);

        tagView = findViewById(R.id.view_tag);

        // The share button stays hidden until finishPendingLoad brings the counter to 0.
        tvRight.setVisibility(View.GONE);
        addReadView = (TextView) findViewById(R.id.tv_add_read);
        readNowView = (TextView) findViewById(R.id.tv_read_now);
        addReadView.setOnClickListener(this);
        readNowView.setOnClickListener(this);

        contentScrollView = (PullHoverScrollView) findViewById(R.id.book_detail_content);
        contentScrollView.setOnScrollListener(this);
        contentScrollView.setDisablePull(true);
        contentScrollView.setHandler(this);
        contentScrollView.setOnReboundListener(this);
        viewPager = (DetailViewPager) findViewById(R.id.book_detail_vp);
        viewPager.setAllowedScrolling(false); // 使viewpager的滑动失效，只能通过其他方式滑动

        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (SlidePageIndicator) findViewById(R.id.slide_indicator);
        detailTab = (TextView) findViewById(R.id.tv_detail);
        detailTab.setOnClickListener(this);
        catalogTab = (TextView) findViewById(R.id.tv_catalog);
        catalogTab.setOnClickListener(this);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);

        detailTab.setSelected(true);
        setLineVisibility(View.GONE);
        setRightDrawable(getResources().getDrawable(R.drawable.book_detail_share));
        setBackIcon();

        // Sources are used in priority order. A wrapper is bound at once and counts as one
        // finished load. A state binds the header and then requests full info. A bare id only
        // requests info.
        if (bookWrapper != null) {
            bindBookWrapper();
            finishPendingLoad();
        } else if (bookState != null) {
            bindBookState();
        } else if (bookId != null) {
            bookRequestId = DataRepository.getInstance().requestBookInfo(bookId);
        }

        // Runs after binding, so for a wrapper launch it uses the bookId that bindBookWrapper just
        // took from the book state.
        refreshReaderCount();
    }

    /**
     * Sets type 3 on the in-memory state first, so that state already carries the new type, then
     * submits a one-item batch of type 3 and keeps the returned id.
     */
    private void addToReading() {
        if (bookState != null) {
            bookState.subscribeType = 3;
            List<BookState> list = new ArrayList<BookState>();
            list.add(bookState);
            addReadRequestId = BookStateCache.getInstance().submitBatch(3, list);
        }
    }

    private void removeFromReading() {
        if (bookState != null) {
            bookState.subscribeType = 0;
            List<BookState> list = new ArrayList<BookState>();
            list.add(bookState);
            removeReadRequestId = BookStateCache.getInstance().removeBatch(3, list);
        }
    }

    /**
     * Any earlier reader-count request is cancelled before a new one is sent. bookId must parse as
     * a long, or Long.parseLong throws NumberFormatException.
     */
    private void refreshReaderCount() {
        if (readerCountRequestId != -1) {
            DataRepository.getInstance().cancelTask(readerCountRequestId);
        }
        if (bookId != null) {
            List<Integer> types = new ArrayList<Integer>();
            types.add(3);
            readerCountRequestId = DataRepository.getInstance().requestReaderCounts(Long.parseLong(bookId), types);
        }
    }

    /**
     * Requires a non-null bookState. bookType 1 shows the tag and sets tagShown, which stops the
     * cover tap from opening the reader. The cover URL is sized to the cover width dimension.
     */
    private void loadCover() {
        if (bookState.bookType == 1) {
            tagShown = true;
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
            tagShown = false;
        }
        ImageLoader.getInstance().load(new ImageOptions().setContext(this).setImageView(coverView)
                .setUrl(ImageUrlHelper.toSizedUrl(bookState.coverPath, getResources().getDimensionPixelSize(R.dimen.book_detail_book_cover_width))).validate());
    }

    /**
     * Binds the header from the local state, takes its bookId, and requests the full book info
     * with that id.
     */
    private void bindBookState() {
        if (bookState == null) return;
        loadCover();
        this.bookId = bookState.bookId;
        nameView.setText(bookState.title);
        List<String> authors = bookState.authors;
        authorView.setText(buildAuthorText(authors));
        authorView.setMovementMethod(new AuthorSpanMovement());
        bookRequestId = DataRepository.getInstance().requestBookInfo(bookState.bookId);
    }

    /**
     * 监听整个头部View的布局事件
     */
    final void observeLayout() {
        // Skipped until a title is shown, and while readerCountRequestId holds an id.
        if (TextUtils.isEmpty(nameView.getText()) || readerCountRequestId != -1) {
            return;
        }
        headerView.getViewTreeObserver().addOnPreDrawListener(new BookDetailPreDrawListener(this));
    }

    /**
     * 绑定详细书籍信息
     */
    final void bindBookWrapper() {

        // Marked as loaded before the null check, so a wrapper without book info still counts as
        // loaded.
        detailLoaded = true;
        bookInfo = bookWrapper.getBookInfo();
        if (bookInfo != null) {
            // When no state is stored yet, one is built from the book info and saved, so later
            // getLocalState calls, including refreshAddReadButton, find it.
            BookState localState = BookFacade.getLocalState(bookInfo.bookId);
            if (localState == null) {
                bookState = bookInfo.fillBookState(null);
                BookFacade.saveState(bookState.bookId, bookState);
            } else {
                bookState = localState;
            }
            loadCover();
            this.bookId = bookState.bookId;
            nameView.setText(bookInfo.title);
            bookTitle = bookInfo.title;
            observeLayout();

            // 书籍信息获取到之后就可以允许Fragment滑动了
            viewPager.setAllowedScrolling(true);
        }
        // 获取书籍作者
        AuthorEntity[] authorEntities = bookWrapper.getAuthors();
        // authors stays null when the wrapper has no author entries, and buildAuthorText then
        // shows the "no author" string.
        List<String> authors = null;
        if (authorEntities != null) {
            int authorCount = authorEntities.length;
            authors = new ArrayList<>(authorCount);
            for (int i = 0; i < authorCount; i++) {
                authors.add(authorEntities[i].name);
            }
        }
        authorView.setText(buildAuthorText(authors));
        authorView.setMovementMethod(new AuthorSpanMovement());
    }

    /**
     * A null or empty list produces the "no author" string. Otherwise each non-empty name becomes
     * its own AuthorClickListener span, carrying the name and its list index. An empty name is
     * skipped, but its index is still counted, so later spans keep their original positions.
     */
    private CharSequence buildAuthorText(List<String> authors) {
        SpannableStringBuilder authorTextBuilder = new SpannableStringBuilder();
        if (authors == null || authors.size() <= 0) {
            authorTextBuilder.append(getResources().getString(R.string.search_author_null).toString());
        } else {
            int size = authors.size();
            for (int i = 0; i < size; i++) {
                String item = authors.get(i);
                if (!TextUtils.isEmpty(item)) {
                    SpannableString sb = new SpannableString(item);
                    AuthorClickListener clickSpan = new AuthorClickListener(this,
                            getResources().getColor(R.color.book_detail_author_normal_text_color),
                            getResources().getColor(R.color.book_detail_author_press_text_color),
                            getResources().getColor(R.color.transparent), item, i);
                    // With EXCLUSIVE_EXCLUSIVE, text appended at either edge is not absorbed into
                    // this name's span.
                    sb.setSpan(clickSpan, 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    authorTextBuilder.append(sb);
                }
                if (i != size - 1) {
                    authorTextBuilder.append("");
                }
            }
        }
        return authorTextBuilder;
    }

    /**
     * When not logged in, starts login for a result with request code 0 and returns false, so the
     * calling action is skipped.
     */
    private boolean checkLogin() {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(this, 0);
            return false;
        }
        return true;
    }

    private void openReader() {
        // When opened from the reading page, finishing returns there rather than opening a second
        // reader.
        if (fromBook) {
            finish();
        } else if (bookState != null) {
            ReadBookNewActivity.startReadingById(this, bookState.bookId, null);
        }
    }

    @Override
    protected void onRightClick() {
        showActionMenu();
    }

    final void refreshReaderCountText() {
        refreshAddReadButton();
        readerCountView.setText(String.format(getString(R.string.book_recommend_reader_count),
                JsonUtils.formatCount(readerCount)));
    }

    /**
     * The "added" colour and text appear only when the stored local state has type 3. Every other
     * case, including a null bookId or no stored state, shows the add styling.
     */
    final void refreshAddReadButton() {
        if (bookId != null) {
            BookState localState = BookFacade.getLocalState(bookId);
            if (localState != null && localState.subscribeType == 3) {
                addReadView.setTextColor(getResources().getColor(R.color.book_detail_had_add_read_text_color));
                addReadView.setText(R.string.book_detail_has_add_reading);
                return;
            }
        }
        addReadView.setTextColor(getResources().getColor(R.color.book_detail_add_wait_read_text_color));
        addReadView.setText(R.string.book_detail_add_reading);
    }

    private void showActionMenu() {
        actionMenu.show(detailMenuListener, "detail");
        EventTracker.logEvent("", new String[]{});
    }

    /**
     * Pulling is off both ways here, matching setDisablePull(true) in initViews, and touch
     * dispatch is never taken over.
     */
    @Override
    public boolean canPullUp(PullHoverScrollView scrollView, View contentView, View realContentView) {
        return false;
    }

    @Override
    public boolean canPullDown(PullHoverScrollView scrollView, View realContentView) {
        return false;
    }

    @Override
    public boolean onDispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onScrollChanged(View v, int l, int t, int oldt) {
    }

    @Override
    public void onScrollPositionChanged(View view, int left, int top) {
    }

    @Override
    public void onRebound() {
    }

    @Override
    public void onReboundStateChanged(boolean at_top) {
    }

    @Override
    public void finish() {
        // The event is logged before finishing, and the exit animation is applied after
        // super.finish so it covers this transition.
        EventTracker.trackDetail1_1(bookId);
        super.finish();
        overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_alpha_right_out);
    }

    public void scrollHeaderToTop() {
        int scrollY = headerView.getScrollY();
        if (scrollY != 0) {
            animateScrollTo(scrollY, 0);
        }
    }

    public int getTabBarHeight() {
        return tabBar.getHeight();
    }

    public int getHeaderScrollY() {
        return headerView.getScrollY();
    }

    /**
     * scrollY comes from the fragment content. When it equals the header height, the header goes
     * back to 0. Below that, the header scrolls by headerHeight - scrollY, except that scrollY up
     * to the tab bar height gives headerHeight - tabBarHeight, keeping the tab bar on screen. For
     * example, with a header of 600 and a tab bar of 100, scrollY 250 gives 350 and scrollY 50
     * gives 500. Values above the header height change nothing.
     */
    public void scrollToPosition(int scrollY, boolean isAnimation) {
        int headerHeight = headerView.getHeight();
        if (scrollY == headerHeight) {
            if (isAnimation) {
                scrollHeaderToTop();
            } else {
                headerView.setScrollY(0);
            }
        } else if (scrollY < headerHeight) {
            int headerScrollY = headerView.getScrollY();
            int tabBarHeight = tabBar.getHeight();
            int toScrollY = headerHeight - tabBarHeight;
            if (scrollY > tabBarHeight) {
                toScrollY = headerHeight - scrollY;
            }
            if (isAnimation) {
                animateScrollTo(headerScrollY, toScrollY);
            } else {
                headerView.setScrollY(toScrollY);
            }
        }
    }

    void applyFragmentScroll(BookDetailBaseFragment fragment, int scrollY) {
        if (fragment != null) {
            // Content scrolling is enabled once scrollY reaches header minus tab bar; for example,
            // with 600 and 100 that is 500 or more.
            boolean enableContentScroll = scrollY >= headerView.getHeight() - tabBar.getHeight();
            fragment.scrollContent(scrollY, enableContentScroll);
            // Attached again here because destroyItem clears the listener when a page is torn
            // down.
            fragment.setOnScrollListener(fragmentScrollListener);
        }
    }

    private void animateScrollTo(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new BookDetailScrollAnimatorListener(this);
        animator.addUpdateListener(animatorUpdateListener);
        // Duration is 100 ms for each whole header height covered plus one, using integer
        // division. For example, with a 600 px header, 500 px gives 100 ms and 1200 px gives 300
        // ms. The header must already be laid out with a non-zero height, or the division throws.
        long duration = Math.abs(end - start) / headerView.getHeight() + 1;
        duration *= 100;
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Keeps its own list of created fragments, indexed by page, so the activity can reach the
     * current page's fragment.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {

        List<BookDetailBaseFragment> fragments = new ArrayList<>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BookDetailBaseFragment fragment;
            // Page 0 gets every source and flag plus the scroll listener. Page 1 gets only the
            // book id (from the state when present), plus is_paper from isTypeOne.
            if (position == 0) {
                fragment = new BookParticularFragment();
                Bundle bundle = new Bundle();
                if (bookWrapper != null) {
                    bundle.putParcelable("book_wrapper", bookWrapper);
                }
                if (bookState != null) {
                    bundle.putParcelable("book_state", bookState);
                }
                if (bookId != null) {
                    bundle.putString("book_id", bookId);
                }
                bundle.putBoolean("from_book_note", fromBookNote);
                bundle.putBoolean("save_note", saveNote);
                fragment.setArguments(bundle);
                fragment.setOnScrollListener(fragmentScrollListener);
            } else {
                fragment = new BookCatalogFragment();
                Bundle bundle = new Bundle();
                if (bookState != null) {
                    bundle.putString("book_id", bookState.bookId);
                    bundle.putBoolean("is_paper", bookState.isTypeOne());
                } else if (bookId != null) {
                    bundle.putString("book_id", bookId);
                }
                fragment.setArguments(bundle);
            }
            // Replacing an existing entry keeps one entry per page when a page is created again.
            if (position < fragments.size()) {
                fragments.set(position, fragment);
            } else {
                fragments.add(position, fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the entry and detaches the listener, so a destroyed fragment no longer reports
            // scrolls to the activity.
            fragments.remove(position);
            if (object instanceof BookDetailBaseFragment) {
                ((BookDetailBaseFragment) object).setOnScrollListener(null);
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the tabs: tv_detail selects page 0 and tv_catalog
            // selects page 1.
            return 2;
        }
    }

    /**
     * Adds press highlighting to author spans. ACTION_DOWN on a span marks it pressed and consumes
     * the event. Moving onto other text or another span, or lifting the finger, clears the press.
     * All events still reach LinkMovementMethod unless the down event was consumed.
     */
    private class AuthorSpanMovement extends LinkMovementMethod {

        private PressableSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            boolean isTouching = false;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    pressedSpan = findSpanAt(widget, buffer, event);
                    if (pressedSpan != null) {
                        pressedSpan.setPressed(true);
                        isTouching = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    PressableSpan oldSpan = pressedSpan;
                    PressableSpan span = findSpanAt(widget, buffer, event);
                    // Moving to another span only clears the old press; the new span is not marked
                    // pressed.
                    if (oldSpan != null && span != oldSpan) {
                        // move to other span, cancel old span
                        oldSpan.setPressed(false);
                        pressedSpan = null;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pressedSpan != null) {
                        pressedSpan.setPressed(false);
                        pressedSpan = null;
                    }
                    break;
            }

            return isTouching || super.onTouchEvent(widget, buffer, event);
        }

        /**
         * Converts touch coordinates to text layout coordinates by removing the total padding and
         * adding the scroll, then finds the line and the character offset. Returns the first
         * PressableSpan covering that offset, or null.
         */
        private PressableSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            PressableSpan[] spans = buffer.getSpans(offset, offset,
                    PressableSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }

    /**
     * updateDrawState reads the pressed flag, so a change to it shows the next time the text is
     * drawn. The background is 0 when not pressed, and underlining is always off.
     */
    abstract class PressableSpan extends ClickableSpan {

        private boolean pressed;
        private int normalColor;
        private int pressedColor;
        private int pressedBgColor;

        public PressableSpan(int normalColor, int pressedColor, int pressedBgColor) {
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
            this.pressedBgColor = pressedBgColor;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(pressed? pressedColor : normalColor);
            ds.bgColor = pressed ? pressedBgColor : 0;
            ds.setUnderlineText(false);
        }
    }
}
