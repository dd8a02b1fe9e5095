package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.server.BookEventListener;
import com.netease.snailread.util.ToastUtil;
import com.netease.snailread.view.span.EditImageSpan;

/**
 * Hears the picture uploads of the recommendation editor: an uploaded picture takes its address
 * and leaves the pending map; when saving waits on the last one, saving goes on.
 */
class NoteChangeListener extends BookEventListener {
    final EditRecommendActivity activity;

    NoteChangeListener(EditRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadImageSuccess(int tag, String imagePath) {
        EditImageSpan span = activity.pendingImageSpans.remove(tag);
        if (span != null) {
            span.setUrl(imagePath);
            span.setUploaded(true);
            activity.imageSpans.add(span);
            if (activity.saving && activity.pendingImageSpans.isEmpty()) {
                activity.submit();
            }
        }
    }

    @Override
    public void onUploadImageError(int tag, int statusCode, String msg) {
        if (activity.pendingImageSpans.containsKey(tag) && activity.saving) {
            activity.hideLoading();
            ToastUtil.show(activity, R.string.activity_edit_recommend_upload_failed);
        }
    }
}
