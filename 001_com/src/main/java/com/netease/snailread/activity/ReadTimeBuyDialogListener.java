/*
 * Handles a click in the left-time popup: it closes the read-time bubble and then opens the
 * read-time purchase screen for a result with request code 106.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.view.LeftTimePopup;

class ReadTimeBuyDialogListener implements LeftTimePopup.LeftTimeClickListener {

    final ReadBookNewActivity.ReadActionListener owner;

    ReadTimeBuyDialogListener(ReadBookNewActivity.ReadActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.readTimeBubble.dismiss();
        ReadTimeBuyActivity.startForResult(owner.activity, 106);
    }
}
