/*
 * Sets up two crash collectors at startup: Crashlytics through Fabric, and CrashHandler with the
 * app channel and a CrashExceptionCallback. It also keeps the reported user id in step across
 * both.
 */
package com.netease.snailread.misc;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.netease.common.Logger;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.util.JsonUtils;

import io.fabric.sdk.android.Fabric;

public class CrashReporter {

    public static void init(Context context) {
        try {
            // A Fabric failure is only logged, so CrashHandler below is still initialised.
            Fabric.with(context, new Crashlytics());
            // The fixed literal starts with sf_, so this tag is set whenever Fabric starts, and
            // the version suffix below is always applied.
            if ("sf_ppzhushou".startsWith("sf_")) {
                Crashlytics.setString("VersionSpec", "sf");
            }
        } catch (Exception e) {
            Logger.error("CrashCollector", "Fabric初始化异常: " + e.getMessage());
        }
        UserStrategy strategy = new UserStrategy(context);
        strategy.setChannel(JsonUtils.getChannel(context));
        Context appContext = context.getApplicationContext();
        // The callback gets the application context, not the caller's, so it does not hold on to a
        // shorter-lived context.
        strategy.setUserUncaughtExceptionCallback(new CrashExceptionCallback(appContext));
        if ("sf_ppzhushou".startsWith("sf_")) {
            strategy.setVersionSuffix("sf");
        }
        CrashHandler.init(context, strategy);
    }

    /**
     * Reports the logged-in user's numeric id as text, or an empty string when there is no user. A
     * Crashlytics failure is swallowed, so the CrashHandler id is still set.
     */
    public static void setCurrentUser() {
        UserInfo user = UserSession.getInstance().getUserInfo();
        String userId = "";
        if (user != null) {
            userId = String.valueOf(user.getUserId());
        }
        try {
            Crashlytics.setUserName(userId);
        } catch (Exception ignored) {}
        CrashHandler.setUserId(userId);
    }

    /**
     * Blanks the id in both reporters, again keeping a Crashlytics failure from skipping
     * CrashHandler.
     */
    public static void clearUser() {
        try {
            Crashlytics.setUserName("");
        } catch (Exception ignored) {};
        CrashHandler.setUserId("");
    }

}
