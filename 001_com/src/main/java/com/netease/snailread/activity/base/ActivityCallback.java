/*
 * Font-change listener bound to one BaseActivity2, which creates it and registers it with
 * FontManager.
 */
package com.netease.snailread.activity.base;

import com.netease.request.font.FontUtils;

class ActivityCallback implements FontUtils.FontChangeListener {

    final BaseActivity2 activity;

    ActivityCallback(BaseActivity2 activity) {
        this.activity = activity;
    }
}
