/*
 * Runs a rich-text editor for writing a new book review or changing an existing one. Images, notes
 * and books sit in the content EditText as a single "*" placeholder character that carries a span,
 * and each one is also tracked in a span list; local images are also tracked in pendingImages,
 * keyed by their upload request id. Inserts arrive through onActivityResult from picker screens.
 * Publishing runs buildReviewItems, which scans the editable into text, image, book and note
 * items; collectReview then adds the title and privacy flag, and DataRepository.submitReview sends
 * the result. Pausing with a draft saves it without publishing, and repository results come back
 * through dataCallback, which is registered in onCreate and removed in onDestroy.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.snailread.R;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewBookItem;
import com.netease.snailread.entity.BookReviewImageItem;
import com.netease.snailread.entity.BookReviewItem;
import com.netease.snailread.entity.BookReviewNoteItem;
import com.netease.snailread.entity.BookReviewTextItem;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.misc.BookEntityConverter;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.FileUtil2;
import com.netease.snailread.util.ImageUtil;
import com.netease.snailread.util.PathUtil;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.DropDownTextPopup;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.view.PopupMenu;
import com.netease.snailread.view.richeditor.BookSpan;
import com.netease.snailread.view.richeditor.ImageSpan2;
import com.netease.snailread.view.richeditor.NoteSpan;
import com.netease.snailread.view.richeditor.SimpleBookView;
import com.netease.snailread.viewmodel.SelectBookState;
import com.netease.view.SwitchButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Screen that holds the review editor. Helper listener and callback classes reach its private
 * members through the static forwarding methods below.
 */
public class BookReviewEditActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Cached measured width of the content editor, passed to every span so cards and images are
	 * sized to it; stays 0 until the editor has been measured.
	 */
	private int editorWidth;
	private TextView wordCountView;
	private EditText titleEdit;
	EditText contentEdit;
	private View rootLayout;
	private View actionBar;
	private ImageView addImgBtn;
	private ImageView addNoteBtn;
	private ImageView addBookBtn;
	SwitchButton privateSwitch;
	private LoadingDialog loadingDialog;
	private View eventView;

	PopupMenu popupMenu;
	DropDownTextPopup eventPopup;
	/**
	 * Books currently embedded in the review. This list is handed to the book picker and checked
	 * against maxBooks, and it stays null until the first book is added.
	 */
	ArrayList<SelectBookState> selectedBooks;

	/**
	 * Local images whose upload is still tracked, keyed by the request id that uploadImage
	 * returned. Wrapping in synchronizedMap makes each single get, put and clear synchronized.
	 */
	Map<Integer, ImageSpan2> pendingImages = Collections
			.synchronizedMap(new HashMap<Integer, ImageSpan2>());
	/**
	 * Images that already have an online URL. The 30-image cap and countChars count these together
	 * with pendingImages.
	 */
	List<ImageSpan2> imageSpans = new ArrayList<ImageSpan2>();
	List<NoteSpan> noteSpans = new ArrayList<NoteSpan>();
	List<BookSpan> bookSpans = new ArrayList<BookSpan>();
	/**
	 * Items produced by the last buildReviewItems run; set to null when the editor content is
	 * empty.
	 */
	List<BookReviewItem> reviewItems = null;
	/**
	 * onPause saves a draft only when this is true and no submit is in progress.
	 */
	boolean hasDraft = false;
	boolean submitting;
	boolean fromTrend;
	/**
	 * Stays -1 until a publish request has been sent, then holds the id returned by submitReview.
	 */
	int submitRequestId = -1;

	/**
	 * Id of the draft load request started in loadConfig.
	 */
	int draftRequestId = -1;
	int pendingIndex = -1;
	/**
	 * Default limit, replaced from an integer resource in loadConfig.
	 */
	int maxTextLength = 1000;
	private int maxBooks = 1000;

	/**
	 * True when an existing review was passed in. It selects the image copy directory and is
	 * passed to the draft load request.
	 */
	boolean editing = false;
	BookReviewWrapper reviewWrapper = null;

	View.OnClickListener clickListener = new BookReviewEditClickListener(this);

	private ImageSpan2.OnImageActionListener imageSpanListener = new BookReviewImageSpanListener(this);

	private SimpleBookView.OnBookActionListener bookViewListener = new BookReviewBookViewListener(this);

	private TextWatcher contentWatcher = new BookReviewEditWatcher(this);

	private TextWatcher titleWatcher = new BookReviewTitleWatcher(this);

	/**
	 * Static forwarders such as this one let the companion listener and callback classes call
	 * private members on a given activity instance.
	 */
	static void refreshEditor(BookReviewEditActivity activity, Editable editable, int cursor) {
		activity.refreshEditor(editable, cursor);
	}

	static void appendBookItem(BookReviewEditActivity activity, SpannableStringBuilder editable,
			BookReviewBookItem item) {
		activity.appendBookItem(editable, item);
	}

	static void appendImageItem(BookReviewEditActivity activity, SpannableStringBuilder editable,
			BookReviewImageItem item) {
		activity.appendImageItem(editable, item);
	}

	static void appendNoteItem(BookReviewEditActivity activity, SpannableStringBuilder editable,
			BookReviewNoteItem item) {
		activity.appendNoteItem(editable, item);
	}

	static void setContentText(BookReviewEditActivity activity, CharSequence text) {
		activity.setContentText(text);
	}

	static void removeBook(BookReviewEditActivity activity, String bookId) {
		activity.removeBook(bookId);
	}

	static void setTitleText(BookReviewEditActivity activity, CharSequence text) {
		activity.setTitleText(text);
	}

	static void publishOrSave(BookReviewEditActivity activity, boolean publish) {
		activity.publishOrSave(publish);
	}

	/**
	 * Opens the editor for a new review with a slide-from-bottom animation, without asking for a
	 * result.
	 */
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, BookReviewEditActivity.class));
		activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
	}

	/**
	 * Same as start, but sets the from_trend flag and starts for a result with the caller's
	 * request code.
	 */
	public static void startFromTrend(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, BookReviewEditActivity.class);
		intent.putExtra("from_trend", true);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
	}

	/**
	 * Passes an existing review as a parcelable extra, which makes onCreate switch to editing
	 * mode.
	 */
	public static void startWithReview(Activity activity, BookReviewWrapper wrapper, int requestCode) {
		Intent intent = new Intent(activity, BookReviewEditActivity.class);
		intent.putExtra("bookreview_data", wrapper);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBaseLayoutEnabled(false);
		super.onCreate(savedInstanceState);
		// A saved state wins over the intent, so a recreated activity keeps the same review and
		// flag instead of rereading the launch extras.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("bookreview_data")) {
				reviewWrapper = savedInstanceState.getParcelable("bookreview_data");
			}
			fromTrend = savedInstanceState.getBoolean("from_trend", false);
		} else {
			if (getIntent().hasExtra("bookreview_data")) {
				reviewWrapper = getIntent().getParcelableExtra("bookreview_data");
			}
			fromTrend = getIntent().getBooleanExtra("from_trend", false);
		}
		// Must be set before loadConfig, which passes it to the draft load request.
		editing = reviewWrapper != null;
		initViews();
		loadConfig();
		DataRepository.getInstance().addListener(dataCallback);
		SkinManager.getInstance().refreshActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops tracking uploads and resets the submit flag. The repository listener is then
		// removed so later results no longer reach this destroyed screen.
		pendingImages.clear();
		submitting = false;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		DataRepository.getInstance().removeListener(dataCallback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// publishOrSave(false) sets submitting itself, so a later pause skips the save until
		// something clears the flag.
		if (hasDraft && !submitting) {
			publishOrSave(false);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Slide-down exit that mirrors the entry animation used by the start methods.
		overridePendingTransition(0,R.anim.base_slide_bottom_out);
	}

	@Override
	public void onBackPressed() {
		EventTracker.logEvent("", new String[0]);
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	private void initViews() {
		// Both text watchers are attached here. Programmatic text changes later detach them for
		// the duration of the change.
		setContentView(R.layout.activity_book_review_edit);
		rootLayout = findViewById(R.id.ll_activiy_main);
		wordCountView = (TextView) findViewById(R.id.tv_word_count);
		titleEdit = (EditText) findViewById(R.id.edttxt_title);
		titleEdit.addTextChangedListener(titleWatcher);
		contentEdit = (EditText) findViewById(R.id.edttxt_container);
		contentEdit.addTextChangedListener(contentWatcher);
		actionBar = findViewById(R.id.rv_actionbar);
		addImgBtn = (ImageView) findViewById(R.id.imgBtn_add_img);
		addNoteBtn = (ImageView) findViewById(R.id.imgBtn_add_note);
		addBookBtn = (ImageView) findViewById(R.id.imgBtn_add_book);
		privateSwitch = (SwitchButton) findViewById(R.id.switch_set_private);
		privateSwitch.setOnCheckedChangeListener(new BookReviewPrivateSwitchListener(this));
		findViewById(R.id.tv_exit).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.ll_add_img).setOnClickListener(this);
		findViewById(R.id.ll_add_note).setOnClickListener(this);
		findViewById(R.id.ll_add_book).setOnClickListener(this);
		findViewById(R.id.ll_set_private).setOnClickListener(this);
		eventView = findViewById(R.id.view_event);
		eventView.setOnClickListener(this);
		// The event entry is shown only while a publish award text is stored in preferences.
		eventView.setVisibility(TextUtils.isEmpty(AppPreferences.getPublishReviewAward()) ? View.GONE : View.VISIBLE);
		updateWordCount();
	}

	/**
	 * Before layout the measured width is 0, so the lookup is retried on each call until a
	 * positive width has been cached.
	 */
	private int getEditorWidth() {
		if (editorWidth <= 0 && contentEdit != null) {
			editorWidth = contentEdit.getMeasuredWidth();
		}
		return editorWidth;
	}

	// Each embedded image, book or note occupies one placeholder character that is not counted
	private int countChars() {
		// Example: content length 12 holding two uploaded images and one book gives 12 - 3 = 9
		// counted characters. Pending images and notes are subtracted in the same way.
		int total = contentEdit.length();
		int imgCount = imageSpans.size();
		if (imgCount > 0) {
			total -= imgCount * "*".length();
		}
		int pendingCount = pendingImages.size();
		if (pendingCount > 0) {
			total -= pendingCount * "*".length();
		}
		int bookCount = bookSpans.size();
		if (bookCount > 0) {
			total -= bookCount * "*".length();
		}
		int noteCount = noteSpans.size();
		if (noteCount > 0) {
			total -= noteCount * "*".length();
		}
		return total;
	}

	/**
	 * Shows the count. Any count above maxTextLength is drawn in the skin's emphasis color, so
	 * 1001 with a limit of 1000 is highlighted but 1000 is not.
	 */
	final void updateWordCount() {
		if (wordCountView != null) {
			int count = countChars();
			String countStr = String.format(
					getString(R.string.activity_bookreview_edit_word_count_str),
					count);
			SpannableString span = new SpannableString(countStr);
			if (count > maxTextLength) {
				int color = SkinManager.getSkinResources().getColor("new_emphasis_color");
				span.setSpan(new ForegroundColorSpan(color), 0,
						countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			wordCountView.setText(span);
		}
	}

	@Override
	protected void applyStatusBarStyle() {
		StatusBarUtils.applyStatusBar(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. 4101 comes from pickImages, 4105 from
		// openNotePicker and 4106 from openBookPicker.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 4100:
				addCapturedImage(data);
				break;
			case 4101:
				addPickedImages(data);
				break;
			case 4102:
				onReturnImage(data);
				break;
			case 4105:
				onInsertNote(data);
				break;
			case 4106:
				onSelectBooks(data);
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (reviewWrapper != null) {
			outState.putParcelable("bookreview_data", reviewWrapper);
		}
		outState.putBoolean("from_trend", fromTrend);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Limits come from integer resources. The draft load request id is kept in draftRequestId.
	 */
	private void loadConfig() {
		maxTextLength = getResources().getInteger(
				R.integer.book_review_max_length);
		maxBooks = getResources().getInteger(R.integer.book_review_max_books);
		draftRequestId = DataRepository.getInstance().requestLoadReviewDraft(editing);
	}

	/**
	 * The watcher is detached while the text is replaced, so a programmatic fill does not run the
	 * content watcher.
	 */
	private void setContentText(CharSequence text) {
		contentEdit.removeTextChangedListener(contentWatcher);
		contentEdit.setText(text);
		contentEdit.addTextChangedListener(contentWatcher);
	}

	/**
	 * A null title becomes empty text, and the title watcher is detached during the change, like
	 * setContentText.
	 */
	private void setTitleText(CharSequence text) {
		if (text == null) {
			text = "";
		}
		titleEdit.removeTextChangedListener(titleWatcher);
		titleEdit.setText(text);
		titleEdit.addTextChangedListener(titleWatcher);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_exit:
			EventTracker.logEvent("", new String[0]);
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_send:
			EventTracker.logEvent("", new String[0]);
			publishOrSave(true);
			break;
		case R.id.ll_add_img:
			EventTracker.logEvent("", new String[0]);
			openImagePicker();
			break;
		case R.id.view_event:
			EventTracker.logEvent("", new String[0]);
			showEventPopup();
			break;
		case R.id.ll_add_book:
			EventTracker.logEvent("", new String[0]);
			// canAddBook is checked before opening the picker; at the limit the user only gets a
			// toast that shows maxBooks.
			if (canAddBook()) {
				openBookPicker();
			} else {
				ToastUtils
						.show(String
								.format(getString(R.string.activity_bookreview_edit_max_book_prompt), maxBooks));
			}
			break;
		case R.id.ll_add_note:
			EventTracker.logEvent("", new String[0]);
			openNotePicker();
			break;
		// The whole privacy row toggles the switch, so a tap anywhere on the row behaves like a
		// tap on the switch.
		case R.id.ll_set_private:
			if (privateSwitch != null) {
				privateSwitch.toggle();
			}
			break;
		}
	}

	/**
	 * Strict comparison: with maxBooks 5 and 5 books selected this returns false.
	 */
	private boolean canAddBook() {
		int count = selectedBooks != null ? selectedBooks.size() : 0;
		return count < maxBooks;
	}

	/**
	 * The popup is built only once. If the award text has disappeared in the meantime, the event
	 * entry is hidden instead.
	 */
	private void showEventPopup() {
		if (eventPopup == null) {
			String text = AppPreferences.getPublishReviewAward();
			if (TextUtils.isEmpty(text)) {
				eventView.setVisibility(View.GONE);
			} else {
				eventPopup = new DropDownTextPopup(this);
				eventPopup.setText(text);
				eventPopup.setOnDissmissListener(new BookReviewEventDismissListener(this));
				eventPopup.show(eventView, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
			}
		}
	}

	/**
	 * Over the text limit, a publish stops after the toast but a draft save still goes ahead.
	 * Publishing also needs a non-blank title and non-blank content.
	 */
	private void publishOrSave(boolean publish) {
		int count = countChars();
		if (count > maxTextLength) {
			ToastUtils.show(
					this,
					String.format(
							getString(R.string.activity_bookreview_edit_max_text_prompt),
							maxTextLength));
			if (publish) {
				return;
			}
		}
		if (publish) {
			String title = titleEdit.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				ToastUtils.show(R.string.activity_bookreview_edit_title_empty);
				return;
			}
			// The "*" placeholders survive trim, so content made only of images passes this check;
			// hasTextItem catches that case after the items are built.
			String content = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtils
						.show(R.string.activity_bookreview_edit_content_empty);
				return;
			}
		
			showLoading();
			// When this returns false the loading dialog stays up and nothing is submitted in this
			// call.
			boolean canContinue = flushPendingImages();
			if (canContinue) {
				buildReviewItems();
				if (!hasTextItem()) {
					hideLoading();
					ToastUtils.show(R.string.activity_bookreview_err_content_empty);
				} else {
					BookReviewWrapper wrapper = collectReview();
					submitRequestId = DataRepository.getInstance().submitReview(
							wrapper, true);
				}
			}
		} else {
			// Draft saves skip validation and the loading dialog, and set submitting so onPause
			// does not start another save.
			submitting = true;
			buildReviewItems();
			BookReviewWrapper wrapper = collectReview();
			DataRepository.getInstance().submitReview(wrapper, false);
		}
	}

	/**
	 * Reuses a dialog that is already showing. The dialog can be cancelled with back but not by
	 * touching outside it.
	 */
	private void showLoading() {
		submitting = true;
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
		}
		loadingDialog.show();
	}

	/**
	 * Clears the submit flag and drops the dialog so the next showLoading creates a fresh one.
	 */
	final void hideLoading() {
		submitting = false;
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	// Restarts uploads of images that are still pending; returns true when none are pending
	private boolean flushPendingImages() {
		// Each tracked request id other than -1 is cancelled, and every span found is uploaded
		// again under a new request id. Example: two pending images are both cancelled and
		// requeued, and the method returns false, so publishing waits.
		int numPending = pendingImages.size();
		if (numPending == 0) {
			return true;
		}
		List<ImageSpan2> spanList = new ArrayList<ImageSpan2>();
		Iterator<Integer> itr = pendingImages.keySet().iterator();
		while (itr.hasNext()) {
			Integer image = itr.next();
			ImageSpan2 span = pendingImages.get(image);
			if (image != -1) {
				DataRepository.getInstance().cancelTask(image);
			}
			if (span != null) {
				spanList.add(span);
			}
		}
		pendingImages.clear();
		numPending = spanList.size();
		if (numPending > 0) {
			for (ImageSpan2 s : spanList) {
				putPendingImage(s.getLocalPath(), s);
			}
			return false;
		}
		return true;
	}

	/**
	 * Opens the note list with request code 4105, which onActivityResult routes to onInsertNote.
	 */
	private void openNotePicker() {
		BookNoteListActivity.start(this, 4105);
	}

	private void openBookPicker() {
		// The current selection is passed to the book picker; the result comes back under request
		// code 4106.
		if (selectedBooks == null) {
			selectedBooks = new ArrayList<SelectBookState>();
		}
		AddBookToListActivity.start(this,
				4106,
				 selectedBooks);
	}

	private void openImagePicker() {
		// The 30-image cap counts both pending and uploaded images. The keyboard is hidden before
		// the menu opens, anchored to the root layout.
		int numAdded = pendingImages.size() + imageSpans.size();
		if (numAdded >= 30) {
			ToastUtils
					.show(this,
							String.format(
									getString(R.string.activity_bookreview_edit_max_img_prompt),
									30));
			return;
		}
		hideSoftInput(rootLayout);
		popupMenu = new BookReviewImageMenu(this, this, R.layout.ppw_menu_public_three_item,
				Gravity.LEFT | Gravity.BOTTOM);
		popupMenu.show(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
	}

	/**
	 * Result of a camera capture; an empty path is ignored.
	 */
	private void addCapturedImage(Intent data) {
		String photoPath = PhotoFileUtil.getPathFromIntent(this, data);
		if (!TextUtils.isEmpty(photoPath)) {
			addImage(photoPath);
		}
	}

	/**
	 * Expects a serializable List of PhotoInfo under "photo_list", and adds each absolute path in
	 * order.
	 */
	private void addPickedImages(Intent data) {
		if (data.hasExtra("photo_list")) {
			Serializable extra = data.getSerializableExtra("photo_list");
			if (extra != null && extra instanceof List) {
				List<PhotoInfo> images = (List<PhotoInfo>) extra;
				if (images != null && images.size() > 0) {
					for (PhotoInfo photoInfo : images) {
						addImage(photoInfo.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Rejects invalid images, copies the file into the review image directory (chosen by editing),
	 * then inserts the copy. A failed copy or any exception shows a toast and inserts nothing.
	 */
	private void addImage(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return;
		}
		if (!ImageUtil.isValidImage(imagePath)) {
			ToastUtils.show(R.string.activity_bookreview_edit_add_img_forbid);
			return;
		}
		String targetPath = PathUtil.getReviewImageDir(editing);
		String fileName = FileUtil2.getFileName(imagePath);
		String targetFile = targetPath + fileName;
		try {
			// Append a random number to the name until the target file is free
			while (FileUtil2.exists((targetFile))) {
				String baseName = FileUtil2.getNameWithoutExtension(fileName) + (new Random()).nextInt(99);
				targetFile = targetPath + baseName
						+ "." + FileUtil.getExtensionName(fileName);
			}
			if (!FileUtil2.copyFile(targetFile, imagePath)) {
				ToastUtils.show(R.string.activity_bookreview_edit_add_img_exception);
			} else {
				insertImageSpan(targetFile);
			}
		} catch (Exception e) {
			ToastUtils.show(R.string.activity_bookreview_edit_add_img_exception);
		}
	}

	/**
	 * Adds the image whose path comes back in the return_path_extra string.
	 */
	private void onReturnImage(Intent data) {
		String returnPath = data.getStringExtra("return_path_extra");
		addImage(returnPath);
	}

	/**
	 * The mark-only flag becomes keepWord, which decides whether the marked text is also inserted.
	 */
	private void onInsertNote(Intent data) {
		if (data.hasExtra("result_insert_note")) {
			BookTag note = (BookTag) data
					.getParcelableExtra("result_insert_note");
			boolean markOnly = data.getBooleanExtra(
					"result_insert_mark_only", false);
			insertNote(note, markOnly);
		}

	}

	/**
	 * All or nothing: with 3 books selected, picking 3 more against a limit of 5 gives 6 > 5, so
	 * none are inserted. Otherwise each book is inserted and then appended to selectedBooks.
	 */
	private void onSelectBooks(Intent data) {
		if (data.hasExtra("selected_books")) {
			ArrayList<SelectBookState> books = data
					.getParcelableArrayListExtra("selected_books");
			if (books != null && books.size() > 0) {
				int count = selectedBooks != null ? selectedBooks.size() : 0;
				count += books.size();
				if (count > maxBooks) {
					ToastUtils
							.show(String
									.format(getString(R.string.activity_bookreview_edit_max_book_prompt), maxBooks));
					return;
				}
				for (SelectBookState b : books) {
					insertBook(b.getBookState());
				}
				if (selectedBooks == null) {
					selectedBooks = new ArrayList<SelectBookState>();
				}
				selectedBooks.addAll(books);
			}
		}
	}

	/**
	 * Returns the cursor unchanged; every insert path passes its offset through here.
	 */
	private int adjustOffset(int cursor) {
		return cursor;
	}

	/**
	 * Example: with "abc" and the cursor at 3 the text becomes "abc\n*\n", the span covers 4 to 5
	 * and the cursor ends at 6. If the bitmap cannot be decoded, nothing is inserted and no upload
	 * starts.
	 */
	private void insertImageSpan(String imagePath) {
		Bitmap bitmap = ImageUtil.decodeScaledBitmap(imagePath, getEditorWidth(), 2048);
		if (bitmap != null) {
			Editable editable = contentEdit.getText();
			int cursor = contentEdit.getSelectionStart();
			int selectionEnd = contentEdit.getSelectionEnd();
			if (selectionEnd > cursor) {
				// A selected range is deleted first, so the insert replaces the selection.
				editable.replace(cursor, selectionEnd, "");
			}
			ImageSpan2 span = new ImageSpan2(getApplicationContext(), bitmap,
					imagePath, getEditorWidth(), false);
			int offset = adjustOffset(cursor >= 0 ? cursor : 0);
			// A leading newline is added only when the cursor is not already at the start of a
			// line, so the card always starts its own line.
			if (offset > 0 && editable.charAt(offset - 1) != '\n') {
				editable.insert(offset, "\n");
				offset++;
			}
			editable.insert(offset, "*");
			int spanEnd = offset + "*".length();
			editable.setSpan(span, offset, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			editable.insert(spanEnd, "\n");
			spanEnd += 1;
			// The upload starts at once, and the span is tracked under its request id until the
			// upload is resolved.
			putPendingImage(imagePath, span);
			refreshEditor(editable, spanEnd);
		}
	}

	private void putPendingImage(String path, ImageSpan2 span) {
		int requestId = DataRepository.getInstance().uploadImage(path);
		pendingImages.put(requestId, span);
	}

	/**
	 * Highlight notes get no card, only their text. When keepWord is false, markText is inserted
	 * after the card and the cursor moves past it.
	 */
	private void insertNote(BookTag note, boolean keepWord) {
		if (note != null) {
			Editable editable = contentEdit.getText();
			int cursor = contentEdit.getSelectionStart();
			int selectionEnd = contentEdit.getSelectionEnd();
			if (selectionEnd > cursor) {
				editable.replace(cursor, selectionEnd, "");
			}
			int offset = cursor >= 0 ? cursor : 0;
			offset = adjustOffset(offset);
			if (offset > 0 && editable.charAt(offset - 1) != '\n') {
				editable.insert(offset, "\n");
				offset++;
			}
			if (!note.isHighlight()) {
				NoteSpan span = new NoteSpan(getApplicationContext(), note,
						getEditorWidth());
				editable.insert(offset, "*");
				int spanEnd = offset + "*".length();
				editable.setSpan(span, offset, spanEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editable.insert(spanEnd, "\n");
				offset = spanEnd + 1;
				noteSpans.add(span);
			}
			if (!keepWord && note.markText != null) {
				editable.insert(offset, note.markText);
				offset += note.markText.length();
			}
			refreshEditor(editable, offset);
		}
	}

	/**
	 * Inserts a book card on its own line, using the same layout as images. Adding to
	 * selectedBooks is left to the caller.
	 */
	private void insertBook(BookState book) {
		if (book != null) {
			Editable editable = contentEdit.getText();
			int cursor = contentEdit.getSelectionStart();
			int selectionEnd = contentEdit.getSelectionEnd();
			if (selectionEnd > cursor) {
				editable.replace(cursor, selectionEnd, "");
			}
			BookSpan span = new BookSpan(getApplicationContext(), book,
					getEditorWidth(), bookViewListener);
			int offset = adjustOffset(cursor >= 0 ? cursor : 0);
			if (offset > 0 && editable.charAt(offset - 1) != '\n') {
				editable.insert(offset, "\n");
				offset++;
			}
			editable.insert(offset, "*");
			int spanEnd = offset + "*".length();
			editable.setSpan(span, offset, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			editable.insert(spanEnd, "\n");
			offset = spanEnd + 1;
			bookSpans.add(span);
			refreshEditor(editable, offset);
		}
	}

	/**
	 * Appends an image placeholder at the end of the builder and adds no newlines, unlike
	 * insertImageSpan.
	 */
	private void appendImageItem(SpannableStringBuilder editable,
			BookReviewImageItem item) {
		if (editable == null || item == null) {
			return;
		}
		ImageSpan2 span = null;
		String url = item.getImageUrl();
		// A null URL or one without an http or https prefix is treated as a local path, which is
		// decoded and uploaded again. Online images go to imageSpans with the action listener.
		boolean online = url != null
				&& (url.startsWith("http://") || url.startsWith("https://"));
		if (!online) {
			Bitmap bitmap = ImageUtil.decodeScaledBitmap(url, getEditorWidth(), 2048);
			span = new ImageSpan2(getApplicationContext(), bitmap, url,
					getEditorWidth(), false);
			putPendingImage(url, span);
		} else {
			span = new ImageSpan2(getApplicationContext(), item.getImageUrl(),
					item.getImageWidth(), item.getImageHeight(),
					getEditorWidth(), imageSpanListener);
			imageSpans.add(span);
		}
		int offset = editable.length();
		editable.append("*");
		editable.setSpan(span, offset, offset + "*".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Converts the stored note entity back to a tag and appends its card placeholder.
	 */
	private void appendNoteItem(SpannableStringBuilder editable,
			BookReviewNoteItem item) {
		if (editable == null || item == null) {
			return;
		}
		BookTag noteWrapper = BookPageCache.entityToTag(item.getBookNote());
		NoteSpan span = new NoteSpan(getApplicationContext(), noteWrapper,
				getEditorWidth());
		int offset = editable.length();
		editable.append("*");
		editable.setSpan(span, offset, offset + "*".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		noteSpans.add(span);
	}

	/**
	 * Also records the book in selectedBooks, so the limit and the picker see books restored from
	 * saved items; an item without a book wrapper is skipped.
	 */
	private void appendBookItem(SpannableStringBuilder editable,
			BookReviewBookItem item) {
		if (editable == null || item == null) {
			return;
		}
		BookWrapper book = item.getBookWrapper();
		if (book != null) {
			BookState state = BookEntityConverter.toBookState(book);
			BookSpan bookSpan = new BookSpan(getApplicationContext(), state,
					getEditorWidth(), bookViewListener);
			int offset = editable.length();
			editable.append("*");
			editable.setSpan(bookSpan, offset, offset + "*".length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			bookSpans.add(bookSpan);
			if (selectedBooks == null) {
				selectedBooks = new ArrayList<SelectBookState>();
			}
			selectedBooks.add(SelectBookState.fromBookWrapper(book));
		}
	}

	/**
	 * Resets the whole editor text with the watcher detached. A negative cursor falls back to the
	 * current selection, and a cursor past the end is clamped to the length; the word count is
	 * then refreshed.
	 */
	private synchronized void refreshEditor(Editable editable, int cursor) {
		if (editable == null) {
			editable = contentEdit.getText();
		}
		if (cursor < 0) {
			cursor = contentEdit.getSelectionStart();
		}
		contentEdit.removeTextChangedListener(contentWatcher);
		contentEdit.setText(editable);
		contentEdit.addTextChangedListener(contentWatcher);
		if (cursor > editable.length()) {
			cursor = editable.length();
		}
		contentEdit.setSelection(cursor);
		updateWordCount();
	}

	// Splits the editor content into text, image, book and note items
	private void buildReviewItems() {
		Editable editable = contentEdit.getText();
		String contentText = editable.toString();
		if (TextUtils.isEmpty(contentText)) {
			this.reviewItems = null;
			return;
		}
		if (this.reviewItems == null) {
			this.reviewItems = new ArrayList<BookReviewItem>();
		} else {
			this.reviewItems.clear();
		}
		
		// Each position is checked for an image span first, then a book span, then a note span. A
		// placeholder and one newline right after it are consumed together, and everything else
		// accumulates into a text run.
		int charCount = contentText.length();
		int position = 0, textStart = -1;
		ImageSpan2 imageSpan[] = null;
		BookSpan bookSpan[] = null;
		NoteSpan noteSpan[] = null;
		while (position < charCount) {
			imageSpan = editable.getSpans(position, position + 1, ImageSpan2.class);
			if (imageSpan != null && imageSpan.length > 0) {
				// Example: in "Hi\n*\nBye" with an image at 3, this emits the text 0 to 3 ("Hi\n",
				// trimmed to "Hi" by addTextItem), then the image item, skips the newline at 4,
				// and the final text is "Bye".
				if (textStart >= 0 && position > textStart) {
					addTextItem(contentText, textStart, position);
					textStart = -1;
				}
				ImageSpan2 imgSpan = imageSpan[0];
				// Uploaded images keep their URL and pending ones keep their local path, so a
				// draft can hold either.
				BookReviewImageItem imgItem = new BookReviewImageItem(
						imgSpan.isUploaded() ? imgSpan.getUrl() : imgSpan.getLocalPath(),
						imgSpan.getImageWidth(), imgSpan.getImageHeight());
				this.reviewItems.add(imgItem);
				position += "*".length();
				if (position < editable.length()
						&& editable.charAt(position) == '\n') {
					position++;
				}
				continue;
			}
			bookSpan = editable.getSpans(position, position + 1, BookSpan.class);
			if (bookSpan != null && bookSpan.length > 0) {
				if (textStart >= 0 && position > textStart) {
					addTextItem(contentText, textStart, position);
					textStart = -1;
				}
				BookState book = bookSpan[0].getBook();
				if (book != null) {
					BookReviewBookItem bookItem = new BookReviewBookItem(book);
					reviewItems.add(bookItem);
				}
				position += "*".length();
				if (position < editable.length()
						&& editable.charAt(position) == '\n') {
					position++;
				}
				continue;
			}
			noteSpan = editable.getSpans(position, position + 1, NoteSpan.class);
			if (noteSpan != null && noteSpan.length > 0) {
				if (textStart >= 0 && position > textStart) {
					addTextItem(contentText, textStart, position);
					textStart = -1;
				}
				BookTag tag = noteSpan[0].getNote();
				if (tag != null) {
					BookReviewNoteItem noteItem = BookReviewNoteItem
							.fromTag(tag);
					reviewItems.add(noteItem);
				}
				position += "*".length();
				if (position < editable.length()
						&& editable.charAt(position) == '\n') {
					position++;
				}
				continue;
			}
			if (textStart == -1) {
				textStart = position;
			}
			position++;
		}
		// Flushes the text run still open at the end of the content.
		if (textStart >= 0 && textStart < charCount) {
			addTextItem(contentText, textStart, charCount);
		}
		trimTextItems();
	}

	/**
	 * True only if at least one text item is non-blank after trimming; image, book and note items
	 * alone do not count.
	 */
	private boolean hasTextItem() {
		if (reviewItems != null && reviewItems.size() > 0) {
			for (BookReviewItem item : reviewItems) {
				if (item instanceof BookReviewTextItem) {
					String text = ((BookReviewTextItem) item).getText().trim()
							.replaceAll("", "").trim();
					if (!TextUtils.isEmpty(text)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only one trailing newline is removed, because the placeholder handling already consumes the
	 * newline after each card.
	 */
	private void addTextItem(String contentText, int startIndex, int endIndex) {
		String fragment = contentText.substring(startIndex, endIndex);
		if (!TextUtils.isEmpty(fragment)) {
			if (fragment.endsWith("\n")) {
				fragment = fragment.substring(0, fragment.length() - 1);
			}
			BookReviewTextItem textItem = new BookReviewTextItem(fragment);
			this.reviewItems.add(textItem);
		}
	}

	// Strips leading newlines from the first text item and trailing blanks from the last one
	private void trimTextItems() {
		// A first item made only of newlines is removed. Example: a last item "ok \n\n" becomes
		// "ok", and a last item that is entirely blank or empty is removed.
		if (this.reviewItems.size() <= 0) {
			return;
		}
		BookReviewItem firstItem = this.reviewItems.get(0);
		if (firstItem instanceof BookReviewTextItem) {
			BookReviewTextItem firstTextItem = (BookReviewTextItem) firstItem;
			String firstText = firstTextItem.getText();
			if (firstText != null) {
				int idx = 0;
				while (idx < firstText.length()) {
					if (firstText.charAt(idx) != '\n') {
						break;
					}
					idx++;
				}
				if (idx > 0) {
					if (idx >= firstText.length()) {
						this.reviewItems.remove(firstItem);
					} else {
						firstTextItem.setText(firstText.substring(idx));
					}
				}
			}
		}
		if (this.reviewItems.isEmpty()) {
			return;
		}
		BookReviewItem lastItem = this.reviewItems.get(this.reviewItems.size() - 1);
		if (lastItem instanceof BookReviewTextItem) {
			BookReviewTextItem lastTextItem = (BookReviewTextItem) lastItem;
			String lastText = lastTextItem.getText();
			if (!TextUtils.isEmpty(lastText)) {
				int endIndex = lastText.length() - 1;
				while (endIndex >= 0) {
					char ch = lastText.charAt(endIndex);
					if (ch != '\n' && ch != ' ') {
						break;
					}
					endIndex--;
				}
				if (endIndex < lastText.length() - 1) {
					if (endIndex < 0) {
						this.reviewItems.remove(lastItem);
					} else {
						lastTextItem.setText(lastText.substring(0, endIndex + 1));
					}
				}
			} else {
				this.reviewItems.remove(lastItem);
			}
		}
	}

	/**
	 * A new review is created with only the title and privacy set. An existing wrapper is changed
	 * in place, so the object saved in onSaveInstanceState carries the edits.
	 */
	private BookReviewWrapper collectReview() {
		String title = titleEdit.getText().toString().trim();
		boolean isPrivate = privateSwitch.isChecked();
		BookReviewWrapper wrapper;
		if (reviewWrapper == null) {
			BookReview review = BookReview.create(title, null, null, isPrivate);
			wrapper = new BookReviewWrapper(review, reviewItems);
		} else {
			reviewWrapper.getReview().setTitle(title);
			reviewWrapper.getReview().setPrivacy(isPrivate);
			reviewWrapper.setItems(reviewItems);
			wrapper = reviewWrapper;
		}
		return wrapper;
	}

	/**
	 * Passes the remaining quota to the multi-select picker; with 28 images already added, the
	 * picker allows 2 more.
	 */
	final void pickImages() {
		int count = pendingImages.size() + imageSpans.size();
		if (count >= 30) {
			ToastUtils
					.show(this,
							String.format(
									getString(R.string.activity_bookreview_edit_max_img_prompt),
									30));
		} else {
			PickImageActivity.start(this,
					4101,
					1,
					true, 30 - count,
					R.string.activity_bookreview_edit_insert_multi_img_done);
		}

	}

	/**
	 * Removes only the first entry whose bookId matches. bookSpans and the editor text are left as
	 * they are.
	 */
	private void removeBook(String bookId) {
		if (selectedBooks == null || selectedBooks.size() <= 0
				|| bookId == null) {
			return;
		}
		SelectBookState target = null;
		for (SelectBookState b : selectedBooks) {
			if (bookId.equals(b.getBookState().bookId)) {
				target = b;
				break;
			}
		}
		if (target != null) {
			selectedBooks.remove(target);
		}
	}

	/**
	 * Created with the activity, registered with the repository in onCreate and removed in
	 * onDestroy.
	 */
	private ResponseCallback dataCallback = new BookReviewDataCallback(this);

}
