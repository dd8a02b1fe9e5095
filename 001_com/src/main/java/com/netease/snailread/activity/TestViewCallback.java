/*
 * Shows the outcome of a user request in the test screen's contentView: a success writes the
 * user's nickname, a failure writes the ErrorInfo's toString. Because of the casts, onSuccess must
 * receive a UserWrapper and onError an ErrorInfo, or a ClassCastException is thrown.
 */
package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.snailread.entity.UserWrapper;

class TestViewCallback implements ResultCallback2 {
    final TestViewBaseActivity activity;

    TestViewCallback(TestViewBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Object object) {
        showMessage((ErrorInfo) object);
    }

    @Override
    public void onSuccess(Object object) {
        showUserName((UserWrapper) object);
    }

    public void showUserName(UserWrapper entity) {
        activity.contentView.setText(entity.getUser().getNickName());
    }

    public void showMessage(ErrorInfo info){
        activity.contentView.setText(info.toString());
    }
}
