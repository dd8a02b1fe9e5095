/*
 * Result callback for a count request: the success value is cast to Integer, and a count of zero
 * posts message 16 to the reader's UI handler; errors are accepted and ignored.
 */
package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;

class ReadBookCountListener implements ResultCallback2 {

    final ReadBookNewActivity activity;

    ReadBookCountListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Object err) {
        ErrorInfo error = (ErrorInfo) err;
        handleError(error);
    }

    @Override
    public void onSuccess(Object data) {
        // The casts expect an Integer on success and an ErrorInfo on error; any other type throws
        // ClassCastException.
        Integer count = (Integer) data;
        handleCount(count);
    }

    public void handleCount(Integer count) {
        if (count == 0) {
            // show the exchange-book guide
            activity.uiHandler.sendEmptyMessage(16);
        }
    }

    public void handleError(ErrorInfo error) {

    }
}
