/*
 * Runnable that clears the keep-screen-on window flag on the reading activity and records on the
 * activity that the flag is off.
 */
package com.netease.snailread.activity;

import android.view.WindowManager;

class ClearKeepScreenOnTask
    implements Runnable
{
    final ReadBookNewActivity activity;

    @Override
    public void run()
    {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // clear FLAG_KEEP_SCREEN_ON
        layoutParams.flags = layoutParams.flags & ~0x80;
        // setAttributes is needed for the window to pick up the changed flags.
        activity.getWindow().setAttributes(layoutParams);
        // Keeps the activity's own record of the flag in step with the window.
        activity.screenOnFlagSet = false;
    }

    ClearKeepScreenOnTask(ReadBookNewActivity readBookNewActivity)
    {
        activity = readBookNewActivity;
    }
}
