/*
 * Completes messaging login for HomeMainActivity after the login request succeeds. It sets the
 * NimUIKit account, caches the signed-in user's info, opens a scheme link from the launch intent
 * when its type matches, and posts message type 250 through DataRepository.
 */
package com.netease.snailread.activity;

import android.content.Intent;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.im.UserInfoCache;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.Account;
import com.netease.snailread.push.SchemeHelper;

import java.util.ArrayList;
import java.util.List;

class LoginSuccessCallback implements RequestCallback {

    final HomeMainActivity activity;

    LoginSuccessCallback(HomeMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        // The result is cast to LoginInfo; a null result passes the cast and is skipped inside
        // handleLoginInfo.
        LoginInfo loginInfo = (LoginInfo) object;
        handleLoginInfo(loginInfo);
    }

    @Override
    public void onFailed(int code) {

    }

    @Override
    public void onException(Throwable exception) {

    }

    public void handleLoginInfo(LoginInfo loginInfo) {
        if (loginInfo != null) {
            NimUIKit.setAccount(loginInfo.getAccount());

            Account account = UserSession.getInstance().getLoginInfo();
            // Caches the current account's user info under its uuid only when a session account
            // exists.
            if (account != null) {
                UserInfoCache.getInstance().cacheUser(account.getUuid(), account.getUserInfo());
            }
            if (UserInfoCache.getInstance().getUser("") == null) {
                List<String> uuids = new ArrayList<>();
                uuids.add("");
                DataRepository.getInstance().queryUserInfos(uuids);
            }
            // Handle a scheme link passed in with the launch intent
            Intent intent = activity.getIntent();
            if (intent != null && intent.hasExtra("url_scheme")) {
                String scheme = intent.getStringExtra("url_scheme");
                int type = SchemeHelper.schemeTypeOf(scheme);
                // Only scheme type 10 is opened here; its extra is then removed so a later call on
                // the same intent does not open it again, while other types keep the extra.
                if (type == 10) {
                    SchemeHelper.open(activity, scheme);
                    intent.removeExtra("url_scheme");
                }
            }
            // Posted whether or not a link was opened; MessageManagerBroadcastListener refreshes
            // badges on this type.
            DataRepository.getInstance().postMessage(250, null);
        }
    }
}
