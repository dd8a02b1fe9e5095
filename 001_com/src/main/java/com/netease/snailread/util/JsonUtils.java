package com.netease.snailread.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.http.core.HttpHeader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The app's common helpers: JSON field reading, sizes in pixels, count and size texts, version
 * and channel info, and a few file and intent helpers.
 */
public class JsonUtils {

    /** Colour of the matched keywords in search results. */
    private static final int HIGHLIGHT_COLOR = 0xFFE0643C;

    /** Two clicks closer than this count as one. */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    private static String channel;

    // ---- JSON ----

    /**
     * The string under key, or null when the object is null, the key is absent or its value is
     * JSON null. A number or boolean comes back as its text.
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String getJsonString(JSONObject json, String key) {
        return getString(json, key);
    }

    /** The array under key, or null when the object is null or holds no array there. */
    public static JSONArray getJsonArray(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONArray(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    // ---- sizes ----

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static boolean isTablet() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        int layout = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Tablets order the home tabs the other way round (they open on the first tab, see AppPreferences.getHomeType). */
    public static boolean isAlternateTabOrder() {
        return isTablet();
    }

    // ---- texts ----

    /** Counts of 10000 and more are shown in units of 万 with one decimal, e.g. 12345 as 1.2万. */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return new DecimalFormat("0.#").format(count / 10000.0) + "万";
    }

    /** With exact set the count is shown in full. */
    public static String formatCount(int count, boolean exact) {
        return exact ? String.valueOf(count) : formatCount(count);
    }

    public static String formatShortCount(int count) {
        return formatCount(count);
    }

    public static String formatNumber(int count) {
        return formatCount(count);
    }

    public static String formatFollowerCount(int count) {
        return formatCount(count);
    }

    public static String formatRecommendCount(int count) {
        return formatCount(count);
    }

    /** Note counts above 999 are shown as 999+. */
    public static String formatNoteCount(int count) {
        return count > 999 ? "999+" : String.valueOf(Math.max(count, 0));
    }

    /** Badge counts above 99 are shown as 99+; nothing is shown for 0. */
    public static String formatBadgeCount(int count) {
        if (count <= 0) {
            return "";
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /** Coins are kept in cents; shown as yuan with at most two decimals. */
    public static String formatCoins(long cents) {
        return new DecimalFormat("0.##").format(cents / 100.0);
    }

    /** Like formatCoins, but "" for no coins at all. */
    public static String formatCents(long cents) {
        if (cents <= 0) {
            return "";
        }
        return formatCoins(cents);
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    public static String formatFileSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        } else if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024.0) + "K";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / 1024.0 / 1024.0) + "M";
        }
        return format.format(bytes / 1024.0 / 1024.0 / 1024.0) + "G";
    }

    /**
     * A day given either as yyyyMMdd or as seconds since the epoch, shown as month and day.
     */
    public static String formatDate(int day) {
        Calendar calendar = Calendar.getInstance();
        if (day >= 19000101 && day <= 99991231) {
            calendar.set(day / 10000, day / 100 % 100 - 1, day % 100);
        } else {
            calendar.setTimeInMillis(day * 1000L);
        }
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(calendar.getTime());
    }

    /** Reading progress 0..1 as a percentage with one decimal. */
    public static void setProgressText(TextView textView, float progress) {
        if (textView == null) {
            return;
        }
        float percent = Math.max(0, Math.min(progress, 1)) * 100;
        textView.setText(String.format(Locale.US, "%.1f%%", percent));
    }

    /** Colours each keyword wherever it stands in the text, ignoring case. */
    public static CharSequence highlightKeywords(String text, String[] keywords) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (keywords == null) {
            return span;
        }
        String lower = text.toLowerCase(Locale.getDefault());
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            String key = keyword.toLowerCase(Locale.getDefault());
            int index = lower.indexOf(key);
            while (index >= 0) {
                span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = lower.indexOf(key, index + key.length());
            }
        }
        return span;
    }

    public static CharSequence highlightKeywords(long value, String[] keywords) {
        return highlightKeywords(String.valueOf(value), keywords);
    }

    public static String join(List<String> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static String joinNames(List<String> names) {
        return join(names, ",");
    }

    public static String joinAuthorNames(List<String> names) {
        return join(names, " ");
    }

    /** Items joined by commas, as the server takes id lists. */
    public static String listToString(List<?> items) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(item);
        }
        return sb.toString();
    }

    // ---- request bodies ----

    /**
     * The pairs as a form body, "name=value&name=value" with both sides URL-encoded in UTF-8, for
     * the requests posted as forms. An empty list gives "".
     */
    public static String toFormBody(List<HttpHeader> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (HttpHeader param : params) {
            if (param == null || param.getName() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=');
                if (param.getValue() != null) {
                    sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there
            }
        }
        return sb.toString();
    }

    public static String buildBody(List<HttpHeader> params) {
        return toFormBody(params);
    }

    public static String formatParams(List<HttpHeader> params) {
        return toFormBody(params);
    }

    /** The body of a form post, as toFormBody: these requests go out as forms too. */
    public static String toJsonString(List<HttpHeader> params) {
        return toFormBody(params);
    }

    // ---- versions and app info ----

    /**
     * Compares dotted versions part by part: negative when v1 is older, 0 when equal, positive when
     * newer. A missing version counts as older.
     */
    public static int compareVersions(String v1, String v2) {
        if (TextUtils.isEmpty(v1)) {
            return TextUtils.isEmpty(v2) ? 0 : -1;
        }
        if (TextUtils.isEmpty(v2)) {
            return 1;
        }
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseVersionPart(a[i]) : 0;
            int y = i < b.length ? parseVersionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static int compareVersion(String v1, String v2) {
        return compareVersions(v1, v2);
    }

    private static int parseVersionPart(String part) {
        StringBuilder digits = new StringBuilder();
        for (char c : part.toCharArray()) {
            if (!Character.isDigit(c)) {
                break;
            }
            digits.append(c);
        }
        try {
            return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Package, version code and channel, as the User-Agent carries them. */
    public static String getAppInfo(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // unknown version
        }
        return context.getPackageName() + ";" + versionCode + ";" + getChannel(context);
    }

    /** The distribution channel from the manifest's meta-data, "default" when it has none. */
    public static String getChannel(Context context) {
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null) {
                    Object v = meta.get("UMENG_CHANNEL");
                    if (v == null) {
                        v = meta.get("CHANNEL");
                    }
                    value = v != null ? v.toString() : null;
                }
            } catch (Exception e) {
                // no meta-data
            }
            channel = TextUtils.isEmpty(value) ? "default" : value;
        }
        return channel;
    }

    /** A fresh random salt, as hex, for one request and its reply. */
    public static String getSalt() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return SerializeUtil.bytesToHex(bytes);
    }

    // ---- clicks ----

    /** True when this click follows the previous one too closely to count. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastClickTime;
        if (delta >= 0 && delta < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isAvailable() {
        return isFastDoubleClick();
    }

    // ---- bitmaps ----

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Draws the view into a bitmap, leaving out the top rows (the status bar). */
    public static Bitmap captureView(View view, int topOffset) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= topOffset) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() - topOffset, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, -topOffset);
        view.draw(canvas);
        return bitmap;
    }

    // ---- files ----

    /** Deletes the file, or each file under the folder; the folders stay, as the caches in them expect. */
    public static boolean deleteFile(String path) {
        return path != null && deleteFiles(new File(path));
    }

    private static boolean deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.delete();
        }
        boolean deleted = true;
        for (File child : children) {
            deleted &= deleteFiles(child);
        }
        return deleted;
    }

    public static boolean deleteRecursively(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDirectory(String path) {
        return deleteRecursively(path);
    }

    public static boolean createDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Makes the parent folders of a file that is about to be written. */
    public static boolean prepareFilePath(String path) {
        if (path == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    // ---- intents ----

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The intent that opens this app's page in an app market, or null when no market is installed. */
    public static Intent getMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return ScreenUtils.isIntentAvailable(context, intent) ? intent : null;
    }
}
