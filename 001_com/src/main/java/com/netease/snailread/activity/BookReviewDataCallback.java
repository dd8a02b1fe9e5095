package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReviewBookItem;
import com.netease.snailread.entity.BookReviewImageItem;
import com.netease.snailread.entity.BookReviewItem;
import com.netease.snailread.entity.BookReviewNoteItem;
import com.netease.snailread.entity.BookReviewTextItem;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.misc.CommentErrorHandler;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.richeditor.ImageSpan2;

import java.util.List;

/**
 * The review editor's answers: the draft (or the review being edited) fills the editor, uploaded
 * images get their urls, and a published review closes the editor.
 */
class BookReviewDataCallback extends ResponseCallback {
    final BookReviewEditActivity activity;

    BookReviewDataCallback(BookReviewEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetBookReviewDraft(int tag, BookReviewWrapper wrapper, long time) {
        if (tag != activity.draftRequestId) {
            return;
        }
        activity.draftRequestId = -1;
        BookReviewWrapper source = activity.editing ? activity.reviewWrapper : wrapper;
        if (source == null) {
            return;
        }
        if (source.getReview() != null) {
            BookReviewEditActivity.setTitleText(activity, source.getReview().getTitle());
            activity.privateSwitch.setChecked(source.getReview().isPrivacy());
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        List<BookReviewItem> items = source.getItems();
        if (items != null) {
            for (BookReviewItem item : items) {
                if (item instanceof BookReviewTextItem) {
                    ssb.append(((BookReviewTextItem) item).getText());
                } else if (item instanceof BookReviewImageItem) {
                    BookReviewEditActivity.appendImageItem(activity, ssb, (BookReviewImageItem) item);
                } else if (item instanceof BookReviewNoteItem) {
                    BookReviewEditActivity.appendNoteItem(activity, ssb, (BookReviewNoteItem) item);
                } else if (item instanceof BookReviewBookItem) {
                    BookReviewEditActivity.appendBookItem(activity, ssb, (BookReviewBookItem) item);
                }
            }
        }
        BookReviewEditActivity.setContentText(activity, ssb);
        activity.updateWordCount();
    }

    @Override
    public void onAddBookReviewSuccess(int tag, BookReviewWrapper wrapper, String bookId) {
        if (tag != activity.submitRequestId) {
            return;
        }
        activity.submitRequestId = -1;
        activity.hideLoading();
        activity.hasDraft = false;
        // the published review leaves no draft behind
        DataRepository.getInstance().requestDeleteReviewDraft(true);
        Intent data = new Intent();
        if (wrapper != null) {
            data.putExtra("bookreview_data", wrapper);
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onAddBookReviewError(int tag, int statusCode, String msg) {
        if (tag != activity.submitRequestId) {
            return;
        }
        activity.submitRequestId = -1;
        activity.hideLoading();
        CommentErrorHandler.showBookReviewError(activity, statusCode, msg, "BookReviewEdit");
    }

    @Override
    public void onUploadImageSuccess(int tag, String url) {
        ImageSpan2 span = activity.pendingImages.remove(tag);
        if (span == null) {
            return;
        }
        span.setUploaded(true);
        span.setUrl(url);
        activity.imageSpans.add(span);
        if (activity.submitting && activity.pendingImages.isEmpty()) {
            BookReviewEditActivity.publishOrSave(activity, true);
        }
    }

    @Override
    public void onUploadImageError(int tag, int statusCode, String msg) {
        if (activity.pendingImages.containsKey(tag) && activity.submitting) {
            ToastUtils.show(activity, R.string.activity_bookreview_edit_add_image_error);
            activity.hideLoading();
        }
    }
}
