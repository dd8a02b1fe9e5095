package com.netease.snailread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.imageloader.ImageUrlUtil;
import com.netease.log.LogUtil;
import com.netease.loginapi.NELog;
import com.netease.snailread.R;
import com.netease.snailread.book.model.BookDataManager;
import com.netease.snailread.book.model.BookPageInfo;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.MimeType;
import com.netease.snailread.book.page.ReadBookPageFactory;
import com.netease.snailread.book.var.BookConfig;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookStateStore;
import com.netease.snailread.config.PreferenceHelper;
import com.netease.snailread.entity.TranslationInfo;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.guide.GuideManager;
import com.netease.snailread.guide.GuideTargetView;
import com.netease.snailread.guide.GuideTipView;
import com.netease.snailread.guide.GuideView;
import com.netease.snailread.image.CoverUrlBuilder;
import com.netease.snailread.manager.BookShelfManager;
import com.netease.snailread.manager.LoginManager;
import com.netease.snailread.manager.ReadTimeManager;
import com.netease.snailread.network.BookEventListener;
import com.netease.snailread.network.BookServer;
import com.netease.snailread.share.WeiboEntryActivity;
import com.netease.snailread.share.WeiboShareUtil;
import com.netease.snailread.share.WeixinShareUtil;
import com.netease.snailread.statistics.ReadStatistics;
import com.netease.snailread.util.DeviceUtil;
import com.netease.snailread.util.DisplayUtil;
import com.netease.snailread.util.HashUtil;
import com.netease.snailread.util.ServerTimeUtil;
import com.netease.snailread.util.ToastUtil;
import com.netease.snailread.util.report.ChapterReporter;
import com.netease.snailread.view.ActionPopupView;
import com.netease.snailread.view.BookDeskSelectView;
import com.netease.snailread.view.DetailPopupView;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.view.StatusBarView;
import com.netease.snailread.view.book.BookEditPopupMenuView;
import com.netease.snailread.view.book.BookImageClickListener;
import com.netease.snailread.view.book.BookImageView;
import com.netease.snailread.view.book.BookPageView;
import com.netease.snailread.view.book.BookPopupMenuView;
import com.netease.snailread.view.book.BookTocView;
import com.netease.snailread.view.book.CustomSeekBar;
import com.netease.snailread.view.book.ImageRadioGroup;
import com.netease.snailread.view.book.NoteBubbleView;
import com.netease.snailread.view.book.ReadRelativeLayout;
import com.netease.snailread.view.book.SharePopupMenuView;
import com.netease.snailread.view.book.ViewActionListener;
import com.netease.snailread.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener, ReadRelativeLayout.OnActionListener, ViewActionListener {
    private static final String EXTRA_MIMETYPE = "mimetype";
    private static final String EXTRA_ENTRY = "extentry";
    private static final String EXTRA_PARAGRAPH_INDEX = "paragraph";
    private static final String EXTRA_WORD_INDEX = "word";
    private static final String EXTRA_NOTE = "targetnote";

    private static final String EXTRA_CHAPTER_ID = "chapterid";
    private static final String EXTRA_CHAPTER_INDEX = "chapterindex";

    private static final String EXTRA_TARGET_BOOKID = "target_bookid";

    private boolean volumeKeyPaging = false;
    private boolean menuShown = false;

    private static final String TAG = "ReadBookActivity";

    private ReadRelativeLayout readLayout;
    BookPageView bookPageView;
    BookTocView bookTocView;
    BookImageView bookImageView;
    private View loadingLayout;
    private View menuBarView;
    private View optionBarView;
    TextView navigationSettingTip;

    private View settingView;
    private SeekBar brightnessSeekBar;
    boolean brightnessAuto = false;

    public int navigationHeight = 0;

    private View wordSizeSmallerView;
    private View wordSizeBiggerView;

    ImageRadioGroup themeGroup;
    private ImageRadioGroup turnPageGroup;
    private ImageRadioGroup textIndentGroup;

    CustomSeekBar navigationSeekBar;

    View titleBarView;
    private View previewBarView;
    private View addToDeskView;
    private View decorView;
    private ViewConfiguration viewConfiguration;

    BookEntry bookEntry;
    private MimeType mimeType;
    BookState bookState;
    boolean fullScreen = false;
    boolean keepScreenOn = false;

    private TranslateAnimation topBarSlideIn;
    private TranslateAnimation topBarSlideOut;
    private AlphaAnimation menuFadeIn;
    private AlphaAnimation menuFadeOut;
    private TranslateAnimation bottomSlideIn;
    private TranslateAnimation bottomSlideOut;
    private TranslateAnimation sideSlideIn;
    private TranslateAnimation sideSlideOut;
    private AlphaAnimation addToDeskFadeIn;
    private AlphaAnimation addToDeskFadeOut;

    private ImageView backButton;
    private ImageView shareButton;
    private ImageView bookmarkButton;
    private TextView previewTitleView;
    private TextView previewBackView;

    private BookDeskSelectView deskSelectView;

    int noteQueryId = -1;
    int chapterCount = -1;

    int bookRecordId = -1;
    private int bookDurationId = -1;

    int pendingX = -1;
    int pendingY = -1;

    int deskChoice = -1;
    int deskSelectId = -1;

    private long readDurationMs;
    private int readWordCount;

    private int readSeconds = 0;
    private long readStartTime;
    private long readSegmentMs = 0L;
    private BroadcastReceiver batteryReceiver;

    private IntentFilter batteryFilter;
    private Timer readTimer;
    private ReadTimerTask readTimerTask;
    private ImageView screenshotImageView;

    private BottomMenuAdapter bottomMenuAdapter;
    private GridView menuGridView;

    DetailPopupView detailPopupView;
    SharePopupMenuView sharePopupView;

    LoadingDialog readPopupView;
    ActionPopupView actionPopupView;
    BookPopupMenuView notePopupMenu;
    BookEditPopupMenuView noteEditPopupMenu;
    NoteBubbleView noteBubbleView;
    TranslationInfo translationInfo;

    int noteCount;
    String markContent;

    boolean bookStarted = false;
    private long totalReadMs = 0L;
    boolean finishing = false;

    String shareWeixinId;
    int shareType = -1;
    int shareNoteCount;
    String shareWeiboId;

    WXEntryActivity.ResponseListener wxListener = new hm(this);
    WeiboEntryActivity.ResponseListener weiboListener = new hn(this);

    /**
     * Without remaining reading time, opens the timeout screen with the stored read minutes and
     * returns false; with no stored state the minutes are 0.
     */
    boolean ensureBookLoaded() {
        boolean loaded;
        if (!ReadTimeManager.getInstance().hasReadTime()) {
            this.bookState = BookStateStore.getBookState(this.bookEntry.getBookId());
            openTimeoutTip(false, this.bookState != null ? this.bookState.readTimeMinutes : 0.0f);
            loaded = false;
        } else {
            loaded = true;
        }
        return loaded;
    }

    /**
     * A null context or entry is ignored. The mime type is derived from the entry's file type.
     */
    public static void startReading(Context context, BookEntry entry) {
        if (context == null || entry == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_ENTRY, entry);
        intent.putExtra(EXTRA_MIMETYPE, MimeType.fromType(entry.getFileType()));
        intent.setClass(context, ReadBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * Chapter id and index are added only when page info is given.
     */
    public static void startReadingAtChapter(Context context, BookEntry entry, BookPageInfo pageInfo) {
        if (context == null || entry == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ENTRY, entry);
        intent.putExtra(EXTRA_MIMETYPE, MimeType.fromType(entry.getFileType()));
        if (pageInfo != null) {
            intent.putExtra(EXTRA_CHAPTER_ID, pageInfo.chapterId);
            intent.putExtra(EXTRA_CHAPTER_INDEX, pageInfo.chapterIndex);
        }
        intent.setClass(context, ReadBookActivity.class);
        context.startActivity(intent);
    }

    public static void startReadingBookById(Context context, String bookId, String chapterId) {
        launchReadingBook(context, bookId, chapterId);
    }

    /**
     * Carries only the book id with the ONLINE mime type; onCreate builds the entry itself.
     */
    public static void launchReadingBook(Context context, String bookId, String chapterId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TARGET_BOOKID, bookId);
        intent.putExtra(EXTRA_MIMETYPE, MimeType.ONLINE);
        if (!TextUtils.isEmpty(chapterId)) {
            intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        }
        intent.setClass(context, ReadBookActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setIsOverride(false);
        // requestFeature has to come before setContentView or the window throws; here it also
        // precedes super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        this.decorView = getWindow().getDecorView();
        this.viewConfiguration = ViewConfiguration.get(this);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, so the reader starts with the status
        // bar hidden.
        getWindow().setFlags(1024, 1024);

        int bookNotLoaded = 0;
        // A saved bundle wins over the launching intent, so a recreated activity restores the
        // entry and mime type written by onSaveInstanceState.
        if (bundle != null) {
            this.bookEntry = (BookEntry) bundle.getParcelable(EXTRA_ENTRY);
            this.mimeType = (MimeType) bundle.getParcelable(EXTRA_MIMETYPE);
        } else {
            this.bookEntry = (BookEntry) getIntent().getParcelableExtra(EXTRA_ENTRY);
            this.mimeType = (MimeType) getIntent().getParcelableExtra(EXTRA_MIMETYPE);
        }
        // A launch by book id carries no entry. The entry is rebuilt from the stored state if
        // there is one, otherwise from the id alone, and book info is then requested from the
        // server. An empty id ends the activity.
        if (this.bookEntry == null) {
            String bookId = getIntent().getStringExtra(EXTRA_TARGET_BOOKID);
            if (TextUtils.isEmpty(bookId)) {
                finish();
                return;
            }

            BookState bookState = BookStateStore.getBookState(bookId);
            if (bookState != null) {
                this.bookEntry = new BookEntry(bookState);
                this.bookState = bookState;
            } else {
                this.bookEntry = BookEntry.fromBookId(bookId);
            }
            bookNotLoaded = 1;

        }
        // init must run before the getInstance calls below, which configure the manager for this
        // entry.
        BookDataManager.init(this.bookEntry);
        BookDataManager.getInstance().setMimeType(this.mimeType);
        BookDataManager.getInstance().setStyleSheet("style.css");
        Intent intent = getIntent();
        if (intent != null) {
            // A target note takes priority; chapter, paragraph and word extras are read only when
            // no note extra is present. A position is applied only with a non-null chapter id and
            // an index other than -1; paragraph and word default to 0.
            if (intent.hasExtra(EXTRA_NOTE)) {
                BookTag note = (BookTag) intent.getParcelableExtra(EXTRA_NOTE);
                if (note != null) {
                    BookDataManager.getInstance().setTargetNote(note);
                    bookNotLoaded = 1;
                }
            } else {
                String catalogId = intent.getStringExtra(EXTRA_CHAPTER_ID);
                int catalogIndex = intent.getIntExtra(EXTRA_CHAPTER_INDEX, -1);
                int paragraphIndex = intent.getIntExtra(EXTRA_PARAGRAPH_INDEX, 0);
                int wordIndex = intent.getIntExtra(EXTRA_WORD_INDEX, 0);
                if (catalogId != null && catalogIndex != -1) {
                    BookDataManager.getInstance().setTargetPosition(catalogId, catalogIndex, paragraphIndex, wordIndex);
                }
            }
        }

        // Requested before bindViews so that bookStarted is already true there and the page view
        // shows its loading state.
        if (bookNotLoaded != 0 && !this.bookStarted) {
            startBookSession(this.bookEntry.getBookId());
        }

        if (BookDataManager.getInstance().getBookInfo() == null) {
            finish();
        }
        // Views are bound only after the book setup above, since bindViews, applyWindowSettings
        // and the later steps read bookEntry.
        setContentView(R.layout.activity_read_book);
        BookServer.getInstance().addListener(this.bookEventListener);
        WXEntryActivity.registerReponseListener(this.wxListener);
        WeiboEntryActivity.registerReponseListener(this.weiboListener);
        initBatteryReceiver();
        bindViews();
        applyWindowSettings();
        initAnimations();
        setupExtraViews();
        loadBookProgress();
        loadBookStatistic();
        ensureBookLoaded();

        if (!PreferenceHelper.isReaderOpened()) {
            PreferenceHelper.setReaderOpened(true);
        }

        preloadBookContent();
    }

    @Override
    protected void setStatusBar() {
    }

    /**
     * bookStarted is set even for an empty id, so onCreate does not start a second session for the
     * same launch. A still-pending book info request is cancelled before bookRecordId is replaced.
     * The target note's tag id goes with the request; with no target note the list is empty.
     */
    void startBookSession(String bookId) {
        bookStarted = true;
        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }

        if (bookRecordId != -1) {
            BookServer.getInstance().cancelRequest(bookRecordId);
        }

        BookTag tag = BookDataManager.getInstance().getTargetNote();
        List<String> list = new ArrayList<String>();
        if (tag != null) {
            list.add(tag.tagId);
        }

        bookRecordId = BookServer.getInstance().requestBookInfo(bookId, false, list);
    }

    private void preloadBookContent() {
        if (bookEntry != null) {
            new Thread(new hi(this)).start();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent");
        if (isMenuVisible()) {
            setBarsVisible(false);
        }
        removeAllPopups();
        // setIntent makes getIntent return this intent for the reload below.
        setIntent(intent);

        if (intent != null) {
            if (intent.hasExtra(EXTRA_NOTE)) {
                BookTag note = (BookTag) intent.getParcelableExtra(EXTRA_NOTE);
                BookDataManager.getInstance().setTargetNote(note);
            } else {
                String catalogId = intent.getStringExtra(EXTRA_CHAPTER_ID);
                int catalogIndex = intent.getIntExtra(EXTRA_CHAPTER_INDEX, -1);
                int paragraphIndex = intent.getIntExtra(EXTRA_PARAGRAPH_INDEX, 0);
                int wordIndex = intent.getIntExtra(EXTRA_WORD_INDEX, 0);
                if (catalogId != null && catalogIndex != -1) {
                    BookDataManager.getInstance().setTargetPosition(catalogId, catalogIndex, paragraphIndex, wordIndex);
                }
            }
        }
        // Only a page view that has finished loading is rebuilt from the new intent's entry and
        // mime type; otherwise only the target note or position set above applies.
        if (bookPageView.isLoaded()) {
            this.bookEntry = (BookEntry) getIntent().getParcelableExtra(EXTRA_ENTRY);
            this.mimeType = (MimeType) getIntent().getParcelableExtra(EXTRA_MIMETYPE);
            BookDataManager.init(this.bookEntry);
            BookDataManager.getInstance().setMimeType(this.mimeType);
            BookDataManager.getInstance().setStyleSheet("style.css");
            bookPageView.setBookEntry(this.bookEntry);
            bookPageView.setPreviewMode(isPreviewMode());
            bookPageView.reload();
            loadBookProgress();
            ensureBookLoaded();
            if (this.bookEntry != null) {
                setBookTitle(this.bookEntry.getTitle());
            }
        }
    }


    /**
     * Every preview-only branch in this class depends on this value, which is false here.
     */
    protected boolean isPreviewMode() {
        return false;
    }

    void loadBookProgress() {
        // chapterCount stays -1 until the first request, so the count is requested once per
        // activity.
        if (this.chapterCount == -1 && this.bookEntry != null) {
            this.chapterCount = BookServer.getInstance().requestChapterCount(this.bookEntry.getBookId());
        }
    }

    private void loadBookStatistic() {
        if (bookDurationId == -1 && bookEntry != null) {
            // The book id must be a decimal number, because Long.parseLong throws
            // NumberFormatException otherwise. bookDurationId limits this to one request.
            bookDurationId = BookServer.getInstance().requestBookStatistic(Long.parseLong(bookEntry.getBookId()), 2);
        }
    }

    /**
     * Needs a stored state; without one nothing is rebuilt.
     */
    final void reloadBookEntry() {
        if (this.bookState == null) {
            this.bookState = BookStateStore.getBookState(this.bookEntry.getBookId());
        }

        if (this.bookState != null) {
            this.bookEntry = new BookEntry(this.bookState);
            BookDataManager.init(this.bookEntry);
            setupPageView();
            bookPageView.refresh();
        }
    }

    /**
     * Sets shelf state 2 in the manager and on the entry, then reloads the state from the store.
     */
    final void moveBookToReading() {
        BookDataManager.getInstance().setShelfState(2);
        bookEntry.setShelfState(2);
        this.bookState = BookStateStore.getBookState(this.bookEntry.getBookId());

        ToastUtil.show(this, R.string.book_shelf_edit_move_to_reading_success);
    }

    /**
     * Negative counts are stored as 0.
     */
    private void setNoteCount(int count) {
        int noteCount = count < 0 ? 0 : count;
        this.noteCount = noteCount;
    }

    private void adjustBottomMargins() {
        // Only devices without a hardware menu key are treated as having an on-screen navigation
        // bar, so only there are the bottom bars lifted by its height.
        if (!viewConfiguration.hasPermanentMenuKey()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.optionBarView.getLayoutParams();
            params.bottomMargin = navigationHeight;
            this.optionBarView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.menuBarView.getLayoutParams();
            params.bottomMargin = navigationHeight;
            this.menuBarView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.navigationSettingTip.getLayoutParams();
            // The tip sits 98 dp above the bottom edge plus the navigation height, e.g. 98 dp +
            // 126 px with a 126 px navigation bar.
            params.bottomMargin = DisplayUtil.dpToPx(this, 98.0f) + navigationHeight;
            this.navigationSettingTip.setLayoutParams(params);
        }
    }

    public void setBookTitle(String title) {
        if (!TextUtils.isEmpty(title) && this.previewTitleView != null) {
            this.previewTitleView.setText(title);
        }
    }

    private void applyWindowSettings() {
        boolean needApply = false;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (!this.brightnessAuto) {
            int brightness = BookConfig.getBrightness(this);
            if (brightness != -1) {
                // maps the 0..100 setting onto window brightness 25..255
                attrs.screenBrightness = (((float) brightness) / 100.0f * 230.0f + 25.0f) / 255.0f;
                needApply = true;
            }
        }

        // fullScreen here mirrors the keep-screen-on setting; 128 is FLAG_KEEP_SCREEN_ON.
        this.fullScreen = BookConfig.isKeepScreenOn(this);
        if (this.fullScreen) {
            attrs.flags |= 128;
            this.keepScreenOn = true;
            needApply = true;
        }

        if (needApply) {
            getWindow().setAttributes(attrs);
            // The runnable fires after 300000 ms, five minutes. resetScreenOnTimer pushes it back
            // on each user action while fullScreen is true.
            handler.postDelayed(this.hideMenuRunnable, 300000L);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        LogUtil.d(TAG, "onSaveInstanceState");
        bundle.putParcelable(EXTRA_ENTRY, this.bookEntry);
        bundle.putParcelable(EXTRA_MIMETYPE, this.mimeType);
        super.onSaveInstanceState(bundle);
    }

    private void initAnimations() {
        // Type 0 is Animation.ABSOLUTE, 1 RELATIVE_TO_SELF, 2 RELATIVE_TO_PARENT. The top bar
        // enters from 30% of the parent's height above its place over 300 ms; the exits take 200
        // ms.
        this.topBarSlideIn = new TranslateAnimation(0, 0.0f, 0, 0.0f, 2, -0.3f, 1, 0.0f);
        this.topBarSlideIn.setDuration(300);

        this.topBarSlideOut = new TranslateAnimation(0, 0.0f, 0, 0.0f, 1, 0.0f, 2, -0.3f);
        this.topBarSlideOut.setDuration(200);

        this.menuFadeIn = new AlphaAnimation(0.0f, 1.0f);
        this.menuFadeIn.setDuration(300);

        this.menuFadeOut = new AlphaAnimation(1.0f, 0.0f);
        this.menuFadeOut.setDuration(200);

        // Starts one full parent height below, so the bottom bar enters from off screen.
        this.bottomSlideIn = new TranslateAnimation(0, 0.0f, 0, 0.0f, 2, 1.0f, 1, 0.0f);
        this.bottomSlideIn.setDuration(300);

        this.bottomSlideOut = new TranslateAnimation(0, 0.0f, 0, 0.0f, 1, 0.0f, 2, 1.0f);
        this.bottomSlideOut.setDuration(200);

        // Side animations travel a full parent height; 600 ms in, 500 ms out.
        this.sideSlideIn = new TranslateAnimation(0, 0.0f, 0, 0.0f, 2, -1.0f, 1, 0.0f);
        this.sideSlideIn.setDuration(600);

        this.sideSlideOut = new TranslateAnimation(0, 0.0f, 0, 0.0f, 1, 0.0f, 2, -1.0f);
        this.sideSlideOut.setDuration(500);

        this.addToDeskFadeIn = new AlphaAnimation(0.0f, 1.0f);
        this.addToDeskFadeIn.setDuration(300);

        this.addToDeskFadeOut = new AlphaAnimation(1.0f, 0.0f);
        this.addToDeskFadeOut.setDuration(200);
    }

    private void bindViews() {
        this.readLayout = (ReadRelativeLayout) findViewById(R.id.read_book_layout);
        this.readLayout.setOnActionListener(this);
        this.bookPageView = (BookPageView) findViewById(R.id.book_page_view);
        this.screenshotImageView = (ImageView) findViewById(R.id.imgview_shotscreen_cache);

        this.bookTocView = (BookTocView) findViewById(R.id.book_toc_view);
        this.bookImageView = (BookImageView) findViewById(R.id.book_image_view);
        this.bookPageView.setBookPageFactoryImpl(new ReadBookPageFactory(this));
        if (this.bookStarted) {
            this.bookPageView.showLoading();
        }

        this.loadingLayout = findViewById(R.id.loading_layout);
        this.loadingLayout.setVisibility(View.GONE);
        setupTitleBar();
        setupMenuBar();
        setupOptionBar();
        setupPreviewBar();
        setupPageView();
    }

    private void setupPageView() {
        this.bookPageView.setBookEntry(this.bookEntry);
        this.bookPageView.setViewActionListener(this);
        this.bookPageView.setOnClickBookImageListener(this.bookImageClickListener);
        this.bookPageView.setPreviewMode(isPreviewMode());

        this.bookTocView.setBookEntry(this.bookEntry);
        this.bookTocView.setViewActionListener(this);

        this.bookImageView.setBookEntry(this.bookEntry);
    }

    private void setupOptionBar() {
        this.optionBarView = findViewById(R.id.book_option_bar);
        this.navigationSettingTip = (TextView) findViewById(R.id.book_navigation_setting_tip);
        this.navigationSettingTip.setTextColor(getResources().getColor(R.color.book_navigation_setting_tip_textcolor));
        this.navigationSettingTip.setVisibility(View.GONE);
        this.navigationSeekBar = (CustomSeekBar) this.optionBarView.findViewById(R.id.book_navigation_setting_seekbar);
        this.navigationSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_seek_bar));
        this.navigationSeekBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.book_menu_seek_bar_text_size));
        this.navigationSeekBar.setTextColor(getResources().getColor(R.color.book_sub_menu_seek_bar_text_color));
        this.navigationSeekBar.setSliderDrawalbe(getResources().getDrawable(R.drawable.book_progress_thumb));
        this.navigationSeekBar.setPadding(0, 0, 0, 0);
        this.navigationSeekBar.setOnCustomSeekBarChangeListener(new ie(this));
        // Position is kept on a 0..10000 scale, so one step is 0.01% of the book;
        // syncNavigationProgress writes on the same scale.
        this.navigationSeekBar.setMax(10000);
        this.navigationSeekBar.setProgress(0);

        this.menuGridView = (GridView) this.optionBarView.findViewById(R.id.book_menu_grid);
        this.menuGridView.setFocusable(false);
        this.bottomMenuAdapter = new BottomMenuAdapter();
        this.menuGridView.setAdapter(this.bottomMenuAdapter);
        this.menuGridView.setOnItemClickListener(new il(this));

        View addNoteButton = this.optionBarView.findViewById(R.id.iv_add_note);
        if (addNoteButton != null) {
            addNoteButton.setOnClickListener(this);
        }

        // navigationHeight must be known before setSystemUiVisibility, which may call
        // adjustBottomMargins.
        this.navigationHeight = getNavigationHeight();
        if (this.optionBarView.getVisibility() == View.VISIBLE) {
            setSystemUiVisibility(true);
        } else {
            setSystemUiVisibility(false);
        }
    }

    private void setupMenuBar() {
        // After the first inflate the stub is gone from the hierarchy, so a later call throws and
        // the exception is swallowed; the bar is then found by its own id.
        try {
            ((ViewStub) findViewById(R.id.viewstub_book_menu)).inflate();
        } catch (Exception e) {
        }
        this.menuBarView = findViewById(R.id.book_menu_bar);
        if (this.menuBarView != null) {
            this.menuBarView.setVisibility(View.GONE);
            settingView = this.menuBarView.findViewById(R.id.book_setting);
            settingView.setOnClickListener(this);
            this.brightnessSeekBar = (SeekBar) this.settingView.findViewById(R.id.book_brightness_seekbar);
            initBrightness();
            setupBrightnessBar();
            setupThemeGroup();
            this.wordSizeSmallerView = this.settingView.findViewById(R.id.button_word_size_smaller);
            this.wordSizeBiggerView = this.settingView.findViewById(R.id.button_word_size_bigger);
            setupFontSizeButtons();
            this.turnPageGroup = (ImageRadioGroup) this.settingView.findViewById(R.id.radiogroup_turn_page);
            setupPageTurnGroup();
            this.textIndentGroup = (ImageRadioGroup) this.settingView.findViewById(R.id.radiogroup_text_indent);
            setupTextIndent();
            this.menuBarView.post(new im(this));
        }
    }

    private void setupTitleBar() {
        this.titleBarView = findViewById(R.id.book_title_bar);
        this.titleBarView.setOnClickListener(this);
        this.titleBarView.setBackgroundColor(getResources().getColor(R.color.book_top_bar_color));
        this.backButton = (ImageView) this.titleBarView.findViewById(R.id.book_back_btn);
        this.backButton.setOnClickListener(this);

        this.shareButton = (ImageView) this.titleBarView.findViewById(R.id.iv_top_bar_share);
        this.shareButton.setOnClickListener(this);

        this.bookmarkButton = (ImageView) this.titleBarView.findViewById(R.id.iv_top_bar_bookmark);
        this.bookmarkButton.setOnClickListener(this);

        if (this.bookEntry != null) {
            setBookTitle(this.bookEntry.getTitle());
        }

        this.addToDeskView = findViewById(R.id.view_add_to_desk);
        this.addToDeskView.setOnClickListener(this);
    }

    private void setupPreviewBar() {
        if (isPreviewMode()) {
            // Same single-inflate rule as the menu stub: a repeated call throws, is swallowed, and
            // the inflated bar is looked up by id.
            try {
                ((ViewStub) findViewById(R.id.viewstub_preview_menu)).inflate();
            } catch (Exception e) {
            }
            this.previewBarView = findViewById(R.id.book_preview_bar);
            if (this.previewBarView != null) {
                this.previewBarView.setVisibility(View.VISIBLE);
                this.previewTitleView = (TextView) this.previewBarView.findViewById(R.id.tv_book_title);
                this.previewTitleView.setOnClickListener(this);
                this.previewBackView = (TextView) this.previewBarView.findViewById(R.id.tv_back);
                this.previewBackView.setOnClickListener(this);
                if (this.bookEntry != null) {
                    setBookTitle(this.bookEntry.getTitle());
                }
            }
        }
    }

    final void hideMenuBar() {
        if (this.menuBarView.getVisibility() == View.VISIBLE) {
            this.menuBarView.setVisibility(View.GONE);
            this.menuShown = false;
        }
        // Redraws the grid so the badge picks up the current noteCount.
        this.bottomMenuAdapter.notifyDataSetChanged();
    }


    public void setBookmarkSelected(boolean selected) {
        this.bookmarkButton.setSelected(selected);
    }

    public boolean isMenuVisible() {
        return this.optionBarView.getVisibility() == View.VISIBLE || this.menuBarView.getVisibility() == View.VISIBLE;
    }

    public void setBarsVisible(boolean showBars) {
        if (showBars) {
            setSystemUiVisibility(true);
            hideMenuBar();
            setFullScreen(false);
            if (this.titleBarView.getVisibility() == View.GONE) {
                this.titleBarView.setVisibility(View.VISIBLE);
                this.titleBarView.startAnimation(this.topBarSlideIn);
            }

            if (this.optionBarView.getVisibility() == View.GONE) {
                this.optionBarView.setVisibility(View.VISIBLE);
                this.optionBarView.startAnimation(this.bottomSlideIn);
            }

            setBookmarkSelected(this.bookPageView.hasBookMark());
            // The add-to-desk button shows only when the shelf state is not 2, the value addToDesk
            // and moveBookToReading assign. It is also skipped when already visible, so the
            // fade-in does not restart.
            if (!(this.bookEntry.getShelfState() == 2 || this.addToDeskView.getVisibility() != View.GONE)) {
                this.addToDeskView.setVisibility(View.VISIBLE);
                this.addToDeskView.startAnimation(this.addToDeskFadeIn);
            }
            this.bookPageView.cancelSelection();
        } else {
            // topBarSlideOut is one shared animation. Each path sets its end listener just before
            // starting it, and the last listener set wins.
            this.topBarSlideOut.setAnimationListener(new in(this));
            syncNavigationProgress();
            if (this.titleBarView.getVisibility() == View.VISIBLE) {
                this.titleBarView.setVisibility(View.GONE);
                this.titleBarView.startAnimation(this.topBarSlideOut);
            }

            if (this.menuBarView.getVisibility() == View.VISIBLE) {
                this.menuBarView.setVisibility(View.GONE);
                this.menuBarView.startAnimation(this.menuFadeOut);
            }

            if (this.optionBarView.getVisibility() == View.VISIBLE) {
                this.optionBarView.setVisibility(View.GONE);
                this.optionBarView.startAnimation(this.bottomSlideOut);
            }

            if (this.addToDeskView.getVisibility() == View.VISIBLE) {
                this.addToDeskView.setVisibility(View.GONE);
                this.addToDeskView.startAnimation(this.addToDeskFadeOut);
            }
            this.menuShown = false;
        }
    }

    final void hideBarsQuick() {
        this.topBarSlideOut.setAnimationListener(new io(this));
        this.titleBarView.setVisibility(View.GONE);
        this.titleBarView.startAnimation(this.topBarSlideOut);

        this.optionBarView.setVisibility(View.GONE);
        this.optionBarView.startAnimation(this.bottomSlideOut);

        if (this.addToDeskView.getVisibility() == View.VISIBLE) {
            this.addToDeskView.setVisibility(View.GONE);
            this.addToDeskView.startAnimation(this.addToDeskFadeOut);
        }

        this.menuShown = false;
    }

    GuideView guideView = null;

    private void showNoteGuide() {
        if (guideView == null && GuideManager.getInstance().shouldShow("note_manage")) {
            GuideTargetView target = new GuideTargetView(getApplicationContext());
            int size = DisplayUtil.dpToPx(this, 37.5f);
            int bottomOffset = DisplayUtil.dpToPx(this, 12.0f) + this.navigationHeight;
            int device_width = DeviceUtil.getScreenWidth(this);
            // Centers the target horizontally in the second quarter of the screen width. With
            // width 1080 and size 112: 270 + (270 - 112) / 2 = 349.
            int leftOffset = (device_width / 4) + (((device_width / 4) - size) / 2);
            target.setSize(size, size);
            target.setMargins(leftOffset, 0, 0, bottomOffset);

            target.setAlign(12);
            target.setOnTargetClickListener(new ip(this));

            GuideTipView tip = new GuideTipView(getApplicationContext());
            tip.setArrow(true, 0);
            tip.setText(getString(R.string.guide_newbie_book_note_manager_msg));
            int device_height = DeviceUtil.getScreenHeight(this);
            // x = 3/8 of the width is the middle of that quarter (405 at width 1080). y places the
            // tip above the target: height minus the 12 dp offset minus the target size, without
            // the navigation height.
            tip.setPosition(device_width * 3 / 8, (device_height - (bottomOffset - this.navigationHeight)) - size, 1);
            this.guideView = new GuideView.Builder(this).setCancelable(false).addView(tip).addView(target).build();
            this.guideView.setOnDissmissListener(new iq(this));
            this.guideView.show(200L, 5000L);
        }
    }


    /**
     * Three states. With the settings menu open it closes and goes full screen; with the bars open
     * they slide out; with nothing open the bars are shown. Preview mode ignores the toggle.
     */
    private void toggleMenu() {
        if (!isPreviewMode()) {
            if (this.menuShown) {
                this.menuBarView.setVisibility(View.GONE);
                this.menuBarView.startAnimation(this.menuFadeOut);
                this.menuShown = false;
                setFullScreen(true);
                setSystemUiVisibility(false);

            } else if (this.optionBarView.getVisibility() == View.VISIBLE) {
                this.topBarSlideOut.setAnimationListener(new hj(this));

                this.titleBarView.setVisibility(View.GONE);
                this.titleBarView.startAnimation(this.topBarSlideOut);

                this.optionBarView.setVisibility(View.GONE);
                this.optionBarView.startAnimation(this.bottomSlideOut);

                if (this.addToDeskView.getVisibility() == View.VISIBLE) {
                    this.addToDeskView.setVisibility(View.GONE);
                    this.addToDeskView.startAnimation(this.addToDeskFadeOut);
                }
                this.menuShown = false;
            } else {
                syncNavigationProgress();
                setFullScreen(false);
                setSystemUiVisibility(true);

                hideMenuBar();

                this.titleBarView.setVisibility(View.VISIBLE);
                this.titleBarView.startAnimation(this.topBarSlideIn);

                this.optionBarView.setVisibility(View.VISIBLE);
                this.optionBarView.startAnimation(this.bottomSlideIn);

                if (!(this.bookEntry.getShelfState() == 2 || this.addToDeskView.getVisibility() != View.GONE)) {
                    this.addToDeskView.setVisibility(View.VISIBLE);
                    this.addToDeskView.startAnimation(this.addToDeskFadeIn);
                }

                setBookmarkSelected(this.bookPageView.hasBookMark());
                this.bookPageView.cancelSelection();
                showNoteGuide();
            }
        }
    }

    /**
     * Flyme uses FLAG_FORCE_NOT_FULLSCREEN plus a drawn status bar view; other systems switch
     * FLAG_FULLSCREEN. Below KitKat, FLAG_FULLSCREEN is not cleared when the bar is shown.
     */
    private void setFullScreen(boolean hideStatusBar) {
        if (DeviceUtil.isFlyme()) {
            if (hideStatusBar) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }

            boolean showStatusBarView = !hideStatusBar;
            setStatusBarView(this, showStatusBarView);
        } else {
            if (hideStatusBar) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    private void setStatusBarView(Context context, boolean showView) {
        // The content frame holds the layout as its first child; a second child means the status
        // bar view has been added.
        ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
        int count = decorView.getChildCount();
        if (showView) {
            if (count <= 1) {
                decorView.addView(createStatusBarView(context));
                return;
            }
            return;
        }
        // Only a trailing StatusBarView is removed, so the layout itself is never taken out.
        if (count > 1 && (decorView.getChildAt(count - 1) instanceof StatusBarView)) {
            decorView.removeViewAt(count - 1);
        }
    }

    private StatusBarView statusBarView = null;
    /**
     * One view is created per activity and reused. Its height is the system status_bar_height
     * dimension and its color is opaque light gray (217, 217, 217).
     */
    private StatusBarView createStatusBarView(Context context) {
        if (statusBarView == null) {
            StatusBarView statusBarView = new StatusBarView(context);
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            statusBarView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            statusBarHeight));
            statusBarView.setBackgroundColor(Color.argb(255, 217, 217, 217));

            this.statusBarView = statusBarView;
        }
        return statusBarView;
    }

    public void setSystemUiVisibility(boolean showBottomBar) {
        if (DeviceUtil.isFlyme()) {
            try {
                // On Flyme only this one build string gets the hide-navigation flags, whatever
                // showBottomBar is; other Flyme builds leave the flags as they are.
                if (Build.VERSION.INCREMENTAL.equals("m35x.Flyme_OS_3.5.2.19220")) {
                    this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Hiding on KitKat and later uses sticky immersive mode. From ICE_CREAM_SANDWICH to
            // before KitKat the bars can only be dimmed with LOW_PROFILE.
            if (!showBottomBar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Showing on KitKat and later lays the content out under the navigation bar, so
                // adjustBottomMargins lifts the bottom bars to stay above it.
                this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                adjustBottomMargins();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

    }

    @Override
    public void gotoChapter(String catalogId, int catalogIndex) {
        this.bookPageView.gotoChapter(catalogId, catalogIndex, false);
    }

    @Override
    public void gotoParagraph(String catalogId, int catalogIndex, int paragraphIndex, int wordIndex, boolean isNote) {
        if (isNote) {
            this.bookPageView.gotoPosition(catalogId, catalogIndex, paragraphIndex, wordIndex, true, false);
        } else {
            this.bookPageView.gotoPosition(catalogId, catalogIndex, paragraphIndex, wordIndex, false, false);
        }
    }

    @Override
    public void handleObject(Object obj) {
        this.bookPageView.handleObject(obj);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputed before the flags are reapplied, because adjustBottomMargins reads it. When
        // focus returns, the flags are set to match whether the option bar is visible.
        this.navigationHeight = getNavigationHeight();
        if (hasFocus) {
            if (this.optionBarView.getVisibility() == View.VISIBLE) {
                setSystemUiVisibility(true);
            } else {
                setSystemUiVisibility(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        if (!(this.batteryReceiver == null || this.batteryFilter == null)) {
            registerReceiver(this.batteryReceiver, this.batteryFilter);
        }

        if (this.bookPageView != null) {
            bookPageView.onResume();
        }
        this.bookEntry.setReadPosition(BookDataManager.getInstance().getReadPosition());
        ReadTimeManager.getInstance().checkReadState();

        startReadTimer();
    }

    @Override
    public void onPause() {
        // Logged before super.onPause so the total covers the whole session; finishing is set only
        // by exitReader.
        if (this.finishing) {
            ReadStatistics.logReadTime(this.totalReadMs, this.bookEntry == null ? "" : this.bookEntry.getBookId());
        }
        super.onPause();
        LogUtil.d(TAG, "onPause");

        if (this.bookPageView != null) {
            bookPageView.onPause();
            // Progress is not saved in preview mode.
            if (!isPreviewMode()) {
                bookPageView.saveProgress();
            }
        }

        // Must run before the read-speed step below. stopReadTimer ends in uploadReadTime, which
        // sets readDurationMs and readWordCount from the last segment.
        stopReadTimer(true);

        if (!isPreviewMode()) {
            int minuteWords = 0;
            // A zero or negative duration or word count stores 0 instead of dividing.
            if (this.readDurationMs <= 0 || this.readWordCount <= 0) {
                BookDataManager.getInstance().setReadSpeed(minuteWords);
            } else {
                // Integer division of words by whole seconds of the last segment; e.g. 600 words
                // over 120000 ms gives 600 / 120 = 5.
                minuteWords = (int) (((long) this.readWordCount) / (this.readDurationMs / 1000));
                BookDataManager.getInstance().setReadSpeed(minuteWords);
            }
        }
        if (this.guideView != null) {
            this.guideView.dismiss();
            this.guideView = null;
        }

        // saveOnExit runs only when leaving the reader.
        if (this.finishing && this.bookPageView != null) {
            this.bookPageView.saveOnExit();
        }
        BookServer.getInstance().syncBookState(this.bookEntry.getBookId());
        // The receiver is registered in onResume. Unregistering one that is not registered throws
        // IllegalArgumentException, which is logged and ignored.
        try {
            unregisterReceiver(this.batteryReceiver);
        } catch (IllegalArgumentException ex) {
            LogUtil.w(TAG, ex.getMessage());
        }
        ToastUtil.cancel();

        // The shared data manager is released only when leaving the reader, not on an ordinary
        // pause, so a later resume keeps the loaded book.
        if (this.finishing) {
            BookDataManager.getInstance().release();
        }

        if (DeviceUtil.isFlyme()) {
            setStatusBarView(this, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        // handler is nulled so the timer task skips its posts after destruction.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        this.bookPageView.release();
        this.bookImageView.release();
        WeiboEntryActivity.unRegisterReponseListener(this.weiboListener);
        WXEntryActivity.unRegisterReponseListener(this.wxListener);
        BookServer.getInstance().removeListener(this.bookEventListener);
        System.gc();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes one layer at a time in this order: contents, image viewer, text
            // selection, settings menu. Only when none is open is the exit logged and the reader
            // closed.
            if (this.bookTocView.getVisibility() == View.VISIBLE) {
                this.bookTocView.hide(true);
                return true;
            } else if (this.bookImageView.getVisibility() == View.VISIBLE) {
                this.bookImageView.hide();
                return true;
            } else if (this.bookPageView.cancelSelection()) {
                return true;
            } else {
                if (this.menuBarView.getVisibility() == View.VISIBLE) {
                    this.menuBarView.setVisibility(View.GONE);
                    this.menuBarView.startAnimation(this.menuFadeOut);
                    this.menuShown = false;
                    return true;
                } else {
                    if (this.bookPageView.getCurrentTocChapterId() != null) {
                        ReadStatistics.logExit(this.bookPageView.getCurrentTocChapterId(), this.bookEntry.getBookId());
                    }
                    exitReader();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys turn pages only while volumeKeyPaging is set; otherwise they fall
            // through to the system.
            if (this.volumeKeyPaging) {
                if (isMenuVisible()) {
                    toggleMenu();
                }
                this.bookPageView.prevPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && this.volumeKeyPaging) {
            if (isMenuVisible()) {
                toggleMenu();
            }
            this.bookPageView.nextPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean shouldIgnore;
        // Key-up for BACK is always consumed, and volume key-ups only while volume paging is on,
        // so the system neither sees the release nor changes the volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            shouldIgnore = !this.volumeKeyPaging;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            shouldIgnore = !this.volumeKeyPaging;
        } else {
            shouldIgnore = keyCode != KeyEvent.KEYCODE_BACK;
        }
        if (shouldIgnore) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private void exitReader() {
        hideMenuBar();
        if (this.bookPageView != null) {
            this.finishing = true;
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() for the exit animation to replace the default transition.
        overridePendingTransition(-1, R.anim.base_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        boolean z = true;
        switch (v.getId()) {
            case R.id.book_back_btn:
                if (this.bookPageView.getCurrentTocChapterId() != null) {
                    ReadStatistics.logExit(this.bookPageView.getCurrentTocChapterId(), this.bookEntry.getBookId());
                }
                exitReader();
                return;
            case R.id.view_add_to_desk:
                setBarsVisible(false);
                addToDesk();
                return;
            case R.id.iv_top_bar_share:
                if (this.bookPageView.getCurrentTocChapterId() != null) {
                    ReadStatistics.logShare(this.bookPageView.getCurrentTocChapterId(), this.bookEntry.getBookId());
                }
                setBarsVisible(false);
                showSharePopup();
                return;
            case R.id.iv_top_bar_bookmark:
                // The button's selected state shows whether this page has a bookmark. When
                // removeBookMark reports success the button is cleared; otherwise it stays
                // selected.
                if (this.bookmarkButton.isSelected()) {
                    if (this.bookPageView.getCurrentTocChapterId() != null) {
                        ReadStatistics.logBookmark(this.bookPageView.getCurrentTocChapterId(), this.bookEntry.getBookId(), false);
                    }
                    if (canRemoveBookmark()) {
                        hideMenuBar();
                        if (this.bookPageView.removeBookMark()) {
                            z = false;
                        }
                        setBookmarkSelected(z);
                        return;
                    }
                    return;
                }
                if (this.bookPageView.getCurrentTocChapterId() != null) {
                    ReadStatistics.logBookmark(this.bookPageView.getCurrentTocChapterId(), this.bookEntry.getBookId(), true);
                }
                if (canAddBookmark()) {
                    hideMenuBar();
                    this.bookPageView.setDrawBookMark(true);
                    // The button ends up selected only if addBookMark reports success.
                    setBookmarkSelected(this.bookPageView.addBookMark());
                    return;
                }
                return;
            case R.id.iv_add_note:
                if (this.bookPageView.getCurrentTocChapterId() != null) {
                    ReadStatistics.logAddNote(this.bookPageView.getCurrentTocChapterId(), this.bookEntry.getBookId());
                }
                setBarsVisible(false);
                if (this.bookPageView != null) {
                    openNoteEditor(this.bookPageView.getCurrentPageNote());
                    return;
                }
                return;
            case R.id.tv_book_title:
                openBookDetail();
                return;
            case R.id.tv_back:
                if (this.bookPageView.getCurrentTocChapterId() != null) {
                    ReadStatistics.logExit(this.bookPageView.getCurrentTocChapterId(), this.bookEntry.getBookId());
                }
                exitReader();
                return;
            default:
                return;
        }
    }

    private void showSharePopup() {
        if (this.sharePopupView == null) {
            this.sharePopupView = new SharePopupMenuView(this, LoginManager.getInstance().isLimitedAccount() ? null : new int[]{1});
            this.sharePopupView.setLayout(3, 0);
            this.sharePopupView.setOnItemClickedListener(this.itemClickListener);
            this.sharePopupView.setOnDissmissListener(new hk(this));
            this.sharePopupView.show(this.readLayout, -1, -1, 0);
        }
    }

    private SharePopupMenuView.OnItemClickedListener itemClickListener = new hl(this);

    final void handleShareType() {
        String coverUrl = null;
        // Case 2 shares to a Weixin chat with a description, case 3 to the timeline; the last
        // shareWebPage argument is true only for 3.
        switch (this.shareType) {
            case 1:
                if (this.bookState == null) {
                    this.bookState = BookStateStore.getBookState(this.bookEntry.getBookId());
                }
                if (this.bookState != null) {
                    SendMomentsActivity.startForResult(this, 2003, this.bookState);
                }
                break;
            case 2:
            case 3:
                if (!WeixinShareUtil.isWeixinInstalled()) {
                    ToastUtil.show(R.string.note_editor_share_wxapp_not_installed);
                    // These early returns skip both the popup close and the shareType reset at the
                    // end.
                    return;
                } else if (this.shareType == 3 && !WeixinShareUtil.isTimelineSupported()) {
                    ToastUtil.show(R.string.note_editor_share_timeline_not_support);
                    return;
                } else {
                    try {
                        String shareBaseUrl = PreferenceHelper.getBookShareUrl();
                        StringBuilder sb = new StringBuilder(shareBaseUrl);
                        if (this.bookState == null) {
                            this.bookState = BookStateStore.getBookState(this.bookEntry.getBookId());
                        }
                        // A base without '?' gets "?bookId=<id>" and one that already has a query
                        // gets "&bookId=<id>". The user id is appended only for a logged-in user
                        // with user info.
                        if (shareBaseUrl == null || !shareBaseUrl.contains("?")) {
                            sb.append("?bookId=");
                        } else {
                            sb.append("&bookId=");
                        }
                        sb.append(this.bookEntry.getBookId());
                        if (LoginManager.getInstance().isLoggedIn()) {
                            UserInfo user = LoginManager.getInstance().getUserInfo();
                            if (user != null) {
                                sb.append("&user=").append(user.getUserId());
                            }
                        }
                        String title = this.bookEntry != null ? this.bookEntry.getTitle() : null;
                        if (title != null) {
                            title = String.format(getString(R.string.share_book_detail_wx), title, this.bookEntry.getAuthor());
                        }
                        String desc = (this.bookState == null || this.shareType != 2) ? null : this.bookState.description;
                        Bitmap bitmap = createCoverBitmap(this.bookState != null ? this.bookState.coverUrl : coverUrl);
                        this.shareWeixinId = WeixinShareUtil.shareWebPage(sb.toString(), title, desc, bitmap, true, this.shareType != 3 ? false : true);
                        break;
                    } catch (Exception e) {
                        NELog.e(TAG, "Share Weixin error: " + e.getMessage());
                        break;
                    }
                }
            case 4:
                try {
                    String shareBaseUrl = PreferenceHelper.getBookShareUrl();
                    StringBuilder sb = new StringBuilder(shareBaseUrl);
                    if (this.bookState == null) {
                        this.bookState = BookStateStore.getBookState(this.bookEntry.getBookId());
                    }
                    if (shareBaseUrl == null || !shareBaseUrl.contains("?")) {
                        sb.append("?bookId=");
                    } else {
                        sb.append("&bookId=");
                    }
                    sb.append(this.bookEntry.getBookId());
                    if (LoginManager.getInstance().isLoggedIn()) {
                        UserInfo user = LoginManager.getInstance().getUserInfo();
                        if (user != null) {
                            sb.append("&user=").append(user.getUserId());
                        }
                    }
                    String title = this.bookState != null ? this.bookState.title : null;
                    // Format arguments in order: title, shareNoteCount, then the built link.
                    String text = String.format(getString(R.string.share_book_detail_wb_sina), title, this.shareNoteCount, sb);
                    this.shareWeiboId = WeiboShareUtil.share(this, text, createCoverBitmap(this.bookState != null ? this.bookState.coverUrl : coverUrl));
                    break;
                } catch (Exception e) {
                    NELog.e(TAG, "Share Weibo error: " + e.getMessage());
                    break;
                }
            case 5:
                showDetailPopup();
                break;
            case 6:
                openBookDetail();
                break;
            default:
                break;
        }
        if (this.sharePopupView != null) {
            this.sharePopupView.close();
        }
        // -1 marks no pending share type.
        this.shareType = -1;
    }

    private Bitmap createCoverBitmap(String cover) {
        Bitmap bitmap = null;
        // Tries the cached cover at four widths in turn, then the raw cover URL, and decodes the
        // first cached file found. A null cover gives a null bitmap.
        if (cover != null) {
            String coverPath = getCoverPath(CoverUrlBuilder.build(cover, getResources().getDimensionPixelSize(R.dimen.search_book_cover_width)), -1, -1, ImageUrlUtil.getImageType(2, true));
            if (coverPath == null) {
                coverPath = getCoverPath(CoverUrlBuilder.build(cover, getResources().getDimensionPixelSize(R.dimen.book_detail_book_cover_width)), -1, -1, ImageUrlUtil.getImageType(2, true));
            }
            if (coverPath == null) {
                coverPath = getCoverPath(CoverUrlBuilder.build(cover, getResources().getDimensionPixelSize(R.dimen.book_shelf_cover_real_width)), -1, -1, ImageUrlUtil.getImageType(2, true));
            }
            if (coverPath == null) {
                coverPath = getCoverPath(CoverUrlBuilder.build(cover, getResources().getDimensionPixelSize(R.dimen.book_desk_cover_real_width)), -1, -1, ImageUrlUtil.getImageType(2, true));
            }
            if (coverPath == null) {
                coverPath = getCoverPath(cover, -1, -1, ImageUrlUtil.getImageType(2, true));
            }
            bitmap = BitmapFactory.decodeFile(coverPath);
        }
        return bitmap;
    }

    /**
     * Looks up the HTTP cache by the digest of the built image URL. An empty cover or a cache miss
     * returns null.
     */
    private String getCoverPath(String cover, int reqWidth, int reqHeight, int imageType) {
        String coverPath = null;
        if (!TextUtils.isEmpty(cover)) {
            CacheEntry entry = CacheManager.getHttpEntry(HashUtil.digest(ImageUrlUtil.buildUrl(cover, reqWidth, reqHeight,
                    ImageUrlUtil.getImageType(2, true))), false);
            if (entry != null) {
                coverPath = entry.getFilePath();
            }
        }
        return coverPath;
    }

    private void showDetailPopup() {
        if (this.detailPopupView == null) {
            this.detailPopupView = new DetailPopupView(this);
            this.detailPopupView.loadBook(this.bookEntry.getBookId());
            this.detailPopupView.setOnDismissListener(new ho(this));
        }
    }

    private void initBatteryReceiver() {
        this.batteryReceiver = new hp(this);
        this.batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches right of the page view are moved onto its last pixel column, so edge taps still
        // reach it; e.g. x = 1080 on a 1080 px wide page becomes 1079.
        if (event.getX() >= ((float) bookPageView.getWidth())) {
            event.setLocation(bookPageView.getWidth() - 1, event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    final void showBookSettings() {
        this.topBarSlideOut.setAnimationListener(new hq(this));
        if (this.titleBarView.getVisibility() == View.VISIBLE) {
            this.titleBarView.setVisibility(View.GONE);
            this.titleBarView.startAnimation(this.topBarSlideOut);
        }
        if (this.optionBarView.getVisibility() == View.VISIBLE) {
            this.optionBarView.setVisibility(View.GONE);
            this.optionBarView.startAnimation(this.bottomSlideOut);
        }
        if (this.addToDeskView.getVisibility() == View.VISIBLE) {
            this.addToDeskView.setVisibility(View.GONE);
            this.addToDeskView.startAnimation(this.addToDeskFadeOut);
        }
        if (this.menuBarView.getVisibility() == View.GONE) {
            this.menuBarView.setVisibility(View.VISIBLE);
            this.menuBarView.startAnimation(this.menuFadeIn);
        }
        this.menuShown = true;
        this.settingView.setVisibility(View.VISIBLE);
        this.bottomMenuAdapter.notifyDataSetChanged();
    }

    private void setupThemeGroup() {
        this.themeGroup = (ImageRadioGroup) findViewById(R.id.group_theme);
        this.themeGroup.setOnCheckedChangeListener(new hr(this));
        selectThemeRadio();
    }

    private void selectThemeRadio() {
        if (this.themeGroup != null) {
            int radioId = -1;
            // A stored theme outside 0..4 checks id -1.
            switch (BookConfig.getTheme(this)) {
                case 0:
                    radioId = R.id.cb_theme_0;
                    break;
                case 1:
                    radioId = R.id.cb_theme_1;
                    break;
                case 2:
                    radioId = R.id.cb_theme_2;
                    break;
                case 3:
                    radioId = R.id.cb_theme_3;
                    break;
                case 4:
                    radioId = R.id.cb_theme_4;
                    break;
            }
            this.themeGroup.check(radioId);
        }
    }

    private void setFontSizeDelayed(int size) {
        this.bookPageView.post(new hs(this, size));
    }

    private void initBrightness() {
        int originBrightness = BookConfig.getBrightness(this);
        // Runs only when no brightness has been stored yet. Automatic system brightness (mode 1)
        // gives 60. Otherwise the system level 25..255 maps back to 0..100, e.g. 163 gives (163 -
        // 25) * 100 / 230 = 60, and anything below 25 clamps to 0.
        if (originBrightness == -1) {
            try {
                if (Settings.System.getInt(getContentResolver(), "screen_brightness_mode") == 1) {
                    originBrightness = 60;
                } else {
                    int level = Settings.System.getInt(getContentResolver(), "screen_brightness") - 25;
                    originBrightness = level < 0 ? 0 : (int) (level * 100 / 230.0f);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The finally block always stores a value, 60 when the system setting could not be
                // read.
                if (originBrightness == -1) {
                    originBrightness = 60;
                }
                this.brightnessSeekBar.setProgress(originBrightness);
                BookConfig.setBrightness(this, originBrightness);
            }
        }
    }

    private void setupBrightnessBar() {
        int brightness = BookConfig.getBrightness(this);
        this.brightnessSeekBar.setMax(100);
        this.brightnessSeekBar.setProgress(brightness);
        applyBrightnessMode();
        this.brightnessSeekBar.setOnSeekBarChangeListener(new hu(this));
    }

    private void applyBrightnessMode() {
        this.brightnessAuto = BookConfig.isAutoBrightness(this);
        if (this.brightnessAuto) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // -1 lets the window follow the system brightness.
            attrs.screenBrightness = -1.0f;
            getWindow().setAttributes(attrs);
            return;
        }
        int brightness = BookConfig.getBrightness(this);
        // An unset value falls back to 60.
        if (brightness == -1) {
            brightness = 60;
        }
        this.brightnessSeekBar.setProgress(brightness);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // e.g. 60 gives (0.6 * 230 + 25) / 255 = 163 / 255, about 0.64.
        attrs.screenBrightness = (((((float) brightness) / 100.0f) * 230.0f) + 25.0f) / 255.0f;
        getWindow().setAttributes(attrs);
    }

    private void setupFontSizeButtons() {
        View.OnClickListener listener = new hv(this);
        this.wordSizeSmallerView.setOnClickListener(listener);
        this.wordSizeBiggerView.setOnClickListener(listener);
    }

    private void setupPageTurnGroup() {
        // Mode 3 selects simulation; every other stored mode selects translation.
        switch (BookConfig.getPageTurnMode(this)) {
            case 3:
                this.turnPageGroup.check(R.id.book_page_turn_simulation);
                break;
            default:
                this.turnPageGroup.check(R.id.book_page_turn_translation);
                break;
        }
        this.turnPageGroup.setOnCheckedChangeListener(new hw(this));
    }

    private void setupTextIndent() {
        boolean enable = BookConfig.isTextIndentEnabled(this);
        this.bookPageView.setTextIndentEnabled(enable);
        this.textIndentGroup.check(enable ? R.id.book_text_indent_on : R.id.book_text_indent_off);
        this.textIndentGroup.setOnCheckedChangeListener(new hx(this));
    }

    public void syncNavigationProgress() {
        // A percentage of 0.4567 becomes progress 4567 on the 0..10000 bar.
        int progress = (int) (this.bookPageView.getPercentage() * 10000.0f);
        if (this.navigationSeekBar != null) {
            this.navigationSeekBar.setProgress(progress);
        }
    }

    /**
     * Shows the loading layout while the page view applies the new size on a worker thread.
     * fontSizeLoading is cleared only in onPostExecute.
     */
    class FontSizeTask extends AsyncTask<Void, Void, Boolean> {
        int fontSize;

        @Override
        protected void onPreExecute() {
            if (ReadBookActivity.this.loadingLayout != null) {
                ReadBookActivity.this.loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            ReadBookActivity.this.bookPageView.setFontSize(this.fontSize);
            Log.e(ReadBookActivity.TAG, "FontSize = " + this.fontSize);
            return Boolean.valueOf(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (ReadBookActivity.this.loadingLayout != null) {
                ReadBookActivity.this.loadingLayout.setVisibility(View.GONE);
            }
            ReadBookActivity.this.fontSizeLoading = false;
        }

        public FontSizeTask(int fontSize) {
            this.fontSize = fontSize;
        }
    }

    boolean fontSizeLoading = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 102:
                // -1 is RESULT_OK and 0 is RESULT_CANCELED. A cancelled note edit clears the
                // selection.
                if (resultCode == -1) {
                    BookTag note = (BookTag) data.getParcelableExtra("book_note");
                    this.bookPageView.onNoteEdited(resultCode, note);
                    return;
                }
                this.bookPageView.clearSelection();
                return;
            case 103:
                // From the timeout screen, cancel closes the reader. OK posts a delayed step after
                // 200 ms only when reading time is now available; otherwise the reader closes as
                // well.
                if (resultCode == 0) {
                    exitReader();
                    return;
                } else if (resultCode == -1) {
                    if (ReadTimeManager.getInstance().hasReadTime()) {
                        this.handler.postDelayed(new hy(this), 200);
                        return;
                    }
                    exitReader();
                    return;
                } else {
                    return;
                }
            case 104:
                if (resultCode == -1) {
                    int pos = data.getIntExtra("res_search_pos", -1);
                    if (pos != -1) {
                        this.bookPageView.gotoSearchResult(pos);
                        return;
                    }
                    return;
                }
                return;
            case 105:
                if (resultCode == -1) {
                    exitReader();
                    return;
                }
                return;
            case 106:
                if (ReadTimeManager.getInstance().hasReadTime()) {
                    this.bookPageView.resumeReading();
                    return;
                }
                return;
            case 107:
                if (ReadTimeManager.getInstance().isVip()) {
                    this.bookPageView.onReadTimeBought();
                    return;
                }
                return;
            case 2003:
                // Result 0 shows nothing, OK shows success, any other code shows failure.
                if (resultCode != 0) {
                    ToastUtil.show(this, resultCode == -1 ? R.string.book_detail_recommend_succeed : R.string.book_detail_recommend_failed);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private Handler handler = new Handler();
    Runnable hideMenuRunnable = new hz(this);


    /**
     * Removing before posting keeps a single pending runnable. The keep-screen-on flag is added
     * again only when keepScreenOn has been cleared.
     */
    @Override
    public void resetScreenOnTimer() {
        if (this.fullScreen) {
            this.handler.removeCallbacks(this.hideMenuRunnable);
            this.handler.postDelayed(this.hideMenuRunnable, 300000L);
            if (!this.keepScreenOn) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= 128;
                getWindow().setAttributes(attrs);
                this.keepScreenOn = true;
            }
        }
    }

    @Override
    public void showNoteBubble(String action, List<String> tags, int x, int y, Rect rect) {
        if (this.noteBubbleView == null) {
            this.noteBubbleView = new NoteBubbleView(this);
            this.noteBubbleView.setOnRemoveListener(new ia(this));
            this.noteBubbleView.setOnClickListener(new ib(this));
            this.noteBubbleView.setContent(action, tags);
            this.noteBubbleView.show(x, y, rect);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            this.readLayout.addView(this.noteBubbleView, params);
        }
    }

    @Override
    public void onTextSelected(int x, int y, Rect rect, String marked) {
        // A still-running translation request is cancelled before the new selection is handled.
        if (this.noteQueryId != -1) {
            BookServer.getInstance().cancelRequest(this.noteQueryId);
            this.noteQueryId = -1;
        }
        boolean translate = PreferenceHelper.isTranslationEnabled();
        // Selections of 20 characters or more are never translated; 19 still are. No request is
        // made when the selection matches the last translated text, because showNotePopup reuses
        // that result.
        if (marked.length() >= 20) {
            translate = false;
        }
        if (translate && (this.markContent == null || !this.markContent.equals(marked))) {
            this.noteQueryId = BookServer.getInstance().requestTranslation(marked);
        }
        showNotePopup(x, y, rect, marked, translate);
    }

    @Override
    public void showEditNotePopup(int x, int y, Rect rect, BookTag tag) {
        if (this.noteEditPopupMenu == null) {
            this.noteEditPopupMenu = new BookEditPopupMenuView(this);
            this.noteEditPopupMenu.setOnRemoveListener(new ic(this));
            this.noteEditPopupMenu.setOnPopMenuSelectListener(new id(this, tag));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            this.readLayout.addView(this.noteEditPopupMenu, params);
            this.noteEditPopupMenu.show(x, y, rect);
        }
    }

    public void showNotePopup(int x, int y, Rect rect, String marked, boolean translate) {
        if (this.notePopupMenu == null) {
            this.notePopupMenu = new BookPopupMenuView(this);
            this.notePopupMenu.setOnRemoveListener(new if_(this));
            this.notePopupMenu.setOnPopMenuSelectListener(new ig(this, marked));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            this.readLayout.addView(this.notePopupMenu, params);
            this.notePopupMenu.show(x, y, rect);
            // The same text as the cached translation shows the stored result at once; new text
            // shows the loading state only when translation is on.
            if (this.markContent == null || !this.markContent.equals(marked)) {
                if (translate) {
                    showTranslationLoading(marked);
                }
            } else {
                setTranslation(this.markContent, this.translationInfo);
            }
            this.notePopupMenu.setTranslationAreaOpen(translate);
        }
    }

    @Override
    public void openNoteEditor(BookTag tag) {
        if (!DisplayUtil.isFastDoubleClick()) {
            NoteEditActivity.startForResult(this, 102, tag);
        }
    }

    private void openBookDetail() {
        if (this.bookState == null) {
            this.bookState = BookStateStore.getBookState(this.bookEntry.getBookId());
        }
        if (this.bookState != null) {
            BookDetailActivity.start(this, this.bookState, !isPreviewMode());
        }
    }

    final void openBookComment() {
        BookCommentListActivity.start(this, this.bookEntry.getBookId());
    }

    /**
     * Listeners are detached before each reference is dropped, and closing the note popup also
     * cancels its translation request. Returns true if anything was removed.
     */
    public boolean removeAllPopups() {
        boolean removed = false;
        if (this.notePopupMenu != null) {
            this.readLayout.removeView(this.notePopupMenu);
            this.notePopupMenu.setOnRemoveListener(null);
            this.notePopupMenu.setOnPopMenuSelectListener(null);
            this.notePopupMenu = null;
            cancelNoteQuery();
            removed = true;
        }

        if (this.noteEditPopupMenu != null) {
            this.readLayout.removeView(this.noteEditPopupMenu);
            this.noteEditPopupMenu.setOnRemoveListener(null);
            this.noteEditPopupMenu.setOnPopMenuSelectListener(null);
            this.noteEditPopupMenu = null;
            removed = true;
        }

        if (this.noteBubbleView != null) {
            this.readLayout.removeView(this.noteBubbleView);
            this.noteBubbleView.setOnRemoveListener(null);
            this.noteBubbleView = null;
            removed = true;
        }
        return removed;
    }

    @Override
    public boolean dismissPopupIfShown() {
        boolean dismissed = false;
        // Removing any popup also clears the page selection and consumes the event.
        if (removeAllPopups()) {
            this.bookPageView.clearSelection();
            return true;
        }
        return dismissed;
    }

    public void setTranslation(String marked, TranslationInfo translationInfo) {
        if (this.notePopupMenu != null) {
            this.notePopupMenu.setMarkContent(marked);
            this.notePopupMenu.setTranslation(translationInfo);
        }
    }

    public void showTranslationLoading(String marked) {
        if (this.notePopupMenu != null) {
            this.notePopupMenu.setMarkContent(marked);
            this.notePopupMenu.setProgressBarVisible(true);
            this.notePopupMenu.setTranslationFailVisible(false);
        }
    }

    public void showTranslationResult(TranslationInfo translationInfo) {
        if (this.notePopupMenu != null) {
            this.notePopupMenu.setProgressBarVisible(false);
            // A result counts as empty when all text fields are empty and the web key/value pair
            // is incomplete. The cache is then left unchanged.
            if (TextUtils.isEmpty(translationInfo.getTranslation())
                    && TextUtils.isEmpty(translationInfo.getBasic())
                    && TextUtils.isEmpty(translationInfo.getPhonetic())
                    && TextUtils.isEmpty(translationInfo.getQuery())
                    && TextUtils.isEmpty(translationInfo.getExplains())
                    && (TextUtils.isEmpty(translationInfo.getWebKey()) || TextUtils.isEmpty(translationInfo.getWebValue()))) {
                this.notePopupMenu.setTranslationFailVisible(true);
                return;
            }
            // Caches the result with the text the popup shows, so selecting it again skips the
            // request.
            this.translationInfo = translationInfo;
            this.markContent = this.notePopupMenu.getMarkContent();
            this.notePopupMenu.setTranslation(translationInfo);
        }
    }

    public void showTranslationFail() {
        if (this.notePopupMenu != null) {
            this.notePopupMenu.setProgressBarVisible(false);
            this.notePopupMenu.setTranslationFailVisible(true);
        }
    }


    private BookEventListener bookEventListener = new ht(this);

    @Override
    public boolean canAddBookmark() {
        if (this.bookPageView.isBookMarkDisabled()) {
            ToastUtil.show(this, R.string.activity_readbook_add_bookmark_not_allowed);
            return false;
        }

        return true;
    }

    @Override
    public boolean canRemoveBookmark() {
        if (this.bookPageView.isBookMarkDisabled()) {
            ToastUtil.show(this, R.string.activity_readbook_add_bookmark_not_allowed);
            return false;
        }

        return true;
    }

    @Override
    public boolean isMenuShown() {
        return isMenuVisible();
    }

    @Override
    public void onToggleMenu() {
        toggleMenu();
    }

    private void setupExtraViews() {
    }

    private void openSharePreview(String content, long noteId) {
        SharePreviewActivity.start(this, this.bookEntry.getTitle(), this.bookEntry.getAuthor(), content, noteId);
    }

    public void cancelNoteQuery() {
        if (this.noteQueryId != -1) {
            BookServer.getInstance().cancelRequest(this.noteQueryId);
            this.noteQueryId = -1;
        }
    }

    private void openContentSearch(String keyword) {
        ContentSearchActivity.startForResult(this, keyword, this.bookEntry.getBookId(), 104);
    }

    @Override
    public void openBookEnd() {
        BookEndActivity.startForResult(this, this.bookEntry.getBookId(), 105);
    }

    private void reportBookComment(String comment) {
        new ChapterReporter().submitComment(this.bookEntry.getTitle(),
                this.bookEntry.getBookId(), this.bookPageView.getCurrentChapterName(),
                this.bookPageView.getCurrentTocChapterId(), comment, null);
    }

    final void reportBookNote(String note) {
        new ChapterReporter().submitNote(this.bookEntry.getTitle(),
                this.bookEntry.getBookId(), this.bookPageView.getCurrentChapterName(),
                this.bookPageView.getCurrentTocChapterId(), note, null);
    }


    @Override
    public View getMainView() {
        return this.readLayout;
    }

    /**
     * Covers the page with a bitmap of the current page during the capture. Returns the status bar
     * height only when FLAG_FULLSCREEN (1024) is off, else 0.
     */
    @Override
    protected int prepareForScreenShots(View view) {
        Bitmap bm = bookPageView.getCurrentPageBitmap();
        screenshotImageView.setImageBitmap(bm);
        screenshotImageView.setVisibility(View.VISIBLE);
        screenshotImageView.invalidate();
        return (getWindow().getAttributes().flags & 1024) == 0 ? getStatusBarHeight() : 0;
    }

    @Override
    protected void completeScreenShots(View view) {
        screenshotImageView.setVisibility(View.GONE);
    }

    /**
     * Does nothing while a timer exists. The first tick comes 1000 ms after start, then one every
     * 1000 ms at a fixed rate.
     */
    final void startReadTimer() {
        if (readTimer == null) {
            readTimer = new Timer();
            readStartTime = System.currentTimeMillis();
            readTimerTask = new ReadTimerTask();
            readTimer.scheduleAtFixedRate(readTimerTask, 1000, 1000);
        }
    }

    /**
     * Does nothing when no timer is running. The pending segment is recorded before the counters
     * are cleared; in the other order the upload would carry zeros.
     */
    private void stopReadTimer(boolean save) {
        if (readTimer != null) {
            recordReadTime(save);
            readSeconds = 0;
            readStartTime = 0L;
            readSegmentMs = 0;
            bookPageView.resetReadWordCount();
            if (readTimer != null) {
                readTimer.cancel();
                readTimer = null;
                readTimerTask.cancel();
                readTimerTask = null;
            }
        }
    }

    /**
     * Uploads when at least one counted second is pending, or whenever save is true. Nothing is
     * sent while the sync chapter id is empty.
     */
    private void recordReadTime(boolean save) {
        if (readSeconds > 0 || save) {
            long now = System.currentTimeMillis();
            String chapterId = bookPageView.getSyncChapterId();
            if (!TextUtils.isEmpty(chapterId)) {
                uploadReadTime(readStartTime, now, readSegmentMs, bookPageView.getReadWordCount(), chapterId, bookPageView.getSyncChapterPercent(), bookEntry.getBookId(), save);
            }
        }
    }

    /**
     * Keeps the last uploaded duration and word count, which onPause turns into a read speed.
     */
    private void uploadReadTime(long startTime, long endTime, long readDuration, int readWordCount, String chapterId, float percent, String bookId, boolean endMode) {
        this.readDurationMs = readDuration;
        this.readWordCount = readWordCount;
        ReadTimeManager.getInstance().uploadReadTime(startTime, endTime, readDuration, readWordCount, chapterId, percent, bookId, endMode);
    }

    /**
     * Runs once a second on the Timer's own thread, not the main thread. View work goes through
     * handler.post, and handler is checked for null each time because onDestroy clears it.
     */
    private class ReadTimerTask extends TimerTask {
        ReadTimerTask() {
        }

        @Override
        public void run() {
            if (!ReadBookActivity.this.finishing && ReadBookActivity.this.handler != null) {
                // totalReadMs keeps growing even when checkReadState fails below. So the exit log
                // in onPause counts every foreground second, while readSeconds and readSegmentMs
                // only count seconds that passed the read-state check.
                ReadBookActivity.this.readSeconds++;
                ReadBookActivity.this.readSegmentMs += 1000;
                ReadBookActivity.this.totalReadMs += 1000;
                if (!ReadTimeManager.getInstance().checkReadState()) {
                    ReadBookActivity.this.readSeconds = 0;
                    ReadBookActivity.this.readSegmentMs = 0;
                } else {
                    // Every 30 ticks the day check runs first, then the low-time warning; e.g.
                    // ticks 30, 60 and 90.
                    if (ReadBookActivity.this.readSeconds % 30 == 0) {
                        // the recorded day no longer matches the server day
                        if (ReadTimeManager.getInstance().getRecordDay() != ServerTimeUtil.getToday()) {
                            ReadTimeManager.getInstance().resetRecord();
                            if (ReadBookActivity.this.handler != null) {
                                ReadBookActivity.this.handler.post(new ir(this));
                            }
                            ReadBookActivity.this.readSeconds = 0;
                            ReadBookActivity.this.readStartTime = 0;
                            ReadBookActivity.this.readSegmentMs = 0;
                            ReadBookActivity.this.bookPageView.resetReadWordCount();
                            // Nothing is uploaded for the old day here: readSeconds was zeroed
                            // just above and save is false, so recordReadTime inside stopReadTimer
                            // skips the upload.
                            ReadBookActivity.this.stopReadTimer(false);
                            LogUtil.e(ReadBookActivity.TAG, "check readtime failed");
                            return;
                        }
                        int remain = ReadTimeManager.getInstance().getRemainMinutes();
                        // Fires once per record, for non-VIP users with 10 or fewer minutes left,
                        // while isRemainWarned is false. Setting the flag before posting stops the
                        // next 30-second check from posting it again.
                        if (!ReadTimeManager.getInstance().isVip() && remain <= 10 && !ReadTimeManager.getInstance().isRemainWarned()) {
                            ReadTimeManager.getInstance().setRemainWarned(true);
                            if (ReadBookActivity.this.handler != null) {
                                ReadBookActivity.this.handler.post(new is(this, remain));
                            }
                        }
                    }
                    // Every 60 ticks the segment since readStartTime is uploaded and the segment
                    // start moves to now. The end flag is true only on the third upload: ticks 60
                    // and 120 send false, tick 180 sends true, then readSeconds wraps to 0 below
                    // and the cycle repeats.
                    if (ReadBookActivity.this.readSeconds % 60 == 0) {
                        long now = System.currentTimeMillis();
                        ReadBookActivity.this.uploadReadTime(ReadBookActivity.this.readStartTime, now, ReadBookActivity.this.readSegmentMs, ReadBookActivity.this.bookPageView.getReadWordCount(), ReadBookActivity.this.bookPageView.getSyncChapterId(), ReadBookActivity.this.bookPageView.getSyncChapterPercent(), ReadBookActivity.this.bookEntry.getBookId(), ReadBookActivity.this.readSeconds >= 180);
                        ReadBookActivity.this.readStartTime = now;
                        ReadBookActivity.this.readSegmentMs = 0L;
                        ReadBookActivity.this.bookPageView.resetReadWordCount();
                        if (ReadBookActivity.this.bookPageView != null) {
                            ReadBookActivity.this.bookPageView.saveReadState();
                        }
                    }
                    // Keeps readSeconds within 0..179, so the 30 and 60 second checks and the end
                    // flag repeat every three minutes.
                    if (ReadBookActivity.this.readSeconds >= 180) {
                        ReadBookActivity.this.readSeconds = 0;
                    }
                }
            }
        }
    }

    private class BottomMenuAdapter extends BaseAdapter {
        private int[] iconResIds = new int[]{R.drawable.book_menu_ic_catalog, R.drawable.book_menu_ic_note, R.drawable.book_menu_ic_comment, R.drawable.book_menu_ic_setting};
        private int[] titleResIds = new int[]{R.string.book_menu_catalog, R.string.book_menu_note, R.string.book_menu_comment, R.string.book_menu_setting};

        BottomMenuAdapter() {
        }

        @Override
        public int getCount() {
            return this.iconResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(this.iconResIds[position]);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ReadBookActivity.this).inflate(R.layout.book_bottombar_item, null);
                holder = new MenuItemHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.supView = (TextView) convertView.findViewById(R.id.tv_sup);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }
            holder.iconView.setImageResource(((Integer) getItem(position)).intValue());
            holder.titleView.setText(ReadBookActivity.this.getString(this.titleResIds[position]));
            // Index 2 is the comment entry in both arrays, and its badge shows noteCount only when
            // positive. iconResIds and titleResIds must keep the same length and order, since
            // getCount reads only the icon array.
            if (position != 2 || ReadBookActivity.this.noteCount <= 0) {
                holder.supView.setVisibility(View.GONE);
            } else {
                holder.supView.setText("" + ReadBookActivity.this.noteCount);
                holder.supView.setVisibility(View.VISIBLE);
            }
            convertView.setBackgroundDrawable(null);
            return convertView;
        }

        class MenuItemHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView supView;

            MenuItemHolder() {
            }
        }
    }

    private void addToDesk() {
        if (this.bookEntry.getShelfState() != 2) {
            if (this.bookState == null) {
                this.bookState = BookStateStore.getBookState(this.bookEntry.getBookId());
            }
            BookState[] bookDesks = BookStateStore.getDeskBooks();
            // With no desk books or fewer than three, the book moves straight to the desk and
            // deskChoice keeps the returned id. With three or more, the user picks from a copy of
            // the desk list.
            if (bookDesks == null || bookDesks.length < 3) {
                this.bookState.shelfState = 2;
                List<BookState> deskBooks = new ArrayList<BookState>();
                deskBooks.add(this.bookState);
                this.deskChoice = BookShelfManager.getInstance().moveBooks(2, deskBooks);
                return;
            }
            if (this.deskSelectView == null) {
                this.deskSelectView = new BookDeskSelectView(this);
                this.deskSelectView.setOnDeskSelectListener(new ii(this));
            }
            List<BookState> temp = new ArrayList<BookState>();
            temp.addAll(Arrays.asList(bookDesks));
            this.deskSelectView.show(temp);
        }
    }

    @Override
    public void openTimeoutTip(boolean authGuest, float readTimeTotalMinute) {
        BookTimeoutActivity.startForResult(this, 103, this.bookEntry.getBookId(), readTimeTotalMinute, authGuest);
    }

    @Override
    public void openReadTimeBuy() {
        ReadTimeBuyActivity.startForResult(this, 107);
    }

    @Override
    public void onReadTimeExpired() {
        stopReadTimer(true);
    }

    @Override
    public void restartReadTimer() {
        startReadTimer();
    }

    @Override
    public void onReadTimeCheck() {
        if (isMenuShown() && this.bookPageView != null) {
            setBookmarkSelected(this.bookPageView.hasBookMark());
        }
    }

    @Override
    public void showShareDialog() {
        // The reading segment is uploaded and the read state saved before the popup opens.
        stopReadTimer(true);
        this.actionPopupShown = true;

        this.actionPopupView = new ActionPopupView(this);
        this.actionPopupView.prepare();
        if (this.bookPageView != null) {
            this.bookPageView.saveReadState();
        }
        this.actionPopupView.setOnClickedListener(new ij(this));
        this.actionPopupView.setOnDissmissListener(new ik(this));
        this.actionPopupView.show(this.readLayout, -2, -2, 0);
    }

    boolean actionPopupShown = false;


    @Override
    public void closeReader() {
        exitReader();
    }


    @Override
    public void onReadTimeRecheck() {
        ReadTimeManager.getInstance().recheck();
    }

    BookImageClickListener bookImageClickListener = new ih(this);

}
