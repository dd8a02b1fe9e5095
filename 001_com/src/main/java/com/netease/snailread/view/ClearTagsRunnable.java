/*
 * Empties the shared static tag set of AskQuestionDialog and discards the saved question draft
 * when run.
 */
package com.netease.snailread.view;

import com.netease.snailread.util.PathUtil;

final class ClearTagsRunnable implements Runnable{

    @Override
    public void run() {
        AskQuestionDialog.selectedTags.clear();
        PathUtil.clearQuestionDraft();
    }
}
