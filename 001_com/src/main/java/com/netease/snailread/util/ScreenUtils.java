package com.netease.snailread.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.snailread.prefs.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Screen, device and package facts, and the storage the app keeps its files on.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Width*height in pixels, as the request headers carry it. */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** Resolution and density, e.g. "1080*1920;480". */
    public static String getScreenInfo(Context context) {
        return getResolution(context) + ";" + context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Texture size to use when GL cannot tell: the longer screen side. */
    public static int getFallbackTextureSize(Context context) {
        if (context == null) {
            return 2048;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(2048, Math.max(dm.widthPixels, dm.heightPixels));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** Version name and code, e.g. "2.5.0(250)". */
    public static String getVersionInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName + "(" + info.versionCode + ")";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The id this installation goes by: made once, kept in AppPreferences and sent from then on.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = AppPreferences.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            AppPreferences.setDeviceId(id);
        }
        return id;
    }

    public static String getCustomId(Context context) {
        return getDeviceId(context);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return !context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** True when the external storage is mounted and writable, so files go there. */
    public static boolean useSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory() != null
                && Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * Reports the external storage's state, and with write set, whether a file can be written there.
     */
    public static String checkExternalStorage(boolean write) {
        String state = Environment.getExternalStorageState();
        File dir = Environment.getExternalStorageDirectory();
        StringBuilder sb = new StringBuilder();
        sb.append("state=").append(state).append(", path=").append(dir);
        if (write && dir != null) {
            File probe = new File(dir, ".sr_write_check");
            boolean ok = false;
            try {
                FileOutputStream out = new FileOutputStream(probe);
                try {
                    out.write(1);
                } finally {
                    out.close();
                }
                ok = true;
            } catch (IOException e) {
                // not writable
            }
            probe.delete();
            sb.append(", writable=").append(ok);
        }
        return sb.toString();
    }

    /** Reads the stream to its end as UTF-8 text and closes it; null on a read error. */
    public static String readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** MD5 of the stream's bytes as lower-case hex; the stream is read to its end and closed. */
    public static String hashStream(InputStream in) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return SerializeUtil.bytesToHex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
