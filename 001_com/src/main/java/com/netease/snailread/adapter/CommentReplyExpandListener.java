/*
 * Stores the expand or collapse state of reply text in the adapter's expandedStates map. The key
 * pairs the adapter's currentPage with the row position, so the same position on different pages
 * keeps separate state. A row with no stored entry reports as expanded.
 */
package com.netease.snailread.adapter;

import com.netease.snailread.entity.IntPair;
import com.netease.view.ExpandableTextView;

class CommentReplyExpandListener implements ExpandableTextView.ExpandStateStore {

    final CommentReplyAdapter commentReplyAdapter;

    CommentReplyExpandListener(CommentReplyAdapter instance){
        commentReplyAdapter = instance;
    }

    @Override
    public boolean isExpanded(int position) {
        IntPair set = new IntPair(commentReplyAdapter.currentPage, position);
        if (commentReplyAdapter.expandedStates.containsKey(set)) {
            return commentReplyAdapter.expandedStates.get(set);
        } else {
            return true;
        }

    }

    @Override
    public void setExpanded(int position, boolean isExpanded) {
        IntPair set = new IntPair(commentReplyAdapter.currentPage, position);
        commentReplyAdapter.expandedStates.put(set, isExpanded);
    }
}
