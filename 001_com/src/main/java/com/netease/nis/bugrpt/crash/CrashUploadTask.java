/*
 * Uploads one CrashRecord on a background thread. run() takes a lock shared by all instances and
 * classifies the active network. It then checks UploadQuota for a mobile cap and for an earlier
 * upload of the same record, and posts a form body through UploadHelper. buildRequestBody builds
 * that body from a JSON header plus the encoded JSON from buildCrashData, which gathers thread
 * stacks, logcat, device, user and custom fields. On a failed post the body stays in channel and
 * persistPending hands it to CrashSender; pending records whether the body was already sent or
 * saved. The chained setters must supply context and strategy before start(); otherwise nothing is
 * sent.
 */
package com.netease.nis.bugrpt.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.monitor.ActivityMonitor;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.nis.bugrpt.util.CrashSender;
import com.netease.nis.bugrpt.util.DeviceInfo2;
import com.netease.nis.bugrpt.util.LogCollector;
import com.netease.nis.bugrpt.util.ManifestReader;
import com.netease.nis.bugrpt.util.StringUtils;
import com.netease.nis.bugrpt.util.UploadHelper;
import com.netease.nis.bugrpt.util.UploadQuota;
import com.netease.nis.bugrpt.util.UploadType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上报任务实现类
 *
 */
public final class CrashUploadTask extends Thread implements Runnable {

    /**
     * 上报锁
     */
    private static ReentrantLock uploadLock = new ReentrantLock();
    /**
     * 传递进来的异常日志记录
     */
    private CrashRecord crashRecord = null;
    /**
     * 上下文对象
     */
    private Context context = null;
    /**
     * 用户信息
     */
    private UserStrategy strategy = null;
    /**
     * 自定义参数
     */
    private JSONObject userParams = new JSONObject();
    /**
     * 日志标识
     */
    private String logTag = "";
    /**
     * 是否尚未上报或缓存
     */
    private boolean pending = true;

    /**
     * 日志数据
     */
    private String channel = "";
    /**
     * 是否对数据进行加密
     */
    private boolean encoded = true;
    /**
     * Holds the head and data sizes noted while the body is built. They are replayed to
     * CrashHandler only for out-of-memory crashes mentioning bugrpt.
     */
    private LinkedList breadcrumbs = new LinkedList();

    /**
     * 任务构造方法
     */
    public CrashUploadTask(CrashRecord crashRecord) {
        this.crashRecord = crashRecord;
    }


    /**
     * 持久化缓存数据
     */
    public final synchronized void persistPending() {
        // Saves only while still pending and only when a body was built. pending stays true if
        // saveCrashLog reports failure, so a later call can retry. Because the method is
        // synchronized, a second call after a successful save sees pending cleared and skips.
        if (pending && !channel.equals("")) {
            pending = !CrashSender.getInstance().saveCrashLog(channel, logTag);
        }
    }

    /**
     * @return CrashUploadTask
     */
    public final CrashUploadTask setEncoded(boolean encoded) {
        // This flag is used only by UploadHelper.upload, where true triples the send timeout.
        this.encoded = encoded;
        return this;
    }

    /**
     * @return CrashUploadTask
     */
    public final CrashUploadTask setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * @return CrashUploadTask
     */
    public final CrashUploadTask setStrategy(UserStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    /**
     * @return CrashUploadTask
     */
    public final CrashUploadTask setLogTag(String tag) {
        this.logTag = tag;
        return this;
    }

    /**
     * @param userParams 用户自定义参数
     * @return CrashUploadTask
     */
    public final CrashUploadTask setUserParams(JSONObject userParams) {
        // Must not be null, because buildStringParams iterates it. A failure there empties the
        // crash data, so nothing is sent.
        this.userParams = userParams;
        return this;
    }


    @Override
    public final void run() {
        // 网络类型：0 无网络，1 WiFi，3 移动网络
        int network = 0;
        // The lock is static, so uploads from every task run one at a time. The finally block
        // releases it on the early returns too.
        uploadLock.lock();
        try {
            // Only Wi-Fi and mobile are classified. Any other connected type, or no active
            // network, leaves network at 0, and the upload is still tried without the mobile
            // quota.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    int type = info.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        network = 1;
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        network = 3;
                    }
                }
            }
            UploadQuota uploadQuota = new UploadQuota(context);
            // On mobile, once the quota limit is reached the task returns without sending or
            // caching the record.
            if (network == 3 && uploadQuota.isMobileLimitReached()) {
                return;
            }
            // A record the quota already marks as uploaded is skipped, so it is not sent twice.
            if (uploadQuota.isUploaded(crashRecord)) {
                return;
            }
            new StringBuilder().append(Thread.currentThread().getName()).append(" is runing");
            // The body is kept in the field so persistPending can cache exactly this text if the
            // post fails. An empty body makes upload return false, and persistPending then saves
            // nothing.
            channel = buildRequestBody(crashRecord);
            if (!UploadHelper.upload(channel, UploadType.CRASH_LOG, encoded)) {
                persistPending();
            } else {
                // Success clears pending so later persistPending calls do nothing. The record is
                // marked, and on mobile only the body length in characters is added to the traffic
                // count.
                pending = false;
                uploadQuota.markUploaded(crashRecord);
                if (network == 3) {
                    uploadQuota.addMobileTraffic(channel.length());
                }
            }
        } catch (Exception e) {
            // Any failure, for example a null context, ends here with nothing sent.
            e.printStackTrace();
        } finally {
            uploadLock.unlock();
        }
    }

    /**
     * getThreadInfo falls back to a fresh dump of all thread stacks when the record has none. A
     * failing put is swallowed, so the object may be only partly filled.
     */
    private static JSONObject buildThreadInfoJson(Context context, CrashRecord crashRecord) {
        JSONObject threadJson = new JSONObject();
        try {
            threadJson.put("ThreadInfo", crashRecord.getThreadInfo());
            threadJson.put("Syslog", LogCollector.getLogcat(context));
            threadJson.put("AnrMessage", crashRecord.getAnrMessage());
            // A null trace makes JSONObject.put remove the key, so AnrTrace is then absent rather
            // than null.
            threadJson.put("AnrTrace", crashRecord.getAnrTrace());
        } catch (Exception e) {
        }
        return threadJson;
    }

    /**
     * Returns the first non-empty value in key order, or an empty string. For example, with only
     * CHANNEL present, the first two lookups are empty and CHANNEL's value is returned.
     */
    private static String readChannelName(Context context) {
        String[] keys = new String[]{"UMENG_CHANNEL", "TD_CHANNEL_ID", "CHANNEL"};
        for (int i = 0; i < keys.length; i++) {
            String channelName = ManifestReader.getMetaData(context, keys[i]);
            if (!StringUtils.isEmpty(channelName)) {
                return channelName;
            }
        }
        return "";
    }

    /**
     * Without a strategy, every user field is an empty string.
     */
    private JSONObject buildUserInfo(Context context) {
        int focus;
        String channelName = "";
        String userId = "";
        String userTag = "";
        String trackLog = "";
        String scene = "";
        if (strategy != null) {
            channelName = strategy.getChannel();
            userId = strategy.getUserId();
            userTag = strategy.getUserTag();
            scene = strategy.getScene();
            trackLog = strategy.getTrackLog();
        }
        ActivityMonitor monitor = CrashHandler.getInstance().getActivityStatusMonitor();
        if (monitor != null) {
            // Focus is 0 when the monitor reports background. It is 1 in the foreground and also
            // when there is no monitor. It is read before checkStatus runs, so that call cannot
            // change the reported value.
            focus = monitor.isBackground() ? 0 : 1;
            ActivityMonitor.checkStatus(this.context);
        } else {
            focus = 1;
        }
        // 用户未设置渠道时从Manifest中读取
        if (StringUtils.isEmpty(channelName)) {
            channelName = readChannelName(context);
        }
        JSONObject extraInfoJsonObject = new JSONObject();
        try {
            extraInfoJsonObject.put("Channel", channelName);
            extraInfoJsonObject.put("UserId", userId);
            extraInfoJsonObject.put("UserTag", userTag);
            extraInfoJsonObject.put("Scene", scene);
            extraInfoJsonObject.put("UserLog", trackLog);
            extraInfoJsonObject.put("Focus", focus);
        } catch (Exception e) {
        }
        new StringBuilder("jsonboject:").append(extraInfoJsonObject.toString());
        return extraInfoJsonObject;
    }

    /**
     * Returns an empty object when no strategy is set.
     */
    private JSONObject getUserDefineParams() {
        JSONObject params = new JSONObject();
        if (strategy != null) {
            params = strategy.getUserDefineParam();
        }
        return params;
    }

    /**
     * Assembles the crash JSON and passes its text through StringUtils.encode. Any exception, such
     * as a null strategy at getAppVersion, leaves the result empty. buildRequestBody treats an
     * empty result as nothing to send.
     */
    private String buildCrashData(CrashRecord crashRecord) {
        JSONObject dataJsonObject = new JSONObject();
        String header = "";
        try {
            Context context = this.context;
            ManifestReader manifestReader = new ManifestReader();
            String appName = ManifestReader.getAppName(context);
            String appVersion = strategy.getAppVersion(context);
            String packageName = context.getPackageName();
            // The crash text is capped through StringUtils.truncate with 98304 before it is stored
            // and before the out-of-memory check below.
            String crashInfo = StringUtils.truncate(crashRecord.getCrashInfo(), 98304);
            dataJsonObject.put("crashinfo", crashInfo);
            dataJsonObject.put("appname", appName);
            dataJsonObject.put("version", appVersion);
            dataJsonObject.put("packagename", packageName);
            dataJsonObject.put("tag", crashRecord.getTag());
            dataJsonObject.put("exceptiontype", crashRecord.getExceptionType());
            dataJsonObject.put("crashinfoExtends", buildThreadInfoJson(context, crashRecord));
            dataJsonObject.put("machineInfo", DeviceInfo2.getMachineInfo(context, CrashHandler.getInstance().getStartTime()));
            // This runs before buildRequestBody adds the data breadcrumb, so the list now holds
            // only the head size entry.
            dumpBreadcrumbsOnOom(crashInfo);
            dataJsonObject.put("extraInfo", buildUserInfo(context));
            JSONObject userParamJson = new JSONObject();
            if (strategy != null) {
                userParamJson = strategy.getUserDefineParam();
            }
            dataJsonObject.put("userParam", userParamJson);
            // sdkversion carries the String entries of the task's userParams, not the strategy's
            // parameters.
            dataJsonObject.put("sdkversion", buildStringParams());
            header = dataJsonObject.toString();
            header = StringUtils.encode(header);
        } catch (Exception e) {
        }
        return header;
    }

    /**
     * Produces a form body with head and data fields. It returns an empty string when the data
     * part is empty or anything throws.
     */
    private String buildRequestBody(CrashRecord crashRecord) {
        String body = "";
        try {
            Map<String, String> map = new HashMap<String, String>();
            // The header always declares the body as encoded, whatever setEncoded chose.
            String header = UploadHelper.buildHeader(strategy.getAppID(context), true);
            map.put("head", header);
            addBreadcrumb("head:" + header.length());
            String data = buildCrashData(crashRecord);
            boolean valid = true;
            if (!data.equals("")) {
                map.put("data", data);
                addBreadcrumb("data:" + data.length());
            } else {
                valid = false;
            }

            if (valid) {
                body = UploadHelper.encodeParams(map, "UTF-8");
            }
        } catch (Exception e) {

        }
        return body;
    }

    /**
     * Copies only String values, each prefixed by its key. For example, {"a":"x","n":5} gives
     * {"a":"a:x"} and drops n. A JSONException stops the loop but keeps the entries copied so far.
     */
    private JSONObject buildStringParams() {
        JSONObject json = new JSONObject();
        String key = "";
        String value = "";
        Iterator<String> iterator = userParams.keys();
        try {
            while (iterator.hasNext()) {
                key = iterator.next();
                Object temp = userParams.get(key);
                if (temp instanceof String) {
                    value = (String) temp;
                    json.put(key, key + ":" + value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void addBreadcrumb(String breadcrumb) {
        try {
            if (breadcrumbs != null) {
                breadcrumbs.add(breadcrumb);
            }
        } catch (Exception e) {
        }
    }

    private void dumpBreadcrumbsOnOom(String crashInfo) {
        try {
            // Both substrings must appear in the crash text. Breadcrumbs are then passed on in the
            // order they were added.
            if (crashInfo.contains("java.lang.OutOfMemoryError") && crashInfo.contains("bugrpt")) {
                Iterator iterator = breadcrumbs.iterator();
                while (iterator.hasNext()) {
                    String breadcrumb = (String) iterator.next();
                    CrashHandler.leaveBreadcrumb(breadcrumb);
                }
            }
        } catch (Exception e) {
        }
    }

}
