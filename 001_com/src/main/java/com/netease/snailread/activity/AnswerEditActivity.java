/*
 * Edits an answer to a question as text and images in one EditText, where each image is a
 * RichImageSpan covering a single "*" placeholder with line breaks around it. Local images are
 * uploaded through DataRepository and tracked in pendingImages by request id, while images that
 * already have http(s) URLs are kept in insertedImageSpans. buildAnswerItems splits the editor
 * text into text and image items, and buildWrapper attaches them with questionId for submitAnswer,
 * either as a final send or as a draft saved on pause. A draft load is requested in
 * loadConfiguration, and DataRepository results arrive through dataListener, which is registered
 * in onCreate and removed in onDestroy.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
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
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.AnswerImageItem;
import com.netease.snailread.entity.AnswerItem;
import com.netease.snailread.entity.AnswerTextItem;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.ImageUtil;
import com.netease.snailread.util.LocalFileUtil;
import com.netease.snailread.util.PathUtil;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.BasePopupMenu;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.view.richeditor.RichImageSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AnswerEditActivity extends BaseActivity {


    private TextView wordCountView;
    EditText editText;
    private ImageView addImageButton;
    private View contentLayout;
    private View actionBar;
    private int editorWidth;
    private LoadingDialog loadingDialog;

    /**
     * Maps an upload request id from uploadImage to the span waiting for that upload; these spans
     * count toward the 30-image cap and are subtracted from the word count.
     */
    Map<Integer, RichImageSpan> pendingImages = Collections.synchronizedMap(new HashMap<Integer, RichImageSpan>());
    /**
     * Spans whose images already have an http or https URL, added only by appendImageSpan.
     */
    List<RichImageSpan> insertedImageSpans = new ArrayList<RichImageSpan>();
    /**
     * Null while the editor is empty; otherwise rebuilt in place by buildAnswerItems before each
     * save.
     */
    List<AnswerItem> answerItems = null;
    boolean isDirty = false;
    /**
     * Set by showLoading and by draft saves, cleared by hideLoading; while true, onPause starts no
     * further draft save.
     */
    boolean isSaving;
    int submitId = -1;
    BasePopupMenu popupMenu;
    int cacheRequestId = -1;
    /**
     * Default only; loadConfiguration replaces it with the resource value.
     */
    int maxLength = 10000;
    long questionId;
    AnswerWrapper answerWrapper = null;

    View.OnClickListener clickListener = new AnswerEditClickListener(this);
    private RichImageSpan.OnImageClickListener imageClickListener = new AnswerEditCallback(this);
    private TextWatcher textWatcher = new AnswerEditTextWatcher(this);
    private ResponseCallback dataListener = new AnswerEditCallback2(this);

    public static void start(Activity context, long questionId, int requestCode) {
        Intent intent = new Intent(context, AnswerEditActivity.class);
        // The answer_data extra is not put here, so a fresh launch starts with a null
        // answerWrapper.
        intent.putExtra("extra_quesiont_id", questionId);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);

        // questionId is read back only when answer_data is present; onSaveInstanceState always
        // writes both keys, so they are restored together.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("answer_data")) {
                questionId = savedInstanceState.getLong("extra_quesiont_id", -1);
                answerWrapper = savedInstanceState.getParcelable("answer_data");
            }
        } else {
            questionId = getIntent().getLongExtra("extra_quesiont_id", -1);
            if (getIntent().hasExtra("answer_data")) {
                answerWrapper = getIntent().getParcelableExtra("answer_data");
            }
        }

        initViews();
        loadConfiguration();

        DataRepository.getInstance().addListener(dataListener);
        SkinManager.getInstance().refreshActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the spans waiting for upload without cancelling their upload tasks.
        pendingImages.clear();
        isSaving = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        DataRepository.getInstance().removeListener(dataListener);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // submit(false) leaves isSaving true, so another pause does not start a second draft save
        // until hideLoading runs.
        if (isDirty && !isSaving) {
            submit(false);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_answer_edit);

        contentLayout = findViewById(R.id.ll_activiy_main);
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        editText = (EditText) findViewById(R.id.edttxt_container);
        editText.addTextChangedListener(textWatcher);
        actionBar = findViewById(R.id.rv_actionbar);
        addImageButton = (ImageView) findViewById(R.id.imgBtn_add_img);

        findViewById(R.id.tv_exit).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.ll_add_img).setOnClickListener(this);

        updateWordCount();
        SkinManager.getInstance().refreshActivity(this);
    }

    /**
     * Before layout the measured width is 0, so the value is not cached and is measured again on
     * the next call.
     */
    private int getEditorWidth() {
        if (editorWidth <= 0 && editText != null) {
            editorWidth = editText.getMeasuredWidth();
        }
        return editorWidth;
    }

    // each image occupies one "*" placeholder character, which is not counted
    private int countCharacters() {
        // For example, 50 characters with 2 inserted and 1 pending image give 47; the line breaks
        // around each image are still counted.
        int imageCount = 0;
        int count = editText.length();
        if (insertedImageSpans.size() > 0) {
            imageCount = insertedImageSpans.size() * "*".length();
            count -= imageCount;
        }

        if (pendingImages.size() > 0) {
            imageCount = pendingImages.size() * "*".length();
            count -= imageCount;
        }
        return count;
    }

    final void updateWordCount() {
        if (wordCountView != null) {
            int count = countCharacters();
            String words = String.format(getString(R.string.activity_answer_edit_word_count_str), count);
            SpannableString ss = new SpannableString(words);

            // Past the limit the whole label is recoloured, but editing is not blocked.
            if (count > maxLength) {
                int color = SkinManager.getSkinResources().getColor("new_emphasis_color");
                ss.setSpan(new ForegroundColorSpan(color), 0, words.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            wordCountView.setText(ss);
        }
    }

    @Override
    protected void applyStatusBarStyle() {
        StatusBarUtils.setStatusBarStyle(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        // 4101 comes from the picker started in pickImages with a list of PhotoInfo; 4100 carries
        // a single image path read by PhotoFileUtil.
        switch (requestCode) {
            case 4100:
                handleSingleImage(data);
                break;
            case 4101:
                handlePhotoList(data);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putLong("extra_quesiont_id", questionId);
        // Building the wrapper here also updates answerWrapper itself, so the restored object
        // carries the current items.
        buildAnswerItems();
        answerWrapper = buildWrapper();
        outState.putParcelable("answer_data", answerWrapper);

        super.onSaveInstanceState(outState);
    }

    private void loadConfiguration() {
        maxLength = getResources().getInteger(R.integer.answer_max_length);
        cacheRequestId = DataRepository.getInstance().requestLoadAnswerDraft();
    }

    /**
     * The watcher is detached so that replacing the text does not fire textWatcher.
     */
    void setTextSilently(CharSequence text) {
        editText.removeTextChangedListener(textWatcher);
        editText.setText(text);
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_exit:
                EventTracker.logEvent("", new String[]{});
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_send:
                EventTracker.logEvent("", new String[]{});
                submit(true);
                break;
            case R.id.ll_add_img:
                EventTracker.logEvent("", new String[]{});
                showImageMenu();
                break;
            default:
                break;
        }

    }

    /**
     * showPrompt true is a final send and false a draft save. Over the limit, the toast appears in
     * both cases, but only the final send stops; the draft save continues.
     */
    void submit(boolean showPrompt) {
        if (countCharacters() > maxLength) {
            String prompt = String.format(getString(R.string.activity_answer_edit_max_text_prompt), maxLength);
            ToastUtils.show(this, prompt);
            // an over-long answer is not sent; a draft save on pause still keeps it
            if (showPrompt) {
                return;
            }
        }

        if (showPrompt) {
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(R.string.activity_answer_edit_content_empty);
                return;
            }

            // Loading sets isSaving, so a pause during the send does not start a draft save.
            showLoading();

            // When uploads were still pending, submission stops here with the dialog still shown
            // and isSaving still true.
            if (!insertPendingImages())
                return;

            buildAnswerItems();

            // An answer made only of images, or of blank text, is rejected.
            if (hasTextItem()) {
                answerWrapper = buildWrapper();
                submitId = DataRepository.getInstance().submitAnswer(answerWrapper, true);
            } else {
                hideLoading();

                ToastUtils.show(R.string.activity_answer_edit_content_empty);
            }
        } else {
            // A draft is saved even when the editor is empty, in which case its items are null.
            isSaving = true;

            buildAnswerItems();
            answerWrapper = buildWrapper();
            DataRepository.getInstance().submitAnswer(answerWrapper, false);
        }
    }

    /**
     * True if any text item is non-empty after trimming.
     */
    private boolean hasTextItem() {
        if (answerItems != null && answerItems.size() > 0) {
            for (AnswerItem item : answerItems) {
                if (item instanceof AnswerTextItem) {
                    String text = ((AnswerTextItem) item).getText();

                    text = text.trim();
                    text = text.replaceAll("", "");
                    text = text.trim();
                    if (!TextUtils.isEmpty(text)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showLoading() {
        isSaving = true;
        // A dialog that is already showing is reused; a new one can be dismissed with back but not
        // by touching outside it.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    final void hideLoading() {
        isSaving = false;

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    // returns false when images were still pending and had to be registered again
    private boolean insertPendingImages() {
        if (pendingImages.size() == 0)
            return true;

        List<RichImageSpan> images = new ArrayList<RichImageSpan>();
        // Each pending upload with an id other than -1 is cancelled and its span uploaded again
        // under a new request id.
        for (Integer key : pendingImages.keySet()) {
            RichImageSpan span = pendingImages.get(key);
            if (key != -1)
                DataRepository.getInstance().cancelTask(key);
            if (span != null)
                images.add(span);
        }
        pendingImages.clear();

        if (images.size() > 0) {
            for (RichImageSpan image : images) {
                registerImage(image.getFilePath(), image);
            }
            return false;
        }

        return true;
    }

    private void showImageMenu() {
        // For example, 28 pending plus 2 inserted images reach the cap of 30 and block the menu.
        int count = pendingImages.size() + insertedImageSpans.size();
        if (count >= 30) {
            String prompt = String.format(getString(R.string.activity_answer_edit_max_img_prompt), 30);
            ToastUtils.show(this, prompt);
            return;
        }

        hideSoftInput(contentLayout);
        popupMenu = new AnswerEditPopupWindow(this, this, R.layout.ppw_menu_public_three_item,
                Gravity.BOTTOM | Gravity.LEFT);
        popupMenu.show(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    private void handleSingleImage(Intent data) {
        String imgPath = PhotoFileUtil.getPathFromIntent(this, data);
        if (!TextUtils.isEmpty(imgPath)) {
            insertImage(imgPath);
        }
    }

    private void handlePhotoList(Intent data) {
        if (data.hasExtra("photo_list")) {
            Serializable imgs = data.getSerializableExtra("photo_list");
            // The extra is cast without checking its elements; every element is used as a
            // PhotoInfo.
            if (imgs != null && imgs instanceof List<?>) {
                List<PhotoInfo> pathList = (List<PhotoInfo>) imgs;
                if (pathList != null && pathList.size() > 0) {
                    for (PhotoInfo imgInfo : pathList) {
                        insertImage(imgInfo.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Rejected, failed or throwing copies all end in the same error toast; an empty path returns
     * silently.
     */
    private void insertImage(String path) {
        if (TextUtils.isEmpty(path))
            return;

        if (!ImageUtil.isAcceptableUpload(path)) {
            ToastUtils.show(R.string.activity_answer_edit_add_img_forbid);
            return;
        }

        String dir = PathUtil.getImageCacheDir();
        String fileName = LocalFileUtil.getFileName(path);
        String imgPath = dir + fileName;
        try {
            // pick a file name that does not exist yet
            while (LocalFileUtil.exists(imgPath)) {
                Random rand = new Random();
                imgPath = dir + LocalFileUtil.getNameWithoutExtension(fileName) + rand.nextInt(99) + "." + FileUtil.getExtensionName(fileName);
            }

            if (LocalFileUtil.copyFile(imgPath, path)) {
                insertImageSpan(path);
                return;
            }
        } catch (Exception e) {
        }
        ToastUtils.show(R.string.activity_answer_edit_add_img_exception);
    }

    private int toInsertPosition(int position) {
        return position;
    }

    /**
     * Bitmap decoding is bounded by the editor width and 2048; a null bitmap returns without
     * changing the text. Any selected text is removed first and replaced by the image.
     */
    private void insertImageSpan(String filePath) {
        Bitmap bitmap = ImageUtil.decodeWithOrientation(filePath, getEditorWidth(), 2048);
        if (null == bitmap)
            return;

        Editable edit_text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (end > start) {
            edit_text.replace(start, end, "");
        }

        RichImageSpan imageSpan = new RichImageSpan(getApplicationContext(), bitmap, filePath, getEditorWidth(), false);
        int position = (start >= 0 ? start : 0);
        position = toInsertPosition(position);

        int len = 0;
        // A line break is added before the image unless it sits at the very start or just after a
        // line break. For example, "ab" with the cursor at 2 becomes "ab\n*\n", len is 3 and the
        // cursor moves to 5.
        if (position > 0) {
            char ch = edit_text.charAt(position - 1);
            if (ch != '\n') {
                edit_text.insert(position, "\n");
                len += "\n".length();
            }
        }

        int pos = position + len;
        edit_text.insert(pos, "*");
        len += "*".length();
        edit_text.setSpan(imageSpan, pos, pos + "*".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit_text.insert(pos + "*".length(), "\n");
        len += "\n".length();

        registerImage(filePath, imageSpan);
        restoreText(edit_text, position + len);
    }

    /**
     * The returned request id becomes the key under which the span waits in pendingImages.
     */
    private void registerImage(String filePath, RichImageSpan imageSpan) {
        int requestId = DataRepository.getInstance().uploadImage(filePath);
        pendingImages.put(requestId, imageSpan);
    }

    void appendImageSpan(SpannableStringBuilder text, AnswerImageItem item) {
        if (null == text || item == null)
            return;

        RichImageSpan imageSpan;
        String url = item.getImageUrl();
        boolean isUrl = url == null ? false : (url.startsWith("http://") || url.startsWith("https://"));
        if (!isUrl) {
            Bitmap bitmap = ImageUtil.decodeWithOrientation(item.getImageUrl(), getEditorWidth(), 2048);
            imageSpan = new RichImageSpan(getApplicationContext(), bitmap, url, getEditorWidth(), false);
            String filePath = item.getImageUrl();
            registerImage(filePath, imageSpan);
        } else {
            imageSpan = new RichImageSpan(getApplicationContext(), item.getImageUrl(), item.getImageWidth(), item.getImageHeight(),
                    getEditorWidth(), imageClickListener);
            insertedImageSpans.add(imageSpan);
        }

        int start = text.length();
        text.append("*");
        text.setSpan(imageSpan, start, start + "*".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A null text means the editor's current text, and a negative selection means its current
     * cursor; the selection is clamped to the text length.
     */
    synchronized void restoreText(Editable text, int selection) {
        if (null == text)
            text = editText.getText();
        if (selection < 0)
            selection = editText.getSelectionStart();

        editText.removeTextChangedListener(textWatcher);
        editText.setText(text);
        editText.addTextChangedListener(textWatcher);

        selection = (selection > text.length() ? text.length() : selection);
        editText.setSelection(selection);

        updateWordCount();
    }

    /**
     * Walks the text one character at a time, flushing gathered text whenever an image span
     * begins. For example, "hi\n*\nyo" with an image at index 3 gives text "hi", then the image,
     * then after skipping the break at 4, text "yo".
     */
    private void buildAnswerItems() {
        Editable editable = editText.getText();
        String wholeText = editable.toString();
        if (TextUtils.isEmpty(wholeText)) {
            answerItems = null;
            return;
        }

        if (answerItems == null) {
            answerItems = new ArrayList<AnswerItem>();
        } else {
            answerItems.clear();
        }

        int textLen = wholeText.length();
        int offset = 0;
        int textStart = -1;
        while (offset < textLen) {
            RichImageSpan[] imageSpans = editable.getSpans(offset, offset + 1, RichImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                if (textStart >= 0 && offset > textStart) {
                    addTextItem(wholeText, textStart, offset);
                    textStart = -1;
                }

                RichImageSpan span = imageSpans[0];
                // An uploaded span contributes its remote URL and any other span its local path,
                // so a draft can hold local paths that appendImageSpan later uploads again.
                String path = span.isUploaded() ? span.getImageUrl() : span.getFilePath();
                AnswerImageItem imageItem = new AnswerImageItem(path, span.getImageWidth(), span.getImageHeight());
                answerItems.add(imageItem);

                offset += "*".length();
                if (offset < editable.length() && editable.charAt(offset) == '\n') {
                    offset += 1;
                }
            } else {
                if (textStart == -1) {
                    textStart = offset;
                }
                offset += 1;
            }
        }

        if (textStart >= 0 && textStart < textLen) {
            addTextItem(wholeText, textStart, textLen);
        }

        trimItems();
    }

    /**
     * Strips only one trailing line break, the one that precedes an image placeholder.
     */
    private void addTextItem(String sequence, int start, int end) {
        String text = sequence.substring(start, end);
        if (!TextUtils.isEmpty(text)) {
            if (text.endsWith("\n"))
                text = text.substring(0, text.length() - 1);
            AnswerTextItem textItem = new AnswerTextItem(text);
            answerItems.add(textItem);
        }
    }

    /**
     * Only the first text item loses its leading line breaks, and only the last loses its trailing
     * line breaks and spaces; an item that becomes empty is removed.
     */
    private void trimItems() {
        if (answerItems.size() > 0) {
            AnswerItem firstItem = answerItems.get(0);
            if (firstItem instanceof AnswerTextItem) {
                AnswerTextItem item = (AnswerTextItem) firstItem;
                String text = item.getText();
                if (text != null) {
                    int left = 0;
                    while (left < text.length()) {
                        if (text.charAt(left) == '\n')
                            left++;
                        else
                            break;
                    }
                    if (left > 0) {
                        if (left >= text.length()) {
                            answerItems.remove(firstItem);
                        } else {
                            item.setText(text.substring(left));
                        }
                    }
                }
            }
            if (!answerItems.isEmpty()) {
                AnswerItem lastItem = answerItems.get(answerItems.size() - 1);
                if (lastItem instanceof AnswerTextItem) {
                    AnswerTextItem item = (AnswerTextItem) lastItem;
                    String text = item.getText();
                    if (!TextUtils.isEmpty(text)) {
                        int right = text.length() - 1;
                        while (right >= 0) {
                            char ch = text.charAt(right);
                            if (ch == '\n' || ch == ' ')
                                right--;
                            else
                                break;
                        }
                        if (right < text.length() - 1) {
                            if (right < 0) {
                                answerItems.remove(lastItem);
                            } else {
                                item.setText(text.substring(0, right + 1));
                            }
                        }
                    } else {
                        answerItems.remove(lastItem);
                    }
                }
            }
        }
    }

    private AnswerWrapper buildWrapper() {
        AnswerWrapper wrapper;
        // An existing wrapper is changed and returned in place, so the data it already carries,
        // beyond items and question id, is kept across saves.
        if (answerWrapper == null) {
            Answer answer = new Answer(questionId);
            wrapper = new AnswerWrapper(answer, answerItems);
        } else {
            answerWrapper.getAnswer().setQuestionId(questionId);
            answerWrapper.setItems(answerItems);
            wrapper = answerWrapper;
        }
        return wrapper;
    }


    final void pickImages() {
        int count = pendingImages.size() + insertedImageSpans.size();
        // For example, with 25 images present, 5 is passed to the picker as the number still
        // allowed.
        int available = 30 - count;
        if (available <= 0) {
            String prompt = String.format(getString(R.string.activity_answer_edit_max_img_prompt), 30);
            ToastUtils.show(this, prompt);
            return;
        }

        PickImageActivity.start(this, 4101, 1,
                true, available, R.string.activity_answer_edit_insert_multi_img_done);
    }
}
