package com.netease.snailread.view.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.log.LogUtil;
import com.netease.snailread.R;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookDataManager;
import com.netease.snailread.book.model.BookMark;
import com.netease.snailread.book.model.BookPageInfo;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.TouchResult;
import com.netease.snailread.book.page.BookPageFactory;
import com.netease.snailread.book.util.DimenUtil;
import com.netease.snailread.book.var.BookConfig;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookStateStore;
import com.netease.snailread.convert.IdConverter;
import com.netease.snailread.entity.ReadingRecord;
import com.netease.snailread.manager.LoginManager;
import com.netease.snailread.manager.ReadTimeManager;
import com.netease.snailread.request.BookEventListener;
import com.netease.snailread.request.RequestManager;
import com.netease.snailread.util.FileUtil;
import com.netease.snailread.util.SettingUtil;
import com.netease.snailread.util.ToastUtil;
import com.netease.snailread.view.DialogFactory;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.view.book.anim.CoverPageAnimation;
import com.netease.snailread.view.book.anim.CurlPageAnimation;
import com.netease.snailread.view.book.anim.NoPageAnimation;
import com.netease.snailread.view.book.anim.PageAnimation;
import com.netease.snailread.view.book.anim.PullDownView;
import com.netease.snailread.view.book.anim.SimulationPageAnimation;
import com.netease.snailread.view.book.anim.SlidePageAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages are drawn straight onto the surface. During a turn, the current and neighbouring pages are
 * rendered into two off-screen bitmaps that the active animation composes.
 */
@SuppressLint("NewApi")
public class BookPageView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, PageAnimation.PageAnimationListener, PullDownView.PullDownListener {

	class LoadBookTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {

			// Exceptions are ignored here, so a dialog that cannot be shown (for example while the
			// activity is finishing) does not stop the load.
			try {
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					loadingDialog = LoadingDialog.create(context);
					loadingDialog.setCancelable(false);
					loadingDialog.show();
				}
			} catch (Exception e) {
				// ignore
			}
		}

		/**
		 * Runs on a worker thread: openBook and initBookState must not touch views. A result of -1
		 * from openBook means failure, and an empty cache directory left behind is removed.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = false;
			if (pageFactory.openBook() == -1) {
				try {
					// 打开失败时，清理下目录
					deleteEmptyCacheDir();
				} catch (Exception e) {
					// ignore
				}
				result = false;
			} else {
				initBookState();
				result = true;
			}
			return result;
		}

		/**
		 * loading and loaded are set whatever the result, so isReady becomes true even after a
		 * failed open.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			if (loadingDialog != null) {
				try {
					loadingDialog.dismiss();
					loadingDialog = null;
				} catch (Exception e) {
					// ignore
				}
			}
			if (result) {
				contentLoaded = true;
				setBookTitle(bookEntry.getTitle());
				updateSpecialPage();
				// A remark edited before the book finished loading was parked in pendingRemark by
				// onRemarkEdited. It is applied here, once pages exist.
				if (pendingRemark != null) {
					pageFactory.setRemark(pendingRemark); // 设置锚点
					pageFactory.finishSelection();
					pageFactory.clearSelection();
					pendingRemark = null;
					selecting = false;
				}
				renderPage();
				// Remark ids are requested only on the first load. A reload just clears the
				// reloadPending flag.
				if (!reloadPending) {
					loadRemarkId();
				} else {
					reloadPending = false;
				}
			} else {
				showOpenFailDialog();
			}
			loading = false;
			loaded = true;
		}
	}
	
	private int animationType;
	
	Context context;
	private PullDownView pullDownView;
	private int pullDownDistance = 100;        //下拉视图的改变界限
	private boolean pullDownStarted = false;
	private boolean pullUpStarted = false;
	private LoadingDialog loadingDialog;
	private boolean contentLoaded;//是否加载了文件
	private boolean loading;
	private boolean loaded = false;
	private boolean suspended = false;       // 页面挂起
	private int viewWidth;
	private int viewHeight; 

	boolean selecting;                       // 是否为选择状态
	private boolean forceClose = false;
	private boolean ignoreTouch;
	private boolean longPressed = false;

	// 弹出框
	Dialog commentDialog; // 划线评论
	Dialog noteDialog;// 查看笔记
	
	PageAnimation pageAnimation;             // 当前动画效果
	RectF centerArea;                        // 中央区域
	private GestureDetector gestureDetector;
	private BookEventListener serverListener = new BookPageRequestListener(this);
	
	// 画布
	private SurfaceHolder surfaceHolder;
	private Canvas curPageCanvas;
	private Canvas nextPageCanvas;
	private Bitmap curPageBitmap;
	private Bitmap nextPageBitmap;
	private Drawable themeDrawable;
	private int themeColor;
	private PaintFlagsDrawFilter drawFilter;
	BookPageFactory pageFactory;
	private boolean pendingRefresh;
	
	// 处理中的任务ID
	int readProgressRequestId = -1;
	int saveProgressRequestId = -1;
	int bookMarkRequestId = -1;
	int noteRequestId = -1;
	int commentRequestId = -1;
	int remarkRequestId = -1;   // 笔记
	int syncRequestId = -1;
	
	boolean paused = false;
	boolean pendingProgressShow = false;
	BookEntry bookEntry;
	
	ViewActionListener actionListener;
	BookImageClickListener bookImageClickListener;
	// 当前笔记
	BookTag pendingRemark = null;
	// 当前阅读状态
	BookState currentState;
	// 服务器的阅读状态
	BookState serverState;
	ReadingRecord localRecord;
	
	// 临时变量
	Rect pageRect; // 选中区域
	Rect chapterRect;
	Rect commentRect; // 划线弹窗区域
	boolean moveAllowed;//是否执行移动翻页
	boolean touchLocked;
	boolean touchIntercepted; // 截断默认滑动事件
	private float downX = 0f;
	private float downY = 0f;
	private boolean pullDownAllowed = true;
	private int touchSlop;
	Rect noteRect; // 笔记弹窗区域
	boolean reloadPending = false;
	boolean previewMode;//是否正处于预览状态
	/**
	 * Request id to chapter id for every chapter requested by this view.
	 */
	Map<Integer, String> loadedChapters = new HashMap<Integer, String>();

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

	/**
	 * Leaving suspension clears the cache and reloads the book.
	 */
	public void resume() {

		suspended = false;
		stopReading();
	}

	/**
	 * This must be called before the surface reports its size, because updateSize, setTheme and
	 * the load task all use pageFactory. Theme -1 selects night mode.
	 */
	public void setBookPageFactoryImpl(BookPageFactory bookPageFactory) {

		this.pageFactory = bookPageFactory;
		pageFactory.setPreviewMode(previewMode);
		pageFactory.setTagUnderlineHeight(context.getResources().getDimension(R.dimen.book_tag_underline_height));
		pageFactory.setStatusTextSize(context.getResources().getDimension(R.dimen.book_status_textsize));
		pageFactory.setLeftPadding(context.getResources().getDimension(R.dimen.book_pageview_leftpadding));
		pageFactory.setRightPadding(context.getResources().getDimension(R.dimen.book_pageview_rightpadding));
		pageFactory.setTopPadding(context.getResources().getDimension(R.dimen.book_pageview_toppadding));
		pageFactory.setBottomPadding(context.getResources().getDimension(R.dimen.book_pageview_bottompadding));
		pageFactory.setChapterFirstPageTopPadding(context.getResources().getDimension(R.dimen.book_pageview_chapter_first_page_toppadding));
		pageFactory.setImageFrameWidth(context.getResources().getDimension(R.dimen.book_perfect_normal_image_frame_width));
		pageFactory.setTitlePagePadding(context.getResources().getDimension(R.dimen.book_title_page_left_padding), context.getResources().getDimension(R.dimen.book_title_page_right_padding), context
				.getResources().getDimension(R.dimen.book_title_page_top_padding), context.getResources().getDimension(R.dimen.book_title_page_bottom_padding));
		pageFactory.setTitlePageLineGap(context.getResources().getDimension(R.dimen.book_title_page_line_gap));
		pageFactory.setTitleDottedLineGap(context.getResources().getDimension(R.dimen.book_title_and_dotted_line_gap));
		pageFactory.setSize(viewWidth, viewHeight);
		updateTextMetrics(BookConfig.getFontLevel(context));
		if (BookConfig.isNightMode(context)) {
			setTheme(-1);
		} else {
			setTheme(BookConfig.getTheme(context));
		}
	}
	
	/**
	 * 设置预览模式
	 */
	public void setPreviewMode(boolean previewMode) {
		
		this.previewMode = previewMode;
		if (pageFactory != null) {
			pageFactory.setPreviewMode(previewMode);
		}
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

		RequestManager.getInstance().addListener(serverListener);

		switch (BookConfig.getPageAnimation(context)) {
		case 0:
			// animationType uses its own numbering: config 0 is Cover (type 0), 1 is Curl (type
			// 2), 2 is Slide (type 3) and 3 is Simulation (type 1). Animations are created here at
			// size 0. updateSize gives them the real size later.
			if (animationType != 0 || pageAnimation == null) {
				pageAnimation = new CoverPageAnimation(context, viewWidth, viewHeight);
				pageAnimation.setListener(this);
			}
			animationType = 0;
			break;
		case 1:
			if (animationType != 2 || pageAnimation == null) {
				pageAnimation = new CurlPageAnimation(context, viewWidth, viewHeight);
				pageAnimation.setListener(this);
			}
			animationType = 2;
			break;
		case 2:
			if (animationType != 3 || pageAnimation == null) {
				pageAnimation = new SlidePageAnimation(context, viewWidth, viewHeight);
				pageAnimation.setListener(this);
			}
			animationType = 3;
			break;
		case 3:
			if (animationType != 1 || pageAnimation == null) {
				pageAnimation = new SimulationPageAnimation(context, viewWidth, viewHeight);
				pageAnimation.setListener(this);
			}
			animationType = 1;
			break;
		default:
			break;
		}
		pullDownView = new PullDownView(context);
		pullDownView.setPullDownListener(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This replaces the initial 100 with 90 dp.
		pullDownDistance = DimenUtil.dipToPx(context, 90);
	}
	
	public void setBookEntry(BookEntry bookEntry) {
		
		this.bookEntry = bookEntry;
	}

	public void setViewActionListener(ViewActionListener actionListener) {

		this.actionListener = actionListener;
	}

	private void initBookState() {

		// The stored state is copied only once per view instance, so later reloads keep the
		// progress held in memory. A book with no stored state starts at chapter 0, offset 0.
		// pagePercent is recomputed by the factory, not copied.
		if (currentState == null) {
			currentState = new BookState();
			BookState bookState = BookStateStore.getBookState(bookEntry.getBookId());
			if (bookState == null) {
				currentState.bookId = bookEntry.getBookId();
				currentState.chapterIndex = 0;
				currentState.paragraphIndex = 0;
				currentState.charOffset = 0;
				currentState.updateTime = 0;
				currentState.pagePercent = 0;
				currentState.noteModifyTime = 0;
			} else {
				currentState.bookId = bookEntry.getBookId();
				currentState.chapterId = bookState.chapterId;
				currentState.chapterIndex = bookState.chapterIndex;
				currentState.chapterPosition = bookState.chapterPosition;
				currentState.bookPercent = bookState.bookPercent;
				currentState.paragraphIndex = bookState.paragraphIndex;
				currentState.charOffset = bookState.charOffset;
				currentState.updateTime = bookState.updateTime;
				currentState.pagePercent = pageFactory.computePagePercent(bookState);
				currentState.noteModifyTime = bookState.noteModifyTime;
			}
		}
	}
	
	/**
	 * The argument uses the config numbering (0 Cover, 2 Slide, 3 Simulation). Any other value
	 * leaves pageAnimation null. updateSize only acts if the view size differs from the stored
	 * one.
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
			this.pageAnimation.setListener(this);
			if (animationType == 1) {
				updateSize(getWidth(), getHeight());
			}
			animationType = 0;
			break;
		case 2:
			this.pageAnimation = new SlidePageAnimation(context, viewWidth, viewHeight);
			this.pageAnimation.setListener(this);
			if (animationType == 1) {
				updateSize(getWidth(), getHeight());
			}
			animationType = 3;
			break;
		case 3:
			// setTheme only touches the animation that exists at that time, so a newly created
			// Simulation animation is given the size, theme colour and drawable directly.
			this.pageAnimation = new SimulationPageAnimation(context, viewWidth, viewHeight);
			this.pageAnimation.setListener(this);
			this.pageAnimation.setSize(viewWidth, viewHeight);
			this.pageAnimation.setThemeColor(themeColor);
			this.pageAnimation.setThemeDrawable(themeDrawable);
			animationType = 1;
			updateSize(getWidth(), getHeight());
			break;
		default:
			break;
		}
		renderPage();
	}
	
	public void setOnClickBookImageListener(BookImageClickListener bookImageClickListener) {
		
		this.bookImageClickListener = bookImageClickListener;
	}

	public void setBookTitle(String title) {
		String tempTitle = title;
		if (!TextUtils.isEmpty(title) && title.length() > 11) {
			tempTitle = title.substring(0, 10) + "...";
		}
	}

	private boolean updateSize(int width, int height) {

		boolean handled = false;
		// This returns false both when the size is unchanged and when allocation fails. It returns
		// true only once both page bitmaps and canvases exist. pageFactory must already be set,
		// since it is used right away.
		if (viewWidth == width && viewHeight == height) {
			return handled;
		}
		viewWidth = width;
		viewHeight = height;
		pageFactory.setSize(viewWidth, viewHeight);
		updateTextMetrics(BookConfig.getFontLevel(context));
		// Taps in the middle quarter of the width count as centre taps. For 1080 px that is 405 to
		// 675.
		centerArea.set((viewWidth * 3) / 8, 0, (viewWidth * 5) / 8, viewHeight);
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
					LogUtil.error("BookPageView", "new mCurPageBitmap fail = " + e.getMessage());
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
					LogUtil.error("BookPageView", "new mNextPageBitmap fail = " + e.getMessage());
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
	 * Setting loading first makes onTouch ignore input until the new load finishes. contentLoaded
	 * stays true, so surfaceChanged does not start a second load.
	 */
	public void stopReading() {

		loading = true;
		pageAnimation.abortAnimation();
		releaseCache();
		startLoadTask();
	}

	/**
	 * This is true only after at least one load has finished and no reload is running.
	 */
	public boolean isReady() {

		return loaded && !loading;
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

	public void saveAndRelease() {
		saveReadingProgress();
		pageFactory.release();
	}

	public void releaseCache() {
		pageFactory.clearCache();
	}
	
	/**
	 * This removes the request listener registered in initView.
	 */
	public void destroy() {

		if (syncRequestId != -1) {
			RequestManager.getInstance().cancel(syncRequestId);
		}
		RequestManager.getInstance().removeListener(serverListener);
		pageAnimation.abortAnimation();
		pageFactory.destroy();
		recycleBitmaps();
	}

	public void setBatteryPercentage(float batteryInfo) {
		pageFactory.setBatteryPercentage(batteryInfo);
	}
	
	public void setShowStatusInfo(boolean show) {
		pageFactory.setShowStatusInfo(show);
		renderPage();
	}

	public void setNightMode(boolean on) {
		int theme = on ? -1 : BookConfig.getTheme(context);
		applyTheme(theme);
	}

	public float getPercentage() {

		return pageFactory.getPercentage();
	}

	public void seekToPercent(float progress, boolean save) {

		pageFactory.seekToPercent(progress, save);
		updateSpecialPage();
		renderPage();
	}

	public void setLineSpacing(int value) {

		pageFactory.setLineSpacingLevel(value);
		updateSpecialPage();
		renderPage();
	}
	

	public void setDrawBookMark(boolean bookmark) {

		pageFactory.setDrawBookMark(bookmark);
		renderPage();
	}

	private void setTheme(int theme) {
		int nightMode = -1;
		int drawable = R.drawable.book_page_bg_back;
		pageFactory.setBookMarkDrawable(context.getResources().getDrawable(R.drawable.text_ic_bookmark));
		// Theme -1 is night mode and returns early. In the day branch the local named nightMode
		// holds the theme's selection colour, which becomes the highlight colour. Unknown themes
		// use theme 0's colours with the default background.
		if (theme == -1) {
			pageFactory.setNightMode(true);
			int cursorColor = context.getResources().getColor(R.color.book_curl_theme_night_color);
			int statusTextColor = context.getResources().getColor(R.color.book_status_textcolor_black);
			pageFactory.setThemeColor(cursorColor);
			pageFactory.setStatusTextColor(statusTextColor);
			pageFactory.setLeftCursorDrawable(context.getResources().getDrawable(R.drawable.cursor_handle_left));
			pageFactory.setRightCursorDrawable(context.getResources().getDrawable(R.drawable.cursor_handle_right));
			pageFactory.setRemarkDrawable(context.getResources().getDrawable(R.drawable.book_menu_ic_remarks));
			pageFactory.setTagBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_ic_tag_black));
			pageFactory.setBatteryBackground(context.getResources().getDrawable(R.drawable.textbook_ic_power_bgbg_black));
			pageFactory.setBatteryForeground(context.getResources().getDrawable(R.drawable.textbook_ic_power_fgbg_black));
			pageFactory.setImageFrameColor(context.getResources().getColor(R.color.book_perfect_normal_image_frame_color_black));
			pageFactory.setSearchHighlightColor(context.getResources().getColor(R.color.book_search_highlight_color_black));
			pageFactory.setTitlePageBackgroundColor(context.getResources().getColor(R.color.book_title_page_background_color_black));
			pageFactory.setImageShadowColor(context.getResources().getColor(R.color.book_image_shadow_color_black));
			pageFactory.setTextColor(context.getResources().getColor(R.color.book_content_textcolor_black));
			pageFactory.setTitleTextColor(context.getResources().getColor(R.color.book_content_title_textcolor_black));
			pageFactory.setMarkColor(context.getResources().getColor(R.color.book_mark_color_black));
			pageFactory.setHighlightColor(context.getResources().getColor(R.color.book_highlight_color_black));
			pageFactory.setSelectedColor(context.getResources().getColor(R.color.book_selected_color_black));
			pageFactory.setDotBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.but_dot_normal_black));
			themeColor = context.getResources().getColor(R.color.book_curl_theme_night_color);
			pageAnimation.setThemeColor(themeColor);
			themeDrawable = context.getResources().getDrawable(R.drawable.book_bg_black_back);
			pageAnimation.setThemeDrawable(themeDrawable);

			pullDownView.setTextColor(context.getResources().getColor(R.color.book_pull_down_word_color_black));
			pullDownView.setPanelColor(context.getResources().getColor(R.color.book_pull_down_background_color_black));
			pullDownView.setBookMarkBitmaps(BitmapFactory.decodeResource(context.getResources(), R.drawable.text_ic_bookmark), BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark_empty));
			pullDownView.setPullDownArrow(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_pull_down_arrow_black));
			pullDownView.applyTheme();
			return;
		}
		int bodyColor = -1;
		int cursorColor = -1;
		int statusTextColor = -1;
		pageFactory.setNightMode(false);
		switch (theme) {
		case 0:
			bodyColor = context.getResources().getColor(R.color.book_theme_0_text_color);
			cursorColor = context.getResources().getColor(R.color.book_curl_theme_0_color);
			statusTextColor = context.getResources().getColor(R.color.book_theme_0_status_color);
			nightMode = context.getResources().getColor(R.color.book_theme_0_selection_color);
			break;
		case 2:
			drawable = R.drawable.book_page_bg1_back;
			bodyColor = context.getResources().getColor(R.color.book_theme_2_text_color);
			cursorColor = context.getResources().getColor(R.color.book_curl_theme_2_color);
			statusTextColor = context.getResources().getColor(R.color.book_theme_2_status_color);
			nightMode = context.getResources().getColor(R.color.book_theme_2_selection_color);
			break;
		case 3:
			drawable = R.drawable.book_page_bg3_back;
			bodyColor = context.getResources().getColor(R.color.book_theme_3_text_color);
			cursorColor = context.getResources().getColor(R.color.book_curl_theme_3_color);
			statusTextColor = context.getResources().getColor(R.color.book_theme_3_status_color);
			nightMode = context.getResources().getColor(R.color.book_theme_3_selection_color);
			break;
		case 1:
			drawable = R.drawable.book_page_bg4_back;
			bodyColor = context.getResources().getColor(R.color.book_theme_1_text_color);
			cursorColor = context.getResources().getColor(R.color.book_curl_theme_1_color);
			statusTextColor = context.getResources().getColor(R.color.book_theme_1_status_color);
			nightMode = context.getResources().getColor(R.color.book_theme_1_selection_color);
			break;
		case 4:
			drawable = R.drawable.book_page_bg5_back;
			bodyColor = context.getResources().getColor(R.color.book_theme_4_text_color);
			cursorColor = context.getResources().getColor(R.color.book_curl_theme_4_color);
			statusTextColor = context.getResources().getColor(R.color.book_theme_4_status_color);
			nightMode = context.getResources().getColor(R.color.book_theme_4_selection_color);
			break;
		default:
			bodyColor = context.getResources().getColor(R.color.book_theme_0_text_color);
			cursorColor = context.getResources().getColor(R.color.book_curl_theme_0_color);
			statusTextColor = context.getResources().getColor(R.color.book_theme_0_status_color);
			nightMode = context.getResources().getColor(R.color.book_theme_0_selection_color);
			break;
		}
		pageFactory.setThemeColor(cursorColor);
		pageFactory.setStatusTextColor(statusTextColor);
		pageFactory.setLeftCursorDrawable(context.getResources().getDrawable(R.drawable.cursor_handle_left));
		pageFactory.setRightCursorDrawable(context.getResources().getDrawable(R.drawable.cursor_handle_right));
		pageFactory.setRemarkDrawable(context.getResources().getDrawable(R.drawable.book_menu_ic_remarks));
		pageFactory.setTagBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_ic_tag));
		pageFactory.setBatteryBackground(context.getResources().getDrawable(R.drawable.textbook_ic_power_bgbg));
		pageFactory.setBatteryForeground(context.getResources().getDrawable(R.drawable.textbook_ic_power_fgbg));
		pageFactory.setImageFrameColor(context.getResources().getColor(R.color.book_perfect_normal_image_frame_color));
		pageFactory.setSearchHighlightColor(context.getResources().getColor(R.color.book_search_highlight_color));
		pageFactory.setTitlePageBackgroundColor(context.getResources().getColor(R.color.book_title_page_background_color));
		pageFactory.setImageShadowColor(context.getResources().getColor(R.color.book_image_shadow_color));
		pageFactory.setTextColor(bodyColor);
		pageFactory.setTitleTextColor(bodyColor);
		pageFactory.setMarkColor(context.getResources().getColor(R.color.book_mark_color));
		pageFactory.setHighlightColor(nightMode);
		pageFactory.setSelectedColor(context.getResources().getColor(R.color.book_selected_color));
		pageFactory.setDotBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.but_dot_normal_black));
		themeColor = cursorColor;
		pageAnimation.setThemeColor(themeColor);
		themeDrawable = context.getResources().getDrawable(drawable);
		pageAnimation.setThemeDrawable(themeDrawable);
		pullDownView.setTextColor(context.getResources().getColor(R.color.book_pull_down_word_color));
		pullDownView.setPanelColor(context.getResources().getColor(R.color.book_pull_down_background_color));
		pullDownView.setBookMarkBitmaps(BitmapFactory.decodeResource(context.getResources(), R.drawable.text_ic_bookmark), BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark_empty));
		pullDownView.setPullDownArrow(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_pull_down_arrow));
		// Only the day branch sets the slide-up arrow and logo.
		pullDownView.setSlideUpArrow(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_slideup_arrow));
		pullDownView.setLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_illustration));
		pullDownView.applyTheme();
		return;
	}

	public void applyTheme(int theme) {
		setTheme(theme);
		renderPage();
	}

	public void applyFontLevel(int fontLevel) {
		// Relayout and redraw happen only when spacing or size actually changed.
		if (updateTextMetrics(fontLevel)) {
			Log.e("BookPageView", "inside level=" + fontLevel);
			pageFactory.relayout();
			renderPage();
		}
	}

	/**
	 * Levels 0 to 5 are supported, and anything else falls back to level 1. Both setters run
	 * before the results are combined, so a change in one is never skipped by short-circuiting.
	 * true means the layout must be redone.
	 */
	public boolean updateTextMetrics(int fontLevel) {
		float fontsize;
		float lineSpace;
		switch (fontLevel) {
		case 0:
			fontsize = context.getResources().getDimension(R.dimen.book_text_size_0);
			lineSpace = context.getResources().getDimension(R.dimen.line_space_size_0);
			break;
		case 1:
			fontsize = context.getResources().getDimension(R.dimen.book_text_size_1);
			lineSpace = context.getResources().getDimension(R.dimen.line_space_size_1);
			break;
		case 2:
			fontsize = context.getResources().getDimension(R.dimen.book_text_size_2);
			lineSpace = context.getResources().getDimension(R.dimen.line_space_size_2);
			break;
		case 3:
			fontsize = context.getResources().getDimension(R.dimen.book_text_size_3);
			lineSpace = context.getResources().getDimension(R.dimen.line_space_size_3);
			break;
		case 4:
			fontsize = context.getResources().getDimension(R.dimen.book_text_size_4);
			lineSpace = context.getResources().getDimension(R.dimen.line_space_size_4);
			break;
		case 5:
			fontsize = context.getResources().getDimension(R.dimen.book_text_size_5);
			lineSpace = context.getResources().getDimension(R.dimen.line_space_size_5);
			break;
		default:
			fontsize = context.getResources().getDimension(R.dimen.book_text_size_1);
			lineSpace = context.getResources().getDimension(R.dimen.line_space_size_1);
			break;
		}
		boolean spaceChanged = pageFactory.setLineSpace(lineSpace);
		boolean fontsizeChanged = pageFactory.setTextSize(fontsize);
		return spaceChanged || fontsizeChanged;
	}

	private void showOpenFailDialog() {

		try {
			Dialog dialog = DialogFactory.createDialog(context, -1, R.string.main_shortcut_title, R.string.book_open_fail, -1, -1, R.string.common_positive_btn_text,
					new OpenFailDialogListener(this));
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadRemarkId() {

		if (remarkRequestId == -1) {
			remarkRequestId = RequestManager.getInstance().requestBookTags(bookEntry.getBookId());
		}
	}

	final void getReadProgressFromServer() {

		//获取服务器端进度检查是否需要提示跳转
		if (LoginManager.getInstance().isLoggedIn()) {
			List<String> bookIds = new ArrayList<String>();
			bookIds.add(bookEntry.getBookId());
			readProgressRequestId = RequestManager.getInstance().requestReadProgress(bookIds);
		}
	}

	void saveReadingProgress() {

		// Any save still in flight is cancelled, so only the newest progress gets uploaded.
		if (saveProgressRequestId != -1) {
			RequestManager.getInstance().cancel(saveProgressRequestId);
			saveProgressRequestId = -1;
		}
		//上传阅读进度
		ReadingRecord currentRecord = new ReadingRecord();
		currentRecord.time = System.currentTimeMillis();
		currentRecord.bookId = bookEntry.getBookId();
		currentRecord.chapterId = getCurrentTocChapterId();
		currentRecord.chapterPercent = getCurrentPagePercent();
		currentRecord.bookPercent = getPercentage();
		// Nothing is uploaded without a book id, or while the chapter id is empty or "0".
		if (!TextUtils.isEmpty(currentRecord.bookId) && !TextUtils.isEmpty(currentRecord.chapterId) && !currentRecord.chapterId.equals("0")) {
			saveProgressRequestId = RequestManager.getInstance().saveReadProgress(currentRecord);
		}
	}

	final void getBookMarkFromServer() {

		// 获取服务器端书签
		if (LoginManager.getInstance().isLoggedIn()) {
			bookMarkRequestId = RequestManager.getInstance().requestBookMarks(bookEntry.getBookId());
		}
	}

	public boolean hasBookMark() {
		return bookMarkRequestId != -1;
	}

	final void getBookNoteFromServer() {

		// 获取服务器端笔记
		if (LoginManager.getInstance().isLoggedIn()) {
			// Notes are fetched as changes since the last note modification time. Without one, the
			// per-user last sync time is used instead.
			long lastModifyTime = currentState != null ? currentState.noteModifyTime : 0;
			if (lastModifyTime <= 0) {
				lastModifyTime = IdConverter.getLastSyncTime(LoginManager.getInstance().getUserId());
			}
			noteRequestId = RequestManager.getInstance().requestBookNotes(lastModifyTime, bookEntry.getBookId());
		}
	}

	public String getCurrentTocChapterId() {
		return pageFactory.getCurrentTocChapterId();
	}

	public String getCurrentChapterName() {
		return pageFactory.getCurrentChapterName();
	}

	public void jumpToOffset(String chapterId, int index, boolean showAnim) {
		pageFactory.jumpToOffset(chapterId, index, showAnim);
		updateSpecialPage();
		renderPage();
	}

	public void jumpToChapter(String chapterId, boolean showAnim) {

		pageFactory.jumpToChapter(chapterId, showAnim);
		updateSpecialPage();
		renderPage();
	}

	public void jumpToRange(String chapterId, int paragraph, int start, int end, boolean needTag, boolean showAnim) {

		pageFactory.jumpToRange(chapterId, paragraph, start, end, needTag, showAnim);
		updateSpecialPage();
		renderPage();
	}

	public void stopSelection() {

		pageFactory.stopSelection();
		renderPage();
	}

	public void refreshPage() {
		renderPage();
	}

	public BookMark getBookMark() {
		return pageFactory.getBookMark();
	}

	/**
	 * The page is redrawn only when the factory reports a change. Exceptions count as no change.
	 */
	public boolean toggleBookMark() {
		boolean marked = false;
		try {
			marked = pageFactory.toggleBookMark();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (marked) {
			renderPage();
		}
		return marked;
	}

	public boolean toggleNote() {

		boolean noted = pageFactory.toggleNote();
		if (noted) {
			renderPage();
		}
		return noted;
	}

	public boolean isTextSelected() {    // 是否选中了文字
		return pageFactory.isTextSelected();
	}

	public void turnToPrev() {
		pageAnimation.turnToPrev();
	}

	public void turnToNext() {
		pageAnimation.turnToNext();
	}

	/**
	 * 渲染
	 */
	final void renderPage() {
		if (surfaceHolder == null) {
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
			pageFactory.drawPage(canvas);
		} catch (Exception e) {
			LogUtil.error("BookPageView", "renderPage error: " + e.getMessage());
		} finally {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public boolean prepareFrame() {

		boolean turned = false;
		Bitmap bpPrev = null;
		Bitmap bpNext = null;
		// The word count is read before any drawing, so it belongs to the page being turned away
		// from.
		int wordCount = pageFactory.getPageWordCount();
		// Direction 1 turns back. In both branches the current page is drawn into curPageBitmap
		// and the neighbour into nextPageBitmap, so one spare bitmap serves as either the previous
		// or the next page.
		if (pageAnimation.getDirection() == 1) {
			if (pageFactory.isFirstPage()) { // 已经到起点，不再执行上一页
				return turned;
			}
			bpPrev = nextPageBitmap;
			// 执行上一页
			pageFactory.drawPage(curPageCanvas);
			turned = pageFactory.drawPrevPage(nextPageCanvas);
			if (!turned) {
				bpPrev = null;
			}
		} else {
			if (pageFactory.isLastPage()) { // 已经到结束，不再执行下一页
				return turned;
			}
			bpNext = nextPageBitmap;
			// 执行下一页
			pageFactory.drawPage(curPageCanvas);
			turned = pageFactory.drawNextPage(nextPageCanvas);
			if (!turned) {
				bpNext = null;
			}
		}
		pageAnimation.setPageBitmaps(bpPrev, curPageBitmap, bpNext);
		long current = System.currentTimeMillis();
		// Words of the page being left count toward the reading total only if it stayed on screen
		// 5 to 90 seconds since the last page change. At 3 s it is treated as skimmed, at 2
		// minutes as idle. lastTurnTime is reset in updateSpecialPage.
		if (current - lastTurnTime >= 5000 && current - lastTurnTime <= 90000) {
			readWordCount += wordCount;
		}
		// This returns false only at the first or last page. If drawing the neighbour fails, the
		// frame still counts as prepared and the missing side is passed as null.
		return true;
	}

	@Override
	public void drawTurnFrame() {
		if (surfaceHolder == null) {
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
			LogUtil.error("BookPageView", "onTurnPageDoing error = " + e.getMessage());
		} finally {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void onTurnResult(int action, PageAnimation.TurnResult result) {
		try {
			// Action 1 is a turn back and 2 a turn forward. Any exception from the listener calls
			// or the factory skips the remaining steps, including the redraw, and is only printed.
			if (result == PageAnimation.TurnResult.TURNSUCCESS) {// 翻页成功
				if (!ReadTimeManager.getInstance().hasReadTime()) {
					ToastUtil.show(context, R.string.activity_readbook_time_null);
					actionListener.onReadTimeUnavailable(action == 1, getPercentage());
				} else {
					actionListener.onPageTurned();
				}
				if (action == 1) {
					pageFactory.onTurnedPrev();
				} else if (action == 2) {
					pageFactory.onTurnedNext();
				}
				updateSpecialPage();
			} else if (result == PageAnimation.TurnResult.TURNOVER) {// 翻页失败，已到达首页或尾部
				if (action == 1) {
					//提示用户 到达首页
					ToastUtil.show(context, R.string.book_reach_first_page);
				} else if (action == 2 && actionListener != null) {
					actionListener.onReachEnd();
				}
			}
			renderPage();
			// This is set when a selection drag turned the page. The selection rectangle is
			// recomputed on the new page only after the turn has finished.
			if (pendingRefresh) { // 执行页内刷新时
				pendingRefresh = false;
				pageRect = pageFactory.getSelectionRect();
				notifyPositionChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		LogUtil.debug("BookPageView", "surfaceCreated");
		surfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		LogUtil.debug("BookPageView", "surfaceChanged");
		// Size is applied before the load starts, so the factory already has page dimensions. A
		// suspended view keeps its size but neither loads nor draws.
		updateSize(width, height);
		if (suspended) {
			return;
		}
		// The loading flag ensures only one load task starts across repeated surface changes.
		if (!contentLoaded && !loading) {
			loading = true;
			startLoadTask();
		}
		renderPage();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		LogUtil.debug("BookPageView", "surfaceDestroyed");
		surfaceHolder = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean handled = true;
		if (!contentLoaded || loading) {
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
			if (actionListener != null && actionListener.isMenuShowing()) { 
				actionListener.hideMenu();
				touchIntercepted = true;
				touchLocked = false;
			} else {
				touchIntercepted = false;
				touchLocked = true;
			}
		}

		if (selecting) { // 选中状态
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A touch outside the selection (or with forceClose) ends selection mode. Drag
				// mode 2 is finished before the selection is cleared. The down is reported as not
				// consumed.
				if (forceClose || !pageFactory.isInSelection(event.getX(), event.getY())) {
					if (pageFactory.getDragMode() == 2) {
						pageFactory.finishSelection();
					}
					pageFactory.clearSelection();
					selecting = false;
					renderPage();
					return false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 移动
				try {
					TouchResult result = new TouchResult();
					pageFactory.hitTest(event.getX(), event.getY(), result);
					pageFactory.setDragging(true);
					// The drag reached a page edge. The selection is extended across the turn and
					// the cursor on the side being left is hidden. pendingRefresh makes
					// onTurnResult report the new selection rectangle once the turn ends.
					if (result.turnPage) { // 翻页
						ignoreTouch = true;
						pageFactory.setDragging(false);
						boolean changed = pageFactory.extendSelection(result.forward);// 处理选择操作
						if (result.forward) {
							pageFactory.setStartCursorVisible(false);
							pageAnimation.turnToNext();
						} else {
							pageFactory.setEndCursorVisible(false);
							pageAnimation.turnToPrev();
						}
						pageFactory.updateCursor(event.getX(), event.getY());	 // 重新为编辑点赋值
						if (changed && pageFactory.getSelectionMode() == 2 && pageFactory.getDragMode() == 0) { // 翻页结束后执行页内刷新
							pendingRefresh = true; 
						}
						return handled;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pageFactory.setDragging(false);
				// On release, selection mode 0 is promoted to 2. The selection rectangle is
				// reported only for selection mode 2 with drag mode 0.
				if (pageFactory.getSelectionMode() == 0) {
					pageFactory.setSelectionMode(2);
				}
				pageFactory.updateCursor(event.getX(), event.getY());
				if (pageFactory.getSelectionMode() == 2 && pageFactory.getDragMode() == 0) {
					pageRect = pageFactory.getSelectionRect();
					notifyPositionChanged();
				}
			}
			renderPage();
			return handled;
		}
		if (handleSelectionTouch(event)) {
			return handled;
		}
		gestureDetector.onTouchEvent(event);
		// Move events reach the animations only while moveAllowed is set. A gesture that began by
		// hiding the menu (touchIntercepted) never reaches them.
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
				if (previewMode) {
					pullDownAllowed = false;
				}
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
				else {
					pageAnimation.handleTouch(event);
				}
				pullDownAllowed = false;

			}
			else if(event.getAction() ==  MotionEvent.ACTION_UP) {
				if (pullDownStarted || pullUpStarted) {
					pullDownView.handleTouch(event);
				} else {
					pageAnimation.handleTouch(event);
				}
				pullDownAllowed = true;
			}
		}
		return handled;
	}

	private void notifyPositionChanged() {

		if (actionListener != null) {
			actionListener.onSelectionChanged(getWidth(), getHeight(), pageRect, pageFactory.getSelectionInfo());
		}
	}

	final void notifyPageChanged() {

		if (actionListener != null) {
			actionListener.onSelectionChanged(getWidth(), getHeight(), pageRect, pageFactory.getCurrentRemark());
		}
	}

	final void notifyTocChanged() {

		List<String> toc = pageFactory.getTocList();
		String currentChapterName = pageFactory.getTocTitle();
		if (actionListener != null) {
			actionListener.onTocClicked(currentChapterName, toc, getWidth(), getHeight(), chapterRect);
		}
	}

	private boolean handleSelectionTouch(MotionEvent event) {

		boolean handled = false;
		// A tag tap must start and end inside the selected area. A press that started there keeps
		// consuming moves. A release outside returns false, so the event falls through to the
		// normal gesture handling. The pressed flag is always cleared on ACTION_UP.
		if (pageFactory.isInTagArea(event.getX(), event.getY())) { // 处理弹窗操作
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (pageFactory.isInSelectedArea(event.getX(), event.getY())) {  // 位于当前选中区域
					pageFactory.setTagPressed(true);
					handled = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (pageFactory.isTagPressed()) {
					handled = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!pageFactory.isTagPressed() || !pageFactory.isInSelectedArea(event.getX(), event.getY())) { // 已移动 或者不在范围内
					handled = false;
				} else {// 在点击区域内
					if (actionListener != null) {
						actionListener.onTagClicked();
					}
					handled = true;
				}
				pageFactory.setTagPressed(false);
			}
			if (handled) {
				renderPage();
			}
		}
		return handled;
	}

	public boolean isChapterLoaded() {  // 文章是否打开完成
		BookChapter chapter = pageFactory.getCurrentChapter();
		return chapter != null ? chapter.isLoaded() : false;
	}

	/**
	 * This reports true while the book is not yet ready, even when nothing was open.
	 */
	public boolean dismissPopups() {
		boolean popupDismissed = false;
		if (commentDialog != null) {
			commentDialog.dismiss();
			popupDismissed = true;
		}
		if (actionListener != null && actionListener.dismissPopup()) {
			popupDismissed = true;
		}
		if (!loaded || loading) {
			popupDismissed = true;
		}
		return popupDismissed;
	}

	/**
	 * Before loading finishes, the tag is kept in pendingRemark and applied by LoadBookTask. The
	 * selection is cleared in both cases.
	 */
	public void onRemarkEdited(int result, BookTag tag) {

		if (result == Activity.RESULT_OK && tag != null) {
			if (contentLoaded && !loading) {
				pendingRemark = null;
				pageFactory.setRemark(tag); // 设置锚点
				pageFactory.finishSelection();
			} else {
				pendingRemark = tag;
			}
		}
		if (noteDialog != null) {
			noteDialog.dismiss();
		}
		pageFactory.clearSelection();
		selecting = false;
		renderPage();
	}

	/**
	 * 删除空目录.
	 */
	private void deleteEmptyCacheDir() {

		// "/sdcard/books/a.epub" becomes "/sdcard/books/a" before the cache path is derived. A
		// path ending in "/" keeps any dot. The directory is removed only when empty, and list()
		// returning null is treated as empty.
		String bookFilePath = BookDataManager.getInstance().getBookFilePath();
		int lastDotIndex = bookFilePath.lastIndexOf('.');
		if ((lastDotIndex != -1) && !bookFilePath.endsWith("/")) {
			bookFilePath = bookFilePath.substring(0, lastDotIndex);
		}
		bookFilePath = FileUtil.getCachePath(bookFilePath);
		File cacheDir = new File(bookFilePath);
		if (!cacheDir.exists() || !cacheDir.isDirectory()) {
			return;
		}
		String[] paths = cacheDir.list();
		// transfered dir is empty,delete
		if (paths == null || paths.length == 0) {
			cacheDir.delete();
		}
	}

	/**
	 * 显示笔记.
	 */
	final void showNotePopup() {

		int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.book_mark_edit_popup_width);
		int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.book_mark_edit_popup_height);

		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.book_page_note_container, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_note_container);
		List<BookTag> tags = pageFactory.getNoteTags();
		BookTagAdapter adapter = new BookTagAdapter();
		adapter.setTags(tags);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new NoteItemClickListener(this, tags));
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int heightTotal = 0;
			// Each row is measured unconstrained. Below maxHeight the list wraps its content,
			// otherwise it is capped at maxHeight.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View childView = listAdapter.getView(i, null, listView);
				childView.measure(0, 0);
				heightTotal += childView.getMeasuredHeight();
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
			if (heightTotal < maxHeight) {
				layoutParams.width = maxWidth;
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				layoutParams.width = maxWidth;
				layoutParams.height = maxHeight;
			}
			view.measure(0, 0);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			int shadowHeight = DimenUtil.dipToPx(context, 6);
			Drawable bgDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_bg);
			Drawable upArrowDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_up);
			Drawable downArrowDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow);
			int upArrowHeight = upArrowDrawable.getIntrinsicHeight();
			int downArrowWidth = downArrowDrawable.getIntrinsicWidth();
			int gapDimen = context.getResources().getDimensionPixelSize(R.dimen.book_mark_edit_padding);
			int contentWidth = width + gapDimen * 2;
			int boxHeight = height + upArrowHeight + gapDimen * 2 - shadowHeight;
			int[] locations = new int[2];
			Bitmap bitmap;
			Canvas canvas;
			int left = 0;
			int top = 0;
			this.getLocationInWindow(locations);
			int centerX = (int) noteRect.exactCenterX();
			// The popup is clamped horizontally. With viewWidth 1080, contentWidth 600 and centerX
			// 1000, left becomes 480 (right-aligned). With centerX 200 it becomes 0.
			if (centerX < contentWidth / 2) {
				left = 0;
			} else if (centerX + contentWidth / 2 > viewWidth) {
				left = viewWidth - contentWidth;
			} else {
				left = centerX - contentWidth / 2;
			}
			int offset = DimenUtil.dipToPx(context, 1);
			// The popup goes above the note when it fits below the status bar, otherwise below it,
			// otherwise centred on the note. The background and arrow are painted into an
			// ARGB_8888 bitmap so the arrow points at the note.
			if (noteRect.top > BookConfig.getStatusBarHeight(context) + boxHeight) {
				bitmap = Bitmap.createBitmap(contentWidth, boxHeight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				top = noteRect.top - boxHeight;
				bgDrawable.setBounds(0, 0, contentWidth, boxHeight - upArrowHeight + shadowHeight);
				bgDrawable.draw(canvas);
				// When the popup is right-aligned, the arrow is moved left by half its width.
				int leftPoint = centerX - left - downArrowWidth / 2 - (left + contentWidth == viewWidth ? downArrowWidth / 2 : 0);
				int rightPoint = centerX - left + downArrowWidth / 2 - (left + contentWidth == viewWidth ? downArrowWidth / 2 : 0);
				downArrowDrawable.setBounds(leftPoint, boxHeight - upArrowHeight - offset, rightPoint, boxHeight - offset);
				downArrowDrawable.draw(canvas);
				view.setPadding(gapDimen, gapDimen, gapDimen, gapDimen);
			} else if (viewHeight - noteRect.bottom > boxHeight) {
				bitmap = Bitmap.createBitmap(contentWidth, boxHeight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				top = noteRect.bottom;
				bgDrawable.setBounds(0, upArrowHeight - shadowHeight, contentWidth, boxHeight);
				bgDrawable.draw(canvas);
				int leftPoint = centerX - left - downArrowWidth / 2 - (left + contentWidth == viewWidth ? downArrowWidth / 2 : 0);
				int rightPoint = centerX - left + downArrowWidth / 2 - (left + contentWidth == viewWidth ? downArrowWidth / 2 : 0);
				upArrowDrawable.setBounds(leftPoint, offset + 0, rightPoint, upArrowHeight + offset);
				upArrowDrawable.draw(canvas);
				view.setPadding(gapDimen, gapDimen + upArrowHeight - shadowHeight, gapDimen, gapDimen);
			} else {
				bitmap = Bitmap.createBitmap(contentWidth, boxHeight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				top = (noteRect.top + noteRect.bottom) / 2 - boxHeight / 2;
				bgDrawable.setBounds(0, 0, contentWidth, boxHeight - upArrowHeight + shadowHeight);
				bgDrawable.draw(canvas);
				int leftPoint = centerX - left - downArrowWidth / 2 - (left + contentWidth == viewWidth ? downArrowWidth / 2 : 0);
				int rightPoint = centerX - left + downArrowWidth / 2 - (left + contentWidth == viewWidth ? downArrowWidth / 2 : 0);
				downArrowDrawable.setBounds(leftPoint, boxHeight - upArrowHeight - offset, rightPoint, boxHeight - offset);
				downArrowDrawable.draw(canvas);
				view.setPadding(gapDimen, gapDimen, gapDimen, gapDimen);
			}

			Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			view.setBackgroundDrawable(drawable);
			view.setClickable(true);
			noteDialog = new Dialog(context, R.style.CommentBubbleDialogStyle);
			Window window = noteDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			// The gravity is LEFT|TOP, so x adds the view's horizontal position in the window.
			params.x = left + locations[0];
			params.y = top;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			noteDialog.setCancelable(true);
			noteDialog.setCanceledOnTouchOutside(true);
			noteDialog.setContentView(view);
			noteDialog.setOnDismissListener(new NoteDialogDismissListener(this));
			noteDialog.show();
		}
	}

	/**
	 * 显示批注.
	 */
	final void showCommentPopup() {
		String comment = pageFactory.getComment();
		int maxWidth, maxHeight;
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.book_comment, null);
		TextView textView = (TextView) view.findViewById(R.id.book_comment);
		textView.setText(comment);
		int shadowHeight = context.getResources().getDimensionPixelSize(R.dimen.book_note_shadow_height);
		int gapLeft = context.getResources().getDimensionPixelSize(R.dimen.book_pageview_leftpadding);
		int gapRight = context.getResources().getDimensionPixelSize(R.dimen.book_pageview_rightpadding);
		int gapDimen = context.getResources().getDimensionPixelSize(R.dimen.book_note_padding);
		maxWidth = context.getResources().getDimensionPixelSize(R.dimen.book_note_popup_width);
		maxHeight = context.getResources().getDimensionPixelSize(R.dimen.book_note_popup_height);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textParams);
		view.measure(0, 0);
		// The first measure uses the full popup width. Single-line text shrinks the box to the
		// text's own size. Longer text keeps the width and is capped at maxHeight, and the
		// ScrollingMovementMethod below lets it scroll.
		if (textView.getLineCount() == 1) {
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.measure(0, 0);
			maxWidth = textView.getMeasuredWidth();
			maxHeight = textView.getMeasuredHeight();
			textView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, maxHeight));
		} else {
			int viewHeight = textView.getMeasuredHeight();
			maxHeight = viewHeight < maxHeight ? viewHeight : maxHeight;
			textView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, maxHeight));
		}

		Drawable bgDrawable = null;
		Drawable upArrowDrawable = null;
		Drawable downArrowDrawable = null;
		if (BookConfig.isNightMode(context)) {
			bgDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_bg_black);
			upArrowDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_up_black);
			downArrowDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_black);
		} else {
			bgDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_bg);
			upArrowDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_up);
			downArrowDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow);
		}
		int upArrowHeight = upArrowDrawable.getIntrinsicHeight();
		int upArrowWidth = upArrowDrawable.getIntrinsicWidth();
		int downArrowHeight = downArrowDrawable.getIntrinsicHeight();
		int downArrowWidth = downArrowDrawable.getIntrinsicWidth();
		int contentWidth = maxWidth + gapDimen * 2;
		int contentHeight = maxHeight + downArrowHeight + gapDimen * 2 - shadowHeight;
		int[] locations = new int[2];
		Bitmap bitmap;
		Canvas canvas;
		int left = 0;
		int top = 0;
		this.getLocationInWindow(locations);

		int centerX = (int) commentRect.exactCenterX();
		if (centerX < contentWidth / 2) {
			left = 0;
		} else if (viewWidth - centerX < contentWidth / 2) {
			left = viewWidth - contentWidth;
		} else {
			left = centerX - contentWidth / 2;
		}
		// Above when the note's top leaves room below the status bar, below when the bottom has
		// room, otherwise centred on the marked text. Padding keeps the text clear of the arrow
		// side.
		if (commentRect.top > (contentHeight + BookConfig.getStatusBarHeight(context))) {// 顶部空间足够,在顶部展示
			int contentHeightDown = contentHeight;
			bitmap = Bitmap.createBitmap(contentWidth, contentHeightDown, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			top = commentRect.top - contentHeightDown;
			bgDrawable.setBounds(0, 0, contentWidth, contentHeightDown - downArrowHeight + shadowHeight);
			bgDrawable.draw(canvas);

			downArrowDrawable.setBounds(centerX - left - downArrowWidth / 2, contentHeightDown - downArrowHeight - DimenUtil.dipToPx(context, 1), centerX - left
					+ downArrowWidth / 2, contentHeightDown - DimenUtil.dipToPx(context, 1));
			downArrowDrawable.draw(canvas);
			view.setPadding(gapDimen, gapDimen, gapDimen, gapDimen + downArrowHeight);
		} else if (viewHeight - commentRect.bottom > maxHeight + upArrowHeight + gapDimen * 2 - shadowHeight) { // 底部空间足够,在底部展示

			int contentHeightUp = maxHeight + upArrowHeight + gapDimen * 2 - shadowHeight;
			bitmap = Bitmap.createBitmap(contentWidth, contentHeightUp, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			top = commentRect.bottom;
			bgDrawable.setBounds(0, upArrowHeight - shadowHeight, contentWidth, contentHeightUp);
			bgDrawable.draw(canvas);

			upArrowDrawable.setBounds(centerX - left - upArrowWidth / 2, DimenUtil.dipToPx(context, 1), centerX - left + upArrowWidth / 2,
					upArrowHeight + DimenUtil.dipToPx(context, 1));
			upArrowDrawable.draw(canvas);
			view.setPadding(gapDimen, gapDimen + upArrowHeight, gapDimen, gapDimen);
		} else {
			int contentHeightDown = contentHeight;
			bitmap = Bitmap.createBitmap(contentWidth, contentHeightDown, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			top = (commentRect.top + commentRect.bottom) / 2 - contentHeightDown / 2;
			bgDrawable.setBounds(0, 0, contentWidth, contentHeightDown - downArrowHeight + shadowHeight);
			bgDrawable.draw(canvas);

			downArrowDrawable.setBounds(centerX - left - downArrowWidth / 2, contentHeightDown - downArrowHeight - DimenUtil.dipToPx(context, 1), centerX - left
					+ downArrowWidth / 2, contentHeightDown - DimenUtil.dipToPx(context, 1));
			downArrowDrawable.draw(canvas);
			view.setPadding(gapDimen, gapDimen, gapDimen, gapDimen + downArrowHeight);
		}

		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		view.setBackgroundDrawable(drawable);
		TextView viewText = (TextView) view.findViewById(R.id.book_comment);
		viewText.setText(comment);
		viewText.setMovementMethod(new ScrollingMovementMethod());
		commentDialog = new Dialog(context, R.style.CommentBubbleDialogStyle);
		Window window = commentDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		params.x = locations[0] + left;
		params.y = top;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		commentDialog.setCancelable(true);
		commentDialog.setCanceledOnTouchOutside(true);
		commentDialog.setContentView(view);
		commentDialog.setOnDismissListener(new CommentDialogDismissListener(this));
		commentDialog.show();
	}

	public void pauseProgressPrompt() {
		paused = true;
	}

	/**
	 * A skip prompt that arrived while paused is shown now, unless the loading dialog is still up.
	 */
	public void resumeProgressPrompt() {
		paused = false;
		// 暂停期间收到的进度跳转提示，在恢复时显示
		if (pendingProgressShow) {
			pendingProgressShow = false;
			if (!isLoadingDialogShowing()) {
				showProgressSkipDialog();
			}
		}
	}

	final boolean isLoadingDialogShowing() {
		return loadingDialog != null ? loadingDialog.isShowing() : false;
	}

	/**
	 * This jumps to the start of the bookmark's chapter, and nothing happens if the chapter is
	 * unknown.
	 */
	public void onBookMarkSelected(Object mark) {
		if (mark != null && mark instanceof BookMark) {
			BookMark bookMark = (BookMark) mark;
			String chapterId = null;
			if (bookMark != null) {
				chapterId = bookMark.chapterId;
			}
			BookChapter chapter = BookDataManager.getInstance().getChapter(chapterId);
			if (chapter != null) {
				jumpToRange(chapterId, chapter.startIndex, 0, 0, false, false);
			}
		}
	}
	
	/**
	 * Result 2 requests the current chapter's content unless it has already been requested. A null
	 * chapter id returns early, skipping the listener callbacks, the lastTurnTime reset and
	 * prefetching. Result 3 ends selection, and only result 4 reports the last chapter.
	 */
	final void updateSpecialPage() {
		int res = pageFactory.updateSpecialPage();
		Log.e("BookPageView", "updateCurrentSpecialPage res=" + res);
		if (res == 2) {
			String chapterId = pageFactory.getCurrentTocChapterId();
			if (chapterId == null) {
				return;
			}
			addChapterToCache(chapterId);
		} else if (res == 3) {
			stopSelection();
		}
		//触发最后一章的操作
		if (actionListener != null) {
			if (res == 4) {
				actionListener.onLastChapter();
			} else {
				actionListener.onNotLastChapter();
			}
		}
		lastTurnTime = System.currentTimeMillis();
		prefetchIfNeeded();
	}

	/**
	 * loadedChapters maps request id to chapter id, so the check scans the values. A chapter with
	 * no stored page info returns false and is not requested. An empty path or checksum asks for a
	 * full update.
	 */
	private boolean addChapterToCache(String chapterId) {
		if (loadedChapters == null || !loadedChapters.containsValue(chapterId)) {
			BookPageInfo pageInfo = BookStateStore.getPageInfo(bookEntry.getBookId(), chapterId);
			if (pageInfo != null) {
				boolean needUpdate = TextUtils.isEmpty(pageInfo.path) || TextUtils.isEmpty(pageInfo.checksum);
				int requestId = RequestManager.getInstance().requestChapter(bookEntry.getBookId(), chapterId, pageInfo.version, needUpdate);
				loadedChapters.put(requestId, chapterId);
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 预取当前章节前后的章节
	 */
	private void prefetchIfNeeded() {	
		// Prefetching is off when the whole book is set to download.
		if (SettingUtil.isPrefetchEnabled(context) && !SettingUtil.isDownloadAllEnabled(context)) {
			prefetchChapters(pageFactory.getCurrentChapterIndex(), 2);
		}		
	}
	
	final void syncChapterIds() {

		// At most one sync runs at a time. ids stays null when no chapter has been requested yet.
		// destroy cancels a sync still in flight.
		if (SettingUtil.isDownloadAllEnabled(context) && syncRequestId == -1) {
			List<String> ids = null;
			if (loadedChapters.size() > 0) {
				ids = new ArrayList<>();
				ids.addAll(loadedChapters.values());
			}
			syncRequestId = RequestManager.getInstance().syncChapterIds(bookEntry.getBookId(), ids);
		}
	}
	
	/**
	 * 预取章节
	 * @param chapterIndex 当前全局索引
	 * @param delta 前后预取的章节数
	 */
	private void prefetchChapters(int chapterIndex, int delta) {
		// 检查前后delta个章节是否已经缓存好，没有就发起获取服务器章节内容的请求
		int startIndex = Math.max(0, chapterIndex - delta);
		ArrayList<BookPageInfo> list = new ArrayList<>();
		BookPageInfo[] bookInfos = BookStateStore.getPageInfos(bookEntry.getBookId(), startIndex, chapterIndex - startIndex + delta + 1);
		if (bookInfos != null) {
			for (int i = 0; i < bookInfos.length; i++) {
				if (i == chapterIndex - startIndex) {
					continue;
				}
				BookPageInfo info = bookInfos[i];
				if (info != null && !loadedChapters.containsValue(info.chapterId)) {// 判断章节id在已经获取章节集合中是否存在
					// 如果在已经获取章节集合不存在,且章节没有缓存或者更新过期的,则放到需要更新的list中
					if (! info.cached || info.expired) {
						list.add(info);
					}
				}
			}
		}
		if (list.size() > 0) {
			RequestManager.getInstance().requestChapters(bookEntry.getBookId(), list, false);
		}
	}

	DialogFactory progressDialog;
	
	/**
	 * 显示进度跳转弹窗
	 */
	final void showProgressSkipDialog() {

		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogFactory.createMessageDialog(context, -1, R.string.main_shortcut_title, buildSkipMessage(), -1, 
					R.string.book_progress_skip_immediately, R.string.book_progress_cancel, new ProgressSkipDialogListener(this));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}
	
	boolean hasUnsavedChanges() {  // 本地进度与服务器进度是否不同
		// This compares local progress with the server's. The chapter is compared by id when
		// chapterIndex is negative, otherwise by index. A page-percent difference above 0.01 also
		// counts: 0.42 against 0.435 does. Because && binds tighter than ||, the localRecord check
		// applies even when either state is null.
		return currentState != null && serverState != null
				&& ((currentState.chapterIndex < 0 ? !currentState.chapterId.equals(serverState.chapterId) : currentState.chapterIndex != serverState.chapterIndex) || Math.abs(currentState.pagePercent - serverState.pagePercent) > 0.01)
				|| (localRecord != null && !localRecord.chapterId.equals(pageFactory.getCurrentTocChapterId()));
	}

	/**
	 * The server state is preferred, then the local record, then a generic message. A bookPercent
	 * of 0.1234 is shown as "12.34%".
	 */
	private String buildSkipMessage() {

		String message;
		if (serverState != null) {
			BookChapter chapter = BookDataManager.getInstance().getChapter(String.valueOf(serverState.chapterId));
			if (chapter != null) {
				String chapterName = chapter.title;
				String percent = String.format("%.2f%%", serverState.bookPercent * 100f);
				message = context.getString(R.string.book_progress_change_need_skip_specific, percent, chapterName);
			} else {
				String percent = String.format("%.2f%%", serverState.bookPercent * 100f);
				message = context.getString(R.string.book_progress_change_need_skip_specific_only_percent, percent);
			}
		} else if (localRecord != null) {
			BookChapter chapter = BookDataManager.getInstance().getChapter(localRecord.chapterId);
			if (chapter != null) {
				String chapterName = chapter.title;
				message = context.getString(R.string.book_progress_change_need_skip_specific_only_name, chapterName);
			} else {
				message = context.getString(R.string.book_progress_change_need_skip);
			}
		} else {
			message = context.getString(R.string.book_progress_change_need_skip);
		}
		return message;
	}

	public void resumeRefresh() {

		if (this.isReady()) {
			updateSpecialPage();
			renderPage();			
		}
	}

	public void stopSelectionAndRender() {     // 退出选中状态

		pageFactory.clearSelection();
		selecting = false;
		renderPage();
	}

	public void endSelection() {    // 选中状态结束,如复制,笔记,备注

		pageFactory.finishSelection();
		renderPage();
	}

	public void setTextIndentEnabled(boolean enabled) {
		pageFactory.setTextIndentEnabled(enabled);
		pageFactory.relayout();
		renderPage();
	}

	public BookTag getCurrentRemark() {
		BookTag remark = pageFactory.getCurrentRemark();
		if (remark != null) {
			remark.bookName = BookDataManager.getInstance().getBookName();
			remark.bookAuthor = BookDataManager.getInstance().getBookAuthor();
		}
		return remark;
	}

	public void resetTouch() {
		pageFactory.resetTouch();
		renderPage();
	}

    /**
     * 上下拉开的操作
     * @param action
     */
	@Override
	public void onPullDownAction(int action) {
		pullDownStarted = false;
		pullUpStarted = false;
		boolean res = false;
		// Action 1 toggles a bookmark and 2 a note, each only when the listener allows it. 3
		// shares the current note.
		if (action == 1) {
			if (actionListener.canAddBookMark()) {
				try {
					res = pageFactory.toggleBookMark();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (action == 2) {
			if (actionListener.canAddNote()) {
				pageFactory.toggleNote();
			}
		} else if (action == 3){
			if (actionListener != null) {
				actionListener.onSharePage(pageFactory.getCurrentNote());
			}
		}
		renderPage();
	}

	/**
	 * The current page is drawn without the bookmark into curPageBitmap, which the pull-down view
	 * uses as its page image. Element 0 is the text-selected flag and element 1 is always true.
	 */
	@Override
	public boolean[] getTurnFlags() {
		 pageFactory.setDrawBookMark(false);// 绘制时不显示书签
		 pageFactory.drawPage(curPageCanvas);
		 pageFactory.setDrawBookMark(true);
		 pullDownView.setPageBitmap(curPageBitmap);

		boolean[] turnFlags = new boolean[2];
		turnFlags[0] = isTextSelected();
		turnFlags[1] = true;
		return turnFlags;
	}

	/**
	 * 下拉时的绘制动作
	 * @param dis
	 */
	@Override
	public void drawPullDown(float dis) {

		if (surfaceHolder == null) {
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
			LogUtil.error("BookPageView", "onTurnPageDoing error = " + e.getMessage());
		} finally {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	class BookTagAdapter extends BaseAdapter {
		private List<BookTag> tags = null;
		
		public void setTags(List<BookTag> tags) {
			
			this.tags = tags;
		}

		@Override
		public int getCount() {
			
			return tags != null ? tags.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			
			return tags != null ? tags.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		/**
		 * A new TextView is built for every row and convertView is not reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TextView txtView = new TextView(context);
			txtView.setText(tags.get(position).content);
			return txtView;
		}
	}

    /**
     * The caller owns the returned bitmap.
     */
    public Bitmap getCurrentPageBitmap() {
        Bitmap bitmap = pageFactory.createPageBitmap();
        Canvas bitmapCanvas = new Canvas(bitmap);
        pageFactory.drawPage(bitmapCanvas);
        return bitmap;
    }

    public void resetReadWordCount() {
        readWordCount = 0;
    }

    public int getReadWordCount() {
        return readWordCount;
    }

	public float getCurrentPagePercent() {
		return pageFactory.getCurrentPagePercent();
	}

	public String getChapterTitleAt(float progress) {
		BookChapter chapter = pageFactory.getChapterAt(progress);
		return chapter != null ? chapter.title : null;
	}

	public String getSyncChapterId() {
		return pageFactory.getCurrentTocChapterId();
	}

	public float getSyncChapterPercent() {
		return pageFactory.getCurrentPagePercent();
	}

    public BookTag getCurrentNote() {
		return pageFactory.getCurrentNote();
    }
}
