/*
 * Starts a search when the keyboard's search action fires; returning false leaves the action
 * unconsumed, so the editor still applies its default handling.
 */
package com.netease.snailread.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ContentSearchEditorListener implements TextView.OnEditorActionListener {
    final ContentSearchActivity activity;
    ContentSearchEditorListener(ContentSearchActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.doSearch();
        }
        return false;
    }
}
