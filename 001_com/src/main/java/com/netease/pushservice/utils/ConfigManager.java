package com.netease.pushservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送的配置，保存在推送服务也读取的 "NetEasePushService" 设置中：
 * 应用 manifest 的 meta-data（NETEASE_DOMAIN、NETEASE_SDK_KEY 等 NETEASE_ 开头的项）在初始化时写入，
 * 指定服务器时写入 NETEASE_POMELO_HOST 与 NETEASE_POMELO_PORT。
 * 没有的项读出为 "value not exist."。
 */
public class ConfigManager {
    public static final String NOT_EXIST = "value not exist.";

    private final SharedPreferences prefs;

    public ConfigManager(Context context) {
        prefs = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
        loadMetaData(context);
    }

    public ConfigManager(String hostname, int port, Context context) {
        this(context);
        prefs.edit().putString("NETEASE_POMELO_HOST", hostname).putInt("NETEASE_POMELO_PORT", port).commit();
    }

    private void loadMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : metaData.keySet()) {
                if (key.startsWith("NETEASE_") && !key.equals("NETEASE_POMELO_PORT")) {
                    Object value = metaData.get(key);
                    if (value != null) {
                        editor.putString(key, value.toString());
                    }
                }
            }
            editor.commit();
        } catch (Exception e) {
            LogUtil.e("ConfigManager", "read meta data failed", e);
        }
    }

    public String getProperty(String key) {
        try {
            return prefs.getString(key, NOT_EXIST);
        } catch (ClassCastException e) {
            return String.valueOf(prefs.getAll().get(key));
        }
    }

    public void setProperty(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
