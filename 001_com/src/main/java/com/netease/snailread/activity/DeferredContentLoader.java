package com.netease.snailread.activity;

import android.text.SpannableStringBuilder;

import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.entity.BLIBookNoteRemark;
import com.netease.snailread.entity.BLIImageRemark;
import com.netease.snailread.entity.BLITextRemark;

/**
 * Builds the editor text from the remarks passed in once the editor has been measured: text
 * remarks as lines, pictures and notes as their spans, each on its own line.
 */
class DeferredContentLoader implements Runnable {
    final EditRecommendActivity activity;

    DeferredContentLoader(EditRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (activity.remarks != null) {
            for (BLIBaseRemark remark : activity.remarks) {
                if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                    text.append("\n");
                }
                if (remark instanceof BLITextRemark) {
                    String content = ((BLITextRemark) remark).getContent();
                    text.append(content != null ? content : "");
                } else if (remark instanceof BLIImageRemark) {
                    activity.appendImageRemark(text, (BLIImageRemark) remark);
                } else if (remark instanceof BLIBookNoteRemark) {
                    activity.appendNoteRemark(text, (BLIBookNoteRemark) remark);
                }
            }
        }
        activity.setContentText(text);
    }
}
