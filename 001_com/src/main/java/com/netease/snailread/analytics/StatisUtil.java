/*
 * Static front end over EventStatisManager for app analytics. startStatis calls init, then opens
 * the session, logs in the current user and opens the campaign. init registers the DA, ST and
 * action-server back ends, installs the book label provider and stores the device id as the custom
 * id. loginUser reads the session user and account type, and it needs init to have run first
 * because it passes that custom id. The tracking helpers forward point numbers with an optional
 * level or book parameters, and app version and channel are looked up once and cached in static
 * fields.
 */
package com.netease.snailread.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.eventstatis.EventStatisManager;
import com.netease.eventstatis.LabelProxy;
import com.netease.eventstatis.UserType;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class StatisUtil {
    private static String channel;
    private static String customId;
    private static String appVersion;
    /**
     * Label proxy installed in init. It turns the "bookId" item parameter that trackBookEvent adds
     * into the event label.
     */
    private static LabelProxy labelProvider = new BookLabelProvider();

    public static void startStatis(Activity activity) {
        init(activity);
        EventStatisManager.openStatis(activity);
        loginUser();
        EventStatisManager.openCampaign();
    }

    public static void init(Context context) {
        EventStatisManager.registerDAWithAppKey("YOUR_DA_APP_KEY",
                getAppVersion(context), getChannel(context), null);
        EventStatisManager.setSDaDebug(false);
        EventStatisManager.setLabelProxy(labelProvider);
        try {
            EventStatisManager.registerSTWithAppKey(context, "SnailReader", "YOUR_ST_APP_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored for loginUser, which passes it to setCustomId. If loginUser runs before init, it
        // passes null.
        customId = ScreenUtils.getDeviceId(context);
        EventStatisManager.registerActionServerWithAppId(context, "snailreader", "YOUR_ACTION_APP_KEY", customId, getChannel(context), false);
    }

    public static void resume() {
        EventStatisManager.resumeStatis();
    }

    public static void stop() {
        EventStatisManager.uploadStatis();
        EventStatisManager.closeStatis();
    }

    public static void logout() {
        EventStatisManager.logoutUser();
    }

    public static void track(String pointNo, String... recordParams) {
        EventStatisManager.trackWithPointNo(pointNo, recordParams);
    }

    /**
     * Shortcuts for trackWithCode with a fixed level, 3 here and 2 below.
     */
    public static void trackWithCode3(String pointNo, String... recordParams) {
        trackWithCode(pointNo, 3, recordParams);
    }

    public static void trackWithCode2(String pointNo, String... recordParams) {
        trackWithCode(pointNo, 2, recordParams);
    }

    public static void trackWithCode(String pointNo, int level, String... recordParams) {
        EventStatisManager.trackWithPointNo(pointNo, level, recordParams);
    }

    /**
     * A non-empty bookId is added to itemParams under the key BookLabelProvider reads. A new map
     * is created when itemParams is null, and a caller's map is changed in place. A null or empty
     * bookId leaves itemParams as given, which may be null.
     */
    public static void trackBookEvent(String pointNo, String label, String bookId, Map<String, String> itemParams) {
        if (!TextUtils.isEmpty(bookId)) {
            if (itemParams == null) {
                itemParams = new HashMap<String, String>();
            }
            itemParams.put(BookLabelProvider.ITEM_PARAM_KEY, bookId);
        }
        EventStatisManager.trackWithPointNo(pointNo, itemParams);
    }

    public static void quit() {
        EventStatisManager.quit();
    }

    public static void loginUser() {
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        // With no session user, the login is made with a null user id.
        String userId = userInfo == null ? null : Long.toString(userInfo.getUserId());
        EventStatisManager.loginUser(userId, toUserType(AppPreferences.getAccountType()));
        EventStatisManager.setCustomId(customId);

        // The "vip" property is "1" when ReadTimeManager reports the current state active, and "0"
        // otherwise.
        EventStatisManager.setUserProperty("vip", ReadTimeManager.getInstance().isCurrentActive() ? "1" : "0");
    }

    /**
     * Maps each login type to its analytics user type, for example TENCENT to QQ and SINA to WB.
     * Any value not listed falls to UNKONWN. A null loginType makes the enum switch throw
     * NullPointerException.
     */
    public static UserType toUserType(LoginType loginType) {
        UserType result = null;
        switch (loginType) {
            case DEVICE:
                result = UserType.ANONYMOUS;
                break;
            case URS:
                result = UserType.URS;
                break;
            case WECHAT:
                result = UserType.WECHAT;
                break;
            case TENCENT:
                result = UserType.QQ;
                break;
            case SINA:
                result = UserType.WB;
                break;
            case MOBILE:
                result = UserType.MOBLIEPHONE;
                break;
            default:
                result = UserType.UNKONWN;
                break;
        }

        return result;
    }

    /**
     * The version name is fetched once. A null or empty result is replaced by "1.0.0" and cached,
     * so later calls skip the lookup.
     */
    private static String getAppVersion(Context context) {
        if (appVersion == null) {
            appVersion = ScreenUtils.getVersionName(context);
        }

        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "1.0.0";
        }
        return appVersion;
    }

    /**
     * Same caching as getAppVersion. A null channel becomes "" so the lookup is not repeated.
     */
    private static String getChannel(Context context) {
        if (channel == null) {
            channel = JsonUtils.getChannel(context);
        }

        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }
        return channel;
    }
}
