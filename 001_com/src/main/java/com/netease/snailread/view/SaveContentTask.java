/*
 * Saves the question text as a draft in the background, along with the owner's book id, article id
 * and mark text.
 */
package com.netease.snailread.view;

import android.os.AsyncTask;

import com.netease.snailread.util.PathUtil;

class SaveContentTask extends AsyncTask {
    SaveContentTask(AskQuestionDialog owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] is the question text and params[1] is passed through as the draft's last
        // value.
        return saveContent((String) params[0], (String) params[1]);
    }

    protected Void saveContent(String... strings) {
        String text = strings[0];
        String book = strings[1];
        // Null or empty text saves nothing, so any existing draft stays as it was.
        if (text != null && !text.isEmpty()) {
            PathUtil.saveQuestionDraft(owner.bookId, owner.articleId, text, owner.markTextValue, book);
        }
        return null;
    }

    final AskQuestionDialog owner;
}
