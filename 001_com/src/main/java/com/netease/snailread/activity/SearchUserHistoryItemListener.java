/*
 * Tapping a history tag puts that keyword back into the search and runs it through
 * setKeywordAndSearch.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.view.flowlayout.FlowLayout;
import com.netease.view.flowlayout.TagFlowLayout;

class SearchUserHistoryItemListener implements TagFlowLayout.OnTagClickListener {
    SearchUserHistoryItemListener(SearchUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // A null list or an out-of-range position is ignored instead of throwing.
        if (activity.historyKeywords != null && position >= 0 && position < activity.historyKeywords.size()) {
            String keyword = activity.historyKeywords.get(position);
            activity.setKeywordAndSearch(keyword);
        }

        // The result is false whether or not a search ran.
        return false;
    }

    final SearchUserActivity activity;
}
