/*
 * Fetches the app's start-up configuration and stores it in preferences. execute first runs the
 * update check and keeps its info, then sends a GET for the init path. onSuccess copies the share
 * base urls, common server config, reading config, limits, text tips and update info into
 * AppPreferences, then posts the parsed config objects in a bundle. A reply that is not a JSON
 * object goes to onFailure instead.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.common.AppContext;
import com.netease.http.task.ResultTask;
import com.netease.snailread.entity.BaseUrlConfig;
import com.netease.snailread.entity.ReadConfig;
import com.netease.snailread.entity.ReadingLimits;
import com.netease.snailread.entity.ServerConfig;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.JsonUtils;
import com.netease.update.UpdateChecker;
import com.netease.update.UpgradeInfo;
import com.netease.update.UpgradeResult;

import org.json.JSONObject;

/**
 * Extends the ApiRequest from the bitmap package by full name, because the imported ApiRequest is
 * the request builder used in execute.
 */
public class InitRequest extends com.netease.snailread.bitmap.ApiRequest {
    private UpgradeInfo upgradeInfo;

    protected InitRequest(int type) {
        super(type);
    }

    public static InitRequest create() {
        return new InitRequest(100);
    }

    @Override
    public void execute() {
        // Stays 0 when the session or its user info is missing, and the update check still runs
        // with that id.
        long uid = 0;
        try {
            uid = UserSession.getInstance().getUserInfo().getUid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The update check runs inside execute before send. So upgradeInfo is already set, or left
        // null, by the time onSuccess reads it.
        UpgradeResult result = UpdateChecker.checkUpdate(AppContext.getContext(),
                "YOUR_APP_ID", JsonUtils.getAppVersion(AppContext.getContext()), uid);
        if (result != null) {
            upgradeInfo = result.getInfo();
        }
        String url = "/extra/init.json";
        notifyResult(ApiRequest.get(url));
    }

    @Override
    public void onSuccess(int statusCode, Object result) {
        if (result != null && result instanceof JSONObject) {
            JSONObject join = (JSONObject) result;
            // optJSONObject returns null for a missing section, and each parse helper receives
            // that null as is.
            BaseUrlConfig baseUrlConfig = new BaseUrlConfig(join.optJSONObject("shareInfo"));
            AppPreferences.setBookBaseUrl(baseUrlConfig.getBookBaseUrl());
            AppPreferences.setUserBaseUrl(baseUrlConfig.getUserBaseUrl());
            AppPreferences.setBookListBaseUrl(baseUrlConfig.getBookListBaseUrl());
            AppPreferences.setBookReviewBaseUrl(baseUrlConfig.getBookReviewBaseUrl());
            AppPreferences.setQuestionBaseUrl(baseUrlConfig.getQuestionBaseUrl());
            AppPreferences.setAnswerBaseUrl(baseUrlConfig.getAnswerBaseUrl());
            JSONObject tempData = join.optJSONObject("commonConfig");
            ServerConfig serverConfig = ServerConfig.parse(tempData);
            // Only a parsed commonConfig is stored, kept both as raw JSON text and as its two
            // urls.
            if (serverConfig != null) {
                AppPreferences.setNosBaseUrl(serverConfig.getNosBaseUrl());
                AppPreferences.setCommonConfig(tempData.toString());
                AppPreferences.setReadleaderApplyUrl(serverConfig.getReadleaderApplyUrl());
            }
            ReadConfig readConfig = ReadConfig.parse(join.optJSONObject("clientConfig"));
            if (readConfig != null) {
                // reset the stored key when the server asks for it or none is stored yet
                if (readConfig.keyUpdate || TextUtils.isEmpty(AppPreferences.getCachedKey())) {
                    AppPreferences.setCachedKey("");
                    AppPreferences.setKeyUpdate(true);
                }
                if (readConfig.bookTemplateKey != null) {
                    AppPreferences.setBookTemplateKey(readConfig.bookTemplateKey);
                }
                int minTime = readConfig.getMinTime();
                int maxTime = readConfig.getMaxTime();
                AppPreferences.setReadTimeLimits(minTime, maxTime);
                // The limits are persisted and also applied at once to the live ReadTimeManager.
                ReadTimeManager.getInstance().setLimits(minTime, maxTime);
                AppPreferences.setFirstStoreEntryTarget(readConfig.firstStoreEntryTarget);
            }
            ReadingLimits limits = ReadingLimits.parse(join.optJSONObject("limitConfig"));
            if (limits != null) {
                AppPreferences.setReadingLimit(limits.readingLimit);
                AppPreferences.setMaxBookListItem(limits.maxBookListItem);
            }
            JSONObject json = join.optJSONObject("textInfo");
            // A missing textInfo and a null field both end up stored as an empty string.
            String awardTips = "";
            if (json != null) {
                awardTips = JsonUtils.getString(json, "publishReviewAward");
            }
            AppPreferences.setPublishReviewAward(awardTips == null ? "" : awardTips);
            if (upgradeInfo != null) {
                // A forceUpdate of 1 stores the version as the forced one; any other value clears
                // it to an empty string. With no update info, none of the three update prefs is
                // touched.
                AppPreferences.setForceUpdateVersion(upgradeInfo.getForceUpdate() == 1 ? upgradeInfo.getVersion() : "");
                AppPreferences.setUpdateUrl(upgradeInfo.getUrl());
                AppPreferences.setLatestVersion(upgradeInfo.getVersion());
            }
            AppPreferences.setActivityEntryInfo(JsonUtils.getString(join, "activityEntryInfo"));
            // Keys: 1 server config, 2 read config, 3 update info, and any of them can be null.
            ParamBundle bundle = new ParamBundle();
            bundle.put(1, serverConfig);
            bundle.put(2, readConfig);
            bundle.put(3, upgradeInfo);
            postResult(0, bundle);
        } else {
            // A null or non-JSON reply is reported as a failure with code 0 and no message.
            onFailure(0, null);
        }
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        // Wraps each raw reply, with its mode and code, in a JsonObjectTask bound to this request.
        return new JsonObjectTask(this, result, mode, code);
    }
}
