/*
 * Shows the soft keyboard for a view when the timer fires. It skips a destroyed activity and
 * fetches the InputMethodManager only the first time, storing it on the activity for later runs.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class InputMethodShowTask extends TimerTask {
    final BaseActivity activity;
    final View view;

    InputMethodShowTask(BaseActivity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        if (activity.mDestroyed) {
            return;
        }
        if (activity.inputMethodManager == null) {
            activity.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // A null view or an unavailable input service means no keyboard is requested.
        if (activity.inputMethodManager != null && view != null) {
            activity.inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
