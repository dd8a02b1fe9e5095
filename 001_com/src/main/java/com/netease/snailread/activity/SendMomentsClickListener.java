/*
 * Routes the moment editor's clicks by view id: close asks to confirm the exit, send submits, and
 * tapping the content area toggles the soft keyboard for the text input. Any other id does
 * nothing.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.netease.snailread.R;

class SendMomentsClickListener implements View.OnClickListener {
    SendMomentsClickListener(SendMomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                activity.confirmExit();
                break;

            case R.id.tv_send:
                activity.send();
                break;

            case R.id.rl_content:
                // The InputMethodManager is fetched once and cached on the activity in
                // inputMethodManager3 for later taps.
                if (activity.inputMethodManager3 == null) {
                    activity.inputMethodManager3 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                }

                if (activity.inputMethodManager3 != null) {
                    // isActive on contentInput decides the toggle: when active the keyboard is
                    // hidden, otherwise it is requested with SHOW_IMPLICIT.
                    if (activity.inputMethodManager3.isActive(activity.contentInput)) {
                        activity.inputMethodManager3.hideSoftInputFromWindow(activity.contentInput.getWindowToken(), 0);
                    } else {
                        activity.inputMethodManager3.showSoftInput(activity.contentInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                break;
            default:
                break;
        }
    }

    final SendMomentsActivity activity;
}
