/*
 * Checks for an app update. It builds a GET query from the product, platform, installed version,
 * channel, device and user, opens the connection through HttpHelper, and parses the JSON reply
 * into an UpgradeResult. The server's version string is compared number by number with the
 * installed versionName to set the new-version flags. Debug logging and the choice of test
 * endpoint are static switches shared by all calls.
 */
package com.netease.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.common.net.HttpHelper;
import com.netease.common.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class UpdateChecker {
    private static final String URL_DEFAULT = "https://update.example/getAppUpdate.json";
    private static final String URL_TEST_SERVER = "https://test.update.example/getAppUpdate.json";
    /**
     * Read on every call of the short checkUpdate to choose the endpoint.
     */
    private static boolean testServer = false;

    private static boolean debug = false;
    private static final String TAG = UpdateChecker.class.getSimpleName();

    private UpdateChecker() {
        // Throwing here blocks instantiation even through reflection.
        throw new AssertionError("it should not be instantiation");
    }


    /**
     * 检查是否有指定产品的更新,建议放在线程中调用
     *
     * @param context   上下文
     * @param productId 产品id
     * @param channelId 渠道id
     * @param userId    用户id
     * @return checking result
     */
    public static UpgradeResult checkUpdate(Context context, String productId, String channelId, long userId) {
        String url = testServer ? URL_TEST_SERVER : URL_DEFAULT;
        return checkUpdate(context, url, productId, channelId, userId);
    }

    /**
     * 检查是否有指定产品的更新,建议放在线程中调用
     *
     * @param context   上下文
     * @param url       服务器接口地址
     * @param productId 产品id
     * @param channelId 渠道id
     * @param userId    用户id
     * @return checking result
     */
    public static UpgradeResult checkUpdate(Context context, String url, String productId, String channelId, long userId) {
        // Returns null, rather than an error result, when the input is unusable.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(productId)) {
            logDebug("url = " + url + ",appId = " + productId);
            return null;
        }
        //版本号
        String version = CommonUtils.getVersionName(context);
        //设备id
        String deviceId = CommonUtils.getDeviceId(context);
        StringBuilder sb = new StringBuilder(url);
        sb.append("?appId=").append(productId).append("&platform=android").append("&version=").append(version);
        // Channel, device and user are appended only when present, so userId 0 or a negative one
        // is left out. Example: appId p1 and version 1.2.0 with nothing else gives
        // "?appId=p1&platform=android&version=1.2.0".
        if (!TextUtils.isEmpty(channelId)) {
            sb.append("&channelId=").append(channelId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            sb.append("&deviceId=").append(deviceId);
        }
        if (userId > 0) {
            sb.append("&userId=").append(userId);
        }
        String urlStr = sb.toString();
        logDebug("request : " + urlStr);
        HttpURLConnection conn = null;
        Exception error = null;
        try {
            conn = HttpHelper.openConnection(urlStr);
            // The body is read and parsed whatever the status code; the code is only stored in the
            // result.
            int httpCode = conn.getResponseCode();
            String resJson = CommonUtils.readStream(conn.getInputStream());
            logDebug("res : " + resJson + ",httpCode = " + httpCode);
            return parseResponse(context, httpCode, resJson);

        } catch (IOException e) {
            error = e;
            e.printStackTrace();
            logDebug("IOException," + e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            error = e;
            e.printStackTrace();
            logDebug("NoSuchAlgorithmException," + e.getLocalizedMessage());
        } catch (KeyManagementException e) {
            error = e;
            e.printStackTrace();
            logDebug("KeyManagementException," + e.getLocalizedMessage());
        } catch (JSONException e) {
            error = e;
            e.printStackTrace();
            logDebug("JSONException," + e.getLocalizedMessage());
        } catch (KeyStoreException e) {
            error = e;
            e.printStackTrace();
            logDebug("KeyStoreException," + e.getLocalizedMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // 请求失败时返回带错误信息的结果
        UpgradeResult errorResult = new UpgradeResult(-1);
        errorResult.setResReason(error.getLocalizedMessage());
        errorResult.setResCode(-1);
        return errorResult;
    }

    private static boolean hasNewVersion(Context context, String newVersion) {
        if (!TextUtils.isEmpty(newVersion)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                String oldVersion = packageInfo.versionName;
                int result = compareVersions(oldVersion, newVersion);
                // Only a strictly newer server version counts; any failure, such as the package
                // not being found, gives false.
                if (result == 1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns 1 when newVersion is newer, -1 when it is older or empty, and 0 when they are equal;
     * an empty oldVersion always gives 1.
     */
    private static int compareVersions(String oldVersion, String newVersion) {
        int result;
        if (TextUtils.isEmpty(oldVersion)) {
            result = 1;
        } else {
            if (TextUtils.isEmpty(newVersion)) {
                result = -1;
            } else {
                String[] diviOld = oldVersion.split("\\.");
                List<Integer> oldVerNums = new ArrayList<Integer>(diviOld.length);
                for (String div : diviOld) {
                    try {
                        oldVerNums.add(Integer.parseInt(div));
                    } catch (NumberFormatException e) {
                        // Non-numeric parts count as 0; for example, "1.beta" compares as 1.0.
                        oldVerNums.add(0);
                    }
                }
                logDebug("oldVersion: " + oldVerNums.toString());

                String[] diviNew = newVersion.split("\\.");
                List<Integer> newVerNums = new ArrayList<Integer>(diviNew.length);
                for (String div : diviNew) {
                    try {
                        newVerNums.add(Integer.parseInt(div));
                    } catch (NumberFormatException e) {
                        newVerNums.add(0);
                    }
                }
                logDebug("newVersion: " + newVerNums.toString());


                result = 0;
                // Example: "1.2" against "1.10" compares 2 with 10 and returns 1, unlike a string
                // comparison.
                for (int i = 0; i < diviOld.length && i < diviNew.length; i++) {
                    Integer localVerNum = oldVerNums.get(i);
                    Integer serverVerNum = newVerNums.get(i);
                    if (localVerNum > serverVerNum) {
                        result = -1;
                        break;
                    } else if (localVerNum < serverVerNum) {
                        result = 1;
                        break;
                    }

                }
                if (result == 0) {
                    // When the shared parts are equal, the longer string wins, so "1.2" against
                    // "1.2.0" returns 1.
                    if (diviOld.length > diviNew.length) {
                        result = -1;
                    } else if (diviOld.length < diviNew.length) {
                        result = 1;
                    }
                }
                return result;
            }
        }
        return result;
    }

    private static UpgradeResult parseResponse(Context context, int httpCode, String jsonRes) throws JSONException {
        UpgradeResult upgradeResult = new UpgradeResult(httpCode);
        JSONObject json = new JSONObject(jsonRes);
        // A missing resCode becomes 0, and a missing resReason becomes an empty string.
        upgradeResult.setResCode(json.optInt("resCode"));
        upgradeResult.setResReason(json.optString("resReason"));
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            UpgradeInfo info = new UpgradeInfo();
            // Each data field is read only if present; a field of the wrong type throws
            // JSONException, which checkUpdate turns into an error result.
            if (data.has("desc")) {
                info.setDesc(data.getString("desc"));
            }
            if (data.has("url")) {
                info.setUrl(data.getString("url"));
            }
            if (data.has("forceUpdate")) {
                int forceUpdate = data.getInt("forceUpdate");
                info.setForceUpdate(forceUpdate);
                // Only the value 1 counts as a forced update.
                upgradeResult.setForceUpdate(forceUpdate == 1);
            }
            if (data.has("version")) {
                String version = data.getString("version");
                info.setVersion(version);
                boolean isNewVersion = hasNewVersion(context, version);
                info.setNewVersion(isNewVersion);
                upgradeResult.setNewVersion(isNewVersion);
                logDebug("isNewVersion : " + isNewVersion);
            }
            if (data.has("forceUpdateDesc")) {
                info.setForceUpdateDesc(data.getString("forceUpdateDesc"));
            }
            upgradeResult.setInfo(info);
        }
        return upgradeResult;
    }

    public static void setDebug(boolean debug) {
        // Global switch: it affects every later call, from any thread.
        UpdateChecker.debug = debug;
    }

    public static void setTestServer(boolean testServer) {
        UpdateChecker.testServer = testServer;
    }

    private static void logDebug(String msg) {
        printLog(Log.DEBUG, msg);
    }

    private static void printLog(int level, String msg) {
        if (debug) {
            // Unknown levels fall through to debug. The "" prefix prints a null message as "null".
            switch (level) {
                default:
                case Log.DEBUG:
                    Log.d(TAG, "" + msg);
                    break;
                case Log.VERBOSE:
                    Log.v(TAG, "" + msg);
                    break;
                case Log.INFO:
                    Log.i(TAG, "" + msg);
                    break;
                case Log.WARN:
                    Log.w(TAG, "" + msg);
                    break;
                case Log.ERROR:
                    Log.e(TAG, "" + msg);
                    break;
            }
        }
    }
}
