package com.netease.nis.bugrpt.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent with a crash.
 */
public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    /** startTime is when the reporter started, in milliseconds; the report says how long ago. */
    public static JSONObject getMachineInfo(Context context, long startTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("osversion", Build.VERSION.RELEASE);
            json.put("sdkint", Build.VERSION.SDK_INT);
            json.put("cpuabi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            json.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
            Runtime rt = Runtime.getRuntime();
            json.put("freememory", rt.freeMemory());
            json.put("totalmemory", rt.totalMemory());
            json.put("maxmemory", rt.maxMemory());
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                json.put("availmem", mi.availMem);
                json.put("lowmemory", mi.lowMemory);
            }
            try {
                StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
                json.put("availstorage", fs.getAvailableBytes());
            } catch (Exception ignored) {
            }
            json.put("runtime", startTime > 0 ? System.currentTimeMillis() - startTime : 0);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
