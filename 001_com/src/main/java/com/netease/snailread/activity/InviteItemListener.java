/*
 * Handles taps in the invite list: tapping a user toggles their uuid in AskQuestionDialog's shared
 * tag set and shows a toast, then redraws the list and the title; the follow button opens that
 * user's main page.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.adapter.InviteAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.AskQuestionDialog;

class InviteItemListener implements InviteAdapter.OnActionListener {

    final InviteActivity activity;

    InviteItemListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(UserInfo uinfo) {
        // Removal is checked first, so an already invited user can be removed even when the limit
        // has been reached.
        if (AskQuestionDialog.containsTag(uinfo.getUuid())) {
            EventTracker.logEvent("", new String[0]);
            AskQuestionDialog.removeTag(uinfo.getUuid());
            ToastUtils.show(activity.getString(R.string.activity_invite_cancel));
        } else {
            EventTracker.logEvent("", new String[0]);
            // Adding is refused once 20 tags are held, so the 21st distinct user gets the
            // over-limit toast; the early return skips the redraw because nothing changed.
            if (AskQuestionDialog.getTagCount() >= 20) {
                ToastUtils.show(R.string.activity_invite_over_max_count);
                return;
            }
            AskQuestionDialog.addTag(uinfo.getUuid());
            ToastUtils.show(activity.getString(R.string.activity_invite_success));
        }
        // The list and the title are redrawn after both an add and a removal.
        activity.loadMoreAdapter.notifyDataSetChanged();
        activity.updateTitle();
    }

    @Override
    public void onFollowClicked(UserInfo uinfo) {
        EventTracker.logEvent("", new String[0]);
        UserMainPageActivity.start(activity, uinfo, true);
    }
}
