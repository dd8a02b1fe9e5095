package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.NotificationSettings;
import com.netease.snailread.util.ToastUtils;

/**
 * Answers of the notification settings: the fetched settings set the switches, a saved "all"
 * switch binds or unbinds push, a saved private message switch turns the IM notification on or
 * off, and a failed save leaves the whole set to be sent again when the screen stops.
 */
class SettingsResponseCallback extends ResponseCallback {
    final MessageSettingsActivity activity;

    SettingsResponseCallback(MessageSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetMessageConfigSuccess(int tag, NotificationSettings settings) {
        if (tag != activity.settingsCallbackId) {
            return;
        }
        activity.settingsCallbackId = -1;
        if (settings == null) {
            return;
        }
        boolean all = settings.getAll();
        activity.switchAll.setCheckedImmediatelyNoEvent(all);
        activity.switchComment.setCheckedImmediatelyNoEvent(all && settings.getCommentReply());
        activity.switchLike.setCheckedImmediatelyNoEvent(all && settings.getLike());
        activity.switchPrivateMsg.setCheckedImmediatelyNoEvent(all && settings.getIm());
        activity.switchComment.setEnabled(all);
        activity.switchLike.setEnabled(all);
        activity.switchPrivateMsg.setEnabled(all);
    }

    @Override
    public void onGetMessageConfigError(int tag, int statusCode, String msg) {
        if (tag == activity.settingsCallbackId) {
            activity.settingsCallbackId = -1;
        }
    }

    @Override
    public void onSetMessageConfigSuccess(int tag, NotificationSettings settings) {
        if (tag == activity.allCallbackId) {
            activity.allCallbackId = -1;
            activity.updatePushState(activity.switchAll.isChecked());
            activity.toggleNotification(activity.switchAll.isChecked() && activity.switchPrivateMsg.isChecked());
        } else if (tag == activity.privateMsgCallbackId) {
            activity.privateMsgCallbackId = -1;
            activity.toggleNotification(activity.switchPrivateMsg.isChecked());
        } else if (tag == activity.commentCallbackId) {
            activity.commentCallbackId = -1;
        } else if (tag == activity.likeCallbackId) {
            activity.likeCallbackId = -1;
        }
    }

    @Override
    public void onSetMessageConfigError(int tag, int statusCode, String msg) {
        if (tag == activity.allCallbackId) {
            activity.allCallbackId = -1;
        } else if (tag == activity.privateMsgCallbackId) {
            activity.privateMsgCallbackId = -1;
        } else if (tag == activity.commentCallbackId) {
            activity.commentCallbackId = -1;
        } else if (tag == activity.likeCallbackId) {
            activity.likeCallbackId = -1;
        } else {
            return;
        }
        activity.settingsChanged = true;
        ToastUtils.show(R.string.tip_network_err);
    }
}
