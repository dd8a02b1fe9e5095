package com.netease.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;

/**
 * Screen facts of one activity, such as the height of the status bar above its window.
 */
public class DisplayHelper {

    public static class StatusBarInfo {
        private final int height;

        StatusBarInfo(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Activity activity;

    public DisplayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The status bar's height: the top of the window's visible frame once laid out, else the
     * platform's status_bar_height dimension, else 0.
     */
    public StatusBarInfo getStatusBarInfo() {
        int height = 0;
        if (activity.getWindow() != null && activity.getWindow().peekDecorView() != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            height = frame.top;
        }
        if (height <= 0) {
            Resources res = activity.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                height = res.getDimensionPixelSize(id);
            }
        }
        return new StatusBarInfo(height);
    }
}
