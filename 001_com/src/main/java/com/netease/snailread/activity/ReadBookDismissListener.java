/*
 * Dismiss handler for the skip-progress dialog: it drops the activity's dialog reference and
 * restores full-screen reading through the activity's static helpers.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;

class ReadBookDismissListener
    implements DialogInterface.OnDismissListener
{
    final ReadBookNewActivity activity;

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        activity.skipProgressDialog = null;
        ReadBookNewActivity.setFullScreen(activity, true);
        ReadBookNewActivity.setSystemUiFullscreen(activity, false);
    }

    ReadBookDismissListener(ReadBookNewActivity readBookNewActivity)
    {
        activity = readBookNewActivity;
    }
}
