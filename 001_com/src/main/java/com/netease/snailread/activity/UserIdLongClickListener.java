package com.netease.snailread.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

/** A long press on the user id copies it to the clipboard. */
class UserIdLongClickListener implements View.OnLongClickListener {
    final UserMainPageActivity activity;

    UserIdLongClickListener(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!(v instanceof TextView)) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("user_id", ((TextView) v).getText()));
        ToastUtils.showToast(activity, R.string.copy_to_clipboard_success);
        return true;
    }
}
