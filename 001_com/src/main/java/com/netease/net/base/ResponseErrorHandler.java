/*
 * Base callback that reacts to account-level error codes before subclasses handle their own
 * errors. Subclasses supply the success path.
 */
package com.netease.net.base;

import android.support.annotation.CallSuper;

import com.netease.common.Logger;
import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.shared.SingletonHolder;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.misc.LogoutManager;

public abstract class ResponseErrorHandler<S> implements ResultCallback2<S, ErrorInfo> {

    /**
     * Overrides must call super so these code checks still run. Codes other than 452, 451, 454,
     * 401 and 453 pass through with no action.
     */
    @CallSuper
    @Override
    public void onError(ErrorInfo errorInfo) {
        // Any exception thrown while dispatching is caught and dropped, so onError returns
        // normally.
        try {
            if (errorInfo.code == 452)
                SingletonHolder.getInstance().postEvent("login_on_other_device", errorInfo);
            else if (errorInfo.code == 451){
                SingletonHolder.getInstance().postEvent("login_token_error", errorInfo);
                Logger.error("BaseCallBack","token校验错误");
            }
            else if (errorInfo.code == 454){
                AppPreferences.removePref("");
                AppPreferences.setNeedUpdatePrivateKey(true);
                DataRepository.getInstance().queryRevision();
                SingletonHolder.getInstance().postEvent("check_private_key_error", errorInfo);
                Logger.error("BaseCallBack","密钥失效或错误");
            } else if(errorInfo.code == 401){
                LogoutManager.requestLoginToken();
                Logger.error("BaseCallBack","请求错误401");
            } else if(errorInfo.code == 453){
                SingletonHolder.getInstance().postEvent("login_account_forbidden", errorInfo);
                Logger.error("BaseCallBack","帐号被冻结");
            }
        } catch (Exception e) {
        }
    }

}
