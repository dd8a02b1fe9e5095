/*
 * A static facade that turns configured tracking point numbers into analytics events.
 * registerSTWithAppKey loads a JSON point table from a file into sMap and builds the validation
 * URL. openStatis enables DATracker and resumeStatis turns on debug validation. Each
 * trackWithPointNo call looks up a point, fills its values, builds a label through the optional
 * LabelProxy, then sends the event to DATracker, to ActionLogManager, or to both, depending on the
 * target bit flags. All state sits in static fields shared by every call, so the register and open
 * methods must run before tracking.
 */
package com.netease.eventstatis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.eventstatis.database.ActionLog;
import com.netease.eventstatis.net.UploadTask;
import com.netease.eventstatis.util.CommonUtils;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStatisManager {

    /**
     * Ten %s slots, filled in order by getXUserAgent: platform, app version, protocol version,
     * device id, model, device description, system version, platform description, package name and
     * channel.
     */
    private static final String H_PROTOCOL_VERSION = "%s/%s/%s (%s;%s;%s) (android;%s;%s) (%s;%s)";
    private static final String SDK_VERSION = "2.4.0";
    private static final String PROTOCOL_VERSION = "1.1.0";
    private static final String PLATFORM = "android";

    private static final String TARGET_HTTP_URL = "https://stats.example/pointValid.json";
    private static final String DEFAULT_STATISC_FILE_NAME = "StatProfile.json";

    private static final String ERROR_NO_FIND = "no_find";
    private static final String ERROR_NO_DATA = "no_data";

    /**
     * 上报到数据分析的埋点
     */
    public static final int UPLOAD_TARGET_DA = 1 << 0;
    /**
     * 上报到行为分析的埋点
     */
    public static final int UPLOAD_TARGET_AS = 1 << 1;

    /**
     * 是否为 DA 的调试模式，默认关闭。
     */
    private static boolean sDaDebug;

    /**
     * Validation endpoint with the appKey query appended. Set by registerSTWithAppKey and passed
     * to each UploadTask.
     */
    private static String sUrl;
    private static String sDAKey;
    /**
     * Holds the appSecret from registerSTWithAppKey. It is handed to UploadTask with every debug
     * validation upload.
     */
    private static String sAESKey;
    private static String sChannel;
    private static String sAppVersion;
    private static String sUserId;
    private static String sDeviceId;
    private static String sOsVersion;
    private static String sXUserAgent;

    /**
     * Application context kept so that getPointData() can reload the point table lazily after
     * registration.
     */
    private static Context mContext;
    private static String mFileName;

    /**
     * Cache of point number to StatisPointInfo. Lookups return these shared instances, so changes
     * made to a point during tracking stay in the cache.
     */
    private static Map<String, StatisPointInfo> sMap;
    /**
     * Cached thread pool that runs UploadTask off the caller's thread, growing threads as needed.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static LabelProxy mProxy;

    /**
     * Gates debug validation uploads. openStatis and closeStatis clear it and only resumeStatis
     * sets it, so validation needs resumeStatis after openStatis.
     */
    private static boolean sCanTrack;

    private static Map<String, String> extraMap;

    /**
     * When true (the default), loginUser also writes UserType and UserTypeDesc as user properties.
     */
    private static boolean sNeedUserType = true;

    public static boolean isSDaDebug() {
        return sDaDebug;
    }

    public static void setSDaDebug(boolean sDaDebug) {
        EventStatisManager.sDaDebug = sDaDebug;
    }

    public static String getSdkVersion(){
        return SDK_VERSION;
    }

    public static void setNeedUserType(boolean needUserType) {
        sNeedUserType = needUserType;
    }

    /*************************************************通用*********************************************************/
    /*****************************************************通用*********************************************************/
    public static void registerDAWithAppKey(String appKey, String appVersion,
                                            String channel, String deviceId) {
        EventStatisManager.sDAKey = appKey;
        EventStatisManager.sAppVersion = appVersion;
        sChannel = channel;
        sDeviceId = deviceId;
    }

    public static void registerSTWithAppKey(Context context, String appKey,
                                            String appSecret) throws JSONException {
        registerSTWithAppKey(context, appKey, appSecret, DEFAULT_STATISC_FILE_NAME);
    }

    /**
     * Loads the point table synchronously from the given file. A JSONException from a malformed
     * file propagates to the caller before sUrl is set. With a null context, mContext keeps its
     * old value and sMap becomes null.
     */
    public static void registerSTWithAppKey(Context context, String appKey,
                                            String appSecret, String fileName) throws JSONException {
        sAESKey = appSecret;
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        mFileName = fileName;
        // Reads through the caller's context rather than mContext. A null context yields a null
        // map, and tracking then retries the load lazily.
        sMap = getPointData(context, mFileName);
        sUrl = buildUrl(appKey);
    }

    /**
     * Builds the common client JSON passed to ActionLogManager.init. A null deviceId falls back to
     * the cached or looked-up device id.
     */
    public static void registerActionServerWithAppId(Context context, String appId, String host,
                                                     String deviceId, String productId, boolean debugMode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientPlatform", PLATFORM);
            jsonObject.put("channelId", productId);
            jsonObject.put("appId", appId);
            jsonObject.put("deviceId", deviceId == null ? getDeviceId(context): deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActionLogManager.INSTANCE.init(context, debugMode, appId,host, jsonObject);

    }

    public static void changeUploadActionLogBehavior(int mode, int size) {
        ActionLogManager.INSTANCE.changedUploadBehavior(mode, size);
    }

    public static void quit() {
        ActionLogManager.INSTANCE.quit();
    }

    /**
     * Appends the key as a form-encoded query parameter. For example, appKey "abc" gives
     * ".../pointValid.json?key=abc". Since the base URL has no '?', the '?' branch is taken. An
     * empty key returns the bare URL.
     */
    private static String buildUrl(String appKey) {
        StringBuilder sb = new StringBuilder(TARGET_HTTP_URL);
        if (!TextUtils.isEmpty(appKey)) {
            if (TARGET_HTTP_URL.indexOf('?') < 0) {
                sb.append('?');
            } else {
                sb.append('&');
            }
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("key", appKey));
            sb.append(URLEncodedUtils.format(values, "utf-8"));
        } else {
            if (sDaDebug) {
                log("error,ST平台appkey = " + appKey);
            }
        }
        return sb.toString();
    }

    /*****************************************************通用*********************************************************/
    /*****************************************************通用*********************************************************/

    public static void openStatis(Activity activity) {
        // Uses the key and channel from registerDAWithAppKey, so that call should come first. The
        // version comes from getAppVersion, which prefers the registered value.
        DATracker.enableTracker(activity, sDAKey, sChannel, getAppVersion(activity));
        DATracker.getInstance().setDebugMode(sDaDebug);
        // Opening alone never enables debug validation; resumeStatis is needed.
        sCanTrack = false;
        // The user agent is built once, on the first open, and reused by every later UploadTask.
        if(sXUserAgent == null){
            sXUserAgent = getXUserAgent(activity);
        }
    }

    public static void registerGlobalProperties(Map<String, String> map){
        if (isMapValid(map)) {
            DATracker.getInstance().registerSuperProperties(map);
        }
    }

    public static void registerGlobalPropertiesOnce(Map<String, String> map){
        if (isMapValid(map)) {
            DATracker.getInstance().registerSuperPropertiesOnce(map);
        }
    }

    public static void setUserProperty(Map<String, String> map){
        if (isMapValid(map)) {
            DATracker.getInstance().getPeople().set(map);
        }
    }
    public static void setUserProperty(String key, String value){
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            DATracker.getInstance().getPeople().set(key, value);
        }
    }
    public static void setUserPropertyOnce(Map<String, String> map){
        if (isMapValid(map)) {
            DATracker.getInstance().getPeople().set(map);
        }
    }

    public static void loginUser(String userId){
        loginUser(userId, UserType.UNKONWN);
    }

    public static void setCustomId(String customId) {
        if (!TextUtils.isEmpty(customId)) {
            try {
                //有可能没有依赖到最新的数据分析版本
                DATracker.getInstance().setCustomId(customId);
            } catch(NoSuchMethodError e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Null or empty ids are sent as "" and also clear sUserId. Any exception, including one from a
     * tracker that was never enabled, is swallowed so login never throws.
     */
    public static void loginUser(String userId, UserType userType){
        try{
            if (TextUtils.isEmpty(userId)) {
                EventStatisManager.sUserId = "";
                DATracker.getInstance().loginUser("");
            } else {
                DATracker.getInstance().loginUser(userId);
                EventStatisManager.sUserId = userId;
            }

            if (sNeedUserType) {
                Map<String, String> map = new HashMap<String, String>();
                // For example, a type whose getTypeValue() is 2 is stored as the string "2".
                map.put("UserType", Integer.toString(userType.getTypeValue()));
                map.put("UserTypeDesc", userType.getUserTypeDesc());
                setUserProperty(map);
            }
        }catch(Exception e){

        }

    }

    public static void setStUserId(String userId) {
        EventStatisManager.sUserId = userId;
    }

    public static void logoutUser(){
        DATracker.getInstance().logoutUser();
    }

    /**
     * Enables debug validation uploads after DATracker resumes. Pair it with closeStatis.
     */
    public static void resumeStatis() {
        DATracker.getInstance().resume();
        sCanTrack = true;
    }

    public static void closeStatis(){
        sCanTrack = false;
        DATracker.getInstance().close();
    }

    public static void uploadStatis() {
        DATracker.getInstance().upload();
    }

    public static void openCampaign(){
        DATracker.getInstance().enableCampaign();
    }

    public static void setLabelProxy(LabelProxy proxy) {
        mProxy = proxy;
    }

    public static void trackWithPointNo(String pointNo, String ... values) {
        trackWithPointNo(pointNo, UPLOAD_TARGET_DA, values);
    }

    /**
     * Main tracking path: look up the point, apply values, compute the label, optionally validate,
     * merge extras, then dispatch by target. A missing table or unknown point number is only
     * logged and the call returns.
     */
    public static void trackWithPointNo(String pointNo, int target, String ... values) {
        Map<String, StatisPointInfo> map = getPointData();
        if (checkParamsInvalid(DATracker.getInstance(), map)) return;

        StatisPointInfo info = map.get(pointNo);

        if (checkPointInvalid(DATracker.getInstance(), info)) return;

        // info is the cached object from sMap, not a copy, so the values set here remain on it
        // until the next call for the same point.
        info.setValues(values);

        Map<String, String> keysMap = info.getKeyValues();
        // Without a LabelProxy, the label is the empty string.
        String label = mProxy != null ? mProxy.getLabel(keysMap) : "";

        // Validation upload only happens in DA debug mode while tracking is resumed. It runs
        // before the extras merge, so the validation payload never includes extraMap.
        if(sDaDebug  && sCanTrack) {
            sendStatisPointToPlatform(info, label, values);
        }

        // Entries from extraMap override same-named keys in keysMap. An empty keysMap is replaced
        // by a copy of extraMap.
        if (isMapValid(extraMap)) {
            if (isMapValid(keysMap)) {
                for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                    keysMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                keysMap = new HashMap<String, String>(extraMap);
            }

            if (sDaDebug) {
                log("keysMap = " + keysMap);
            }
        }

        // For example, target 2 fails this test (2 & 1 == 0) and skips DATracker entirely.
        if ((target & UPLOAD_TARGET_DA) == UPLOAD_TARGET_DA) {
            if (isMapValid(keysMap)){
                DATracker.getInstance().trackEvent(info.eventId, info.category, label, keysMap);
            } else {
                DATracker.getInstance().trackEvent(info.eventId, info.category, label);
            }
        }

        if ((target & UPLOAD_TARGET_AS) == UPLOAD_TARGET_AS) {
            ActionLog actionLog = createActionLog(info.eventId, info.category, keysMap);
            ActionLogManager.INSTANCE.addActionLog(actionLog);
        }
    }

    /**
     * Stamps the log with the current epoch millis and the cached user id, OS version and app
     * version. Attributes are set only for a non-empty map. A null value passed to JSONObject.put
     * drops that key instead of storing it.
     */
    private static ActionLog createActionLog(String eventId, String category, Map<String, String> properties) {
        ActionLog actionLog = new ActionLog();
        actionLog.setTime(System.currentTimeMillis())
                .setEventId(eventId)
                 .setCategory(category)
                .setUserId(sUserId)
                 .setOsVersion(getOsVersion())
                 .setClientVersion(sAppVersion);
        if (properties != null && !properties.isEmpty()) {
            JSONObject json = new JSONObject();
            Set<String> keys = properties.keySet();
            for (String key : keys) {
                String value = properties.get(key);
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            actionLog.setAttributes(json.toString());
        }
        return actionLog;
    }

    /**
     * Converts a property map into positional values using the point's key order, then delegates
     * to the DA-only varargs overload. For example, keys ["a","b"] and properties {a=1} give
     * values ["1",""], because a missing key becomes "".
     */
    public static void trackWithPointNo(String pointNo,Map properties) {
        Map<String, StatisPointInfo> map = getPointData();
        if (checkParamsInvalid(DATracker.getInstance(), map)) return;

        StatisPointInfo info = map.get(pointNo);

        if (checkPointInvalid(DATracker.getInstance(), info)) return;

        if (properties != null && !properties.isEmpty() && info.keys != null){
            String keys[] = info.keys;
            String values[] = new String[keys.length];
            for (int i = 0 ; i< keys.length ; i++){
                Object object =  properties.get(keys[i]);
                values[i] = object == null ? "" : object.toString();
            }
            trackWithPointNo(pointNo, values);
        }else{
            // No values are passed, so the debug length check in sendStatisPointToPlatform passes
            // only for points whose keys are null or empty.
            trackWithPointNo(pointNo);
        }

    }

    /**
     * Returns true when tracking must stop. The message names the first failing condition in the
     * order map null, tracker null, map empty.
     */
    private static boolean checkParamsInvalid(DATracker tracker, Map<String, StatisPointInfo> map) {
        boolean result = false;
        if (map == null || map.size() == 0 || tracker == null) {
            String sb = "trackEventPoint failed by " +
                    (map == null ? "map is null" :
                            tracker == null ? "tracker is null" :
                                    "map is empty");
            log(sb);
            result = true;
        }
        return result;
    }

    private static boolean checkPointInvalid(DATracker tracker,
                                             StatisPointInfo info) {
        boolean result = false;
        if (info == null) {
            log("sendStatisPointToPlatform failed by info == null!");
            result = true;
        }
        return result;
    }

    public static void trackWithPointNo(DATracker tracker, String pointNo, String ... values) {
        trackWithPointNo(tracker, pointNo, UPLOAD_TARGET_DA, values);
    }

    /**
     * Same pipeline as the overload without a tracker, but DA events go to the supplied tracker.
     * The table check also rejects a null tracker.
     */
    public static void trackWithPointNo(DATracker tracker, String pointNo, int target, String ... values) {
        Map<String, StatisPointInfo> map = getPointData();
        if (checkParamsInvalid(tracker, map)) return;

        StatisPointInfo info = map.get(pointNo);

        if (checkPointInvalid(tracker, info)) return;

        info.setValues(values);

        Map<String, String> keysMap = info.getKeyValues();
        String label = mProxy != null ? mProxy.getLabel(keysMap) : "";

        if(sDaDebug && sCanTrack) {
            sendStatisPointToPlatform(info, label, values);
        }

        if (isMapValid(extraMap)) {
            if (isMapValid(keysMap)) {
                for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                    keysMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                keysMap = new HashMap<String, String>(extraMap);
            }

            if (sDaDebug) {
                log("keysMap = " + keysMap);
            }
        }

        if ((target & UPLOAD_TARGET_DA) == UPLOAD_TARGET_DA) {
            if (isMapValid(keysMap)) {
                tracker.trackEvent(info.eventId, info.category, label, keysMap);
            } else {
                tracker.trackEvent(info.eventId, info.category, label);
            }
        }

        if ((target & UPLOAD_TARGET_AS) == UPLOAD_TARGET_AS) {
            ActionLog actionLog = createActionLog(info.eventId, info.category, keysMap);
            ActionLogManager.INSTANCE.addActionLog(actionLog);
        }
    }

    /**
     * True only for a non-null map with at least one entry.
     */
    private static boolean isMapValid(Map<String, String> map){
        return map == null || map.isEmpty() ? false : true;
    }

    /**
     * Builds a point with a fixed event id and the category "error", carrying the message as its
     * label and the current user id.
     */
    private static StatisPointInfo createErrorPoint(String errorMsg) {
        StatisPointInfo result = new StatisPointInfo();
        result.eventId = "z-8888";
        result.userId = sUserId;
        result.category = "error";
        result.label = errorMsg;
        return result;
    }

    /**
     * Requires one parameter per configured key. For example, 2 keys with 3 params are only
     * logged. Points with null keys skip the check. Writing userId and label into info changes the
     * cached point before upload.
     */
    private static void sendStatisPointToPlatform(StatisPointInfo info, String label, String ... params){
        if (info.keys != null && info.keys.length != params.length) {
            log("sendStatisPointToPlatform failed," +
                    "info.keys.length = " + info.keys.length +
                    ",params.length = " + params.length +
                    ",it must be same value." +
                    ",info = " + info.toString() +
                    ",params = " + Arrays.toString(params)
                    );
        } else {
            info.userId = sUserId;
            info.label = label;
            doUpload(info);
        }
    }

    private static void doUpload(StatisPointInfo info) {
        if (info != null) {
            // The upload runs asynchronously on the pool. The user agent is null if openStatis has
            // not run yet.
            executor.execute(new UploadTask(sUrl, info, sAESKey, sXUserAgent));
        }
    }

    /*****************************************************数据*****************************************/
    /*****************************************************数据*****************************************/
    private static String getXUserAgent(Context context) {
        // App version joins the version name and code with a dot. For example, name "1.2" and code
        // 5 give "1.2.5".
        return String.format(
                H_PROTOCOL_VERSION,
                PLATFORM,
                //client  version  number
                CommonUtils.getAppVersionName(context) + "." + CommonUtils.getAppVersionCode(context),
                PROTOCOL_VERSION,
                getDeviceId(context),
                CommonUtils.getDeviceModel(),
                CommonUtils.getDeviceDescription(context),
                //platform  version  number
                CommonUtils.getSystemVersion(),
                CommonUtils.getPlatformDescription(),
                context.getPackageName(),
                sChannel
                );
    }

    /**
     * Re-reads the file on each call and returns a fresh map without replacing sMap.
     */
    private static synchronized Map<String, StatisPointInfo> reLoadPointData() throws JSONException {
        return getPointData(mContext, mFileName);
    }

    /**
     * Loads lazily, retrying on every call while the cache is null or empty. A parse failure is
     * printed and leaves sMap unchanged.
     */
    private static Map<String, StatisPointInfo> getPointData(){
        if (sMap == null || sMap.isEmpty()) {
            try {
                sMap = getPointData(mContext, mFileName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sMap;
    }

    private static Map<String, StatisPointInfo> getPointData(Context context,
                                                             String fileName) throws JSONException {
        Map<String, StatisPointInfo> map = null;
        // Returns null when there is no context or the file read yields null. A malformed
        // top-level JSON throws.
        if (context != null) {
            String str = CommonUtils.readFile(context,
                    TextUtils.isEmpty(fileName) ? DEFAULT_STATISC_FILE_NAME :
                            fileName);
            if (str != null) {
                JSONObject json = new JSONObject(str);
                map = new HashMap<String, StatisPointInfo>();
                Iterator<String> iter = json.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    try {
                        // Each top-level key is a point number. An entry that fails to parse is
                        // skipped silently, so one bad point does not drop the rest.
                        StatisPointInfo info = StatisPointInfo.fromJson(json.getJSONObject(key));
                        map.put(key, info);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return map;
    }

    private static String getAppVersion(Context context) {
        // A non-empty value from registerDAWithAppKey wins. Otherwise the package version name is
        // read once and cached.
        if (TextUtils.isEmpty(sAppVersion)) {
            sAppVersion = CommonUtils.getAppVersionName(context);
        }
        return sAppVersion;
    }

    private static String getOsVersion() {
        if (TextUtils.isEmpty(sOsVersion)) {
            sOsVersion = CommonUtils.getSystemVersion();
        }
        return sOsVersion;
    }

    private static String getDeviceId(Context context) {
        // The device id is looked up once and cached in sDeviceId. It is shared by the
        // action-server JSON and the user agent.
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = CommonUtils.getDeviceId(context);
        }
        return sDeviceId;
    }

    private static void log(String msg) {
        CommonUtils.log(msg);
    }
    /*****************************************************数据*****************************************/
    /*****************************************************数据*****************************************/

}
