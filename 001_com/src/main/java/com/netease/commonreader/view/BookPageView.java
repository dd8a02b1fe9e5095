package com.netease.commonreader.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import com.netease.commonreader.BookAnnotations;
import com.netease.commonreader.KeyValue;
import com.netease.commonreader.OpeningBookException;
import com.netease.commonreader.ParagraphSource;
import com.netease.commonreader.ReadingPosition;
import com.netease.commonreader.TextLine;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.TypefaceProvider;
import com.netease.commonreader.cache.ChapterLoader;
import com.netease.commonreader.core.layout.BookProgress;
import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.core.util.DensityUtil;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.ChapterIndex;
import com.netease.commonreader.layout.LayoutInfo;
import com.netease.commonreader.layout.ReadProgress;
import com.netease.commonreader.log.ReaderLog;
import com.netease.commonreader.page.PageRenderer;
import com.netease.snailread.view.book.anim.CoverPageAnimation;
import com.netease.snailread.view.book.anim.CurlPageAnimation;
import com.netease.snailread.view.book.anim.NoPageAnimation;
import com.netease.snailread.view.book.anim.PageAnimation;
import com.netease.snailread.view.book.anim.PullDownView;
import com.netease.snailread.view.book.anim.SimulationPageAnimation;
import com.netease.snailread.view.book.anim.SlidePageAnimation;

import java.util.List;

/**
 * Pages are drawn straight onto the surface. During a turn, the current and neighbouring pages are
 * rendered into two off-screen bitmaps that the active animation composes.
 * <p>
 * The page engine is {@link PageRenderer} (the reader's page factory); {@link ReadBookView} hands
 * it the book's chapter index, paragraph source, typefaces and annotations and forwards the reading
 * calls here.
 */
@SuppressLint("NewApi")
public class BookPageView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, PageAnimation.PageAnimationListener, PullDownView.PullDownListener {

	/**
	 * Opens the book (or reopens it at the stored position) on a worker thread.
	 */
	class LoadBookTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Runs on a worker thread: openBook must not touch views. A result of -1 from openBook
		 * means failure.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			return openInEngine();
		}

		/**
		 * loading and loaded are set whatever the result, so isReady becomes true even after a
		 * failed open.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			onBookOpened(result);
		}
	}

	/**
	 * Lays the current chapter out again once its content has arrived (PageSearchHandler). A
	 * status change reloads with no chapter data and drops the cached pages first.
	 */
	class LoadChapterTask extends AsyncTask<Void, Void, Boolean> {
		private final boolean reload;
		private final Chapter chapter;

		LoadChapterTask(boolean reload, Chapter chapter) {
			this.reload = reload;
			this.chapter = chapter;
		}

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (reload || chapter == null) {
				pageFactory.clearCache();
			}
			return openInEngine();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onBookOpened(result);
		}
	}

	/** Told when a finished turn or gesture has been cleared up (PageFinishTask). */
	public interface OnFinishListener {
		void onFinish();
	}

	private int animationType;

	Context context;
	private PullDownView pullDownView;
	private int pullDownDistance = 100;        //下拉视图的改变界限
	private boolean pullDownStarted = false;
	private boolean pullUpStarted = false;
	private boolean contentLoaded;//是否加载了文件
	private boolean loading;
	private boolean loaded = false;
	/** The host's openings asked for while a load was under way: they run once that load is done. */
	private Runnable afterLoad;
	private boolean suspended = false;       // 页面挂起
	private int viewWidth;
	private int viewHeight;

	boolean isSelecting;                     // 是否为选择状态
	private boolean forceClose = false;
	private boolean ignoreTouch;
	boolean longPressed = false;
	boolean scrolling;
	boolean suppressTap;
	boolean touchDisabled;
	boolean closeMenuOnTap = true;

	// 弹出框
	Dialog activeDialog;

	PageAnimation pageAnimation;             // 当前动画效果
	RectF centerArea;                        // 中央区域
	RectF contentRect = new RectF();         // 正文区域
	private float marginLeft, marginTop, marginRight, marginBottom;
	private GestureDetector gestureDetector;

	// 画布
	private SurfaceHolder surfaceHolder;
	private boolean surfaceReady;
	private Canvas curPageCanvas;
	private Canvas nextPageCanvas;
	private Bitmap curPageBitmap;
	private Bitmap nextPageBitmap;
	private Drawable themeDrawable;
	private int themeColor;
	private PaintFlagsDrawFilter drawFilter;
	PageRenderer pageFactory;
	private ChapterLoader pageCounter;
	private boolean pendingRefresh;
	private boolean turning;

	boolean paused = false;

	/** The host's listener; ReadBookView passes it on. */
	com.netease.commonreader.PageRenderer actionListener;
	ImageShowListener imageShowListener;
	OnFinishListener finishListener;
	TextRenderer textRenderer;
	String currentChapterId;
	String bookTitle;
	List<KeyValue> bookMarks;
	Annotation2 specialNote;
	Annotation2 selectedItem;
	PointF startCursor;
	PointF endCursor;
	private boolean searchEnabled;
	private boolean searching;
	private int flipDirection;
	private boolean leftRightAllNextPage;
	private boolean imageShadowEnabled;
	private float tagUnderlineHeight;
	private float imageFrameWidth;
	private float titlePageLineGap;
	private float titleDottedLineGap;
	private int imageFrameColor;
	private int searchColor;
	private int titlePageBg;
	private int imageShadowColor;
	private Bitmap liDotBitmap;
	private String fontName;
	private ParagraphSource paragraphSource;
	private int pendingPercent = -1;

	final GestureHelper gestureHelper = new GestureHelper();
	final MenuController menuController = new MenuController();
	final TapZones menuOverlay = new TapZones();
	final PageRedrawTask redrawTask = new PageRedrawTask(this);
	private final PageSearchHandler chapterListener = new PageSearchHandler(this);

	boolean moveAllowed = true;//是否执行移动翻页
	boolean touchLocked;
	boolean touchIntercepted; // 截断默认滑动事件
	private float downX = 0f;
	private float downY = 0f;
	private boolean pullDownAllowed = true;
	private int touchSlop;

	/**
	 * This is only increased in prepareFrame and reset by resetReadWordCount.
	 */
	private int readWordCount; // 整个阅读过程中阅读到的文字量
	private long lastTurnTime; // 上一次翻页事件

	/**
	 * 手势识别
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new PageGestureListener(this);

	public BookPageView(Context context) {

		super(context);
		this.context = context;
		initView();
	}

	public BookPageView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		initView();
	}

	public BookPageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public void suspend() {

		suspended = true;
	}

	public boolean isSuspended() {

		return suspended;
	}

	private void initView() {

		viewWidth = 0;
		viewHeight = 0;
		gestureDetector = new GestureDetector(context, gestureListener);
		setOnTouchListener(this);

		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);

		curPageBitmap = null;
		nextPageBitmap = null;

		centerArea = new RectF();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		contentLoaded = false;
		loading = false;

		pageFactory = new PageRenderer(context);
		// A chapter laid out again (new font size, spacing, indent) is drawn at once.
		pageFactory.setLayoutListener(this::renderPage);
		pageFactory.setRefreshListener(new PageRefreshCallback(this));
		pageCounter = new ChapterLoader(context, pageFactory);
		pageCounter.setListener(new PageActionCallback(this));

		// Cover until the host picks an animation with setPageAnimation. Animations are created
		// here at size 0. updateSize gives them the real size later.
		pageAnimation = new CoverPageAnimation(context, viewWidth, viewHeight);
		pageAnimation.setListener(this);
		animationType = 0;
		pullDownView = new PullDownView(context);
		pullDownView.setPullDownListener(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This replaces the initial 100 with 90 dp.
		pullDownDistance = DensityUtil.dp2px(context, 90);
	}

	/**
	 * Opens the book at curPostion (chapter id in the text, paragraph and element index in start
	 * and end; null opens the first chapter) with the host's renderer and bookmarks. The pages
	 * are laid out once the view has its size.
	 */
	public void openBook(List<KeyValue> marks, TextLine curPostion, TextRenderer textRenderer) {
		this.textRenderer = textRenderer;
		this.bookMarks = marks;
		pageFactory.setTextRenderer(textRenderer);
		if (curPostion != null) {
			currentChapterId = curPostion.getText();
			pageFactory.setBookProgress(new BookProgress(curPostion.getText(), curPostion.getStart(), curPostion.getEnd()));
		} else {
			pageFactory.setBookProgress(new BookProgress(null, 0, 0));
		}
		contentLoaded = false;
		if (viewWidth > 0 && viewHeight > 0 && !loading) {
			loading = true;
			startLoadTask();
		}
	}


	/**
	 * Runs the engine's open on the caller's thread; true when the page could be laid out.
	 */
	boolean openInEngine() {
		try {
			return pageFactory.openBook() != -1;
		} catch (Exception e) {
			ReaderLog.error("BookPageView", "openBook error: " + e.getMessage());
			return false;
		}
	}

	void onBookOpened(boolean result) {
		if (result) {
			contentLoaded = true;
			ReadingPosition position = pageFactory.getReadingPosition();
			if (position != null) {
				currentChapterId = position.getChapterId();
			}
			if (pendingPercent >= 0) {
				seekInChapter(pendingPercent);
				pendingPercent = -1;
			}
			lastTurnTime = System.currentTimeMillis();
		}
		loading = false;
		loaded = true;
		redraw();
		Runnable next = afterLoad;
		afterLoad = null;
		if (next != null) {
			next.run();
		}
	}

	/**
	 * The argument uses the config numbering (0 Cover, 1 Curl, 2 Slide, 3 Simulation, anything
	 * else none). updateSize only acts if the view size differs from the stored one.
	 */
	public void setPageAnimation(int bookAnimation) {

		if (pageAnimation != null) {
			pageAnimation.abortAnimation();
			pageAnimation.setListener((PageAnimation.PageAnimationListener) null);
		}
		this.pageAnimation = null;
		switch (bookAnimation) {
		case 0:
			this.pageAnimation = new CoverPageAnimation(context, viewWidth, viewHeight);
			animationType = 0;
			break;
		case 1:
			this.pageAnimation = new CurlPageAnimation(context, viewWidth, viewHeight);
			animationType = 2;
			break;
		case 2:
			this.pageAnimation = new SlidePageAnimation(context, viewWidth, viewHeight);
			animationType = 3;
			break;
		case 3:
			this.pageAnimation = new SimulationPageAnimation(context, viewWidth, viewHeight);
			animationType = 1;
			break;
		default:
			this.pageAnimation = new NoPageAnimation(context, viewWidth, viewHeight);
			animationType = -1;
			break;
		}
		// setReadBackground* only touches the animation that exists at that time, so a newly
		// created one is given the size, theme colour and drawable directly.
		this.pageAnimation.setListener(this);
		this.pageAnimation.setSize(viewWidth, viewHeight);
		this.pageAnimation.setThemeColor(themeColor);
		this.pageAnimation.setThemeDrawable(themeDrawable);
		renderPage();
	}

	public void setOnClickBookImageListener(ImageShowListener listener) {

		this.imageShowListener = listener;
	}

	public void setOnFinishListener(OnFinishListener listener) {

		this.finishListener = listener;
	}

	public void setBookTitle(String title) {
		String tempTitle = title;
		if (!TextUtils.isEmpty(title) && title.length() > 11) {
			tempTitle = title.substring(0, 10) + "...";
		}
		bookTitle = tempTitle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		sizeKnown(w, h);
	}

	/**
	 * Size is applied before the load starts, so the engine already has page dimensions. A
	 * suspended view keeps its size but neither loads nor draws. The loading flag ensures only one
	 * load task starts across repeated size changes.
	 */
	private void sizeKnown(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		updateSize(width, height);
		if (suspended) {
			return;
		}
		if (!contentLoaded && !loading && pageFactory != null && textRenderer != null) {
			loading = true;
			startLoadTask();
		}
		renderPage();
	}

	private boolean updateSize(int width, int height) {

		boolean handled = false;
		// This returns false both when the size is unchanged and when allocation fails. It returns
		// true only once both page bitmaps and canvases exist.
		if (viewWidth == width && viewHeight == height) {
			return handled;
		}
		viewWidth = width;
		viewHeight = height;
		pageFactory.setViewSize(viewWidth, viewHeight);
		// Taps in the middle quarter of the width count as centre taps. For 1080 px that is 405 to
		// 675.
		centerArea.set((viewWidth * 3) / 8, 0, (viewWidth * 5) / 8, viewHeight);
		contentRect.set(marginLeft, marginTop, viewWidth - marginRight, viewHeight - marginBottom);
		// The animation is stopped and resized before the old bitmaps are recycled, because it may
		// still hold them from setPageBitmaps.
		pageAnimation.abortAnimation();
		pageAnimation.setSize(width, height);
		pullDownView.setSize(width, height);

		// 画布
		recycleBitmaps();
		System.gc();

		// Up to 5 attempts. Each out-of-memory failure runs a GC and waits 100 ms before retrying.
		// A bitmap that was allocated is kept, so a later attempt only creates the one still
		// missing. RGB_565 uses 2 bytes per pixel, so 1080x1920 needs about 4 MB per bitmap and 8
		// MB for the pair.
		int retry = 0;
		while (retry < 5) {
			retry++;
			if (curPageBitmap == null) {
				try {
					curPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e) {
					ReaderLog.error("BookPageView", "new mCurPageBitmap fail = " + e.getMessage());
					System.gc();
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					continue;
				}
			}
			if (nextPageBitmap == null) {
				try {
					nextPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e) {
					ReaderLog.error("BookPageView", "new mNextPageBitmap fail = " + e.getMessage());
					System.gc();
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					continue;
				}
			}
			if (curPageBitmap != null && nextPageBitmap != null) {
				curPageCanvas = new Canvas(curPageBitmap);
				curPageCanvas.setDrawFilter(drawFilter);

				nextPageCanvas = new Canvas(nextPageBitmap);
				nextPageCanvas.setDrawFilter(drawFilter);
				return true;
			}
		}

		// Both attempts to get a pair of bitmaps failed. Animations that need bitmaps are swapped
		// for NoPageAnimation, and false is returned as for an unchanged size.
		recycleBitmaps();
		// 无法执行动画，降级到无动画
		if (!(pageAnimation instanceof NoPageAnimation)) {
			pageAnimation = new NoPageAnimation(context, viewWidth, viewHeight);
			pageAnimation.setListener(this);
		}
		return handled;
	}

	private void recycleBitmaps() {

		curPageCanvas = null;
		nextPageCanvas = null;
		if (this.curPageBitmap != null) {
			this.curPageBitmap.recycle();
			this.curPageBitmap = null;
		}
		if (this.nextPageBitmap != null) {
			this.nextPageBitmap.recycle();
			this.nextPageBitmap = null;
		}
	}

	/**
	 * This is true only after at least one load has finished and no reload is running.
	 */
	public boolean isReady() {

		return loaded && !loading;
	}

	public boolean isLoading() {

		return loading;
	}

	/**
	 * Runs the task once the load under way has finished (the source cannot change during it),
	 * after those asked for before it.
	 */
	public void whenLoaded(Runnable task) {
		Runnable before = afterLoad;
		afterLoad = before == null ? task : () -> { before.run(); task.run(); };
	}

	public void startLoadTask() {

		// From Honeycomb on, plain execute runs AsyncTasks one at a time. The thread-pool executor
		// keeps the book load from waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadBookTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		} else {
			new LoadBookTask().execute(new Void[] {});
		}
	}

	/**
	 * Drops the laid-out chapters and opens the book again at the current position. With a
	 * paragraph source the current chapter is fetched again first: PageSearchHandler lays the
	 * book out when it arrives or its state changes. The engine's own callback for a chapter's
	 * content stays registered with the TextRenderer. Before the view has its size the book opens
	 * once the size is known (sizeKnown), as openBook's first opening does.
	 */
	public void reloadBook() {
		ReadingPosition position = pageFactory.getReadingPosition();
		if (position != null) {
			currentChapterId = position.getChapterId();
			pageFactory.setBookProgress(new BookProgress(position.getChapterId(), position.getParagraphIndex(), position.getElementIndex()));
		}
		pageAnimation.abortAnimation();
		pageFactory.relayout();
		if (paragraphSource != null && currentChapterId != null) {
			paragraphSource.loadChapter(currentChapterId, chapterListener);
		} else if (viewWidth > 0 && viewHeight > 0) {
			loading = true;
			startLoadTask();
		}
	}

	/**
	 * This stops the animation and frees the engine and the page bitmaps.
	 */
	public void recycle() {

		removeCallbacks(redrawTask);
		afterLoad = null;
		pageAnimation.abortAnimation();
		pageFactory.release();
		recycleBitmaps();
	}

	// ---- the book, the font and the layout ----

	public void loadFont(String fontName, float fontSize) throws OpeningBookException {
		this.fontName = fontName;
		pageFactory.setTextSize(fontSize);
		if (contentLoaded) {
			pageFactory.relayout();
			redraw();
		}
	}

	/**
	 * The source carries the book's chapter index in its payload: a ChapterIndex or the list of
	 * its ChapterEntry. The source cannot change while the book is being opened.
	 */
	@SuppressWarnings("unchecked")
	public void setBookSource(LayoutInfo dataSource) throws OpeningBookException {
		if (loading) {
			throw new OpeningBookException();
		}
		if (dataSource == null || dataSource.payload == null) {
			return;
		}
		ChapterIndex index;
		if (dataSource.payload instanceof ChapterIndex) {
			index = (ChapterIndex) dataSource.payload;
		} else if (dataSource.payload instanceof List) {
			index = new ChapterIndex((List<ChapterEntry>) dataSource.payload);
		} else {
			ReaderLog.error("BookPageView", "unknown chapter index " + dataSource.payload.getClass().getName());
			return;
		}
		pageFactory.setSource(index);
	}

	public void setPageZoom(float zoomFactor) throws OpeningBookException {
		pageFactory.setZoom(zoomFactor);
		if (contentLoaded) {
			pageFactory.relayout();
			redraw();
		}
	}

	public void setActionListener(com.netease.commonreader.PageRenderer listener) {
		this.actionListener = listener;
	}

	public void setNoteAndMarkHelp(BookAnnotations provider) {
		pageFactory.setAnnotations(provider);
	}

	public void setTypefaceHelp(TypefaceProvider provider) {
		pageFactory.setTypefaceProvider(provider);
	}

	/**
	 * The paragraph source also counts the book's pages for getPageNumber(true).
	 */
	public void setPageCountHelp(ParagraphSource provider) {
		paragraphSource = provider;
		pageFactory.setParagraphSource(provider);
		try {
			pageCounter.load();
		} catch (Exception e) {
			ReaderLog.error("BookPageView", "page count error: " + e.getMessage());
		}
	}

	// ---- navigation ----

	public boolean isTurning() {
		return turning;
	}

	public boolean canTurnPage() {
		return isReady() && !turning && !isSelecting;
	}

	public void goToChapter(String chapterId) {
		openAt(chapterId, -1);
	}

	public void selectChapter(String chapterId) {
		openAt(chapterId, -1);
	}

	/**
	 * Opens a chapter at the page holding the given percentage of it (0 to 100); not while the
	 * book is still being opened.
	 */
	public void goToPosition(String sectionId, int percentage) throws OpeningBookException {
		if (loading) {
			throw new OpeningBookException();
		}
		openAt(sectionId, Math.max(0, Math.min(100, percentage)));
	}

	private void openAt(String chapterId, int percent) {
		if (TextUtils.isEmpty(chapterId)) {
			return;
		}
		currentChapterId = chapterId;
		pendingPercent = percent;
		pageFactory.setBookProgress(new BookProgress(chapterId, 0, 0));
		pageAnimation.abortAnimation();
		if (viewWidth > 0 && viewHeight > 0) {
			loading = true;
			startLoadTask();
		} else {
			contentLoaded = false;
		}
	}

	/**
	 * Steps forward page by page until the page starts at or past percent of its chapter, never
	 * leaving the chapter.
	 */
	private void seekInChapter(int percent) {
		String chapterId = getCurrentChapterIdOrNull();
		for (int i = 0; i < 10000; i++) {
			ReadingPosition position = pageFactory.getReadingPosition();
			if (position == null || position.getPageProgress() * 100f >= percent) {
				return;
			}
			if (!pageFactory.turnToNextPage()) {
				return;
			}
			if (chapterId != null && !chapterId.equals(getCurrentChapterIdOrNull())) {
				pageFactory.turnToPreviousPage();
				return;
			}
		}
	}

	/** Turns to the next page at once, with no animation. */
	public void nextPage() throws OpeningBookException {
		stepPage(true);
	}

	/** Turns to the previous page at once, with no animation. */
	public void prevPage() throws OpeningBookException {
		stepPage(false);
	}

	/** Goes to the last page of the current chapter. */
	public void lastPage() throws OpeningBookException {
		String chapterId = getCurrentChapterIdOrNull();
		for (int i = 0; i < 10000; i++) {
			if (!pageFactory.turnToNextPage()) {
				break;
			}
			if (chapterId != null && !chapterId.equals(getCurrentChapterIdOrNull())) {
				pageFactory.turnToPreviousPage();
				break;
			}
		}
		pageTurned();
		redraw();
	}

	private boolean stepPage(boolean forward) throws OpeningBookException {
		if (!contentLoaded || loading) {
			throw new OpeningBookException();
		}
		// Each turn answers false at the book's first or last page.
		boolean turned = forward ? pageFactory.turnToNextPage() : pageFactory.turnToPreviousPage();
		if (turned) {
			pageTurned();
		}
		redraw();
		return turned;
	}

	private void pageTurned() {
		ReadingPosition position = pageFactory.getReadingPosition();
		if (position != null && !TextUtils.equals(position.getChapterId(), currentChapterId)) {
			currentChapterId = position.getChapterId();
		}
		lastTurnTime = System.currentTimeMillis();
	}

	/**
	 * Tap zones hand their page offset here: positive turns forward, negative back, each with the
	 * page animation.
	 */
	void turnPage(int mode, int offset) {
		if (offset > 0) {
			turnToNext();
		} else if (offset < 0) {
			turnToPrev();
		}
	}

	public void startPageFlip() {
		turnToNext();
	}

	public void stopPageFlip() {
		pageAnimation.abortAnimation();
	}

	public void turnToPrev() {
		pageAnimation.turnToPrev();
	}

	public void turnToNext() {
		pageAnimation.turnToNext();
	}

	/**
	 * A link inside the book names a chapter (optionally with an #anchor): open that chapter.
	 */
	void handleNextChapterAction(String url, boolean showAnim) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		int hash = url.indexOf('#');
		goToChapter(hash >= 0 ? url.substring(0, hash) : url);
	}

	// ---- position and progress ----

	/**
	 * The reading position as a TextLine: chapter id as text, paragraph and element index as
	 * start and end, chapter index as line, book and page progress as x and y.
	 */
	public TextLine getBookProgress() throws OpeningBookException {
		ReadingPosition p = pageFactory.getReadingPosition();
		if (p == null) {
			return null;
		}
		return new TextLine(p.getChapterId(), p.getParagraphIndex(), p.getElementIndex(), p.getChapterIndex(), p.getProgress(), p.getPageProgress());
	}

	public String getCurrentChapterId() throws OpeningBookException {
		return getCurrentChapterIdOrNull();
	}

	private String getCurrentChapterIdOrNull() {
		ReadingPosition p = pageFactory.getReadingPosition();
		return p != null ? p.getChapterId() : currentChapterId;
	}

	/** The title of the chapter at a book progress (0 to 1). */
	public String getChapterTitleAt(float progress) {
		ChapterEntry entry = pageFactory.getChapterForPos(progress);
		return entry != null ? entry.title : null;
	}

	public ReadProgress getCurPagePosition() {
		return pageFactory.getPageMetrics();
	}

	public PointF getCurrentPagePercentInChapter() {
		return pageFactory.getPageRangeInChapter();
	}

	public int getPageNumber(boolean isWholeBook) {
		return pageFactory.indexOfPage(isWholeBook);
	}

	public boolean isPageEmpty() {
		return pageFactory.isEmptyPage();
	}

	public void setBookMarks(List<KeyValue> bookMarks, TextLine progress) throws OpeningBookException {
		this.bookMarks = bookMarks;
		redraw();
	}

	/**
	 * The caller owns the returned bitmap.
	 */
	public Bitmap getCurrentPageSnapshot() {
		if (viewWidth <= 0 || viewHeight <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		drawCurrent(bitmapCanvas);
		return bitmap;
	}

	public void resetReadWordCount() {
		readWordCount = 0;
	}

	public int getReadWordCount() {
		return readWordCount;
	}

	// ---- selection and notes ----

	public void cancelSelection() {
		menuController.dismiss();
		gestureHelper.resetSelection();
		isSelecting = false;
		longPressed = false;
		redraw();
	}

	public int getEditSelectWordMode() {
		return isSelecting ? ReadBookView.MODE_SELECT : ReadBookView.MODE_NORMAL;
	}

	public boolean isEditing() {
		return isSelecting;
	}

	public boolean isTextSelected() {    // 是否选中了文字
		return isSelecting;
	}

	public void clearSelectedNote() {
		selectedItem = null;
		pageFactory.setCurrentMark(null);
		redraw();
	}

	public boolean isNoteSelected() {
		return selectedItem != null;
	}

	public Annotation2 getCurrentSelectedNote() {
		return selectedItem != null ? selectedItem : pageFactory.getSelectedMark();
	}

	/** The box around the selection and its handles, in page coordinates. */
	public android.graphics.Rect getSelectionBounds() {
		return pageFactory.getSelectionBounds();
	}

	public void setSpecialBookNote(Annotation2 note) {
		specialNote = note;
		pageFactory.setCurrentMark(note);
		redraw();
	}

	public Annotation2 getSpecialNote() {
		return specialNote;
	}

	/** A tap on a note mark selects it (or unselects it when it is selected already). */
	void toggleTapMenu() {
		Annotation2 current = pageFactory.getCurrentMark();
		if (selectedItem != null && selectedItem == current) {
			selectedItem = null;
		}
		pageFactory.setCurrentMark(selectedItem);
		redraw();
	}

	void beginSelection() {
		isSelecting = true;
		startCursor = gestureHelper.getStartCursor();
		endCursor = gestureHelper.getEndCursor();
		redraw();
	}

	void showSelectionStart() {
		isSelecting = true;
		redraw();
	}

	void showSelectionEnd() {
		isSelecting = true;
		redraw();
	}

	public boolean isSearching() {
		return searching;
	}

	public void setSearchEnabled(boolean enabled) {
		searchEnabled = enabled;
		if (!enabled) {
			searching = false;
		}
	}

	public void clearSearch() {
		searching = false;
		redraw();
	}

	/**
	 * Returns true when the press was consumed: an open dialog, a selection, a selected note or
	 * the menu is closed first.
	 */
	public boolean handleBackPress() {
		if (activeDialog != null && activeDialog.isShowing()) {
			activeDialog.dismiss();
			return true;
		}
		if (isSelecting) {
			cancelSelection();
			return true;
		}
		if (selectedItem != null) {
			clearSelectedNote();
			return true;
		}
		if (searching) {
			clearSearch();
			return true;
		}
		if (menuOverlay.menuShowing) {
			menuOverlay.toggleMenu();
			return true;
		}
		return false;
	}

	// ---- appearance ----

	public void setReadBackgroundDrawable(Drawable drawable) {
		themeDrawable = drawable;
		pageFactory.setPageBackground(drawable);
		pageAnimation.setThemeDrawable(drawable);
		redraw();
	}

	public void setReadBackgroundColor(int color) {
		themeColor = color;
		themeDrawable = new ColorDrawable(color);
		pageFactory.setPageBackground(themeDrawable);
		pageAnimation.setThemeColor(color);
		pageAnimation.setThemeDrawable(themeDrawable);
		pullDownView.setPanelColor(color);
		pullDownView.applyTheme();
		redraw();
	}

	public void setTitleColor(int color) {
		pageFactory.setBoldColor(color);
	}

	public void setTextColor(int color) {
		pageFactory.setTextColor(color);
		pullDownView.setTextColor(color);
	}

	public void setStatusTextColor(int color) {
		pageFactory.setInfoTextColor(color);
	}

	public void setHighlightColor(int color) {
		pageFactory.setHighlightColor(color);
	}

	public void setSpecialHighlightColor(int color) {
		pageFactory.setHighlightBorderColor(color);
	}

	public void setTagUnderlineHeight(float curTagUnderHeight) {
		tagUnderlineHeight = curTagUnderHeight;
	}

	public void setStatusTextSize(float size) {
		pageFactory.setInfoTextSize(size);
	}

	public void setNormalImageFrameWidth(float width) {
		imageFrameWidth = width;
	}

	/**
	 * The engine lays the pages out again only when a margin changed, as soon as the view has its
	 * size (as a size change does), so the content size follows the margins.
	 */
	public void setPageMargins(float left, float top, float right, float bottom) {
		boolean changed = pageFactory.setPaddingLeft(left);
		changed |= pageFactory.setPaddingTop(top);
		changed |= pageFactory.setPaddingRight(right);
		changed |= pageFactory.setPaddingBottom(bottom);
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		if (viewWidth > 0) {
			contentRect.set(left, top, viewWidth - right, viewHeight - bottom);
		}
		if (changed && viewWidth > 0) {
			pageFactory.relayout();
			redraw();
		}
	}

	public void setTitlePageLineGap(float gap) {
		titlePageLineGap = gap;
	}

	public void setTitleAndDottedLineGap(float gap) {
		titleDottedLineGap = gap;
	}

	public void setBookMarkIcon(Drawable icon) {
		Bitmap bitmap = toBitmap(icon);
		pageFactory.setBookmarkBitmap(bitmap);
		if (bitmap != null) {
			pullDownView.setBookMarkBitmaps(bitmap, bitmap);
		}
	}

	public void setLeftTextSelectCursor(Drawable cursor) {
		pageFactory.setStartHandle(cursor);
	}

	public void setRightTextSelectCursor(Drawable cursor) {
		pageFactory.setEndHandle(cursor);
	}

	public void setMarkIcon(Drawable markIcon) {
		pageFactory.setNoteIcon(markIcon);
	}

	public void setPageNoteIcon(Drawable noteIcon) {
		pageFactory.setNoteIconPressed(noteIcon);
	}

	public void setCommentIcon(Bitmap bitmap) {
		pageFactory.setIndicatorBitmap(bitmap);
	}

	public void setNormalImageWidthColor(int color) {
		imageFrameColor = color;
	}

	public void setSearchColor(int color) {
		searchColor = color;
	}

	public void setTitlePageBg(int color) {
		titlePageBg = color;
	}

	public void setImageShadowColor(int color) {
		imageShadowColor = color;
	}

	public void setMarkColor(int color) {
		pageFactory.setMarkColor(color);
	}

	public void setSelectedColor(int color) {
		pageFactory.setSelectionColor(color);
	}

	public void setLiDotBitmap(Bitmap bitmap) {
		liDotBitmap = bitmap;
	}

	public void setLineSpaceFactor(int type) {
		pageFactory.setLineSpacingPercent(type);
	}

	public void setTextSize(float size) {
		pageFactory.setTextSize(size);
	}

	public void setLineSpace(float space) {
		pageFactory.setLineGap(space);
	}

	public void setFlipDirection(int dir) {
		flipDirection = dir;
	}

	public void setTextIndentEnabled(boolean enabled) {
		pageFactory.setIndentEnabled(enabled);
		if (contentLoaded) {
			pageFactory.relayout();
			redraw();
		}
	}

	public void setLeftRightAllNextPageClickEnabled(boolean enable) {
		leftRightAllNextPage = enable;
	}

	public void setBookImageShadowEnabled(boolean enable) {
		imageShadowEnabled = enable;
	}

	public void setSurfaceFormat(int format) {
		getHolder().setFormat(format);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	// ---- tap areas (x and y in view pixels) ----

	public boolean isOnTextArea(float y) {
		return y >= contentRect.top && y <= contentRect.bottom;
	}

	public boolean isOnLeft(float x) {
		return x < viewWidth / 3f;
	}

	public boolean isOnRight(float x) {
		return x > viewWidth * 2f / 3f;
	}

	public boolean isOnTop(float y) {
		return y < viewHeight / 4f;
	}

	public boolean isOnBottom(float y) {
		return y > viewHeight * 3f / 4f;
	}

	// ---- drawing ----

	public void refreshPage() {
		redraw();
	}

	public void pausePage() {
		paused = true;
		pageAnimation.abortAnimation();
	}

	public void resumePage() {
		paused = false;
		redraw();
	}

	void redraw() {
		if (!turning) {
			renderPage();
		}
	}

	/**
	 * Lays the neighbouring pages out again, then draws (PageDrawTask).
	 */
	void drawPage() {
		if (contentLoaded) {
			try {
				pageFactory.invalidateAll();
			} catch (Exception e) {
				ReaderLog.error("BookPageView", "drawPage error: " + e.getMessage());
			}
		}
		renderPage();
	}

	private void drawCurrent(Canvas canvas) {
		if (themeDrawable != null) {
			themeDrawable.setBounds(0, 0, viewWidth, viewHeight);
			themeDrawable.draw(canvas);
		} else {
			canvas.drawColor(themeColor != 0 ? themeColor : 0xFFFFFFFF);
		}
		if (contentLoaded) {
			pageFactory.drawOn(canvas);
		}
	}

	/**
	 * 渲染
	 */
	final void renderPage() {
		if (surfaceHolder == null || !surfaceReady || paused) {
			return;
		}
		// lockCanvas returns null while the surface is not ready or is already destroyed, so
		// drawing is skipped. unlockCanvasAndPost sits in finally so the surface is never left
		// locked when drawing throws.
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			canvas.setDrawFilter(this.drawFilter);
			drawCurrent(canvas);
		} catch (Exception e) {
			ReaderLog.error("BookPageView", "renderPage error: " + e.getMessage());
		} finally {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public boolean prepareFrame() {

		boolean turned = false;
		Bitmap bpPrev = null;
		Bitmap bpNext = null;
		if (!contentLoaded || curPageCanvas == null) {
			return turned;
		}
		// The word count is read before any drawing, so it belongs to the page being turned away
		// from.
		String pageText = pageFactory.getCurrentText();
		int wordCount = pageText != null ? pageText.length() : 0;
		// Direction 1 turns back. In both branches the current page is drawn into curPageBitmap
		// and the neighbour into nextPageBitmap, so one spare bitmap serves as either the previous
		// or the next page. drawPreviousPage and drawNextPage each answer false when there is none.
		if (pageAnimation.getDirection() == 1) {
			bpPrev = nextPageBitmap;
			// 执行上一页
			drawCurrent(curPageCanvas);
			nextPageCanvas.drawColor(themeColor != 0 ? themeColor : 0xFFFFFFFF);
			turned = pageFactory.drawPreviousPage(nextPageCanvas);
			if (!turned) { // 已经到起点，不再执行上一页
				return turned;
			}
		} else {
			bpNext = nextPageBitmap;
			// 执行下一页
			drawCurrent(curPageCanvas);
			nextPageCanvas.drawColor(themeColor != 0 ? themeColor : 0xFFFFFFFF);
			turned = pageFactory.drawNextPage(nextPageCanvas);
			if (!turned) { // 已经到结束，不再执行下一页
				return turned;
			}
		}
		turning = true;
		pageAnimation.setPageBitmaps(bpPrev, curPageBitmap, bpNext);
		long current = System.currentTimeMillis();
		// Words of the page being left count toward the reading total only if it stayed on screen
		// 5 to 90 seconds since the last page change.
		if (current - lastTurnTime >= 5000 && current - lastTurnTime <= 90000) {
			readWordCount += wordCount;
		}
		return true;
	}

	@Override
	public void drawTurnFrame() {
		if (surfaceHolder == null || !surfaceReady) {
			return;
		}
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			canvas.setDrawFilter(this.drawFilter);
			pageAnimation.drawFrame(canvas);
		} catch (Exception e) {
			ReaderLog.error("BookPageView", "onTurnPageDoing error = " + e.getMessage());
		} finally {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void onTurnResult(int action, PageAnimation.TurnResult result) {
		turning = false;
		try {
			// Action 1 is a turn back and 2 a turn forward.
			if (result == PageAnimation.TurnResult.TURNSUCCESS) {// 翻页成功
				if (action == 1) {
					pageFactory.turnToPreviousPage();
				} else if (action == 2) {
					pageFactory.turnToNextPage();
				}
				pageTurned();
			}
			renderPage();
			// This is set when a selection drag turned the page. The selection is shown on the
			// new page only after the turn has finished.
			if (pendingRefresh) { // 执行页内刷新时
				pendingRefresh = false;
				startCursor = gestureHelper.getStartCursor();
				endCursor = gestureHelper.getEndCursor();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		post(new PageFinishTask(this));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		ReaderLog.debug("BookPageView", "surfaceCreated");
		surfaceHolder = holder;
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		ReaderLog.debug("BookPageView", "surfaceChanged");
		surfaceHolder = holder;
		surfaceReady = true;
		sizeKnown(width, height);
		renderPage();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		ReaderLog.debug("BookPageView", "surfaceDestroyed");
		surfaceReady = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean handled = true;
		if (!contentLoaded || loading || touchDisabled) {
			return false;
		}
		// After a selection drag turns the page, the rest of that gesture is swallowed until the
		// finger lifts. Otherwise the same move would keep turning pages.
		if (ignoreTouch) {
			// 识别到了选中状态，执行到该状态的手势也全部忽略
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ignoreTouch = false;
			}
			return handled;
		}
		// Touches past the right edge are pulled back to viewWidth - 1, so hit tests stay inside
		// the page.
		if (event.getX() > viewWidth) {
			event.setLocation(viewWidth - 1, event.getY());
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Every new touch stops a running turn animation. If the menu is showing, this gesture
			// only hides it.
			pageAnimation.abortAnimation();
			if (menuOverlay.menuShowing) {
				menuOverlay.toggleMenu();
				touchIntercepted = true;
				touchLocked = false;
			} else {
				touchIntercepted = false;
				touchLocked = true;
			}
		}

		if (isSelecting) { // 选中状态
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A touch outside the selection (or with forceClose) ends selection mode. The down
				// is reported as not consumed.
				if (forceClose || gestureHelper.isOutsideSelection(event.getX(), event.getY())) {
					gestureHelper.resetSelection();
					isSelecting = false;
					longPressed = false;
					renderPage();
					return false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 移动
				try {
					pageFactory.setDragState(1);
					// The drag reached a page edge. The selection is extended across the turn.
					// pendingRefresh makes onTurnResult pick up the cursors once the turn ends.
					int edge = event.getY() < viewHeight / 20f ? -1 : (event.getY() > viewHeight * 19f / 20f ? 1 : 0);
					if (edge != 0) { // 翻页
						ignoreTouch = true;
						pageFactory.setDragState(0);
						boolean changed = pageFactory.extendSelection(edge > 0);// 处理选择操作
						if (edge > 0) {
							pageAnimation.turnToNext();
						} else {
							pageAnimation.turnToPrev();
						}
						if (changed) { // 翻页结束后执行页内刷新
							pendingRefresh = true;
						}
						return handled;
					}
					gestureHelper.dragTo(event.getX(), event.getY());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pageFactory.setDragState(0);
				gestureHelper.dragTo(event.getX(), event.getY());
				startCursor = gestureHelper.getStartCursor();
				endCursor = gestureHelper.getEndCursor();
				// The finished selection is reported to the host (its text; the host asks for the rest).
				if (actionListener != null) {
					pageFactory.scrollBy(0, 0);
					actionListener.setText(pageFactory.getSelectedMark().text);
				}
			}
			renderPage();
			return handled;
		}
		if (!touchIntercepted) {
			gestureDetector.onTouchEvent(event);
		}
		// Move events reach the animations only while moveAllowed is set. A gesture that began by
		// hiding the menu (touchIntercepted) reaches neither them nor the gesture detector.
		if ((moveAllowed || event.getAction() != MotionEvent.ACTION_MOVE) && !touchIntercepted) {// 滑动效果
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
				pageAnimation.handleTouch(event);
				pullDownView.handleTouch(event);
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				float moveX = event.getX();
				float moveY = event.getY();

				float gapX  = moveX - downX;
				float gapY = moveY - downY;
				// Pull-down can start only on the first move of a gesture, because pullDownAllowed
				// is cleared after any move and restored on ACTION_UP. The move must go down, be
				// more vertical than horizontal and pass the touch slop. With a 24 px slop, dy=30
				// and dx=10 start it. dy=20 does not, and the rest of that gesture goes to the
				// page animation.
				if(pullDownAllowed && !pullDownStarted && gapY > 0 && Math.abs(gapX) < Math.abs(gapY) && Math.abs(gapY) > (float)touchSlop) {
					pullDownStarted = true;
					pullUpStarted = false;
					pullDownView.handleTouch(event);
				} else if(pullDownStarted) {
					pullDownView.handleTouch(event);
				}
				else if (pullUpStarted) {
					pullDownView.handleTouch(event);
				}
				else if (!longPressed && scrolling) {
					// Taps turn pages through the gesture listener's tap zones, so the animation
					// hears a gesture only once it is a drag.
					pageAnimation.handleTouch(event);
				}
				pullDownAllowed = false;

			}
			else if(event.getAction() ==  MotionEvent.ACTION_UP) {
				if (pullDownStarted || pullUpStarted) {
					pullDownView.handleTouch(event);
				} else if (scrolling) {
					pageAnimation.handleTouch(event);
				}
				pullDownAllowed = true;
				longPressed = false;
			}
		}
		return handled;
	}

    /**
     * 上下拉开的操作: 1 toggles the bookmark of the page, 2 starts a note on the page.
     * @param action
     */
	@Override
	public void onPullDownAction(int action) {
		pullDownStarted = false;
		pullUpStarted = false;
		if (action == 1) {
			toggleBookMark();
		} else if (action == 2) {
			Annotation2 mark = pageFactory.getCurrentMark();
			if (mark != null) {
				selectedItem = mark;
			}
		}
		renderPage();
	}

	/**
	 * Adds the current page's position to the bookmarks, or removes it when it is there; true
	 * when the page is marked afterwards.
	 */
	public boolean toggleBookMark() {
		ReadingPosition p = pageFactory.getReadingPosition();
		if (p == null || bookMarks == null) {
			return false;
		}
		String key = p.getChapterId();
		String value = p.getParagraphIndex() + ":" + p.getElementIndex();
		for (int i = 0; i < bookMarks.size(); i++) {
			KeyValue mark = bookMarks.get(i);
			if (TextUtils.equals(mark.key, key) && TextUtils.equals(mark.value, value)) {
				bookMarks.remove(i);
				return false;
			}
		}
		bookMarks.add(new KeyValue(key, value));
		return true;
	}

	/**
	 * Whether the current page's position is among the bookmarks.
	 */
	public boolean isPageMarked() {
		ReadingPosition p = pageFactory.getReadingPosition();
		if (p == null || bookMarks == null) {
			return false;
		}
		String value = p.getParagraphIndex() + ":" + p.getElementIndex();
		for (KeyValue mark : bookMarks) {
			if (TextUtils.equals(mark.key, p.getChapterId()) && TextUtils.equals(mark.value, value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The current page is drawn into curPageBitmap, which the pull-down view uses as its page
	 * image. Element 0 is the page-marked flag and element 1 is always true.
	 */
	@Override
	public boolean[] getTurnFlags() {
		if (curPageCanvas != null) {
			drawCurrent(curPageCanvas);
			pullDownView.setPageBitmap(curPageBitmap);
		}

		boolean[] turnFlags = new boolean[2];
		turnFlags[0] = isPageMarked();
		turnFlags[1] = true;
		return turnFlags;
	}

	/**
	 * 下拉时的绘制动作
	 * @param dis
	 */
	@Override
	public void drawPullDown(float dis) {

		if (surfaceHolder == null || !surfaceReady) {
			return;
		}
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			canvas.setDrawFilter(this.drawFilter);
			pullDownView.render(canvas);
		} catch (Exception e) {
			ReaderLog.error("BookPageView", "onTurnPageDoing error = " + e.getMessage());
		} finally {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Hit tests of the page's taps and presses and the selection they start
	 * (PageGestureListener). Tap types: 0 a note mark, 1 an image, 2 a link, 3 swallowed (the
	 * retry area of a page that failed to load), -1 none. Cursor types: 2 the selection's start
	 * handle, 3 its end handle, -1 none.
	 */
	class GestureHelper {
		private Annotation2 tappedItem;
		private Bitmap tappedImage;
		private Rect tappedImageRect;
		private String tappedImageId;
		private boolean tappedImageFitWidth;
		private String tappedLink;
		private boolean selectMode;
		private float startX;
		private float startY;
		private float endX;
		private float endY;

		boolean isInSelectMode(float x, float y) {
			return selectMode;
		}

		int getTapType(float x, float y) {
			if (pageFactory.isLoadFailedPage(x, y)) {
				reloadBook();
				return 3;
			}
			if (pageFactory.selectMarkAt(x, y) >= 2) {
				tappedItem = pageFactory.getCurrentMark();
				return 0;
			}
			if (pageFactory.hitTest(x, y) == 1) {
				tappedImage = pageFactory.getTappedImage();
				tappedImageRect = pageFactory.getTappedImageRect();
				tappedImageId = pageFactory.getTappedImageId();
				tappedImageFitWidth = pageFactory.isTappedImageFitWidth();
				return 1;
			}
			return -1;
		}

		Annotation2 getTappedItem() {
			return tappedItem;
		}

		Bitmap getTappedImage() {
			return tappedImage;
		}

		Rect getTappedImageRect() {
			return tappedImageRect;
		}

		String getTappedImageId() {
			return tappedImageId;
		}

		boolean isTappedImageFitWidth() {
			return tappedImageFitWidth;
		}

		void clearTappedImage() {
			tappedImage = null;
			tappedImageRect = null;
			tappedImageId = null;
			tappedImageFitWidth = false;
		}

		String getTappedLink() {
			return tappedLink != null ? tappedLink : "";
		}

		int getCursorType(float x, float y) {
			if (!selectMode) {
				return -1;
			}
			float slop = touchSlop * 2f;
			if (Math.abs(x - startX) < slop && Math.abs(y - startY) < slop) {
				return 2;
			}
			if (Math.abs(x - endX) < slop && Math.abs(y - endY) < slop) {
				return 3;
			}
			return -1;
		}

		boolean isOutsideSelection(float x, float y) {
			if (!selectMode) {
				return false;
			}
			Rect bounds = pageFactory.getSelectionBounds();
			return bounds == null || !bounds.contains((int) x, (int) y);
		}

		void exitSelectMode(boolean clear) {
			selectMode = false;
			if (clear) {
				pageFactory.clearSelection();
			}
			isSelecting = false;
		}

		/** -2 when there is no page before the current one. */
		int getEdgeState(float x, float y) {
			return pageFactory.drawPreviousPage(null) ? 0 : -2;
		}

		/** 1 when a word was hit and its selection started, else 0. */
		int selectWordAt(float x, float y) {
			int selectionMode = pageFactory.selectWordAt(x, y);
			if (selectionMode <= 0) {
				return 0;
			}
			selectMode = true;
			startX = x;
			startY = y;
			endX = x;
			endY = y;
			return 1;
		}

		void dragTo(float x, float y) {
			if (selectMode && pageFactory.selectWordAt(x, y) >= 0) {
				endX = x;
				endY = y;
			}
		}

		PointF getStartCursor() {
			return new PointF(startX, startY);
		}

		PointF getEndCursor() {
			return new PointF(endX, endY);
		}

		void resetSelection() {
			selectMode = false;
			pageFactory.resetSelection();
			pageFactory.clearSelection();
		}

		void clearState() {
			tappedItem = null;
			tappedLink = null;
			clearTappedImage();
		}
	}

	/** Closes the page's popups. */
	class MenuController {
		void dismiss() {
			if (activeDialog != null && activeDialog.isShowing()) {
				activeDialog.dismiss();
			}
		}
	}

	/**
	 * The page's tap zones: the centre opens and closes the host's menu, the sides turn pages.
	 */
	class TapZones {
		boolean menuShowing;

		/** A tap while the menu shows only closes it. */
		boolean handleTap(float x, float y) {
			if (menuShowing) {
				toggleMenu();
				return true;
			}
			return false;
		}

		/**
		 * 0 for the centre, +1 forward, -1 back; Integer.MIN_VALUE outside the zones. With
		 * leftRightAllNextPage both sides turn forward; flip direction 1 swaps the sides.
		 */
		int getPageOffset(float x, float y, int width, int height) {
			if (width <= 0 || height <= 0) {
				return Integer.MIN_VALUE;
			}
			if (centerArea.contains(x, y)) {
				return 0;
			}
			boolean left = x < width / 2f;
			if (leftRightAllNextPage) {
				return 1;
			}
			if (flipDirection == 1) {
				left = !left;
			}
			return left ? -1 : 1;
		}

		void toggleMenu() {
			menuShowing = !menuShowing;
			if (actionListener != null) {
				actionListener.setEnabled(menuShowing);
			}
		}
	}
}
