/*
 * Handles the asynchronous results of the answer editor: submitting an answer, uploading inline
 * images and loading a saved draft. Each handler first compares the callback's request id with an
 * id kept on the activity (submitId, cacheRequestId or a key of pendingImages), so replies to
 * other requests are ignored. Image uploads feed the submit flow. Each success moves a span from
 * pendingImages to insertedImageSpans, and once a save is in progress and no uploads remain,
 * submit(true) is called. A loaded draft is rebuilt into the editor as a sequence of text and
 * image spans.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.text.SpannableStringBuilder;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AnswerImageItem;
import com.netease.snailread.entity.AnswerItem;
import com.netease.snailread.entity.AnswerTextItem;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.CommentErrorHandler;
import com.netease.snailread.view.richeditor.RichImageSpan;

class AnswerEditCallback2 extends ResponseCallback {
    final /* synthetic */ AnswerEditActivity activity;

    AnswerEditCallback2(AnswerEditActivity answerEditActivity) {
        this.activity = answerEditActivity;
    }

    @Override
    public void onAddAnswerSucess(int id, AnswerWrapper answerWrapper) {
        // hideLoading runs before the id check, so the loading indicator closes even for a reply
        // to a different request.
        this.activity.hideLoading();
        if (this.activity.submitId == id) {
            // Setting submitId to -1 makes any later callback with the same id fail the check
            // above. isDirty is cleared before the activity finishes.
            this.activity.submitId = -1;
            this.activity.isDirty = false;
            ToastUtils.show(R.string.activity_answer_edit_send_success);
            // The returned wrapper's question takes this screen's questionId before the wrapper is
            // posted as message 1100 to other listeners.
            answerWrapper.getQuestion().setQuestionId(this.activity.questionId);
            DataRepository.getInstance().postMessage(1100, answerWrapper);
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
    }

    @Override
    public void onAddAnswerError(int id, int code, String message) {
        this.activity.hideLoading();
        if (this.activity.submitId == id) {
            this.activity.submitId = -1;
            this.activity.isDirty = false;
            CommentErrorHandler.showAnswerError(this.activity, code, message, "AnswerEdit");
            // The activity is not finished on error; only its result is set to canceled after the
            // error is shown.
            this.activity.setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onUploadImageSuccess(int id, String url) {
        // Only uploads still recorded in pendingImages are handled; ids already removed or never
        // added are ignored.
        if (this.activity.pendingImages.containsKey(id)) {
            RichImageSpan imgSpan = this.activity.pendingImages.remove(Integer.valueOf(id));
            if (imgSpan != null) {
                imgSpan.setUploaded(true);
                imgSpan.setUrl(url);
                this.activity.insertedImageSpans.add(imgSpan);
            }
            // restoreText runs after every matching upload, even when the removed span was null.
            this.activity.restoreText(null, -1);
            // Example: with three images pending and isSaving true, only the third success brings
            // the size to 0 and calls submit(true). The first two only update their spans.
            if (this.activity.isSaving && this.activity.pendingImages.size() == 0) {
                this.activity.submit(true);
            }
        }
    }

    @Override
    public void onUploadImageError(int id, int code, String message) {
        // Errors are reported only while saving. The failed id stays in pendingImages, so later
        // successes cannot bring its size to zero and start the submit.
        if (this.activity.pendingImages.containsKey(id) && this.activity.isSaving) {
            ToastUtils.show(this.activity, R.string.activity_answer_edit_save_err_prompt);
            this.activity.hideLoading();
        }
    }

    @Override
    public void onGetBookAnswerCache(int id, AnswerWrapper answerWrapper, long updateTime) {
        if (this.activity.cacheRequestId == id) {
            this.activity.cacheRequestId = -1;
            // The draft is kept when it is null or when its answer belongs to this questionId. A
            // draft with a null answer, or with another question's id, is deleted from the
            // repository and treated as absent.
            if (!(answerWrapper == null || (answerWrapper.getAnswer() != null && this.activity.questionId == answerWrapper.getAnswer().getQuestionId()))) {
                DataRepository.getInstance().requestDeleteAnswerDraft();
                answerWrapper = null;
            }
            this.activity.answerWrapper = answerWrapper;
            if (this.activity.answerWrapper == null) {
                // With no usable draft, the editor is cleared.
                this.activity.setTextSilently("");
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                this.activity.answerItems = this.activity.answerWrapper.getItems();
                // Each text or image item is followed by a newline. For example, [text "a", image,
                // text "b"] becomes "a\n<image>\nb\n". Other item types are skipped.
                if (!(this.activity.answerItems == null || this.activity.answerItems.size() <= 0)) {
                    for (AnswerItem item : this.activity.answerItems) {
                        if (item instanceof AnswerTextItem) {
                            ssb.append(((AnswerTextItem) item).getText());
                            ssb.append("\n");
                        } else if (item instanceof AnswerImageItem) {
                            AnswerImageItem img = (AnswerImageItem) item;
                            this.activity.appendImageSpan(ssb, img);
                            ssb.append("\n");
                        }
                    }
                }
                this.activity.setTextSilently(ssb);
                this.activity.editText.requestFocus();
                // The cursor is moved to the end of the restored text before the word count is
                // refreshed.
                this.activity.editText.setSelection(this.activity.editText.getText().length());
                this.activity.updateWordCount();
            }
        }
    }
}
