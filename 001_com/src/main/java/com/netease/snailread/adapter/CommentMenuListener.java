/*
 * Handles a choice from the bottom options popup for one comment reply, identified by its group
 * and child positions. The cancel option logs an analytics event and consumes the click; any other
 * action id goes to the adapter's reportReply, and its result is returned.
 */
package com.netease.snailread.adapter;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.BottomOptionPopup;

class CommentMenuListener implements BottomOptionPopup.OnOptionClickListener {

    final CommentAdapter commentAdapter;

    final int childPosition;

    final int groupPosition;

    CommentMenuListener(CommentAdapter instance, int group, int child){
        commentAdapter = instance;
        groupPosition = group;
        childPosition = child;
    }

    @Override
    public boolean onOptionClick(int actionId) {
        if (actionId == R.string.user_main_ppw_cancel) {
            EventTracker.logEvent("", new String[0]);
            return true;
        } else {
            return commentAdapter.reportReply(groupPosition, childPosition, actionId);
        }
    }
}
