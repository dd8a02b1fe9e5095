/*
 * Handles clicks on both an invite row and its follow action. It reads the UserWrapper from the
 * clicked view's own tag and branches on the view id: the row view goes to onItemClicked and the
 * action layout to onFollowClicked. Clicks are ignored when no actionListener is set, the tag is
 * not a UserWrapper, or the id matches neither.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.entity.UserWrapper;

class InviteClickListener implements View.OnClickListener {

    final InviteAdapter adapter;

    InviteClickListener(InviteAdapter instance){
        adapter = instance;
    }

    @Override
    public void onClick(View v) {
        if (adapter.actionListener != null && v.getTag() instanceof UserWrapper) {
            UserWrapper tag = (UserWrapper) v.getTag();
            if (tag != null) {
                switch (v.getId()) {
                    case R.id.view_invite_item:
                        adapter.actionListener.onItemClicked(tag.getUser());
                        break;
                    case R.id.layout_invite_action:
                        adapter.actionListener.onFollowClicked(tag.getUser());
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
