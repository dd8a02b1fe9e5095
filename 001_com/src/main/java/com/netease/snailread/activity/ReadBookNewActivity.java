package com.netease.snailread.activity;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cache.CacheEntry;
import com.netease.commonreader.TextLine;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.LayoutInfo;
import com.netease.commonreader.view.ReadBookView;
import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapUtils;
import com.netease.log.Logger;
import com.netease.loginapi.NELog;
import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.BookTagManager;
import com.netease.snailread.book.PageCountManager;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookDataManager;
import com.netease.snailread.book.model.BookDetail;
import com.netease.snailread.book.model.BookMark;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.MimeType;
import com.netease.snailread.book.page.ReadBookPageFactory;
import com.netease.snailread.book.var.BookConfig;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.book.var.ReaderSettings;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.database.FontDao;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.ReadProgress;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.WordTranslation;
import com.netease.snailread.font.FontInfo;
import com.netease.snailread.font.FontManager;
import com.netease.snailread.guide.GuideManager;
import com.netease.snailread.guide.GuideTargetView;
import com.netease.snailread.guide.GuideTipView;
import com.netease.snailread.guide.GuideView;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.share.WeiboShare;
import com.netease.snailread.skin.callback.SkinApplyListener;
import com.netease.snailread.util.DeviceUtil;
import com.netease.snailread.util.DisplayUtil;
import com.netease.snailread.util.HashUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.util.report.ChapterReporter;
import com.netease.snailread.view.ActionPopupView;
import com.netease.snailread.view.BookDeskSelectView;
import com.netease.snailread.view.LeftTimePopup;
import com.netease.snailread.view.MessageDialog;
import com.netease.snailread.view.StatusBarView;
import com.netease.snailread.view.book.BookEditPopupMenuView;
import com.netease.snailread.view.book.BookPopupMenuView;
import com.netease.snailread.view.book.BookTocView;
import com.netease.snailread.view.book.NoteBubbleView;
import com.netease.snailread.view.book.ReadRelativeLayout;
import com.netease.snailread.view.book.menu.BookMainMenu;
import com.netease.snailread.view.book.menu.BookSettingView;
import com.netease.snailread.view.book.menu.BookMenuView;
import com.netease.snailread.view.book.menu.FontManageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadBookNewActivity extends BaseActivity implements View.OnClickListener, ReadRelativeLayout.OnActionListener, BookTocView.JumpActionListener {
    private static final String EXTRA_MIMETYPE = "mimetype";
    private static final String EXTRA_ENTRY = "extentry";
    private static final String EXTRA_PARAGRAPH_INDEX = "paragraph";
    private static final String EXTRA_WORD_INDEX = "word";
    private static final String EXTRA_NOTE = "targetnote";

    private static final String EXTRA_CHAPTER_ID = "chapterid";
    private static final String EXTRA_CHAPTER_INDEX = "chapterindex";

    private static final String EXTRA_TARGET_BOOKID = "target_bookid";

    private boolean volumeKeyPaging = false;

    private static final String TAG = "ReadBookNewActivity";

    private ReadRelativeLayout readLayout;
    /** The reader engine's view and what the screen asks of it. */
    BookViewHolder bookView;
    /** The catalog and bookmark panel. */
    BookTocView tocView;
    /** Top bar, bottom grid and the progress, brightness, setting, font and more panels. */
    BookMainMenu mainMenu;
    /** The font list panel of the main menu. */
    FontManageView fontConfig;
    /** The more panel of the main menu (book info, top review). */
    BookMenuView moreConfig;
    List<FontInfo> fontItems;
    private View loadingLayout;
    private View previewBarView;
    private View decorView;
    private ViewConfiguration viewConfiguration;
    public int navigationHeight = 0;

    BookEntry bookEntry;
    private MimeType mimeType;
    BookState bookState;
    /** The stored state of the book when the screen opened; later server progress is compared with it. */
    BookState bookSnapshot;
    /** The open book: its chapters, where it opens, its status. */
    BookParams bookParams = new BookParams();
    boolean fullScreen = false;
    boolean keepScreenOn = false;
    boolean screenOnFlagSet = false;

    private TextView previewTitleView;
    private TextView previewBackView;

    private BookDeskSelectView deskSelectView;

    /** Request ids of the data repository calls in flight; -1 when none. */
    int noteQueryId = -1;
    int readProgressAsked = -1;
    int reviewRecordId = -1;
    int loadRecordId = -1;
    int bookInfoRecordId = -1;
    int notePositionRecordId = -1;
    int openRecordId = -1;
    int moveRecordId = -1;
    int maintenanceRecordId = -1;
    int readProgressRecordId = -1;
    int bookmarkRecordId = -1;
    int progressUploadRecordId = -1;
    int wholeSyncRecordId = -1;
    int syncNotesRecordId = -1;
    int welfareRecordId = -1;
    int translationRecordId = -1;
    int fontDownloadRecordId = -1;
    private int maintenanceRequestId = -1;

    int deskChoice = -1;

    /** Battery level as a fraction (0..1), shown in the page status line. */
    float batteryLevel = 1.0f;
    private BatteryLevelReceiver batteryReceiver;
    private IntentFilter batteryFilter;

    /** Reading-time counters, advanced once a second by ReadTimeTickListener. */
    int pageTurnStep = 0;
    long pageTurnTime = 0L;
    int pageTurnCount = 0;
    long openTimestamp = 0L;
    long pendingReadMillis = 0L;
    long readSeconds = 0L;
    long readStartTime;
    boolean showTimer;
    private ReadTimeManager.ReadTimeListener readTimeListener = new ReadTimeTickListener(this);

    /** Progress and position the server reported, offered to the user by the skip dialog. */
    BookState jumpState;
    ReadProgress readingPosition;
    MessageDialog skipProgressDialog;
    boolean pendingSkipDialog = false;
    float currentProgress;

    String titleText;
    String defaultTitle;
    float chapterTitleWidth;

    boolean isBookOpening = false;
    boolean isPaused = false;
    boolean isExiting = false;
    boolean needThemeRefresh = false;
    boolean bookRepaired = false;
    boolean noteGuideShown = false;
    long selectedFontId = -1L;
    BannerEntity adEntry;

    View rookieGuideView;
    View addBookGuideView;
    LeftTimePopup readTimeBubble;

    ActionPopupView actionPopupView;
    BookPopupMenuView notePopup;
    BookEditPopupMenuView noteEditPopupMenu;
    NoteBubbleView noteBubbleView;
    WordTranslation translationInfo;

    int noteCount;
    String markContent;

    boolean bookStarted = false;
    private long totalReadMs = 0L;
    boolean finishing = false;

    String shareWeixinId;
    int shareType = -1;
    int shareNoteCount;
    String shareWeiboId;

    final Handler uiHandler = new ReadBookMessageHandler(this);
    private final ResponseCallback dataCallback = new ReadBookCallback(this);
    private final SkinApplyListener skinListener = new ReadBookStateListener(this);
    private final Runnable clearScreenOnTask = new ClearKeepScreenOnTask(this);

    NoteHelperCallback noteHelper = new NoteHelperCallback(this);
    ReadActionListener actionHelper = new ReadActionListener(this);
    BookTagManager noteStore;
    PageCountManager computeTask;

    /**
     * Without remaining reading time, opens the timeout screen with the stored read minutes and
     * returns false; with no stored state the minutes are 0.
     */
    boolean ensureBookLoaded() {
        boolean loaded;
        if (!hasFreeAccess() && !ReadTimeManager.getInstance().hasRemainingTime()) {
            this.bookState = BookFacade.getLocalState(this.bookEntry.getBookId());
            openTimeoutTip(false, this.bookState != null ? this.bookState.readPercent : 0.0f);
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
        intent.setClass(context, ReadBookNewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Chapter id and index are added only when a catalog item is given.
     */
    public static void startReadingAt(Context context, BookEntry entry, BookCatalog pageInfo) {
        if (context == null || entry == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ENTRY, entry);
        intent.putExtra(EXTRA_MIMETYPE, MimeType.fromType(entry.getFileType()));
        if (pageInfo != null) {
            intent.putExtra(EXTRA_CHAPTER_ID, pageInfo.chapterId);
            intent.putExtra(EXTRA_CHAPTER_INDEX, pageInfo.index);
        }
        intent.setClass(context, ReadBookNewActivity.class);
        context.startActivity(intent);
    }

    public static void startReadingById(Context context, String bookId, String chapterId) {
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
            intent.putExtra(EXTRA_CHAPTER_INDEX, 0);
        }
        intent.setClass(context, ReadBookNewActivity.class);
        context.startActivity(intent);
    }

    /**
     * The user's reading level follows the total reading time: it is kept with the account and
     * the page redraws its status line with it.
     */
    static void updateProgressLevel(ReadBookNewActivity activity, long totalSeconds) {
        activity.updateProgressLevel(totalSeconds);
    }

    void updateProgressLevel(long totalSeconds) {
        this.readSeconds = totalSeconds;
        if (this.bookView != null) {
            this.bookView.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setBaseLayoutEnabled(false);
        // requestFeature has to come before setContentView or the window throws; here it also
        // precedes super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        this.decorView = getWindow().getDecorView();
        this.viewConfiguration = ViewConfiguration.get(this);
        // The reader starts with the status bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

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

            BookState bookState = BookFacade.getLocalState(bookId);
            if (bookState != null) {
                this.bookEntry = new BookEntry(bookState);
                this.bookState = bookState;
            } else {
                this.bookEntry = BookEntry.fromBookId(bookId);
            }
            bookNotLoaded = 1;

        }
        this.bookSnapshot = BookFacade.getLocalState(this.bookEntry.getBookId());
        // init must run before the getInstance calls below, which configure the manager for this
        // entry.
        BookDataManager.init(this.bookEntry);
        BookDataManager.getInstance().setMimeType(this.mimeType);
        BookDataManager.getInstance().setStyleSheet("style.css");
        this.bookParams.fillFromEntry(this.bookEntry);
        this.bookParams.setMimeType(this.mimeType);
        this.noteStore = new BookTagManager(this.bookEntry.getBookId());
        // Downloaded chapters are queued here (ReadBookCallback, 801); each one is laid out again
        // for the page count (ReadBookStringForwarder).
        this.computeTask = new PageCountManager(this.bookEntry.getBookId());
        this.computeTask.setOnComputeTaskListener(new ReadBookStringForwarder(this));
        Intent intent = getIntent();
        if (intent != null) {
            // A target note takes priority; chapter, paragraph and word extras are read only when
            // no note extra is present. A position is applied only with a non-null chapter id and
            // an index other than -1; paragraph and word default to 0.
            if (intent.hasExtra(EXTRA_NOTE)) {
                BookTag note = (BookTag) intent.getParcelableExtra(EXTRA_NOTE);
                if (note != null) {
                    BookDataManager.getInstance().setTargetNote(note);
                    this.bookParams.setPendingTag(note);
                    bookNotLoaded = 1;
                }
            } else {
                String catalogId = intent.getStringExtra(EXTRA_CHAPTER_ID);
                int catalogIndex = intent.getIntExtra(EXTRA_CHAPTER_INDEX, -1);
                int paragraphIndex = intent.getIntExtra(EXTRA_PARAGRAPH_INDEX, 0);
                int wordIndex = intent.getIntExtra(EXTRA_WORD_INDEX, 0);
                if (catalogId != null && catalogIndex != -1) {
                    BookDataManager.getInstance().setTargetPosition(catalogId, catalogIndex, paragraphIndex, wordIndex);
                    this.bookParams.setStartPosition(catalogId, catalogIndex, paragraphIndex, wordIndex);
                }
            }
        }

        DataRepository.getInstance().addListener(this.dataCallback);
        // Requested before bindViews so that bookStarted is already true there and the page view
        // shows its loading state.
        if (this.bookState == null) {
            this.bookState = this.bookSnapshot;
        }
        if (bookNotLoaded != 0 && !this.bookStarted) {
            startBookSession(this.bookEntry.getBookId());
        }

        // Views are bound only after the book setup above, since bindViews, applyWindowSettings
        // and the later steps read bookEntry.
        setContentView(R.layout.activity_read_book);
        initBatteryReceiver();
        bindViews();
        applyWindowSettings();
        loadBookProgress();
        requestBookMaintenance();
        ensureBookLoaded();
        this.showTimer = ReaderSettings.isShowTimer();
        this.defaultTitle = this.bookEntry.getTitle();
        this.titleText = this.defaultTitle;

        // The first time the reader opens, the rookie guide (how to page and open the menu)
        // covers the page until it is tapped (HideViewClickListener).
        if (!AppPreferences.isGuideState("reader_opened")) {
            AppPreferences.setGuideState("reader_opened", true);
            if (this.rookieGuideView != null && !isPreviewMode()) {
                this.rookieGuideView.setVisibility(View.VISIBLE);
            }
        }

        if (!this.bookStarted) {
            loadBook();
        }
    }

    /**
     * bookStarted is set even for an empty id, so onCreate does not start a second session for the
     * same launch. A still-pending quick view request is cancelled before loadRecordId is replaced.
     * The book is fetched through the quick view (info, catalog, first chapters); a target note is
     * located once it is in (ReadBookCallback.onQuickViewReady).
     */
    void startBookSession(String bookId) {
        bookStarted = true;
        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }

        if (loadRecordId != -1) {
            DataRepository.getInstance().cancelTask(loadRecordId);
        }

        BookTag tag = BookDataManager.getInstance().getTargetNote();
        List<String> list = new ArrayList<String>();
        if (tag != null) {
            list.add(String.valueOf(tag.tagId));
        }
        this.isBookOpening = true;
        setLoadingVisible(this, true);
        // The quick view brings the book's info, catalog and first chapters (ReadBookCallback.onQuickViewReady).
        loadRecordId = DataRepository.getInstance().requestQuickView(bookId, false, list);
    }

    /**
     * Opens the book in the reader view at the position asked for (a note, a chapter, or the
     * stored progress).
     */
    void loadBook() {
        this.isBookOpening = false;
        if (this.bookView == null) {
            return;
        }
        if (this.bookView.view.isLoading()) {
            // the page is being laid out (a reload under way): the book opens once that is done
            this.bookView.view.whenLoaded(this::loadBook);
            return;
        }
        this.bookParams.fillFromEntry(this.bookEntry);
        // The open book's chapters, read again from the catalog stored by now (on a first opening
        // it comes with the quick view, after the source was first opened): the catalog panel lists them.
        BookDataManager.getInstance().setMimeType(this.mimeType);
        if (BookDataManager.getInstance().getBookInfo() != null) {
            this.bookParams.setBookInfo(BookDataManager.getInstance().getBookInfo());
        }
        this.bookView.open(this.bookParams, this.bookState != null ? this.bookState : this.bookEntry.getState());
        setBookTitle(this.bookEntry.getTitle());
    }

    /** Opens the same book again, e.g. after it was repaired. */
    void reloadBook() {
        reloadBookEntry();
        loadBook();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
        hideMenuIfShown();
        dismissPopups();
        // setIntent makes getIntent return this intent for the reload below.
        setIntent(intent);

        if (intent != null) {
            if (intent.hasExtra(EXTRA_NOTE)) {
                BookTag note = (BookTag) intent.getParcelableExtra(EXTRA_NOTE);
                BookDataManager.getInstance().setTargetNote(note);
                this.bookParams.setPendingTag(note);
            } else {
                String catalogId = intent.getStringExtra(EXTRA_CHAPTER_ID);
                int catalogIndex = intent.getIntExtra(EXTRA_CHAPTER_INDEX, -1);
                int paragraphIndex = intent.getIntExtra(EXTRA_PARAGRAPH_INDEX, 0);
                int wordIndex = intent.getIntExtra(EXTRA_WORD_INDEX, 0);
                if (catalogId != null && catalogIndex != -1) {
                    BookDataManager.getInstance().setTargetPosition(catalogId, catalogIndex, paragraphIndex, wordIndex);
                    this.bookParams.setStartPosition(catalogId, catalogIndex, paragraphIndex, wordIndex);
                }
            }
        }
        // Only a page view that has finished loading is rebuilt from the new intent's entry and
        // mime type; otherwise only the target note or position set above applies.
        if (bookView.isLoaded() && getIntent().hasExtra(EXTRA_ENTRY)) {
            this.bookEntry = (BookEntry) getIntent().getParcelableExtra(EXTRA_ENTRY);
            this.mimeType = (MimeType) getIntent().getParcelableExtra(EXTRA_MIMETYPE);
            this.bookSnapshot = BookFacade.getLocalState(this.bookEntry.getBookId());
            this.bookState = this.bookSnapshot;
            BookDataManager.init(this.bookEntry);
            BookDataManager.getInstance().setMimeType(this.mimeType);
            BookDataManager.getInstance().setStyleSheet("style.css");
            this.bookParams.setMimeType(this.mimeType);
            loadBook();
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

    /** A preview shows the book without the reading menus. */
    protected boolean isPreviewState() {
        return false;
    }

    /** Whether the reading position is saved when the screen pauses. */
    protected boolean isSaveEnabled() {
        return true;
    }

    void loadBookProgress() {
        // readProgressAsked stays -1 until the first request, so the server progress is asked once per
        // activity.
        if (this.readProgressRecordId == -1 && this.readProgressAsked == -1 && this.bookEntry != null) {
            this.readProgressAsked = 0;
            List<String> ids = new ArrayList<String>();
            ids.add(this.bookEntry.getBookId());
            this.readProgressRecordId = DataRepository.getInstance().requestFetchReadLogs(ids);
        }
    }

    private void requestBookMaintenance() {
        if (maintenanceRequestId == -1 && bookEntry != null) {
            // maintenanceRequestId limits this to one request. The book is checked (and repaired) on the
            // server; ReadBookCallback.onBookMaintainanceSuccess then loads its marks and notes.
            maintenanceRequestId = DataRepository.getInstance().requestBookInfoTransaction(bookEntry.getBookId());
            maintenanceRecordId = maintenanceRequestId;
        }
    }

    /**
     * Needs a stored state; without one nothing is rebuilt.
     */
    final void reloadBookEntry() {
        if (this.bookState == null) {
            this.bookState = BookFacade.getLocalState(this.bookEntry.getBookId());
        }

        if (this.bookState != null) {
            this.bookEntry = new BookEntry(this.bookState);
            BookDataManager.init(this.bookEntry);
            setupPageView();
            bookView.refresh();
        }
    }

    /**
     * Sets shelf state 2 in the manager and on the entry, then reloads the state from the store.
     */
    final void moveBookToReading() {
        if (this.bookState == null) {
            this.bookState = BookFacade.getLocalState(this.bookEntry.getBookId());
        }
        if (this.bookState != null) {
            List<BookState> deskBooks = new ArrayList<BookState>();
            deskBooks.add(this.bookState);
            this.moveRecordId = DataRepository.getInstance().requestAddBooks(2, deskBooks);
        } else {
            moveToReadingShelf(this, false);
        }
    }

    /**
     * The book is on the reading shelf (state 2) now; the menu stops offering to add it. The
     * toast is shown when the user asked for it from the add-to-desk tab.
     */
    static void moveToReadingShelf(ReadBookNewActivity activity, boolean fromDesk) {
        BookDataManager.getInstance().setShelfState(2);
        activity.bookEntry.setShelfState(2);
        activity.bookState = BookFacade.getLocalState(activity.bookEntry.getBookId());
        if (activity.mainMenu != null) {
            activity.mainMenu.setAddToDeskVisible(false);
        }

        ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_success);
    }

    /**
     * Negative counts are stored as 0.
     */
    private void setNoteCount(int count) {
        int noteCount = count < 0 ? 0 : count;
        this.noteCount = noteCount;
    }

    public void setBookTitle(String title) {
        if (!TextUtils.isEmpty(title) && this.previewTitleView != null) {
            this.previewTitleView.setText(title);
        }
        if (!TextUtils.isEmpty(title) && this.bookView != null) {
            this.bookView.view.setBookTitle(title);
        }
    }

    private void applyWindowSettings() {
        boolean needApply = false;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (!BookConfig.isAutoBrightness(this)) {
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
            this.screenOnFlagSet = true;
            needApply = true;
        }

        if (needApply) {
            getWindow().setAttributes(attrs);
            // The task fires after 300000 ms, five minutes. resetScreenOnTimer pushes it back
            // on each user action while fullScreen is true.
            uiHandler.postDelayed(this.clearScreenOnTask, 300000L);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        Logger.d(TAG, "onSaveInstanceState");
        bundle.putParcelable(EXTRA_ENTRY, this.bookEntry);
        bundle.putParcelable(EXTRA_MIMETYPE, this.mimeType);
        super.onSaveInstanceState(bundle);
    }

    private void bindViews() {
        this.readLayout = (ReadRelativeLayout) findViewById(R.id.read_book_layout);
        this.readLayout.setOnActionListener(this);
        this.bookView = new BookViewHolder(this, (ReadBookView) findViewById(R.id.read_book_view));
        this.bookView.view.setActionListener(new PageActions(this));
        this.bookView.view.setNoteAndMarkHelp(this.noteStore);

        this.tocView = (BookTocView) findViewById(R.id.book_toc_view);
        if (this.bookStarted) {
            this.bookView.showLoading();
        }

        this.loadingLayout = findViewById(R.id.loading_layout);
        this.loadingLayout.setVisibility(this.isBookOpening ? View.VISIBLE : View.GONE);
        this.rookieGuideView = findViewById(R.id.view_rookie_guide);
        if (this.rookieGuideView != null) {
            this.rookieGuideView.setOnClickListener(new HideViewClickListener(this));
        }
        this.addBookGuideView = findViewById(R.id.view_add_book_guide);
        setupMainMenu();
        setupPreviewBar();
        setupPageView();
    }

    private void setupPageView() {
        this.tocView.setBookEntry(this.bookParams);
        this.tocView.setJumpActionListener(this);
        this.bookView.setPreviewMode(isPreviewMode());
    }

    private void setupMainMenu() {
        this.mainMenu = (BookMainMenu) findViewById(R.id.book_main_menu);
        this.mainMenu.setVisibility(View.GONE);
        this.mainMenu.setOnMainMenuListener(new ReadBookMenuActionListener(this));
        this.mainMenu.setOnTopMenuListener(new ReadBookMenuToolListener(this));
        ReaderMenuListener menuListener = new ReaderMenuListener(this);
        this.mainMenu.setOnProgressListener(menuListener);
        this.mainMenu.setOnBrightnessListener(menuListener);
        BookSettingView config = this.mainMenu.getSubMenuConfig();
        if (config != null) {
            config.setOnBookSettingListener(menuListener);
            // the panel opens on the stored settings
            config.setPageTurnAnim(ReaderSettings.getTurnPage());
            config.setFlipDirection(ReaderSettings.getFlipDirection());
            config.setTextIndent(ReaderSettings.isTextIndent());
            config.setFontSize(ReaderSettings.getFontSize());
            config.setLineSpaceIndex(ReaderSettings.getLineSpace() < 100 ? 0 : ReaderSettings.getLineSpace() > 100 ? 2 : 1);
            config.setTurnPageByVolumeEnabled(ReaderSettings.isTurnByVolume());
            config.setShowTimer(ReaderSettings.isShowTimer());
            config.setTurnPageOppositeEnabled(ReaderSettings.isTurnPageOpposite());
            config.setShowQuestionEntry(ReaderSettings.isShowAskEntry());
            config.setEyeProtectModeEnabled(ReaderSettings.isEyeProtectMode());
        }
        this.volumeKeyPaging = ReaderSettings.isTurnByVolume();
        initBrightness();
        this.mainMenu.setTheme(ReaderSettings.getContentTheme());
        this.mainMenu.setAddToDeskVisible(this.bookEntry.getShelfState() != 2);
        this.fontConfig = this.mainMenu.getFontConfig();
        if (this.fontConfig != null) {
            this.fontConfig.setOnFontManageListener(menuListener);
            // The font list comes back in ReadBookCallback.onGetFontListSuccess.
            DataRepository.getInstance().requestFontList();
        }
        this.moreConfig = this.mainMenu.getMoreConfig();
        if (this.moreConfig != null) {
            this.moreConfig.setOnMenuMoreListener(menuListener);
            this.moreConfig.setBookInfo(this.bookEntry.getBookId(), this.bookState != null ? this.bookState.coverPath : null, this.bookEntry.getTitle(), this.bookEntry.getAuthor());
        }
        // navigationHeight is read later by showGuideIfNeeded, which places the note guide above
        // the navigation bar.
        this.navigationHeight = BookConfig.getNavigationBarHeight(false);
        setSystemUiVisibility(false);
    }

    private void setupPreviewBar() {
        if (isPreviewMode()) {
            // Single-inflate rule: a repeated call throws, is swallowed, and the inflated bar is
            // looked up by id.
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

    public boolean isMenuVisible() {
        return this.mainMenu != null && this.mainMenu.getVisibility() == View.VISIBLE && this.mainMenu.isMenuVisible();
    }

    /** Closes the reading menu if it is open, the engine's menu flag with it; returns whether it was. */
    boolean hideMenuIfShown() {
        if (isMenuVisible()) {
            this.bookView.handleBackPress();
            this.mainMenu.hideMenu(new ReadBookMenuDefaultListener(this));
            setFullScreen(true);
            setSystemUiVisibility(false);
            return true;
        }
        return false;
    }

    /** The menu closes, the engine's menu flag with it, and the catalog slides in, opened at the chapter being read. */
    void showCatalog() {
        this.bookView.handleBackPress();
        this.mainMenu.hideMenu(new ReadBookMenuStopTimerListener(this));
        setFullScreen(true);
        setSystemUiVisibility(false);
    }

    /**
     * Two states. With the menu open it closes and goes full screen; with nothing open the menu is
     * shown. Preview mode ignores the toggle.
     */
    private void toggleMenu() {
        if (!isPreviewMode() && !isPreviewState()) {
            if (isMenuVisible()) {
                hideMenuIfShown();
            } else {
                setFullScreen(false);
                setSystemUiVisibility(true);
                this.mainMenu.setVisibility(View.VISIBLE);
                this.mainMenu.setCanAddBookmark(!this.bookView.isBookMarkDisabled());
                this.mainMenu.setAddToDeskVisible(this.bookEntry.getShelfState() != 2);
                TextLine progress = this.bookView.getBookProgress();
                if (progress != null) {
                    this.mainMenu.setProgress(progress);
                }
                this.mainMenu.show();
                setBookMarkChecked(this, this.bookView.isCurrentPageBookmarked());
                this.bookView.clearSelection();
                enableHideCountTime(true);
            }
        }
    }

    /** Shows the page with the bars hidden or shown; from the skip dialog's dismissal. */
    static void setFullScreen(ReadBookNewActivity activity, boolean hideStatusBar) {
        activity.setFullScreen(hideStatusBar);
    }

    static void setSystemUiFullscreen(ReadBookNewActivity activity, boolean showBottomBar) {
        activity.setSystemUiVisibility(showBottomBar);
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
                this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

    }

    @Override
    public void onChapterSelected(String catalogId, int catalogIndex) {
        this.bookView.gotoChapter(catalogId, catalogIndex);
    }

    @Override
    public void onPositionSelected(String catalogId, int catalogIndex, int paragraphIndex, int wordIndex, boolean isNote) {
        LayoutInfo layoutInfo = new LayoutInfo();
        layoutInfo.key = catalogId;
        layoutInfo.startIndex = catalogIndex;
        layoutInfo.endIndex = paragraphIndex;
        layoutInfo.kind = wordIndex;
        this.bookView.jumpTo(layoutInfo);
    }

    @Override
    public void onMarkSelected(BookMark mark) {
        if (mark != null) {
            onPositionSelected(mark.chapterId, mark.chapterIndex, mark.paragraph, mark.word, false);
        }
    }

    @Override
    public boolean interceptJump() {
        return this.isBookOpening || this.skipProgressDialog != null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns, the flags are set to match whether the menu is visible.
        if (hasFocus) {
            if (isMenuVisible()) {
                setSystemUiVisibility(true);
            } else {
                setSystemUiVisibility(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        this.isPaused = false;
        if (!(this.batteryReceiver == null || this.batteryFilter == null)) {
            registerReceiver(this.batteryReceiver, this.batteryFilter);
        }

        if (this.bookView != null) {
            bookView.onResume();
        }
        if (this.needThemeRefresh) {
            this.needThemeRefresh = false;
            this.bookView.refreshPage();
        }
        if (this.pendingSkipDialog) {
            this.pendingSkipDialog = false;
            showSkipProgressDialog();
        }
        this.bookEntry.setReadPosition(BookDataManager.getInstance().getReadPosition());
        ReadTimeManager.getInstance().checkExpiry();

        startReadTimer();
    }

    @Override
    public void onPause() {
        if (this.guideView != null) {
            this.guideView.dismiss();
            this.guideView = null;
        }
        super.onPause();
        Logger.d(TAG, "onPause");
        this.isPaused = true;

        if (this.bookView != null) {
            bookView.onPause();
            // Progress is not saved in preview mode.
            if (!isPreviewMode() && isSaveEnabled()) {
                bookView.saveProgress();
            }
        }

        stopReadTimeTimmer(true);

        // Logged after the timer stops so the total covers the whole session; finishing is set only
        // by exitReader.
        if (this.finishing) {
            EventTracker.trackReader1_1(this.totalReadMs, getCurrentChapterId());
        }

        // saveOnExit runs only when leaving the reader.
        if (this.finishing && this.bookView != null) {
            this.bookView.saveOnExit();
        }
        // The receiver is registered in onResume. Unregistering one that is not registered throws
        // IllegalArgumentException, which is logged and ignored.
        try {
            unregisterReceiver(this.batteryReceiver);
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG, ex.getMessage());
        }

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
        Logger.d(TAG, "onStop");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.bookView != null) {
            this.bookView.release();
        }
        if (this.mainMenu != null) {
            this.mainMenu.release();
        }
        if (this.computeTask != null) {
            this.computeTask.stop();
        }
        ReadTimeManager.getInstance().removeOnReadTimeElapsedListener(this.readTimeListener);
        DataRepository.getInstance().removeListener(this.dataCallback);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes one layer at a time in this order: contents, image viewer and text
            // selection, menu. Only when none is open is the exit logged and the reader closed.
            if (this.tocView.isTocVisible()) {
                this.tocView.hideToc();
                return true;
            } else if (this.bookView.handleBackPress()) {
                return true;
            } else if (dismissPopups()) {
                return true;
            } else {
                if (hideMenuIfShown()) {
                    return true;
                } else {
                    if (getCurrentChapterId() != null) {
                        EventTracker.trackReader1_2(getCurrentChapterId(), this.bookEntry.getBookId());
                    }
                    exitReader();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys turn pages only while volumeKeyPaging is set; otherwise they fall
            // through to the system.
            if (this.volumeKeyPaging) {
                hideMenuIfShown();
                this.bookView.prevPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && this.volumeKeyPaging) {
            hideMenuIfShown();
            this.bookView.nextPage();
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

    void exitReader() {
        hideMenuIfShown();
        this.isExiting = true;
        if (this.bookView != null) {
            this.finishing = true;
        }
        finish();
    }

    boolean isExitingReader() {
        return this.isExiting || isFinishing();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() for the exit animation to replace the default transition.
        overridePendingTransition(-1, R.anim.base_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_book_title:
                openBookDetail();
                return;
            case R.id.tv_back:
                if (getCurrentChapterId() != null) {
                    EventTracker.trackReader1_2(getCurrentChapterId(), this.bookEntry.getBookId());
                }
                exitReader();
                return;
            default:
                return;
        }
    }

    /** Adds or removes the bookmark of the current page; the menu's bookmark button follows. */
    void toggleBookmark() {
        if (this.bookView.isCurrentPageBookmarked()) {
            if (getCurrentChapterId() != null) {
                EventTracker.trackReader1_3(getCurrentChapterId(), this.bookEntry.getBookId(), false);
            }
            if (canRemoveBookmark()) {
                setBookMarkChecked(this, !this.bookView.removeBookMark());
            }
            return;
        }
        if (getCurrentChapterId() != null) {
            EventTracker.trackReader1_3(getCurrentChapterId(), this.bookEntry.getBookId(), true);
        }
        if (canAddBookmark()) {
            // The button ends up checked only if addBookMark reports success.
            setBookMarkChecked(this, this.bookView.addBookMark());
        }
    }

    static void setBookMarkChecked(ReadBookNewActivity activity, boolean checked) {
        if (activity.moreConfig != null) {
            activity.moreConfig.setBookMark(checked);
        }
    }

    final void handleShareType() {
        String coverUrl = null;
        // Case 2 shares to a Weixin chat with a description, case 3 to the timeline; the last
        // share argument is true only for 3.
        switch (this.shareType) {
            case 1:
                if (this.bookState == null) {
                    this.bookState = BookFacade.getLocalState(this.bookEntry.getBookId());
                }
                if (this.bookState != null) {
                    Intent intent = new Intent(this, SendMomentsActivity.class);
                    intent.putExtra("key_moments_type", 2);
                    intent.putExtra("key_moments_is_share", true);
                    intent.putExtra("key_moments_data", this.bookState);
                    startActivityForResult(intent, UserMainPageActivity.RECOMMEND_BOOK);
                }
                break;
            case 2:
            case 3:
                if (!WeChatShare.isWxInstalled()) {
                    ToastUtils.show(R.string.note_editor_share_wxapp_not_installed);
                    // These early returns skip the shareType reset at the end.
                    return;
                } else if (this.shareType == 3 && !WeChatShare.isTimelineSupported()) {
                    ToastUtils.show(R.string.note_editor_share_timeline_not_support);
                    return;
                } else {
                    try {
                        String title = this.bookEntry != null ? this.bookEntry.getTitle() : null;
                        if (title != null) {
                            title = String.format(getString(R.string.share_book_detail_wx), title, this.bookEntry.getAuthor());
                        }
                        if (this.bookState == null) {
                            this.bookState = BookFacade.getLocalState(this.bookEntry.getBookId());
                        }
                        String desc = (this.bookState == null || this.shareType != 2) ? null : this.bookState.description;
                        Bitmap bitmap = createCoverBitmap(this.bookState != null ? this.bookState.coverPath : coverUrl);
                        this.shareWeixinId = WeChatShare.shareArticleToWeChat(desc, title, buildShareUrl(), bitmap, true, this.shareType != 3 ? false : true);
                        break;
                    } catch (Exception e) {
                        NELog.e(TAG, "Share Weixin error: " + e.getMessage());
                        break;
                    }
                }
            case 4:
                try {
                    if (this.bookState == null) {
                        this.bookState = BookFacade.getLocalState(this.bookEntry.getBookId());
                    }
                    String title = this.bookState != null ? this.bookState.title : null;
                    // Format arguments in order: title, shareNoteCount, then the built link.
                    String text = String.format(getString(R.string.share_book_detail_wb_sina), title, this.shareNoteCount, buildShareUrl());
                    this.shareWeiboId = WeiboShare.shareTextAndBitmapToWeibo(this, text, createCoverBitmap(this.bookState != null ? this.bookState.coverPath : coverUrl));
                    break;
                } catch (Exception e) {
                    NELog.e(TAG, "Share Weibo error: " + e.getMessage());
                    break;
                }
            case 6:
                openBookDetail();
                break;
            default:
                break;
        }
        // -1 marks no pending share type.
        this.shareType = -1;
    }

    /**
     * A base without '?' gets "?bookId=<id>" and one that already has a query gets
     * "&bookId=<id>". The user id is appended only for a logged-in user with user info.
     */
    private String buildShareUrl() {
        String shareBaseUrl = AppPreferences.getShareBookBaseUrl();
        StringBuilder sb = new StringBuilder(shareBaseUrl == null ? "" : shareBaseUrl);
        if (shareBaseUrl == null || !shareBaseUrl.contains("?")) {
            sb.append("?bookId=");
        } else {
            sb.append("&bookId=");
        }
        sb.append(this.bookEntry.getBookId());
        if (UserSession.getInstance().isLoggedIn()) {
            UserInfo user = UserSession.getInstance().getUserInfo();
            if (user != null) {
                sb.append("&user=").append(user.getUserId());
            }
        }
        return sb.toString();
    }

    /** Shares the selected text as a quote card. */
    static void shareSelection(ReadBookNewActivity activity, String text) {
        activity.openSharePreview(text, -1L);
    }

    private Bitmap createCoverBitmap(String cover) {
        Bitmap bitmap = null;
        // Decodes the cover from the local cover file, or from the HTTP cache by its URL. A null
        // cover gives a null bitmap.
        if (cover != null) {
            String coverPath = new java.io.File(cover).exists() ? cover : getCoverPath(cover);
            bitmap = BitmapFactory.decodeFile(coverPath);
        }
        return bitmap;
    }

    /**
     * Looks up the HTTP cache by the digest of the image URL. An empty cover or a cache miss
     * returns null.
     */
    private String getCoverPath(String cover) {
        String coverPath = null;
        if (!TextUtils.isEmpty(cover)) {
            CacheEntry entry = CacheManager.getHttpEntry(HashUtil.digest(cover), false);
            if (entry != null) {
                coverPath = entry.getFilePath();
            }
        }
        return coverPath;
    }

    private void initBatteryReceiver() {
        this.batteryReceiver = new BatteryLevelReceiver(this);
        this.batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches right of the page view are moved onto its last pixel column, so edge taps still
        // reach it; e.g. x = 1080 on a 1080 px wide page becomes 1079.
        if (bookView != null && event.getX() >= ((float) bookView.view.getWidth()) && bookView.view.getWidth() > 0) {
            event.setLocation(bookView.view.getWidth() - 1, event.getY());
        }
        resetScreenOnTimer();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                // -1 is RESULT_OK and 0 is RESULT_CANCELED. A cancelled note edit clears the
                // selection.
                if (resultCode == RESULT_OK) {
                    // the editor opened from here (from = 2) hands the note back unsaved: the
                    // screen's note store keeps it, a new one or an edited one
                    BookTag note = data != null ? (BookTag) data.getParcelableExtra("book_note") : null;
                    if (note != null && note.tagId > 0) {
                        this.noteStore.updateTag(this.bookEntry.getBookId(), note, null, null, null);
                    } else if (note != null) {
                        this.noteStore.addTag(note, null, null, null);
                    }
                    this.bookView.reloadNotes();
                    this.bookView.refresh();
                }
                this.bookView.clearSelection();
                return;
            case 103:
                // From the timeout screen, cancel closes the reader. OK resumes only when reading
                // time is now available; otherwise the reader closes as well.
                if (resultCode == RESULT_CANCELED) {
                    exitReader();
                    return;
                } else if (resultCode == RESULT_OK) {
                    if (ReadTimeManager.getInstance().hasRemainingTime() || hasFreeAccess()) {
                        restoreProgress();
                        return;
                    }
                    exitReader();
                    return;
                } else {
                    return;
                }
            case 104:
                if (resultCode == RESULT_OK && data != null) {
                    String chapterId = data.getStringExtra("res_search_chapter");
                    int pos = data.getIntExtra("res_search_pos", -1);
                    if (pos != -1) {
                        this.bookView.gotoSearchResult(chapterId, pos);
                        return;
                    }
                    return;
                }
                return;
            case 105:
                if (resultCode == RESULT_OK) {
                    exitReader();
                    return;
                }
                return;
            case 106:
            case 107:
                if (ReadTimeManager.getInstance().hasRemainingTime() || ReadTimeManager.getInstance().isVip()) {
                    restoreProgress();
                    return;
                }
                return;
            case 108:
                if (resultCode == RESULT_OK) {
                    restoreProgress();
                }
                return;
            case UserMainPageActivity.RECOMMEND_BOOK:
                // Result 0 shows nothing, OK shows success, any other code shows failure.
                if (resultCode != RESULT_CANCELED) {
                    ToastUtils.show(this, resultCode == RESULT_OK ? R.string.book_detail_recommend_succeed : R.string.book_detail_recommend_failed);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Removing before posting keeps a single pending task. The keep-screen-on flag is added
     * again only when it has been cleared.
     */
    public void resetScreenOnTimer() {
        if (this.fullScreen) {
            this.uiHandler.removeCallbacks(this.clearScreenOnTask);
            this.uiHandler.postDelayed(this.clearScreenOnTask, 300000L);
            if (!this.screenOnFlagSet) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= 128;
                getWindow().setAttributes(attrs);
                this.screenOnFlagSet = true;
            }
        }
    }

    public void showNoteBubble(String action, List<String> tags, int x, int y, Rect rect) {
        if (this.noteBubbleView == null) {
            this.noteBubbleView = new NoteBubbleView(this);
            this.noteBubbleView.setOnClickListener(new NoteBubbleClickListener(this.noteHelper));
            this.noteBubbleView.setContent(action, tags);
            this.noteBubbleView.show(x, y, rect);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.readLayout.addView(this.noteBubbleView, params);
        }
    }

    /** The reader reports a selection: the selection menu opens, with its translation if on. */
    public void onTextSelected(int x, int y, Rect rect, Annotation2 selected) {
        String marked = selected.text;
        // A still-running translation request is dropped before the new selection is handled.
        cancelNoteQuery();
        boolean translate = AppPreferences.isBookMenuDictionaryOpen();
        // Selections of 20 characters or more are never translated; 19 still are. No request is
        // made when the selection matches the last translated text, because showNotePopup reuses
        // that result.
        if (marked == null || marked.length() >= 20) {
            translate = false;
        }
        if (translate && (this.markContent == null || !this.markContent.equals(marked))) {
            this.translationRecordId = DataRepository.getInstance().requestDictQuery(marked);
        }
        showNotePopup(x, y, rect, selected, translate);
    }

    public void showEditNotePopup(int x, int y, Rect rect, BookTag tag) {
        if (this.noteEditPopupMenu == null) {
            this.noteEditPopupMenu = new BookEditPopupMenuView(this);
            this.noteEditPopupMenu.setOnClickListener(new BookTagClickListener(this.noteHelper, tag));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.readLayout.addView(this.noteEditPopupMenu, params);
        }
    }

    public void showNotePopup(int x, int y, Rect rect, Annotation2 selected, boolean translate) {
        String marked = selected.text;
        if (this.notePopup == null) {
            this.notePopup = new BookPopupMenuView(this);
            this.notePopup.setOnRemoveListener(new ReadBookPopupClickListener(this, true));
            this.notePopup.setOnPopMenuSelectListener(new ReadBookPopupMenuListener(this, selected));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.readLayout.addView(this.notePopup, params);
            this.notePopup.showAt(x, y, rect);
            // The same text as the cached translation shows the stored result at once; new text
            // shows the loading state only when translation is on.
            if (this.markContent == null || !this.markContent.equals(marked)) {
                if (translate) {
                    showTranslationLoading(marked);
                }
            } else {
                setTranslation(this.markContent, this.translationInfo);
            }
            this.notePopup.setTranslationAreaOpen(translate);
        }
    }

    public void openNoteEditor(BookTag tag) {
        if (!DisplayUtil.isFastDoubleClick()) {
            NoteEditActivity.startForResult(this, 102, tag);
        }
    }

    /** A note written on the given text (or on the page when the id is -1). */
    static void createNoteAt(ReadBookNewActivity activity, String text, long noteId) {
        activity.openSharePreview(text, noteId);
    }

    private void openBookDetail() {
        if (this.bookState == null) {
            this.bookState = BookFacade.getLocalState(this.bookEntry.getBookId());
        }
        if (this.bookState != null) {
            BookDetailActivity.launch(this, this.bookState, !isPreviewMode());
        } else {
            BookDetailActivity.launch(this, this.bookEntry.getBookId());
        }
    }

    final void openBookComment() {
        BookCommentListActivity.startWithResource(this, this.bookEntry.getBookId(), "Book");
    }

    /** Opens the questions asked on this book. */
    void openQuestionList() {
        String chapterId = getCurrentChapterId();
        QuestionListActivity.start(this, this.bookEntry.getBookId(), chapterId, this.bookView.getCurrentPosition(true), null);
    }

    /**
     * Listeners are detached before each reference is dropped, and closing the note popup also
     * drops its translation request. Returns true if anything was removed.
     */
    public boolean dismissPopups() {
        boolean removed = false;
        if (this.notePopup != null) {
            this.readLayout.removeView(this.notePopup);
            this.notePopup.setOnRemoveListener(null);
            this.notePopup.setOnPopMenuSelectListener(null);
            this.notePopup = null;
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

    public void setTranslation(String marked, WordTranslation translationInfo) {
        if (this.notePopup != null) {
            this.notePopup.setMarkContent(marked);
            this.notePopup.setTranslation(translationInfo);
        }
    }

    public void showTranslationLoading(String marked) {
        if (this.notePopup != null) {
            this.notePopup.setMarkContent(marked);
            this.notePopup.setProgressBarVisible(true);
            this.notePopup.setTranslationFailVisible(false);
        }
    }

    public void showTranslationResult(WordTranslation translationInfo) {
        if (this.notePopup != null) {
            this.notePopup.setProgressBarVisible(false);
            // A missing result shows the failure line; the cache is then left unchanged.
            if (translationInfo == null) {
                this.notePopup.setTranslationFailVisible(true);
                return;
            }
            // Caches the result with the text the popup shows, so selecting it again skips the
            // request.
            this.translationInfo = translationInfo;
            this.markContent = this.notePopup.getMarkContent();
            this.notePopup.setTranslation(translationInfo);
        }
    }

    public void showTranslationFail() {
        if (this.notePopup != null) {
            this.notePopup.setProgressBarVisible(false);
            this.notePopup.setTranslationFailVisible(true);
        }
    }

    public boolean canAddBookmark() {
        if (this.bookView.isBookMarkDisabled()) {
            ToastUtils.show(this, R.string.activity_readbook_add_bookmark_not_allowed);
            return false;
        }

        return true;
    }

    public boolean canRemoveBookmark() {
        if (this.bookView.isBookMarkDisabled()) {
            ToastUtils.show(this, R.string.activity_readbook_add_bookmark_not_allowed);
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

    private void openSharePreview(String content, long noteId) {
        SharePreviewActivity.startPreview(this, this.bookEntry.getTitle(), this.bookEntry.getAuthor(), content, noteId);
    }

    public void cancelNoteQuery() {
        if (this.translationRecordId != -1) {
            DataRepository.getInstance().cancelTask(this.translationRecordId);
            this.translationRecordId = -1;
        }
    }

    /** Searches the book's text for the given words; a hit comes back in onActivityResult(104). */
    static void startContentSearch(ReadBookNewActivity activity, String keyword) {
        activity.openContentSearch(keyword);
    }

    private void openContentSearch(String keyword) {
        ContentSearchActivity.start(this, keyword, this.bookEntry.getBookId(), 104);
    }

    public void openBookEnd() {
        BookEndActivity.launch(this, this.bookEntry.getBookId(), 0, 105);
    }

    /** Reports a fault in the selected text of the current chapter. */
    static void reportTextFeedback(ReadBookNewActivity activity, String text) {
        activity.reportBookNote(text);
    }

    private void reportBookComment(String comment) {
        new ChapterReporter().submitComment(this.bookEntry.getTitle(),
                this.bookEntry.getBookId(), this.bookView.getCurrentChapterName(),
                getCurrentChapterId(), comment, null);
    }

    final void reportBookNote(String note) {
        new ChapterReporter().submitNote(this.bookEntry.getTitle(),
                this.bookEntry.getBookId(), this.bookView.getCurrentChapterName(),
                getCurrentChapterId(), note, null);
    }


    @Override
    protected View getDecorRoot() {
        return this.readLayout != null ? this.readLayout : super.getDecorRoot();
    }

    /**
     * Returns the status bar height only when FLAG_FULLSCREEN (1024) is off, else 0.
     */
    @Override
    protected int getTopOffset(View view) {
        return (getWindow().getAttributes().flags & 1024) == 0 ? getStatusBarHeight() : 0;
    }

    /**
     * Does nothing while the timer runs. The manager ticks once a second and calls
     * ReadTimeTickListener.
     */
    final void startReadTimer() {
        if (this.readStartTime == 0L || !ReadTimeManager.getInstance().isTimerRunning()) {
            this.readStartTime = System.currentTimeMillis();
            ReadTimeManager.getInstance().attachOnReadTimeElapsedListener(this.readTimeListener);
            ReadTimeManager.getInstance().startTimer();
        }
    }

    /**
     * Does nothing when no timer is running. The pending segment is recorded before the counters
     * are cleared; in the other order the upload would carry zeros.
     */
    void stopReadTimeTimmer(boolean save) {
        if (this.readStartTime != 0L) {
            saveReadSegment(save);
            this.pageTurnStep = 0;
            this.readStartTime = 0L;
            this.pageTurnTime = 0L;
            this.pageTurnCount = 0;
            ReadTimeManager.getInstance().removeOnReadTimeElapsedListener(this.readTimeListener);
            ReadTimeManager.getInstance().stopTimer();
        }
    }

    /** While the menu shows, the reading time does not count (the timer stops) and restarts after. */
    void enableHideCountTime(boolean hidden) {
        if (hidden) {
            stopReadTimeTimmer(true);
        } else {
            startReadTimer();
        }
    }

    /** Records the pending reading time, e.g. before the network changes. */
    void saveReadTime() {
        saveReadSegment(true);
        this.readStartTime = System.currentTimeMillis();
        this.pageTurnTime = 0L;
        this.pageTurnCount = 0;
    }

    /**
     * Uploads when at least one counted second is pending, or whenever save is true. Nothing is
     * sent while the chapter id is empty.
     */
    private void saveReadSegment(boolean save) {
        if (this.pageTurnTime > 0 || save) {
            long now = System.currentTimeMillis();
            String chapterId = getCurrentChapterId();
            if (!TextUtils.isEmpty(chapterId)) {
                TextLine progress = this.bookView.getBookProgress();
                recordReadTime(this.readStartTime, now, this.pageTurnTime, this.pageTurnCount, chapterId, progress != null ? progress.getY() : 0.0f, this.bookEntry.getBookId(), save);
            }
        }
    }

    /**
     * Keeps the last uploaded duration; the manager uploads the segment.
     */
    void recordReadTime(long startTime, long endTime, long readDuration, int readWordCount, String chapterId, float percent, String bookId, boolean endMode) {
        this.totalReadMs += readDuration;
        ReadTimeManager.getInstance().recordReadTime(startTime, endTime, readDuration, readWordCount, chapterId, percent, bookId, !hasFreeAccess() ? false : isBookPaid(), endMode);
    }

    private void addToDesk() {
        if (this.bookEntry.getShelfState() != 2) {
            if (this.bookState == null) {
                this.bookState = BookFacade.getLocalState(this.bookEntry.getBookId());
            }
            List<BookState> deskBooks = new ArrayList<BookState>();
            if (this.bookState != null) {
                this.bookState.syncState = 2;
                deskBooks.add(this.bookState);
            }
            this.openRecordId = DataRepository.getInstance().requestAddBooks(2, deskBooks);
        }
    }

    public void openTimeoutTip(boolean authGuest, float readProgress) {
        Intent intent = new Intent(this, BookTimeoutActivity.class);
        intent.putExtra("book_id", this.bookEntry.getBookId());
        intent.putExtra("read_progress", readProgress);
        startActivityForResult(intent, 103);
    }

    public void openReadTimeBuy() {
        ReadTimeBuyActivity.startForResult(this, 107);
    }

    public void closeReader() {
        exitReader();
    }

    // ----- state the split-out helpers ask for -----

    /** A popup, dialog or the catalog is in the way of a page action. */
    boolean isBusy() {
        return this.isBookOpening || this.skipProgressDialog != null || (this.tocView != null && this.tocView.isTocVisible());
    }

    /** The chapter being read, or null before the book is open. */
    String getCurrentChapterId() {
        return this.bookView != null ? this.bookView.getCurrentChapterId() : null;
    }

    /** The reader may read now: reading time left, a bought period running or the book bought. */
    boolean hasFreeAccess() {
        return ReadTimeManager.getInstance().hasRemainingTime() || ReadTimeManager.getInstance().isVip() || isBookPaid();
    }

    /** The user owns the book (bought, or exchanged). */
    boolean isBookPaid() {
        return this.bookState != null && this.bookState.isShellExchanged();
    }

    /** The reader is on screen and not covered by the catalog. */
    boolean isReaderShowing() {
        return !this.isPaused && !isExitingReader() && (this.tocView == null || !this.tocView.isTocVisible());
    }

    /** The server progress differs from where the reader is now. */
    boolean needSkipProgress() {
        if (this.jumpState != null) {
            String chapterId = getCurrentChapterId();
            return chapterId == null || !chapterId.equals(this.jumpState.chapterId) || this.jumpState.paragraph != this.bookParams.getStartParagraph();
        }
        if (this.readingPosition != null) {
            String chapterId = getCurrentChapterId();
            return chapterId == null || !chapterId.equals(this.readingPosition.articleId);
        }
        return false;
    }

    /** Asks whether to jump to the position read on another device. */
    void showSkipProgressDialog() {
        if (this.skipProgressDialog != null) {
            return;
        }
        String message = getString(R.string.book_progress_change_need_skip);
        this.skipProgressDialog = MessageDialog.create(this, 0, 0, message, 0, R.string.book_progress_skip_immediately, R.string.book_progress_cancel, new ReadBookDialogClickListener(this));
        this.skipProgressDialog.setOnDismissListener(new ReadBookDismissListener(this));
        this.skipProgressDialog.show();
    }

    /** The book progress of a stored position: its chapter's share of the book. */
    static float computeProgress(ReadBookNewActivity activity, BookState state) {
        int index = activity.bookParams.indexOfChapterId(state.chapterId);
        return activity.bookParams.computeProgress(index, state.chapterId, 0.0f);
    }

    /** Opens the book again at its stored position, e.g. after reading time was bought. */
    void restoreProgress() {
        if (this.bookView == null) {
            return;
        }
        if (this.bookView.isLoaded()) {
            this.bookView.reloadCurrentChapter();
        } else if (this.bookView.view.isLoading()) {
            // a load under way: the chapter read is laid out again once it is done, where it is
            this.bookView.view.whenLoaded(this::restoreProgress);
        } else {
            loadBook();
        }
    }

    /** Asks for the marks, notes and reading stats of the book once it is open. */
    void loadBookRecordIds() {
        if (this.wholeSyncRecordId == -1) {
            long since = this.bookSnapshot != null ? this.bookSnapshot.lastNoteSyncTime : 0L;
            this.wholeSyncRecordId = DataRepository.getInstance().requestFetchBookNotes(since, this.bookEntry.getBookId());
        }
        if (this.reviewRecordId == -1) {
            this.reviewRecordId = DataRepository.getInstance().requestBookReviews(this.bookEntry.getBookId());
        }
        DataRepository.getInstance().requestQuestionCount(this.bookEntry.getBookId(), getCurrentChapterId(), 0L);
    }

    void uploadLocalNotes() {
        DataRepository.getInstance().requestPushBookNotes(this.bookEntry.getBookId());
    }

    /** The bookmarks of the book. */
    void loadBookmarks() {
        if (this.bookmarkRecordId == -1) {
            this.bookmarkRecordId = DataRepository.getInstance().requestLoadBookmarks(this.bookEntry.getBookId());
        }
    }

    /** The reading-time records of this book. */
    void loadReadTimeRecord() {
        DataRepository.getInstance().queryByTagB(this.bookEntry.getBookId());
    }

    /** The reading activity banner once an hour of reading is reached. */
    void loadAdEntry() {
        if (this.welfareRecordId == -1) {
            this.welfareRecordId = DataRepository.getInstance().queryByTagA("GainFreeTime");
        }
    }

    /** The font list of the font menu. */
    void loadFontItem() {
        if (this.fontConfig != null) {
            if (this.fontItems == null) {
                // FontDao gives null while no font is stored.
                java.util.Map<Long, FontInfo> stored = FontDao.queryAll();
                this.fontItems = stored != null ? new ArrayList<FontInfo>(stored.values()) : new ArrayList<FontInfo>();
                this.fontConfig.setFontList(this.fontItems);
            }
            // On wifi the fonts of the list are fetched one after another: each finished download
            // (ReadBookCallback.onDownloadFontSuccess) asks for the next.
            if (this.fontDownloadRecordId == -1 && DeviceNetworkUtil.isWifiActive(this)) {
                for (FontInfo font : this.fontItems) {
                    if (!font.isDownloaded() && !font.isSystem() && !TextUtils.isEmpty(font.getZipUrl())) {
                        this.fontDownloadRecordId = DataRepository.getInstance().requestFontDownload(font.getId(), font.getZipUrl());
                        break;
                    }
                }
            }
        }
    }

    GuideView guideView = null;

    /**
     * After a while of reading, points once at the notes entry of the menu's bottom grid (its
     * second quarter); returns whether the guide showed.
     */
    boolean showGuideIfNeeded() {
        if (guideView == null && GuideManager.getInstance().shouldShow("note_manage")) {
            GuideTargetView target = new GuideTargetView(getApplicationContext());
            int size = DeviceUtil.dpToPx(this, 37.5f);
            int bottomOffset = DeviceUtil.dpToPx(this, 12.0f) + this.navigationHeight;
            int device_width = DeviceUtil.getScreenSize(this)[0];
            // Centers the target horizontally in the second quarter of the screen width. With
            // width 1080 and size 112: 270 + (270 - 112) / 2 = 349.
            int leftOffset = (device_width / 4) + (((device_width / 4) - size) / 2);
            target.setSize(size, size);
            target.setMargins(leftOffset, 0, 0, bottomOffset);

            target.setAlign(RelativeLayout.ALIGN_PARENT_BOTTOM);
            target.setOnTargetClickListener(v -> {
                if (this.guideView != null) {
                    this.guideView.dismiss();
                }
                BookNoteManageActivity.launch(this, this.bookEntry.getBookId());
            });

            GuideTipView tip = new GuideTipView(getApplicationContext());
            tip.setArrow(true, 0);
            tip.setText(getString(R.string.guide_newbie_book_note_manager_msg));
            int device_height = DeviceUtil.getScreenSize(this)[1];
            // x = 3/8 of the width is the middle of that quarter (405 at width 1080). y places the
            // tip above the target: height minus the 12 dp offset minus the target size, without
            // the navigation height.
            tip.setPosition(device_width * 3 / 8, (device_height - (bottomOffset - this.navigationHeight)) - size, 1);
            this.guideView = new GuideView.Builder(this).setCancelable(false).addView(tip).addView(target).build();
            this.guideView.setOnDissmissListener(() -> this.guideView = null);
            this.guideView.show(200L, 5000L);
            return true;
        }
        return false;
    }

    /**
     * Runs only when no brightness has been stored yet. Automatic system brightness (mode 1)
     * gives 60. Otherwise the system level 25..255 maps back to 0..100, e.g. 163 gives (163 -
     * 25) * 100 / 230 = 60, and anything below 25 clamps to 0.
     */
    private void initBrightness() {
        int originBrightness = BookConfig.getBrightness(this);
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
                BookConfig.setBrightness(this, originBrightness);
            }
        }
        this.mainMenu.setBrightness(originBrightness);
    }

    void hideRookieGuide() {
        if (this.rookieGuideView != null) {
            this.rookieGuideView.setVisibility(View.GONE);
        }
    }

    /** Points at the exchange-book entry for a user who has not exchanged a book yet. */
    void showExchangeGuide() {
        if (this.addBookGuideView != null) {
            this.addBookGuideView.setVisibility(View.VISIBLE);
            this.addBookGuideView.setOnClickListener(v -> ExchangeBookActivity.start(v.getContext()));
            this.uiHandler.sendEmptyMessageDelayed(17, 5000L);
        }
    }

    void hideExchangeGuide() {
        if (this.addBookGuideView != null) {
            this.addBookGuideView.setVisibility(View.GONE);
        }
    }

    static void setLoadingVisible(ReadBookNewActivity activity, boolean visible) {
        if (activity.loadingLayout != null) {
            activity.loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads and applies a font the user picked, off the main thread; the page is laid out again
     * once it is in.
     */
    class FontLoadTask extends AsyncTask<Void, Void, Boolean> {
        final FontInfo font;

        FontLoadTask(FontInfo font) {
            this.font = font;
        }

        @Override
        protected void onPreExecute() {
            setLoadingVisible(ReadBookNewActivity.this, true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                FontManager.getInstance().setCurrentFont(this.font);
                return Boolean.TRUE;
            } catch (Exception e) {
                Log.e(TAG, "FontLoadTask: " + e.getMessage());
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setLoadingVisible(ReadBookNewActivity.this, false);
            if (result && bookView != null) {
                ReaderSettings.setFontFamily(this.font.getId());
                bookView.refreshPage();
            }
        }
    }

    /**
     * What the page's note helpers (bubble, note tags, progress) call on the screen.
     */
    static class NoteHelperCallback {
        final ReadBookNewActivity activity;

        NoteHelperCallback(ReadBookNewActivity activity) {
            this.activity = activity;
        }

        /** The progress menu at the given position of the book (0..10000). */
        void showProgress(int position) {
            if (activity.mainMenu != null) {
                activity.mainMenu.setVisibility(View.VISIBLE);
                activity.mainMenu.setProgress(position / 10000.0f);
                activity.mainMenu.showProgressMenu();
            }
        }
    }

    /**
     * The remaining-reading-time bubble of the page's status line: shows it, and the buy screen
     * from it.
     */
    static class ReadActionListener {
        final ReadBookNewActivity activity;

        ReadActionListener(ReadBookNewActivity activity) {
            this.activity = activity;
        }

        boolean isShowing() {
            return activity.readTimeBubble != null && activity.readTimeBubble.isShowing();
        }

        void showReadTimeBubble(View anchor) {
            if (activity.readTimeBubble != null) {
                return;
            }
            activity.enableHideCountTime(true);
            activity.readTimeBubble = new LeftTimePopup(activity, UserSession.getInstance().getToken());
            activity.readTimeBubble.setOnClickedListener(new ReadTimeBuyDialogListener(this));
            activity.readTimeBubble.setOnDissmissListener(new ReadBookDismissListener2(this));
            activity.readTimeBubble.show(anchor, -2, -2, 0);
        }
    }

    /**
     * What the reader engine reports to the screen (it takes a PageRenderer as its action
     * listener): a tap in the middle of the page (setEnabled) opens or closes the menu; a tap on a
     * note's mark (isInside) shows the note bubble; a saved
     * image of the book (setBitmap) is confirmed. The drawing calls have nothing to do here.
     */
    static class PageActions implements com.netease.commonreader.PageRenderer {
        final ReadBookNewActivity activity;

        PageActions(ReadBookNewActivity activity) {
            this.activity = activity;
        }

        /** The screen's menu follows the engine's menu flag. */
        @Override
        public void setEnabled(boolean visible) {
            if (visible != activity.isMenuVisible()) {
                activity.toggleMenu();
            }
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                String path = CacheManager.getTempImagePath();
                boolean saved = BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, activity.getApplicationContext());
                ToastUtils.show(activity, saved ? activity.getString(R.string.image_already_save_to_format_text, path) : activity.getString(R.string.image_to_be_saved_error_text));
            }
        }

        @Override
        public boolean intersects(float left, float top, float right, float bottom, boolean selected) {
            return false;
        }

        /** The engine reports a tap at (x, y) on a note's mark: the note bubble shows its comment and labels. */
        @Override
        public boolean isInside(float x, float y) {
            Annotation2 mark = activity.bookView.view.getCurrentSelectedNote();
            if (mark == null || !mark.hasNote()) {
                return false;
            }
            List<String> labels = mark.data instanceof BookTag ? ((BookTag) mark.data).labels : null;
            activity.showNoteBubble(mark.note, labels, (int) x, (int) y, null);
            return true;
        }

        @Override
        public void start() {
            activity.startReadTimer();
        }

        @Override
        public void stop() {
            activity.stopReadTimeTimmer(true);
        }

        @Override
        public void drawSelection(float left, float top, float right, float bottom, float scrollOffset, float cornerRadius, int alpha) {
        }

        @Override
        public boolean isReady() {
            return !activity.isBusy();
        }

        @Override
        public void reset() {
        }

        @Override
        public void invalidate() {
            activity.bookView.refresh();
        }

        @Override
        public void release() {
        }

        @Override
        public void onTimer(long now, int scrollOffset, int eventType) {
            activity.pageTurnCount++;
            activity.resetScreenOnTimer();
        }

        /** The engine reports a finished selection: the selection menu opens over it. */
        @Override
        public void setText(String text) {
            Rect rect = activity.bookView.view.getSelectionBounds();
            activity.onTextSelected(rect.centerX(), rect.top, rect, activity.bookView.view.getCurrentSelectedNote());
        }

        @Override
        public void setCursor(float startX, float endX, int pending) {
        }

        @Override
        public int getRegion(float x, float y, float rotation, float scrollOffset) {
            return 0;
        }
    }

    /**
     * The reading menu's panels: progress, brightness and theme, the settings, the font list and
     * the more panel.
     */
    static class ReaderMenuListener implements BookMainMenu.OnProgressListener, BookMainMenu.OnBrightnessListener,
            com.netease.snailread.view.book.menu.BookSettingMenu.OnBookSettingListener,
            com.netease.snailread.view.book.menu.FontManageMenu.OnFontManageListener,
            com.netease.snailread.view.book.menu.BookMoreMenu.MenuMoreListener {
        final ReadBookNewActivity activity;

        ReaderMenuListener(ReadBookNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressPreview(float fraction) {
            activity.bookView.gotoFraction(fraction);
        }

        @Override
        public void onProgressCommit(TextLine doc) {
            activity.bookView.saveProgress();
        }

        @Override
        public String formatProgress(float fraction) {
            return String.format(java.util.Locale.getDefault(), "%.1f%%", fraction * 100);
        }

        @Override
        public void onNextChapter() {
            activity.bookView.gotoNeighbourChapter(1);
        }

        @Override
        public void onPrevChapter() {
            activity.bookView.gotoNeighbourChapter(-1);
        }

        /** Window brightness 25..255 from the 0..100 setting, as applyWindowSettings does. */
        @Override
        public void onBrightnessChanged(int brightness) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.screenBrightness = (((float) brightness) / 100.0f * 230.0f + 25.0f) / 255.0f;
            activity.getWindow().setAttributes(attrs);
        }

        @Override
        public void onBrightnessSet(int brightness) {
            onBrightnessChanged(brightness);
            BookConfig.setBrightness(activity, brightness);
            BookConfig.setAutoBrightness(activity, false);
        }

        @Override
        public void onThemeChanged(int theme) {
            ReaderSettings.setContentTheme(theme);
            activity.bookView.applyStyle();
            activity.bookView.refreshPage();
        }

        @Override
        public void onTurnPageByVolumeChanged(boolean turnByVolume) {
            ReaderSettings.setTurnByVolume(turnByVolume);
            activity.volumeKeyPaging = turnByVolume;
        }

        @Override
        public void onShowQuestionEntryChanged(boolean showEntry) {
            ReaderSettings.setShowAskEntry(showEntry);
        }

        @Override
        public void onShowTimerChanged(boolean showTime) {
            ReaderSettings.setShowTimer(showTime);
            activity.showTimer = showTime;
        }

        /** Sent by the page-turn animation group: 0 none, 1 cover, 2 slide, 3 simulation. */
        @Override
        public void onPageAnimationChanged(int flipType) {
            ReaderSettings.setTurnPage(flipType);
            activity.bookView.view.setPageAnimation(BookViewHolder.engineAnimation(flipType));
        }

        @Override
        public void onOppositeDemoClick() {
        }

        @Override
        public void onTurnPageOppositeChanged(boolean opposite) {
            ReaderSettings.setTurnPageOpposite(opposite);
            activity.bookView.view.setLeftRightAllNextPageClickEnabled(opposite);
        }

        @Override
        public void onEyeProtectChanged(boolean isEye) {
            ReaderSettings.setEyeProtectMode(isEye);
            activity.bookView.refreshPage();
        }

        @Override
        public void onTextIndentChanged(boolean indent) {
            ReaderSettings.setTextIndent(indent);
            activity.bookView.relayout();
        }

        /** Sent by the turn-page group: 0 horizontal, 1 vertical. */
        @Override
        public void onFlipDirectionChanged(int index) {
            ReaderSettings.setFlipDirection(index);
            activity.bookView.view.setFlipDirection(index);
        }

        @Override
        public void onLineSpaceChanged(int index) {
            // The setting keeps the engine's line spacing percent (100 by default): compact, middle, wide.
            ReaderSettings.setLineSpace(new int[]{70, 100, 150}[index]);
            activity.bookView.relayout();
        }

        /** Sent by the font size slider; the size is the index it stops at. */
        @Override
        public void onFontSizeChanged(int minIndex, int maxIndex) {
            ReaderSettings.setFontSize(maxIndex);
            activity.bookView.relayout();
        }

        @Override
        public void onFontSelected(FontInfo font) {
            activity.selectedFontId = font.getId();
            activity.new FontLoadTask(font).execute();
        }

        @Override
        public void onFontDownload(FontInfo font) {
            activity.selectedFontId = font.getId();
            activity.fontDownloadRecordId = DataRepository.getInstance().requestFontDownload(font.getId(), font.getZipUrl());
        }

        @Override
        public void onBookDetailClick(String bookId) {
            activity.hideMenuIfShown();
            activity.openBookDetail();
        }

        @Override
        public void onReviewClick(com.netease.snailread.entity.BookReview review) {
            activity.hideMenuIfShown();
            activity.openBookComment();
        }

        /** 1 moments, 2 Weixin chat, 3 Weixin timeline, 4 Weibo (handleShareType). */
        @Override
        public void onShareTargetSelected(int targetType) {
            activity.hideMenuIfShown();
            activity.shareType = targetType;
            activity.handleShareType();
        }

        @Override
        public void onBookmarkToggle() {
            activity.toggleBookmark();
        }

        /** Takes the book off the reading desk. */
        @Override
        public void onDeleteClick() {
            activity.hideMenuIfShown();
            if (activity.bookState != null) {
                List<BookState> books = new ArrayList<BookState>();
                books.add(activity.bookState);
                DataRepository.getInstance().requestDeleteBooks(2, books);
            }
        }

        @Override
        public void onReportClick() {
            activity.hideMenuIfShown();
            reportTextFeedback(activity, activity.bookParams.getChapterTitle());
        }

        @Override
        public void onCancelClick() {
            activity.hideMenuIfShown();
        }

        /** Sent by the bookmark item when the page has no bookmark yet: one is added. */
        @Override
        public void onMenuDismiss() {
            activity.toggleBookmark();
        }
    }

    /**
     * The book open on this screen as the catalog, the note helpers and the callbacks see it: its
     * chapters and stored state (BookDetail), where it was asked to open (a note tag or a
     * chapter position), and its status on the server.
     */
    class BookParams extends BookDetail {
        /** Server status of the book; BOOK_STATUS_EXPIRED means its reading right has ended. */
        static final int BOOK_STATUS_EXPIRED = 3;
        private int bookStatus;
        private BookTag pendingTag;
        private int startParagraph;

        boolean isExpired() {
            return this.bookStatus == BOOK_STATUS_EXPIRED;
        }

        void setBookStatus(int status) {
            this.bookStatus = status;
        }

        /** The title of the chapter being read, or the book title before one is open. */
        String getChapterTitle() {
            BookChapter chapter = getChapter(getCurrentChapterId());
            return chapter != null ? chapter.title : getTitle();
        }

        /** The reader's user id: notes written here belong to them. */
        String getOwnerId() {
            UserInfo user = UserSession.getInstance().getUserInfo();
            return user != null ? String.valueOf(user.getUserId()) : null;
        }

        /** True once the screen has let the book go. */
        boolean isClosed() {
            return isExitingReader();
        }

        BookChapter getChapter(String chapterId) {
            return chapterId == null ? null : findChapterByChapterId(chapterId);
        }

        /** The note the screen was opened on, still to be located in the text. */
        BookTag getPendingTag() {
            return this.pendingTag;
        }

        void setPendingTag(BookTag tag) {
            this.pendingTag = tag;
        }

        /** The note is located: the book opens on it. */
        @Override
        public void setTag(BookTag tag) {
            super.setTag(tag);
            this.pendingTag = null;
        }

        void setStartPosition(String chapterId, int chapterIndex, int paragraph, int word) {
            this.startParagraph = paragraph;
            updateBookState(chapterId, chapterIndex, paragraph, word);
        }

        int getStartParagraph() {
            return this.startParagraph;
        }
    }

    /**
     * The reader engine's view (com.netease.commonreader.view.ReadBookView) and the page actions
     * the screen asks of it: open, turn, jump, select, bookmarks and notes, progress.
     */
    static class BookViewHolder {
        final ReadBookNewActivity activity;
        final ReadBookView view;
        private boolean previewMode;
        private boolean opened;
        private String pageCount;
        private ReadBookPageFactory pageFactory;
        /**
         * The book's bookmarks as the engine keeps them (chapter id, paragraph:element). The menu's
         * bookmark button and the engine's pull-down add and remove them here; each one added or
         * removed is stored with the book's bookmarks, where the catalog reads them.
         */
        private final List<com.netease.commonreader.KeyValue> bookMarks = new ArrayList<com.netease.commonreader.KeyValue>() {
            @Override
            public boolean add(com.netease.commonreader.KeyValue mark) {
                storeBookMark(mark);
                return super.add(mark);
            }

            @Override
            public com.netease.commonreader.KeyValue remove(int index) {
                com.netease.commonreader.KeyValue mark = super.remove(index);
                dropBookMark(mark);
                return mark;
            }
        };

        BookViewHolder(ReadBookNewActivity activity, ReadBookView view) {
            this.activity = activity;
            this.view = view;
        }

        /** Opens the book at the stored (or asked-for) chapter, paragraph and word. */
        void open(BookParams params, BookState state) {
            String chapterId = null;
            int paragraph = 0;
            int word = 0;
            BookState target = params.getBookState();
            if (target != null && !TextUtils.isEmpty(target.chapterId)) {
                chapterId = target.chapterId;
                paragraph = target.paragraph;
                word = target.word;
            } else if (state != null && !TextUtils.isEmpty(state.chapterId)) {
                chapterId = state.chapterId;
                paragraph = state.paragraph;
                word = state.word;
            }
            view.setBookTitle(params.getTitle());
            this.pageFactory = new ReadBookPageFactory(activity, activity.bookEntry.getBookId());
            view.setTypefaceHelp(this.pageFactory);
            applyStyle();
            // The engine pages through the book's catalog: one entry per chapter, in order.
            List<com.netease.commonreader.core.layout.ChapterEntry> entries = new ArrayList<com.netease.commonreader.core.layout.ChapterEntry>();
            BookCatalog[] catalog = BookFacade.getCatalog(activity.bookEntry.getBookId());
            if (catalog != null) {
                for (BookCatalog item : catalog) {
                    entries.add(new com.netease.commonreader.core.layout.ChapterEntry(item.chapterId, item.index, item.title));
                }
            }
            if (chapterId == null && !entries.isEmpty()) {
                chapterId = entries.get(0).uri;
            }
            TextLine position = chapterId != null ? new TextLine(chapterId, paragraph, word, 0, 0.0f, 0.0f) : null;
            LayoutInfo source = new LayoutInfo();
            source.payload = entries;
            view.setBookSource(source);
            // the book's stored bookmarks (addAll stores none of them again)
            List<com.netease.commonreader.KeyValue> stored = new ArrayList<com.netease.commonreader.KeyValue>();
            BookMark[] marks = BookFacade.getActiveBookMarks(activity.bookEntry.getBookId());
            for (int i = 0; marks != null && i < marks.length; i++) {
                stored.add(new com.netease.commonreader.KeyValue(marks[i].chapterId, marks[i].paragraph + ":" + marks[i].word));
            }
            this.bookMarks.clear();
            this.bookMarks.addAll(stored);
            view.openBook(this.bookMarks, position, this.pageFactory);
            this.opened = true;
        }

        private static final int[] THEME_TEXT = {R.color.book_theme_0_text_color, R.color.book_theme_1_text_color, R.color.book_theme_2_text_color, R.color.book_theme_3_text_color, R.color.book_theme_4_text_color, R.color.book_content_textcolor_black};
        private static final int[] THEME_STATUS = {R.color.book_theme_0_status_color, R.color.book_theme_1_status_color, R.color.book_theme_2_status_color, R.color.book_theme_3_status_color, R.color.book_theme_4_status_color, R.color.book_status_textcolor_black};
        private static final int[] THEME_SELECTION = {R.color.book_theme_0_selection_color, R.color.book_theme_1_selection_color, R.color.book_theme_2_selection_color, R.color.book_theme_3_selection_color, R.color.book_theme_4_selection_color, R.color.book_selected_color_black};
        private static final int[] THEME_PAGE = {R.color.book_curl_theme_0_color, R.color.book_curl_theme_1_color, R.color.book_curl_theme_2_color, R.color.book_curl_theme_3_color, R.color.book_curl_theme_4_color, R.color.book_curl_theme_night_color};
        private static final int[] LINE_GAP = {R.dimen.line_space_size_0, R.dimen.line_space_size_1, R.dimen.line_space_size_2, R.dimen.line_space_size_3, R.dimen.line_space_size_4, R.dimen.line_space_size_5};

        /**
         * The page's look from the reading settings: the background theme's colours, the marks'
         * icons and cursors, margins, font size, line spacing, indent, flip direction and page
         * animation.
         */
        void applyStyle() {
            android.content.res.Resources res = activity.getResources();
            int theme = ReaderSettings.getContentTheme();
            if (theme < 0 || theme >= THEME_TEXT.length) {
                theme = 0;
            }
            view.setReadBackgroundColor(res.getColor(THEME_PAGE[theme]));
            view.setTextColor(res.getColor(THEME_TEXT[theme]));
            view.setTitleColor(res.getColor(THEME_TEXT[theme]));
            view.setStatusTextColor(res.getColor(THEME_STATUS[theme]));
            view.setSelectedColor(res.getColor(THEME_SELECTION[theme]));
            view.setHighlightColor(res.getColor(R.color.book_mark_color));
            view.setSearchColor(res.getColor(R.color.book_search_highlight_color));
            view.setMarkColor(res.getColor(R.color.book_mark_color));
            view.setTitlePageBg(res.getColor(R.color.book_title_page_background_color));
            view.setImageShadowColor(res.getColor(R.color.book_image_shadow_color));
            view.setNormalImageWidthColor(res.getColor(R.color.book_perfect_normal_image_frame_color));
            view.setNormalImageFrameWidth(res.getDimension(R.dimen.book_perfect_normal_image_frame_width));
            view.setPageMargins(res.getDimension(R.dimen.book_pageview_leftpadding), res.getDimension(R.dimen.book_pageview_toppadding),
                    res.getDimension(R.dimen.book_pageview_rightpadding), res.getDimension(R.dimen.book_pageview_bottompadding));
            view.setBookMarkIcon(res.getDrawable(R.drawable.bookmark_empty));
            view.setLeftTextSelectCursor(res.getDrawable(R.drawable.cursor_handle_left));
            view.setRightTextSelectCursor(res.getDrawable(R.drawable.cursor_handle_right));
            view.setMarkIcon(res.getDrawable(R.drawable.book_menu_ic_remarks));
            view.setPageNoteIcon(res.getDrawable(R.drawable.book_menu_ic_note));
            view.setCommentIcon(BitmapFactory.decodeResource(res, R.drawable.book_menu_ic_comment));
            view.setLiDotBitmap(BitmapFactory.decodeResource(res, R.drawable.but_dot_normal_black));
            // The setting is the font size slider's index: 14 sp at 0, two more per step (18 sp at
            // the default 2).
            int fontSize = 14 + 2 * Math.max(0, ReaderSettings.getFontSize());
            view.setTextSize(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, fontSize, res.getDisplayMetrics()));
            // the gap between lines goes with the font size; the line spacing setting scales it
            view.setLineSpace(res.getDimension(LINE_GAP[Math.min(LINE_GAP.length - 1, Math.max(0, ReaderSettings.getFontSize()))]));
            view.setLineSpaceFactor(ReaderSettings.getLineSpace());
            view.setTextIndentEnabled(ReaderSettings.isTextIndent());
            view.setFlipDirection(ReaderSettings.getFlipDirection());
            view.setPageAnimation(engineAnimation(ReaderSettings.getTurnPage()));
        }

        /** The setting (0 none, 1 cover, 2 slide, 3 simulation) as the engine's code (0 cover, 1 curl, 2 slide, 3 simulation, other none). */
        static int engineAnimation(int setting) {
            return setting == 0 ? -1 : setting == 1 ? 0 : setting;
        }

        /** Lays the book out again with the current settings, at the same place. */
        void relayout() {
            applyStyle();
            if (isLoaded()) {
                view.reloadBook();
            }
        }

        /** Opens the chapter at the given fraction (0..1) of the whole book. */
        void gotoFraction(float fraction) {
            BookCatalog[] catalog = BookFacade.getCatalog(activity.bookEntry.getBookId());
            if (catalog == null || catalog.length == 0) {
                return;
            }
            float exact = Math.max(0.0f, Math.min(0.9999f, fraction)) * catalog.length;
            int index = (int) exact;
            view.goToPosition(catalog[index].chapterId, (int) ((exact - index) * 100));
        }

        /** Opens the next (step 1) or previous (step -1) chapter of the catalog. */
        void gotoNeighbourChapter(int step) {
            BookCatalog[] catalog = BookFacade.getCatalog(activity.bookEntry.getBookId());
            String current = getCurrentChapterId();
            if (catalog == null || current == null) {
                return;
            }
            for (int i = 0; i < catalog.length; i++) {
                if (current.equals(catalog[i].chapterId)) {
                    int target = i + step;
                    if (target >= 0 && target < catalog.length) {
                        view.goToChapter(catalog[target].chapterId);
                    } else if (target >= catalog.length) {
                        activity.openBookEnd();
                    }
                    return;
                }
            }
        }

        void showLoading() {
            this.opened = false;
        }

        void setPreviewMode(boolean previewMode) {
            this.previewMode = previewMode;
            view.setSearchEnabled(!previewMode);
        }

        boolean isLoaded() {
            return this.opened && view.isReady();
        }

        boolean isBookOpened() {
            return isLoaded();
        }

        /** Redraws the page; the reading-time ticks call it from the timer thread. */
        void refresh() {
            if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                view.post(this::refresh);
                return;
            }
            view.refreshPage();
        }

        void refreshPage() {
            view.refreshPage();
        }

        void clearSelection() {
            view.cancelSelection();
        }

        /** key = chapter id, startIndex = chapter index, endIndex = paragraph, kind = word. */
        void jumpTo(LayoutInfo layoutInfo) {
            if (this.pageFactory != null && layoutInfo != null && !TextUtils.isEmpty(layoutInfo.key)) {
                view.openBook(this.bookMarks, new TextLine(layoutInfo.key, layoutInfo.endIndex, layoutInfo.kind, 0, 0.0f, 0.0f), this.pageFactory);
            }
        }

        /** Opens a chapter at a fraction (0..1) of it. */
        void jumpToArticle(String articleId, float percent) {
            view.goToPosition(articleId, (int) (percent * 100));
        }

        void gotoChapter(String chapterId, int chapterIndex) {
            view.goToChapter(chapterId);
        }

        String getCurrentChapterId() {
            try {
                return view.getCurrentChapterId();
            } catch (RuntimeException e) {
                return null;
            }
        }

        String getCurrentChapterName() {
            return activity.bookParams.getChapterTitle();
        }

        /** Position in the book on a 0..10000 scale. */
        int getCurrentPosition() {
            TextLine progress = getBookProgress();
            return progress != null ? (int) (progress.getY() * 10000) : 0;
        }

        /** With inChapter, the offset of the page's first character in its chapter. */
        int getCurrentPosition(boolean inChapter) {
            if (!inChapter) {
                return getCurrentPosition();
            }
            TextLine progress = getBookProgress();
            return progress != null ? progress.getStart() : 0;
        }

        TextLine getBookProgress() {
            try {
                return view.getBookProgress();
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Underlines the selection (or the given note) and keeps it as a note. */
        void addUnderline(Annotation2 note) {
            Annotation2 target = note != null ? note : view.getCurrentSelectedNote();
            if (target != null) {
                activity.noteStore.addTagFromItem(target, null, null, null);
                view.setSpecialBookNote(target);
                view.refreshPage();
            }
        }

        void removeUnderline() {
            Annotation2 target = view.getSpecialNote();
            if (target != null) {
                activity.noteStore.deleteTag(target);
                view.setSpecialBookNote(null);
                view.clearSelectedNote();
                view.refreshPage();
            }
        }

        void reloadCurrentChapter() {
            view.reloadBook();
        }

        /** A chapter downloaded while another is on screen loads for the page next to it. */
        void loadArrivedChapter(String chapterId) {
            if (this.pageFactory != null) {
                this.pageFactory.loadArrived(chapterId);
            }
        }

        void setChapterState(String chapterId, int state) {
            BookChapter chapter = activity.bookParams.getChapter(chapterId);
            if (chapter != null) {
                chapter.downloaded = state == 1003 ? false : chapter.downloaded;
            }
        }

        void reloadNotes() {
            view.reloadNotes();
        }

        void reloadBookmarks() {
            try {
                view.setBookMarks(this.bookMarks, view.getBookProgress());
            } catch (RuntimeException e) {
                Logger.w(TAG, "reloadBookmarks: " + e.getMessage());
            }
        }

        /** A bookmark's value as the engine keeps it (its pull-down adds them too): paragraph:element. */
        private String markPosition() {
            TextLine progress = getBookProgress();
            return progress != null ? progress.getStart() + ":" + progress.getEnd() : "0:0";
        }

        boolean isCurrentPageBookmarked() {
            String chapterId = getCurrentChapterId();
            if (chapterId == null) {
                return false;
            }
            String position = markPosition();
            for (com.netease.commonreader.KeyValue mark : this.bookMarks) {
                if (chapterId.equals(mark.key) && position.equals(mark.value)) {
                    return true;
                }
            }
            return false;
        }

        boolean addBookMark() {
            String chapterId = getCurrentChapterId();
            if (chapterId == null) {
                return false;
            }
            com.netease.commonreader.KeyValue mark = new com.netease.commonreader.KeyValue(chapterId, markPosition());
            this.bookMarks.add(mark);
            reloadBookmarks();
            return true;
        }

        /** Returns true when a bookmark of this page was removed. */
        boolean removeBookMark() {
            String chapterId = getCurrentChapterId();
            String position = markPosition();
            for (int i = this.bookMarks.size() - 1; i >= 0; i--) {
                com.netease.commonreader.KeyValue mark = this.bookMarks.get(i);
                if (mark.key != null && mark.key.equals(chapterId) && position.equals(mark.value)) {
                    this.bookMarks.remove(i);
                    reloadBookmarks();
                    return true;
                }
            }
            return false;
        }

        /** Stores a bookmark added on the page, as an addition still to be sent to the server (action 1). */
        private void storeBookMark(com.netease.commonreader.KeyValue mark) {
            String[] at = mark.value.split(":");
            BookMark model = new BookMark();
            model.bookId = activity.bookEntry.getBookId();
            BookCatalog chapter = BookFacade.getBook(model.bookId, mark.key);
            model.chapterId = mark.key;
            model.chapterIndex = chapter != null ? chapter.index : -1;
            model.paragraph = Integer.parseInt(at[0]);
            model.word = Integer.parseInt(at[1]);
            // the catalog's bookmark row shows the page's words at the mark
            model.text = view.getPageWords();
            model.creationTime = System.currentTimeMillis();
            model.modificationTime = model.creationTime;
            model.clientId = com.netease.snailread.book.cache2.BookUtils.generateClientId();
            model.action = 1;
            BookFacade.addBookMark(model.bookId, model);
        }

        /** The stored bookmarks at a removed one's place are marked deleted (action 2), for the server to hear of. */
        private void dropBookMark(com.netease.commonreader.KeyValue mark) {
            BookMark[] marks = BookFacade.getActiveBookMarks(activity.bookEntry.getBookId());
            List<BookMark> removed = new ArrayList<BookMark>();
            for (int i = 0; marks != null && i < marks.length; i++) {
                if (marks[i].chapterId.equals(mark.key) && mark.value.equals(marks[i].paragraph + ":" + marks[i].word)) {
                    removed.add(marks[i]);
                }
            }
            BookFacade.updateBookMarkAction(activity.bookEntry.getBookId(), removed);
        }

        /** Previews and empty pages take no bookmark. */
        boolean isBookMarkDisabled() {
            return this.previewMode || view.isPageEmpty();
        }

        /** A downloaded chapter is in: the page (and its count) is laid out again. */
        void updatePageCount(String count) {
            this.pageCount = count;
            if (activity.computeTask != null) {
                activity.computeTask.removeWaiting(count);
            }
            refresh();
        }

        void gotoSearchResult(String chapterId, int position) {
            if (this.pageFactory != null && chapterId != null) {
                view.openBook(this.bookMarks, new TextLine(chapterId, position, 0, 0, 0.0f, 0.0f), this.pageFactory);
            }
        }

        void prevPage() {
            view.prevPage();
        }

        void nextPage() {
            view.nextPage();
        }

        boolean handleBackPress() {
            return view.handleBackPress();
        }

        void onResume() {
            view.resumePage();
        }

        void onPause() {
            view.pausePage();
        }

        /** Stores where the reader is in the book's local state. */
        void saveProgress() {
            String chapterId = getCurrentChapterId();
            BookState state = BookFacade.getLocalState(activity.bookEntry.getBookId());
            if (chapterId != null && state != null) {
                TextLine progress = getBookProgress();
                state.chapterId = chapterId;
                if (progress != null) {
                    state.paragraph = progress.getStart();
                    state.word = progress.getEnd();
                    state.readPercent = progress.getY();
                }
                state.readTime = System.currentTimeMillis();
                BookFacade.saveState(state.bookId, state);
            }
        }

        /**
         * Leaving the reader: the position is saved and uploaded (ReadBookCallback waits under
         * progressUploadRecordId), and the book goes into the reading history.
         */
        void saveOnExit() {
            saveProgress();
            BookState state = BookFacade.getLocalState(activity.bookEntry.getBookId());
            TextLine position = getBookProgress();
            if (state != null && position != null) {
                ReadProgress progress = new ReadProgress();
                progress.bookId = state.bookId;
                progress.articleId = state.chapterId;
                progress.percent = position.getY();
                progress.totalPercent = state.readPercent;
                progress.updateTime = state.readTime;
                activity.progressUploadRecordId = DataRepository.getInstance().requestUploadProgress(progress);
                BookStateCache.getInstance().submitBatch(1, Arrays.asList(state));
            }
        }

        void release() {
            view.recycle();
        }
    }
}
