/*
 * Lets the user compose a recommendation text in an EditText that mixes plain text with inline
 * image and book-note blocks, each held as a span over a "[IMG]" or "[NOTE]" placeholder. Existing
 * remarks arrive as intent extras and are rebuilt into spans; new images come back from pickers or
 * the camera through onActivityResult, are inserted at the cursor and start an upload whose
 * request id keys pendingImageSpans. On save, submit first re-uploads anything still pending, then
 * splits the text back into text, image and note remarks and returns them with the book id as the
 * activity result. A data listener is registered in onCreate and removed in onDestroy.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.snailread.R;
import com.netease.snailread.server.BookEventListener;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.entity.BLIBookNoteRemark;
import com.netease.snailread.entity.BLIImageRemark;
import com.netease.snailread.entity.BLITextRemark;
import com.netease.snailread.util.BitmapUtil;
import com.netease.snailread.util.IntentUtil;
import com.netease.snailread.util.StatusBarUtil;
import com.netease.snailread.util.ToastUtil;
import com.netease.snailread.view.ConfirmDialogBuilder;
import com.netease.snailread.view.ImageMenuPopup;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.view.span.EditImageSpan;
import com.netease.snailread.view.span.NoteSpan;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EditRecommendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to the picker, camera and note-list screens; onActivityResult routes on
     * them.
     */
    static final int REQ_IMAGE_CAPTURE = 4100;
    private static final int REQ_SELECT_IMAGES = 4101;
    private static final int REQ_SELECT_IMAGE = 4102;
    private static final int REQ_SELECT_NOTE = 4105;

    /**
     * Extra keys read from the launching intent; the RES_ keys below carry the edited book id and
     * remarks back to the caller.
     */
    private static final String ARG_RELOAD_BOOK_ID = "book_id";
    private static final String ARG_RELOAD_BOOK_MARKS = "book_remarks";
    private static final String RES_BOOK_ID = "res_book_id";
    private static final String RES_BOOK_MARKS = "res_book_remarks";

    EditText editText;
    private ImageButton addImageButton;
    private ImageButton addNoteButton;
    private ImageButton keyboardGoneButton;

    private View mainLayout;
    private View actionBarView;

    private LoadingDialog loadingDialog = null;
    boolean saving = false;

    /**
     * Images inserted in this session whose upload is still tracked, keyed by the request id
     * returned from uploadImage; it is a synchronized map, and prepareSubmit replaces every entry
     * with a fresh request id.
     */
    Map<Integer, EditImageSpan> pendingImageSpans = Collections.synchronizedMap(new HashMap<Integer, EditImageSpan>());
    ImageMenuPopup imageMenu = null;
    /**
     * Image spans built from remarks passed in; together with pendingImageSpans they count toward
     * the nine-image limit.
     */
    List<EditImageSpan> imageSpans = new ArrayList<>();
    List<NoteSpan> noteSpans = new ArrayList<>();

    /**
     * Usable text width in pixels, computed once by getEditorWidth and reused for every span.
     */
    private int cachedEditorWidth;

    boolean edited = false;
    /**
     * Placeholder default; initContent overwrites it from an integer resource before any insertion
     * check runs.
     */
    int maxLength = 3000;

    private String bookId = null;
    /**
     * Remarks handed in by the caller; buildRemarks clears and refills this same list on save, or
     * sets it to null when the text is empty.
     */
    ArrayList<BLIBaseRemark> remarks = null;

    View.OnClickListener addMenuClickListener = new RecommendClickListener(this);

    private EditImageSpan.EditImageSpanListener pickerCallback = new PickerCallback(this);
    private TextWatcher textWatcher = new EditTextWatcher(this);
    private BookEventListener noteChangeListener = new NoteChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsOverlay = true;
        super.onCreate(savedInstanceState);
        // Extras are read on every creation; the intent is kept when the activity is recreated.
        bookId = getIntent().getStringExtra(ARG_RELOAD_BOOK_ID);
        if (getIntent().hasExtra(ARG_RELOAD_BOOK_MARKS)) {
            remarks = getIntent().getParcelableArrayListExtra(ARG_RELOAD_BOOK_MARKS);
        }
        initViews();
        initContent();
        // Paired with the removeListener call in onDestroy so the repository drops its reference
        // to this activity.
        DataRepository.getInstance().addListener(noteChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending spans on destroy means no request id from this activity remains in the
        // map.
        pendingImageSpans.clear();
        saving = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        DataRepository.getInstance().removeListener(noteChangeListener);
    }

    @Override
    public void finish() {
        // Every exit path, including a successful submit, goes through here and gets the
        // slide-down animation.
        super.finish();
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes trigger the same confirmation dialog as the top-bar cancel button.
        if (edited) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_edit_recommend);

        mainLayout = findViewById(R.id.ll_activiy_main);

        setLeftDrawable(getResources().getDrawable(R.drawable.top_bar_cancel));
        tvRight.setText(R.string.activity_edit_recommend_save);

        editText = findViewById(R.id.edttxt_container);
        editText.addTextChangedListener(textWatcher);

        actionBarView = findViewById(R.id.rv_actionbar);

        addImageButton = findViewById(R.id.imgBtn_add_img);
        addImageButton.setOnClickListener(this);
        addNoteButton = findViewById(R.id.imgBtn_add_note);
        addNoteButton.setOnClickListener(this);
        keyboardGoneButton = findViewById(R.id.imgBtn_keyboard_gone);
        keyboardGoneButton.setOnClickListener(this);
    }

    /**
     * Before layout, getMeasuredWidth is 0, so the value is zero or negative and is recomputed on
     * the next call; e.g. 1080 measured minus 48 and 48 padding caches 984.
     */
    private int getEditorWidth() {
        if (cachedEditorWidth <= 0 && editText != null) {
            cachedEditorWidth = editText.getMeasuredWidth() - editText.getPaddingLeft() - editText.getPaddingRight();
        }
        return cachedEditorWidth;
    }

    @Override
    protected void applyStatusBarStyle() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.base_activity_status_bar_bg));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the handlers below can assume the picker
        // returned something.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_SELECT_IMAGE:
                insertReturnedImage(data);
                break;
            case REQ_SELECT_IMAGES:
                insertPhotosFromIntent(data);
                break;
            case REQ_IMAGE_CAPTURE:
                insertImageFromIntent(data);
                break;
            case REQ_SELECT_NOTE:
                insertNoteFromIntent(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRightClick() {
        submit();
    }

    @Override
    protected void onLeftClick() {
        if (edited) {
            confirmExit();
        } else {
            finish();
        }
    }

    private void initContent() {
        maxLength = getResources().getInteger(R.integer.book_list_recommend_max_length);
        // With no saved remarks the editor starts empty; otherwise the content is built by a
        // runnable posted 200 ms later on the editor, when getEditorWidth can read a measured
        // width.
        if (remarks == null || remarks.size() <= 0) {
            setContentText("");
        } else {
            editText.postDelayed(new DeferredContentLoader(this), 200);
        }
    }

    /**
     * The watcher is detached while the text is replaced, so programmatic loading is not seen by
     * it as user typing.
     */
    final void setContentText(CharSequence text) {
        editText.removeTextChangedListener(textWatcher);
        editText.setText(text);
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.imgBtn_keyboard_gone:
                hideSoftInput(editText);
                break;
            case R.id.imgBtn_add_img:
                if (canInsertImage()) {
                    openImageMenu();
                } else {
                    ToastUtil.show(this, R.string.activity_edit_recommend_cannot_insert_prompt);
                }
                break;
            case R.id.imgBtn_add_note:
                if (canInsertNote()) {
                    openNoteList();
                } else {
                    ToastUtil.show(this, R.string.activity_edit_recommend_cannot_insert_prompt);
                }
                break;
            default:
                break;
        }
    }

    private boolean canInsertImage() {
        // Seven extra characters cover the five-character placeholder plus the newline before and
        // after it; with maxLength 3000, text of 2993 characters still allows an image and 2994
        // does not.
        return (editText.getText().length() + ("[IMG]".length() + 2)) <= maxLength;
    }

    private boolean canInsertNote() {
        // Same reserve as canInsertImage, for the six-character note placeholder plus two
        // newlines.
        return (editText.getText().length() + ("[NOTE]".length() + 2)) <= maxLength;
    }

    private void confirmExit() {
        // The keyboard is hidden first so the dialog shown on mainLayout is not covered.
        hideSoftInput(mainLayout);
        ConfirmDialogBuilder.create(this)
                .setTitle(R.string.activity_booklist_edit_exit_confirm_prompt)
                .setPositiveText(R.string.activity_booklist_edit_exit_confirm_yes)
                .setNegativeText(R.string.activity_booklist_edit_exit_confirm_cancel)
                .setOnConfirm(new ExitConfirmListener(this))
                .build()
                .showAt(mainLayout);
    }

    final void submit() {
        // When uploads are still pending, prepareSubmit restarts them and returns false, so this
        // call ends without setting a result or finishing.
        if (prepareSubmit()) {
            buildRemarks();
            Intent data = new Intent();
            data.putExtra(RES_BOOK_ID, bookId);
            if (remarks != null) {
                data.putParcelableArrayListExtra(RES_BOOK_MARKS, remarks);
            }
            setResult(Activity.RESULT_OK, data);
            hideLoading();
            finish();
        }
    }

    private void showLoading() {
        saving = true;
        // A new dialog is created when none exists or the old one is not showing; otherwise the
        // visible one is shown again.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    /**
     * Clears the saving flag and discards the dialog so the next showLoading builds a fresh one.
     */
    final void hideLoading() {
        saving = false;
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    // Restarts the uploads of images still pending; returns true when nothing is left to upload.
    private boolean prepareSubmit() {
        if (pendingImageSpans.size() == 0) {
            return true;
        }
        List<EditImageSpan> spans = new ArrayList<>();
        Iterator<Integer> it = pendingImageSpans.keySet().iterator();
        Integer requestId = null;
        while (it.hasNext()) {
            requestId = it.next();
            EditImageSpan span = pendingImageSpans.get(requestId);
            // A key of -1 is never passed to cancelTask, but its span is still uploaded again
            // below.
            if (requestId != -1) {
                DataRepository.getInstance().cancelTask(requestId);
            }
            if (span != null) {
                spans.add(span);
            }
        }
        // The map is emptied before re-uploading so only the new request ids remain as keys.
        pendingImageSpans.clear();
        if (spans.size() <= 0) {
            return true;
        }
        // Each collected span is uploaded again from its local path, and the loading dialog stays
        // up while those requests run.
        showLoading();
        for (EditImageSpan span : spans) {
            requestId = DataRepository.getInstance().uploadImage(span.getPath());
            pendingImageSpans.put(requestId, span);
        }
        return false;
    }

    private void openNoteList() {
        BookNoteListActivity.start(this, REQ_SELECT_NOTE);
    }

    private void openImageMenu() {
        int pendingSize = pendingImageSpans.size();
        int insertedSize = imageSpans.size();
        int max = 9;
        // Both tracked lists count toward the limit of nine; with 6 pending and 3 loaded images
        // the menu is refused.
        if (pendingSize + insertedSize >= max) {
            ToastUtil.showText(this, String.format(getString(R.string.activity_edit_recommend_max_img_prompt), max));
            return;
        }

        hideSoftInput(mainLayout);
        // The popup is kept in imageMenu and receives this activity both as context and as its
        // click handler.
        imageMenu = new ImageMenuBuilder(this, this, R.layout.ppw_menu_public_three_item, Gravity.BOTTOM | Gravity.LEFT);
        imageMenu.show(mainLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0);
    }

    private void insertImageFromIntent(Intent data) {
        String path = IntentUtil.getImagePath(this, data);
        if (!TextUtils.isEmpty(path)) {
            insertImage(path);
        }
    }

    private void insertPhotosFromIntent(Intent data) {
        // The multi-picker returns a serializable list of PhotoInfo; each entry is inserted in
        // list order through the same path check as single images.
        if (data.hasExtra("photo_list")) {
            Serializable extra = data.getSerializableExtra("photo_list");
            if (extra != null && extra instanceof List<?>) {
                List<PhotoInfo> list = (List<PhotoInfo>) extra;
                if (list != null && list.size() > 0) {
                    for (PhotoInfo photoInfo : list) {
                        String imagePath = photoInfo.getAbsolutePath();
                        insertImage(imagePath);
                    }
                }
            }
        }
    }

    private void insertImage(String path) {
        // Empty paths and files that no longer exist on disk are skipped silently, with no upload
        // started.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            insertBitmap(path);
        }
    }

    private void insertReturnedImage(Intent data) {
        String path = data.getStringExtra("return_path_extra");
        insertImage(path);
    }

    private void insertNoteFromIntent(Intent data) {
        if (data.hasExtra("result_insert_note")) {
            insertNote((BookTag) data.getParcelableExtra("result_insert_note"), data.getBooleanExtra("result_insert_mark_only", false));
        }
    }

    private void insertBitmap(String imagePath) {
        // The bitmap is scaled to the editor width; a null result aborts the insertion, so nothing
        // is uploaded for an unreadable image.
        Bitmap source = BitmapUtil.loadScaledBitmap(imagePath, getEditorWidth(), -1);
        if (source != null) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // A selected range is deleted first so the image replaces it, and start becomes the
            // insertion point.
            if (end > start) {
                editable.replace(start, end, "");
            }
            EditImageSpan imageSpan = new EditImageSpan(getApplicationContext(), source, imagePath, getEditorWidth(), false);
            // A newline is added only when the preceding character is not one; e.g. "abc" with
            // cursor 3 becomes "abc\n[IMG]\n" with the span over positions 4 to 9.
            if (start > 0 && start <= editable.length()) {
                if (editable.charAt(start - 1) != '\n') {
                    editable.insert(start, "\n");
                    start = start + 1;
                }
            }
            // A negative selection start, as when the editor has no cursor, is treated as the
            // beginning of the text.
            start = start >= 0 ? start : 0;
            editable.insert(start, "[IMG]");
            end = start + "[IMG]".length();
            editable.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.insert(end, "\n");
            refreshText(editable);
            // The upload starts only after the span is in the text, and its request id links the
            // upload to this span.
            registerPendingImage(imagePath, imageSpan);
        }
    }

    private void registerPendingImage(String imagePath, EditImageSpan imageSpan) {
        int requestId = DataRepository.getInstance().uploadImage(imagePath);
        pendingImageSpans.put(requestId, imageSpan);
    }

    /**
     * Builds the note block the same way as insertBitmap, but keeps the span in noteSpans and
     * starts no upload.
     */
    private void insertNote(BookTag tag, boolean markOnly) {
        if (tag != null) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (end > start) {
                editable.replace(start, end, "");
            }
            NoteSpan noteSpan = new NoteSpan(getApplicationContext(), tag, markOnly, getEditorWidth());
            if (start > 0) {
                if (editable.charAt(start - 1) != '\n') {
                    editable.insert(start, "\n");
                    start = start + 1;
                }
            }
            start = start >= 0 ? start : 0;
            editable.insert(start, "[NOTE]");
            end = start + "[NOTE]".length();
            editable.setSpan(noteSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.insert(end, "\n");
            refreshText(editable);
            noteSpans.add(noteSpan);
        }
    }

    /**
     * Appends only the placeholder with no surrounding newlines, so the caller decides the layout;
     * the span is created from the stored url, width and size rather than a local file.
     */
    final void appendImageRemark(SpannableStringBuilder text, BLIImageRemark remark) {
        if (text == null || remark == null) {
            return;
        }
        EditImageSpan span = new EditImageSpan(getApplicationContext(), remark.getUrl(), remark.getWidth(), remark.getSize(), getEditorWidth(), pickerCallback);
        int start = text.length();
        text.append("[IMG]");
        text.setSpan(span, start, start + "[IMG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        imageSpans.add(span);
    }

    final void appendNoteRemark(SpannableStringBuilder text, BLIBookNoteRemark remark) {
        if (text == null || remark == null) {
            return;
        }
        BookTag tag = BookPageCache.entityToTag(remark.getNoteData());
        // A tag without mark text is shown and later saved as mark-only.
        boolean markOnly = TextUtils.isEmpty(tag.markText);
        NoteSpan noteSpan = new NoteSpan(getApplicationContext(), tag, markOnly, getEditorWidth());
        int start = text.length();
        text.append("[NOTE]");
        text.setSpan(noteSpan, start, start + "[NOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noteSpans.add(noteSpan);
    }

    final void refreshText(Editable editable) {
        if (editable == null) {
            editable = editText.getText();
        }
        // The cursor is read before resetting the text and clamped to the new length, since
        // setText would otherwise move it.
        int selection = editText.getSelectionStart();
        editText.removeTextChangedListener(textWatcher);
        editText.setText(editable);
        editText.addTextChangedListener(textWatcher);
        if (selection > editable.length()) {
            selection = editable.length();
        }
        editText.setSelection(selection);
    }

    // Splits the edited text into text, image and note remarks in order of appearance.
    private void buildRemarks() {
        Editable editable = editText.getText();
        String text = editable.toString();
        // Empty text yields null remarks, so submit then leaves RES_BOOK_MARKS out of the result.
        if (TextUtils.isEmpty(text)) {
            remarks = null;
            return;
        }

        if (remarks == null) {
            remarks = new ArrayList<>();
        } else {
            remarks.clear();
        }

        int start = 0;
        int imgIdx = text.indexOf("[IMG]", 0);
        int noteIdx = text.indexOf("[NOTE]", 0);
        // Each pass consumes whichever placeholder comes first; e.g. "hi\n[IMG]\nok" gives a text
        // remark "hi", one image remark, then "ok" from the tail step below.
        while (imgIdx != -1 || noteIdx != -1) {
            if (imgIdx != -1 && (noteIdx == -1 || imgIdx < noteIdx)) {
                if (start < imgIdx) {
                    // Text between markers is trimmed, and whitespace-only runs such as the lone
                    // newlines around blocks add no remark.
                    String textContent = text.substring(start, imgIdx).trim();
                    if (!TextUtils.isEmpty(textContent)) {
                        BLITextRemark textRemark = new BLITextRemark();
                        textRemark.setContent(textContent);
                        remarks.add(textRemark);
                    }
                }
                EditImageSpan[] spans = editable.getSpans(imgIdx, imgIdx + "[IMG]".length(),
                        EditImageSpan.class);
                // A placeholder typed by hand has no span, so it is dropped as a separator and
                // produces no remark.
                if (spans != null && spans.length > 0) {
                    EditImageSpan span = spans[0];
                    BLIImageRemark imageRemark = new BLIImageRemark();
                    imageRemark.setUrl(span.getUrl());
                    imageRemark.setSize(span.getSize());
                    imageRemark.setWidth(span.getWidth());
                    remarks.add(imageRemark);
                }
                start = imgIdx + "[IMG]".length();
                imgIdx = text.indexOf("[IMG]", start);
            } else if (noteIdx != -1) {
                if (start < noteIdx) {
                    String textContent = text.substring(start, noteIdx).trim();
                    if (!TextUtils.isEmpty(textContent)) {
                        BLITextRemark textRemark = new BLITextRemark();
                        textRemark.setContent(textContent);
                        remarks.add(textRemark);
                    }
                }
                NoteSpan[] spans = editable.getSpans(noteIdx, noteIdx + "[NOTE]".length(),
                        NoteSpan.class);
                if (spans != null && spans.length > 0) {
                    NoteSpan span = spans[0];
                    BookTag tag = span.getTag();
                    if (tag != null) {
                        BLIBookNoteRemark remark = BLIBookNoteRemark.fromTag(tag);
                        // Mark-only spans are saved without their note text.
                        if (span.isMarkOnly()) {
                            remark.setNote(null);
                        }
                        remarks.add(remark);
                    }
                }
                start = noteIdx + "[NOTE]".length();
                noteIdx = text.indexOf("[NOTE]", start);
            }
        }
        // Text after the last placeholder, or the whole text when there is none, becomes the final
        // text remark.
        if (start < text.length()) {
            String textContent = text.substring(start).trim();
            if (!TextUtils.isEmpty(textContent)) {
                BLITextRemark textRemark = new BLITextRemark();
                textRemark.setContent(textContent);
                remarks.add(textRemark);
            }
        }
    }

    final void pickImages() {
        int total = pendingImageSpans.size() + imageSpans.size();
        int max = 9;
        if (total >= max) {
            ToastUtil.showText(this, String.format(getString(R.string.activity_edit_recommend_max_img_prompt), max));
            return;
        }

        // The picker is limited to the remaining slots; with 3 pending and 2 loaded images it may
        // return at most 4.
        PickImageActivity.start(this, REQ_SELECT_IMAGES, 1, true, max - total,
                R.string.activity_edit_recommend_insert_multi_img_done);
    }
}
