/*
 * Skin callback that, when a skin is applied while the reader is paused, sets needThemeRefresh on
 * the activity; while the reader is running, it does nothing.
 */
package com.netease.snailread.activity;

import com.netease.snailread.skin.callback.SkinApplyListener;

class ReadBookStateListener
    implements SkinApplyListener
{
    final ReadBookNewActivity activity;

    @Override
    public void onApplied(boolean isAppSkin)
    {
        if(activity.isPaused)
            activity.needThemeRefresh = true;
    }

    ReadBookStateListener(ReadBookNewActivity readBookNewActivity)
    {
        activity = readBookNewActivity;
    }
}
