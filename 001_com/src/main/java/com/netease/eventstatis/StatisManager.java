package com.netease.eventstatis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.eventstatis.net.UploadTask;
import com.netease.eventstatis.util.EventStatisUtils;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: StatisManager
 * @Description: 中台请求入口
 */
public enum StatisManager {INSTANCE;

    private static final String PLATFORM = "android";
    private static final String SDK_VERSION = "1.0.0";
    private static final String PROTOCOL_VERSION = "1.1.0";
    /**
     * Ten placeholders, filled by getXUserAgent in this exact order, so adding a field means
     * changing both together.
     */
    private static final String H_PROTOCOL_VERSION = "%s/%s/%s (%s;%s;%s) (android;%s;%s) (%s;%s)";
    private static final String TARGET_HTTP_URL = "https://statis.example/pointValid.json";
    private static final String ERROR_NO_DATA = "no_data";
    private static final String ERROR_NO_FIND = "no_find";


    /**
     * the tag of Logcat
     */
    private static final String TAG = "StatisManager";

    /**
     * the point infos
     */
    private Map<String, StatisPointInfo> sMap;

    /**
     * whether upload the outside statistics
     */
    private boolean sDaDebug;
    /**
     * the url of ST plateform
     */
    private String sUrl;

    /**
     * the key of outside plateform
     */
    private String sDAKey;

    /**
     * the version name of the app
     */
    private String sAppVersion;

    /**
     * the channel of the app
     */
    private String sChannel;

    /**
     * the unique device code
     */
    private String sDeviceId;

    /**
     * the secret key of ST plateform
     */
    private String sAESKey;

    /**
     * the user id of current logined
     */
    private String sUserId;

    /**
     * the user agent string of the custom-build request header
     */
    private String sXUserAgent;
    //when track point,can track Or not;  true-yes;false-no;
    private boolean sCanTrack;

    /**
     * Each upload is its own task on this pool, and the pool is never shut down.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private Context mContext;

    private LabelProxy mProxy;

    private String mFileName;

    public boolean isSDaDebug() {
        return sDaDebug;
    }

    /**
     * get version name
     *
     * @Title: getSdkVersion
     * @return: String
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * set debug mode ,the default is false;
     */
    public void setSDaDebug(boolean sDaDebug) {
        this.sDaDebug = sDaDebug;
    }

    /**
     * register outermost platform
     */
    public void registerDAWithAppKey(String daKey, String appVersion, String channel, String daDeviceId) {
        sDAKey = daKey;
        sAppVersion = appVersion;
        sChannel = channel;
        sDeviceId = daDeviceId;
    }

    /**
     * register ST platform
     *
     * @throws JSONException
     */
    public void registerSTWithAppKey(Context context, String appKey, String aesKey) throws JSONException {
        // Default asset file for the point table.
        registerSTWithAppKey(context, appKey, aesKey, "StatProfile.json");
    }

    /**
     * register ST platform
     *
     * @throws JSONException
     */
    public void registerSTWithAppKey(Context context, String appKey, String aesKey, String pointFileName) throws JSONException {
        this.sAESKey = aesKey;
        if (context != null) {
            // Only the application context is kept, so no Activity is held by this singleton.
            mContext = context.getApplicationContext();
        }
        mFileName = pointFileName;
        // Null when the asset cannot be read. Every track call then sends a no_data error event
        // instead of the point.
        sMap = getPointData(context, pointFileName);
        // The URL is built once here, so changing the app key needs another register call.
        sUrl = buildUrl(appKey);
    }

    private String buildUrl(String key) {

        StringBuilder builder = new StringBuilder(TARGET_HTTP_URL);
        // With an empty key, the base URL is used without any query.
        if (TextUtils.isEmpty(key)) {
            if (sDaDebug) Log.d(TAG, "error,ST平台appkey = " + key);
        } else {
            // Picks the right separator if the base URL ever carries its own query. For example,
            // "k 1" gives "...pointValid.json?key=k+1".
            if (TARGET_HTTP_URL.indexOf('?') < 0) {
                builder.append('?');
            } else {
                builder.append('&');
            }
            List<NameValuePair> params = new ArrayList<>(1);
            params.add(new BasicNameValuePair("key", key));
            builder.append(URLEncodedUtils.format(params, "utf-8"));
        }
        return builder.toString();
    }

    /**
     * set perosnal label proxy,the proxy will handle the params
     *
     * @param proxy
     */
    public void setLabelProxy(LabelProxy proxy) {
        mProxy = proxy;
    }

    /**
     * turn on the statistics platform
     *
     * @Title: openStatis
     */
    public void openStatis(Activity context) {
        // Uses the fields set by registerDAWithAppKey, so that must run first. An empty app
        // version falls back to the package version name.
        DATracker.enableTracker(context, sDAKey, sChannel, getAppVersion(context));
        // Points are not uploaded to ST until resumeStatis sets this flag.
        sCanTrack = false;
        // Built only once. sChannel and the device id are captured at this moment.
        if (sXUserAgent == null) sXUserAgent = getXUserAgent(context);
    }

    /**
     * tracks the current user's login in;
     *
     * @param userId
     */
    public void loginUser(String userId) {
        // Failures are swallowed. On a non-empty id, sUserId changes only after the tracker call
        // returns, so a throw keeps the previous id.
        try {
            if (TextUtils.isEmpty(userId)) {
                sUserId = "";
                DATracker.getInstance().loginUser("");
            } else {
                DATracker.getInstance().loginUser(userId);
                sUserId = userId;
            }
        } catch (Exception e) {
        }
    }

    /**
     * tracks the current user's logout out;
     */
    public void logoutUser() {
        DATracker.getInstance().logoutUser();
    }

    /**
     * continue the previous point;
     *
     * @Title: resumeStatis
     */
    public void resumeStatis() {
        DATracker.getInstance().resume();
        sCanTrack = true;
    }

    /**
     * stop tracking point;
     *
     * @Title: closeStatis
     */
    public void closeStatis() {
        // The flag is cleared before closing, so no ST upload starts for a point while the tracker
        // shuts down.
        sCanTrack = false;
        DATracker.getInstance().close();
    }

    /**
     * user can know the channel source of user;
     *
     * @Title: openCampaign
     */
    public void openCampaign() {
        DATracker.getInstance().enableCampaign();
    }

    /**
     * send the point contains parametres
     *
     * @param pointId
     * @param args
     */
    public void trackWithPointNo(String pointId, String... args) {
        // No point table means one no_data error event per call.
        if (sMap == null || sMap.size() == 0) {
            log("trackEventPoint failed by " + (sMap == null ? "sMap is null" : "sMap is empty"));
            sendNoDataToDA(DATracker.getInstance());
            return;
        }
        StatisPointInfo info = sMap.get(pointId);
        if (info == null) {
            log("sendStatisPointToPlatform failed by info is null");
            sendNoFindToDA(DATracker.getInstance());
        } else {
            // The info object is shared per point id. Each call overwrites its values, and
            // getKeyValues may write "" into the caller's args.
            info.setValues(args);
            String label = "";
            Map<String, String> params = info.getKeyValues();
            if (mProxy != null) {
                // Without a proxy the label is "". The label from the config file is never sent to
                // DATracker.
                label = mProxy.getLabel(params);
            }
            // ST upload needs both debug mode and an active resume.
            if (sDaDebug && sCanTrack) {
                //should report the u-verify in local,known this is success or faild;
                sendStatisPointToPlatform(info, label, args);
            }

            // Empty when the point has no keys or the arg count differs from the key count, so the
            // event goes without params.
            if (params == null || params.isEmpty()) {
                DATracker.getInstance().trackEvent(info.eventId, info.category, label);
            } else {
                DATracker.getInstance().trackEvent(info.eventId, info.category, label, params);
            }
        }

    }

    /**
     * this is the top module ,and the tracker params is decide by what you have used;
     *
     * @param tracker the param :the tracker can support multi-instance;
     * @param pointId
     * @param args
     */
    public void trackWithPointNo(DATracker tracker, String pointId, String... args) {
        // A null tracker is only logged: sendNoDataToDA returns early on null.
        if (sMap == null || sMap.size() == 0 || tracker == null) {
            String errorInfo = sMap == null ? "sMap is null" : (tracker == null ? "tracker is null" : "sMap is empty");
            log("trackEventPoint failed by " + errorInfo);
            sendNoDataToDA(tracker);
            return;
        }

        StatisPointInfo info = sMap.get(pointId);
        if (info == null) {
            log("sendStatisPointToPlatform failed by info == null!");
            sendNoFindToDA(tracker);
        } else {
            info.setValues(args);
            String label = "";
            Map<String, String> params = info.getKeyValues();
            if (mProxy != null) {
                label = mProxy.getLabel(params);
            }
            if (sDaDebug && sCanTrack) {
                //should report the u-verify in local,known this is success or faild;
                sendStatisPointToPlatform(info, label, args);
            }
            if (params == null || params.isEmpty()) {
                tracker.trackEvent(info.eventId, info.category, label);
            } else {
                tracker.trackEvent(info.eventId, info.category, label, params);
            }

        }
    }

    /**
     * All error events share this id and the "error" category. The label carries the error kind,
     * no_data or no_find.
     */
    private StatisPointInfo createErrorPoint(String category) {
        StatisPointInfo info = new StatisPointInfo();
        info.eventId = "z-8888";
        info.userId = sUserId;
        info.category = "error";
        info.label = category;
        return info;
    }

    private void sendNoDataToDA(DATracker tracker) {
        if (tracker == null) return;
        StatisPointInfo info = createErrorPoint(ERROR_NO_DATA);
        tracker.trackEvent(info.eventId, info.category, info.label);
        // Error points go to ST in debug mode even when sCanTrack is false.
        if (sDaDebug) {
            doUpload(info);
        }
        log("sendNoDataToDA");
    }

    private void sendNoFindToDA(DATracker tracker) {
        if (tracker == null) return;
        StatisPointInfo info = createErrorPoint(ERROR_NO_FIND);
        tracker.trackEvent(info.eventId, info.category, info.label);
        if (sDaDebug) {
            doUpload(info);
        }
        log("sendNoFindToDA");
    }

    /**
     * send point to third platform ;
     *
     * @param info
     * @param args
     */
    private void sendStatisPointToPlatform(StatisPointInfo info, String label, String... args) {
        // A point without keys skips this check and is uploaded. On a count mismatch it is only
        // logged.
        if (info.keys != null && info.keys.length != args.length) {
            String msg = "sendStatisPointToPlatform failed,info.keys.length = " + info.keys.length + ",params.length = " + args.length +
                    ",it must be same value.,info = " + info.toString() + ",params = " + Arrays.toString(args);
            log(msg);
        } else {
            // Writes into the shared map entry, replacing the configured label with the proxy
            // label.
            info.label = label;
            info.userId = sUserId;
            doUpload(info);
        }
    }


    /**
     * send point to http request
     *
     * @param info
     */
    private void doUpload(StatisPointInfo info) {
        if (info != null) {
            // sUrl and sXUserAgent are null if registerST or openStatis has not run yet.
            executor.execute(new UploadTask(sUrl, info, sAESKey, sXUserAgent));
        }
    }

    /**
     * spell x-useragent header string
     * $platform/$appVersion.$appBuild/$protocolVersion ($deviceId;$deviceModel;$osVersion)
     * (android;$systemVersion;$pkgName) ($deviceBrand;$channel)
     *
     * @param context the context instance
     * @return the spell user-agent string
     */
    private String getXUserAgent(Context context) {
        return String.format(H_PROTOCOL_VERSION, PLATFORM, EventStatisUtils.getAppVersionName(context)
                        + "." + EventStatisUtils.getAppBuild(context)
                , PROTOCOL_VERSION, getDeviceId(context), EventStatisUtils.getDeviceModel(), EventStatisUtils.getOsVersion(context)
                , EventStatisUtils.getSystemVersion()
                , context.getPackageName(), EventStatisUtils.getDeviceBrand()
                , sChannel);
    }

    /**
     * get Page and click event mapping info
     */
    private Map<String, StatisPointInfo> getPointData(Context context, String fileName) throws JSONException {
        String fileData = EventStatisUtils.readAssetFile(context, fileName);
        Map<String, StatisPointInfo> map = null;
        if (fileData != null) {
            // Malformed file JSON propagates out of registerSTWithAppKey as JSONException.
            JSONObject json = new JSONObject(fileData);
            map = new HashMap<>();
            String key;
            for (Iterator iter = json.keys(); iter.hasNext(); ) {
                key = (String) iter.next();
                try {
                    // An entry whose value is not an object is skipped, and the rest still load.
                    map.put(key, StatisPointInfo.fromJson(json.getJSONObject(key)));
                } catch (Exception ignore) {

                }
            }
        }
        return map;
    }

    private String getAppVersion(Context context) {
        // A non-empty value from registerDAWithAppKey wins. Otherwise the looked-up value is
        // cached.
        if (TextUtils.isEmpty(sAppVersion)) {
            sAppVersion = EventStatisUtils.getAppVersionName(context);
        }
        return sAppVersion;
    }

    private String getDeviceId(Context context) {
        // Cached after the first lookup. The same id is used for the user agent.
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = EventStatisUtils.getDeviceId(context);
        }
        return sDeviceId;
    }

    private void log(String detailInfor) {
        EventStatisUtils.logDebug(detailInfor);
    }

}
