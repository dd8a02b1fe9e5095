/*
 * When the finger lifts, removes the account layout's error state and text and cancels any visible
 * toast, then returns false so the touched view still gets its normal handling.
 */
package com.netease.snailread.activity;

import android.view.MotionEvent;
import android.view.View;

import com.netease.snailread.util.ToastUtils;

class ErrorClearTouchListener implements View.OnTouchListener {
    final URSLoginActivity activity;

    ErrorClearTouchListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            activity.accountLayout.setErrorEnabled(false);
            activity.accountLayout.setError(null);
            ToastUtils.cancel();
        }
        return false;
    }
}
