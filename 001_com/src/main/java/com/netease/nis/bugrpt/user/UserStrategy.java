package com.netease.nis.bugrpt.user;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.bugrpt.util.ManifestReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app tells the crash reporter about itself and its user: channel, user, scene, a
 * version suffix, extra parameters and its own uncaught-exception callback.
 */
public class UserStrategy {
    /** The manifest meta-data key that holds the crash report app id. */
    public static final String META_APP_ID = "BUGRPT_APPID";

    private final Context context;
    private String channel = "";
    private String userId = "";
    private String userTag = "";
    private String scene = "";
    private String trackLog = "";
    private String versionSuffix = "";
    private String appId;
    private final JSONObject userDefineParam = new JSONObject();
    private IExceptionCallback uncaughtExceptionCallback;
    private AbstractNetClient netClient;

    public UserStrategy(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag == null ? "" : userTag;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene == null ? "" : scene;
    }

    public String getTrackLog() {
        return trackLog;
    }

    public void setTrackLog(String trackLog) {
        this.trackLog = trackLog == null ? "" : trackLog;
    }

    public void setVersionSuffix(String suffix) {
        this.versionSuffix = suffix == null ? "" : suffix;
    }

    /** The installed version name, with "-suffix" when a suffix was set. */
    public String getAppVersion(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        if (version == null) {
            version = "";
        }
        return TextUtils.isEmpty(versionSuffix) ? version : version + "-" + versionSuffix;
    }

    public void setAppID(String appId) {
        this.appId = appId;
    }

    /** The id set by the app, else the manifest's BUGRPT_APPID, else the package name. */
    public String getAppID(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        String fromManifest = ManifestReader.getMetaData(context, META_APP_ID);
        return TextUtils.isEmpty(fromManifest) ? context.getPackageName() : fromManifest;
    }

    public void putUserDefineParam(String key, String value) {
        try {
            userDefineParam.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public JSONObject getUserDefineParam() {
        return userDefineParam;
    }

    public void setUserUncaughtExceptionCallback(IExceptionCallback callback) {
        this.uncaughtExceptionCallback = callback;
    }

    public IExceptionCallback getUserUncaughtExceptionCallback() {
        return uncaughtExceptionCallback;
    }

    public void setNetClient(AbstractNetClient netClient) {
        this.netClient = netClient;
    }

    public AbstractNetClient getNetClient() {
        return netClient;
    }

    public Context getContext() {
        return context;
    }
}
