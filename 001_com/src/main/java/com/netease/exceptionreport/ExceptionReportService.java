/*
 * Collects app error records, decides whether each one should be sent, and posts them to a remote
 * report endpoint, optionally with the log files zipped and uploaded to object storage first.
 * Static starters put configuration into static fields and SharedPreferences, then send intents
 * that the IntentService handles one at a time on its worker thread. The init action fetches a
 * server list of exception ids to skip. The upload action runs handleUploadAction, then
 * uploadLogFiles, then (for log files) requestToken, createZipFile and uploadZipFile, and finally
 * reportException. Records that fail on I/O are kept as JSON strings in the "save_uploads"
 * preference set and resent after the next successful report.
 */
package com.netease.exceptionreport;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.cloud.nos.android.upload.UploadResult;
import com.netease.cloud.nos.android.upload.UploadCallback;
import com.netease.cloud.nos.android.upload.Uploader;
import com.netease.cloud.nos.android.upload.UploadContext;
import com.netease.common.net.HttpUtil;
import com.netease.common.util.CommonUtil;
import com.netease.exceptionreport.data.ExceptionReport;
import com.netease.exceptionreport.data.NosInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ExceptionReportService extends IntentService {

    private static final String logTag = ExceptionReportService.class.getSimpleName();
    /**
     * Static flags are shared by the caller's code and the service worker thread, so they are
     * volatile; startActionInit sets useTestServer and logEnabled before sending its intent.
     */
    private static volatile boolean useTestServer;
    private static volatile boolean logEnabled;
    /**
     * uploadAlways bypasses the exception_range sampling in handleUploadAction, and wifiOnly makes
     * it save records instead of sending them unless the network type reported is 1.
     */
    private static volatile boolean uploadAlways;
    private static volatile boolean wifiOnly;
    /**
     * Base64 text of a PKCS#8 RSA private key, used to decrypt the upload token; while it is null
     * the token is used exactly as received.
     */
    private static String privateKey = null;
    /**
     * Exception ids the server asked not to upload; loaded from preferences in onCreate and
     * replaced only by a successful init response.
     */
    private Set<String> unuploadIds;
    /**
     * Saved records already sent as upload intents and not yet handled.
     */
    private final Set<String> queuedReuploads = new HashSet<String>();

    /**
     * IntentService uses this name for its worker thread.
     */
    public ExceptionReportService() {
        super("ExceptionReportService");
    }

    /**
     * Starts this service to perform action init with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionInit(Context context, boolean usetestServer,
                                       boolean enableLog, String appId,String priKey) {
        // The static fields are assigned before the intent is sent, so the service sees them when
        // it handles init, as long as it runs in the same process.
        Intent intent = new Intent(context, ExceptionReportService.class);
        useTestServer = usetestServer;
        logEnabled = enableLog;
        privateKey = priKey;
        // app_id is only written when non-empty, so a later call with an empty id keeps the stored
        // one; requestExceptionId reads the id from preferences, not from the intent extra.
        final SharedPreferences prefs = getPreferences(context);
        if (!TextUtils.isEmpty(appId)) {
            prefs.edit().putString("app_id", appId).apply();
        }
        intent.setAction("com.netease.exceptionreport.action.init");
        intent.putExtra("app_id", appId);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Upload with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @param filePaths 上报的文件路径。
     * @see IntentService
     */
    public static void startActionUpload(Context context, String userId, String serverId, String exceptionId, String title, String descripton, int range, List<String> filePaths) {
        Intent intent = new Intent(context, ExceptionReportService.class);
        intent.setAction("com.netease.exceptionreport.action.upload");
        // The record is built now, on the caller's thread, so happened_time and stack_trace
        // describe the moment of the call and not the moment the service handles it.
        intent.putExtra("com.netease.exceptionreport.extra.PARAM1", buildExceptionJson(userId, exceptionId, serverId,
                title, descripton, range, filePaths));
        context.startService(intent);
    }

    /**
     * Sends an already-built record string unchanged; reuploadSavedExceptions uses this to resend
     * saved records.
     */
    public static void startActionUpload(Context context, String uploadInfo) {
        Intent intent = new Intent(context, ExceptionReportService.class);
        intent.setAction("com.netease.exceptionreport.action.upload");
        intent.putExtra("com.netease.exceptionreport.extra.PARAM1", uploadInfo);
        context.startService(intent);
    }

    /**
     * Builds the record JSON that the rest of the service passes around as a string; channel_id,
     * title, descripton and file_paths are left out when absent, and a JSONException only stops
     * the remaining puts, so a partial object is still returned.
     */
    private static String buildExceptionJson(String userId, String exceptionId, String serverId,
                                             String title, String descripton, int range, List<String> filePaths) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("exception_id", exceptionId);
            if (!TextUtils.isEmpty(serverId)) {
                jsonObject.put("channel_id", serverId);
            }
            jsonObject.put("happened_time", System.currentTimeMillis());
            if (title != null) {
                jsonObject.put("title", title);
            }
            if (descripton != null) {
                jsonObject.put("descripton", descripton);
            }
            jsonObject.put("exception_range", range);
            // Captures the calling thread's frames, including the getStackTrace and
            // buildExceptionJson frames themselves.
            jsonObject.put("stack_trace", Arrays.toString(Thread.currentThread().getStackTrace()));
            if (filePaths != null && !filePaths.isEmpty()) {
                jsonObject.put("file_paths", new JSONArray(filePaths));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns the lowercase hex MD5 of appId + app version + userId + postfix (32 characters), or
     * an empty string when no app id is stored or userId is empty; the same inputs always give the
     * same id.
     */
    public static String generateExceptionId(Context context, String userId, String postfix) {
        final SharedPreferences prefs = getPreferences(context);
        final String appId = prefs.getString("app_id", "");
        String uuid = "";
        if (context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId)) {
            try {
                if (postfix == null) {
                    postfix = "";
                }
                StringBuilder builder = new StringBuilder(appId);
                builder.append(CommonUtil.getAppVersion(context)).append(userId).append(postfix);
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] digestBytes = digest.digest(builder.toString().getBytes("UTF-8"));
                uuid = bytesToHex(digestBytes);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return uuid;
    }

    /**
     * Turns each byte into exactly two hex digits, so a 16-byte MD5 becomes a 32-character string;
     * a null array gives an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits so the leading zero survives: byte 5 gives
                // 0x105, "105", then "05"; byte -1 is masked to 0xFF, giving 0x1FF, "1ff", then
                // "ff".
                hexString.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
            }
        }
        return hexString.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The set returned by getStringSet must not be modified, so it is copied into a mutable
        // HashSet that updateUnuploadIds can clear and refill.
        unuploadIds = new HashSet<String>(getPreferences().getStringSet("unupload_ids", Collections.<String>emptySet()));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        ExceptionReportService.log("onHandleIntent: " + action);
        // Actions are matched by exact string; an intent with an unknown action is logged and
        // ignored.
        if ("com.netease.exceptionreport.action.init".equals(action)) {
            requestExceptionId();
        } else if ("com.netease.exceptionreport.action.upload".equals(action)) {
            try {
                handleUploadAction(intent.getStringExtra("com.netease.exceptionreport.extra.PARAM1"));
            } catch (JSONException e) {
                e.printStackTrace();
                ExceptionReportService.log("parse info failed by : " + e.getMessage());
            }
        } else if ("com.netease.exceptionreport.action.upload.log".equals(action)) {
            // Sends a zip directly with a NosInfo parcelable, a path and a retry count read from
            // the extras; with no count the default 0 makes uploadZipFile return at once.
            uploadZipFile((NosInfo) intent.getParcelableExtra("com.netease.exceptionreport.extra.PARAM1"), intent.getStringExtra("zip_file"), intent.getIntExtra("tyr_times", 0));
        }
    }

    /**
     * GETs the skip list for the stored app id; any network or TLS failure is only printed,
     * leaving unuploadIds as loaded from preferences.
     */
    private void requestExceptionId() {
        final SharedPreferences prefs = getPreferences();
        final String appId = prefs.getString("app_id", "");
        StringBuilder urlStringBuilder = new StringBuilder(getBaseUrl())
                .append("getExceptionId.json?&platform=android&appId=").append(appId);
        String urlStr = urlStringBuilder.toString();
        HttpURLConnection urlConnection = null;
        try {
            ExceptionReportService.log("init: " + urlStr);
            urlConnection = HttpUtil.openConnection(urlStr);
            String responseStr = CommonUtil.readStream(urlConnection.getInputStream());
            // The response stream is read fully before the finally block disconnects.
            updateUnuploadIds(responseStr);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private String getBaseUrl() {
        return useTestServer ? "https://sandbox.crashreport.example/" : "https://crashreport.example/";
    }

    /**
     * Expects {"resCode":0,"data":{"token","bucket","key","expires"}}; any other resCode, a
     * missing field or invalid JSON returns null, which uploadLogFiles treats as no token.
     */
    private NosInfo parseTokenResponse(String responseStr) {
        ExceptionReportService.log("get token res : " + responseStr);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            int resCode = jsonObject.getInt("resCode");
            if (resCode == 0) {
                final JSONObject dataObj = jsonObject.getJSONObject("data");
                final String token = dataObj.getString("token");
                final String bucket = dataObj.getString("bucket");
                final String key = dataObj.getString("key");
                final long expires = dataObj.optLong("expires");
                NosInfo nosInfo = new NosInfo();
                nosInfo.setBucket(bucket);
                nosInfo.setKey(key);
                String mToken = token;
                try {
                    // If decryption throws any of the listed crypto exceptions, mToken keeps the
                    // raw token from the response and the upload is still attempted with it.
                    mToken = decryptByPrivateKey(token, privateKey);
                    ExceptionReportService.log("decryptByPrivateKey : done");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                nosInfo.setToken(mToken);
                nosInfo.setExpires(expires);
                ExceptionReportService.log("NosInfo : " + nosInfo.toString());
                return nosInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parse the <code>responseStr</code> and retrieves the unupload ids.
     *
     * @param responseStr
     */
    private void updateUnuploadIds(String responseStr) {
        ExceptionReportService.log("get unupload_ids : " + responseStr);
        Set<String> unuploadIds = null;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            final int resCode = jsonObject.getInt("resCode");
            if (resCode == 0) {
                final JSONObject dataObj = jsonObject.getJSONObject("data");
                final JSONArray jsonArray = dataObj.getJSONArray("exceptionId");
                final int count = jsonArray.length();
                unuploadIds = new HashSet<String>(count);
                for (int i = 0; i < count; i++) {
                    unuploadIds.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // unuploadIds stays null on a non-zero resCode or a parse error, so a bad response never
        // clears the current list; on success both the stored copy and the in-memory set are
        // replaced whole.
        if (unuploadIds != null) {
            getPreferences().edit().putStringSet("unupload_ids", unuploadIds).apply();
            this.unuploadIds.clear();
            this.unuploadIds.addAll(unuploadIds);
        }
    }

    private void handleUploadAction(String uploadInfo) throws JSONException {
        if (uploadInfo != null) {
            // Removing the record from queuedReuploads first lets a later reuploadSaved queue it
            // again if this attempt saves it back.
            queuedReuploads.remove(uploadInfo);
            final JSONObject json = new JSONObject(uploadInfo);
            ExceptionReportService.log("handleActionUpload: " + uploadInfo);
            final String exceptionId = json.getString("exception_id");
            // A missing exception_id makes getString throw, which onHandleIntent catches; ids on
            // the server skip list are dropped without being saved.
            if (exceptionId != null && !unuploadIds.contains(exceptionId)) {
                // The record is saved for resending rather than dropped, and is retried only after
                // some later report succeeds.
                if (wifiOnly && 1 != CommonUtil.getNetworkType(getApplicationContext())) {
                    saveUploadInfo(json.toString());
                    return;
                }
                if (uploadAlways) {
                    uploadLogFiles(json, uploadInfo);
                } else {
                    Random random = new Random();
                    // Sampling by percentage: nextInt(101) yields 0..100 and the record is sent
                    // when n <= range, so range 30 sends for 31 of the 101 values, range 0 for one
                    // value, and the default 101 always sends.
                    final int range = json.optInt("exception_range", 101);
                    final int n = random.nextInt(101);
                    if (n <= range) {
                        uploadLogFiles(json, uploadInfo);
                    }
                }
            }
        }
    }

    /**
     * Sends only saved records that are not already waiting in the intent queue, so repeated
     * successes do not flood the queue with duplicates of the same record.
     */
    private void reuploadSaved() {
        Set<String> saveds = new HashSet<String>(getSavedUploads());
        saveds.removeAll(queuedReuploads);
        queuedReuploads.addAll(saveds);
        reuploadSavedExceptions(getApplicationContext(), saveds);
    }

    /**
     * Each record becomes its own upload intent; since the IntentService handles intents serially,
     * they run after the current intent finishes.
     */
    static void reuploadSavedExceptions(Context context, Set<String> saved) {
        ExceptionReportService.log("doReuploadAction," + saved);
        if (!saved.isEmpty()) {
            for (String string : saved) {
                ExceptionReportService.startActionUpload(context, string);
            }
        }
    }

    private void saveUploadInfo(String uploadInfo) {
        final SharedPreferences prefs = getPreferences();
        // Copied because the preference set must not be modified in place; a duplicate string adds
        // nothing since the record text is the set element.
        Set<String> saved = new HashSet<String>(getSavedUploads());
        if (saved.isEmpty()) {
            saved = new HashSet<String>();
        }
        ExceptionReportService.log("saveUploadInfo : " + uploadInfo);
        saved.add(uploadInfo);
        prefs.edit().putStringSet("save_uploads", saved).apply();
    }

    /**
     * Returns the token unchanged when either argument is null; otherwise decrypts the Base64
     * token with the Base64 PKCS#8 key using RSA with PKCS#1 padding.
     */
    private String decryptByPrivateKey(String token, String key) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if (token == null || key == null) {
            return token;
        }
        byte[] keyBytes = key.getBytes();
        byte[] decodedKeyBytes = Base64.decode(keyBytes, Base64.DEFAULT);

        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(decodedKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both the key and the token are Base64-decoded with DEFAULT flags, which accept line
        // breaks in the input.
        byte[] contentsBytes = Base64.decode(token, Base64.DEFAULT);
        int dataLen = contentsBytes.length;
        int offset = 0;
        byte[] cache;
        try {
            // Ciphertext is decrypted in blocks of at most 128 bytes, each with its own doFinal
            // call, and the plaintext pieces are joined: a 256-byte token gives two blocks at
            // offsets 0 and 128.
            while (dataLen - offset > 0) {
                if (dataLen - offset > 128) {
                    cache = cipher.doFinal(contentsBytes, offset, 128);
                } else {
                    cache = cipher.doFinal(contentsBytes, offset, dataLen - offset);
                }
                out.write(cache, 0, cache.length);
                offset += 128;
            }
            byte[] bytes = out.toByteArray();
            if (bytes != null) {
                // Decoded with the platform default charset.
                token = new String(bytes);
            } else {
                token = null;
            }
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * The returned set belongs to SharedPreferences, so every caller copies it before changing it.
     */
    private Set<String> getSavedUploads() {
        return getPreferences().getStringSet("save_uploads", Collections.<String>emptySet());
    }

    private void removeSavedUpload(String uploadInfo) {
        // Rewrites the whole set even when nothing was removed; removal matches the exact record
        // text, so a record whose JSON was rebuilt must be removed using its old string.
        Set<String> saved = new HashSet<String>(getSavedUploads());
        if (!saved.isEmpty()) {
            saved.remove(uploadInfo);
        }
        getPreferences().edit().putStringSet("save_uploads", saved).apply();
    }

    /**
     * All state (app_id, unupload_ids, save_uploads and per-zip upload transaction ids) lives in
     * this one private preference file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("exception_report_configs", MODE_PRIVATE);
    }

    private SharedPreferences getPreferences() {
        return getPreferences(this);
    }

    /**
     * Sends a record, either straight to the report endpoint when it lists no files, or after
     * zipping and uploading its files so the report can carry the storage key.
     */
    private void uploadLogFiles(JSONObject json, String uploadInfo) {
        List<String> fileList = null;
        final JSONArray jsonArray = json.optJSONArray("file_paths");
        if (jsonArray != null) {
            final int count = jsonArray.length();
            fileList = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                try {
                    fileList.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // No file_paths, or none readable as strings, means a plain report with an empty log key.
        if (fileList == null || fileList.isEmpty()) {
            reportException(json, uploadInfo, "");
        } else {
            ExceptionReportService.log("logfiles : " + fileList);
            // 已经生成了zip文件，且logKey已经上传
            if (json.has("nos_key")) {
                try {
                    // The zip name comes from happened_time, so a resent record finds the same
                    // file; onSuccess deletes the zip, so a missing file means the logs already
                    // reached storage.
                    long happenedTime = json.getLong("happened_time");
                    File logZipFile = new File(getExternalCacheDir(), zipFileName(happenedTime));
                    // An empty nos_key does not return here, so the code falls through and
                    // requests a fresh token and rebuilds the zip.
                    if (!logZipFile.exists()) {
                        ExceptionReportService.log("logfiles has uploaded : " + logZipFile.getAbsolutePath());
                        String logKey = json.getString("nos_key");
                        if (!TextUtils.isEmpty(logKey)) {
                            reportException(json, uploadInfo, logKey);
                            return;
                        }
                    } else {
                        // The zip still exists, so its upload never finished. The key is dropped
                        // and the old saved record removed, and uploadInfo is rebuilt so later
                        // saves and removals match the new record text.
                        json.remove("nos_key");
                        removeSavedUpload(uploadInfo);
                        uploadInfo = json.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            NosInfo nosInfo = null;
            try {
                // Only an IOException keeps the record; TLS setup failures and other exceptions
                // drop it, and a null token from a bad response also drops it without saving.
                nosInfo = requestToken();
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionReportService.log("upload failed by " + e.getMessage());
                // IO异常保留记录以便下次上传
                if (e instanceof IOException) {
                    saveUploadInfo(uploadInfo);
                }
            }
            if (nosInfo != null) {
                long happenedTime = 0;
                try {
                    happenedTime = json.getLong("happened_time");
                } catch (JSONException e) {
                    e.printStackTrace();
                    happenedTime = System.currentTimeMillis();
                }
                // createZipFile reuses an existing zip of the same name, so a retried record
                // uploads the same archive again.
                String zipFilePath = createZipFile(fileList, happenedTime);
                if (!zipFilePath.isEmpty()) {
                    // The upload runs asynchronously through callbacks, so the report is sent with
                    // the key right away without waiting for the file to arrive; three attempts
                    // are allowed.
                    uploadZipFile(nosInfo, zipFilePath, 3);
                    reportException(json, uploadInfo, nosInfo.getKey());
                }
            }
        }
    }

    /**
     * Returns null on every path; the outcome arrives only through the UploadCallback, and
     * failures retry by calling this method again with one fewer attempt.
     */
    private UploadResult uploadZipFile(final NosInfo nosInfo, final String zipFilePath, final int times) {
        final File zipFile = new File(zipFilePath);
        log("zipPath : " + zipFilePath);
        // Besides the file check, the later condition requires attempts left and a token whose
        // expires (in seconds) is 0, meaning no expiry, or still ahead of the clock: expires 100
        // allows uploads until 100000 ms on the currentTimeMillis clock.
        if (!zipFile.exists()) {
            return null;
        }

        // 令牌未过期（或不过期）时才上传
        if (times <= 0 || !(nosInfo.getExpires() > 0 && System.currentTimeMillis() <= nosInfo.getExpires() * 1000
                || nosInfo.getExpires() == 0)) {
            return null;
        }

        UploadContext mHttpUploadContext = new UploadContext();
        mHttpUploadContext.setBucket(nosInfo.getBucket());
        mHttpUploadContext.setToken(nosInfo.getToken());
        mHttpUploadContext.setKey(nosInfo.getKey());

        String localZipPath = zipFile.getAbsolutePath();
        // A transaction id saved under this path by an earlier attempt lets the upload resume; it
        // is null on the first attempt.
        String txId = getStringPref(zipFilePath);
        try {
            Uploader.startUpload(
                    getBaseContext(),
                    zipFile,
                    localZipPath, // 恢复上传使用本地文件名作为索引
                    txId,
                    mHttpUploadContext,
                    new UploadCallback() {
                        @Override
                        public void onUploadContextCreate(Object id, String key,
                                                          String transactionId) {
                            // Stores the transaction id under the id the uploader reports, so a
                            // later call with the same path can read it back through
                            // getStringPref.
                            putStringPref(id.toString(), transactionId);
                        }

                        @Override
                        public void onProcess(Object id, long current,
                                              long total) {
                        }

                        @Override
                        public void onSuccess(UploadResult result) {
                            log("onSuccess : HttpCode = " + result.getHttpCode() + ",getFileParam = " + result.getFileParam()
                                    + ",getResponse = " + result.getResponse());
                            // Deleting the zip is what later tells uploadLogFiles that the logs
                            // for a nos_key record were uploaded.
                            String zipPath = result.getFileParam().toString();
                            cleanupUpload(zipPath);
                        }

                        @Override
                        public void onFailure(UploadResult result) {
                            removeUploadContext(result.getFileParam().toString());
                            log("onFailure : HttpCode = " + result.getHttpCode() + ",getFileParam = " + result.getFileParam()
                                    + ",getResponse = " + result.getResponse());
                            // The saved transaction id is dropped first, so each retry starts a
                            // new upload; starting from 3, attempts run with 3, 2 and 1, and the
                            // call with 0 stops.
                            int leftTimes = times - 1;
                            log("left times = " + leftTimes);
                            uploadZipFile(nosInfo, zipFilePath, leftTimes);
                        }

                        @Override
                        public void onCanceled(UploadResult result) {
                            log("onCanceled, " + result.getFileParam().toString());
                        }
                    });
        } catch (com.netease.cloud.nos.android.exception.UploadParamException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * POSTs the record to the report endpoint; success removes the saved copy and triggers
     * resending other saved records, while a non-zero resCode keeps the record.
     */
    private void reportException(JSONObject json,
                                 String uploadInfo, String logKey) {
        final boolean DO_OUTPUT = true;
        final StringBuilder urlStringBuilder = new StringBuilder(getBaseUrl()).append("reportError.json");
        final String urlStr = urlStringBuilder.toString();

        int resCode = -1;
        HttpURLConnection urlConnection = null;
        BufferedWriter writer;
        try {
            // setDoOutput makes the connection a request with a body; the fixed length below must
            // equal the bytes the writer sends, and both use the default charset.
            urlConnection = HttpUtil.openConnection(urlStr);
            urlConnection.setDoOutput(DO_OUTPUT);
            final String content = buildReportContent(json, logKey);
            ExceptionReportService.log("uploadException,content : " + content);
            urlConnection.setFixedLengthStreamingMode(content.getBytes().length);
            writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
            writer.write(content);
            writer.flush();
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line of the response is parsed; a reply that is not valid JSON falls
            // into the general catch and, not being an IOException, changes nothing in
            // save_uploads.
            String response = reader.readLine();
            final JSONObject jsonObj = new JSONObject(response);
            resCode = jsonObj.getInt("resCode");
            if (resCode == 0) {
                removeSavedUpload(uploadInfo);
            } else {
                saveUploadInfo(uploadInfo);
            }
            ExceptionReportService.log("uploadException,res = " + response);
        } catch (Exception e) {
            e.printStackTrace();
            log("uploadException failed by : " + e.getMessage());
            // IO异常则保留
            if (e instanceof IOException) {
                if (!TextUtils.isEmpty(logKey)) {
                    try {
                        // Storing the log key means a later attempt can skip re-uploading the logs
                        // if the zip has since been deleted by a successful upload.
                        json.put("nos_key", logKey);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // 先删除已存储的记录，再重新存储
                removeSavedUpload(uploadInfo);
                // The new record text differs from uploadInfo whenever nos_key was added, which is
                // why the old string is removed first instead of relying on the set to replace it.
                saveUploadInfo(json.toString());
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // One successful report triggers a resend of every saved record not already queued, each as its own upload
        // intent. A record leaves save_uploads only when its own report succeeds.
        if (resCode == 0) {
            reuploadSaved();
        }
    }

    /**
     * Fills an ExceptionReport from the stored app id, device and build details, and the record
     * fields, then serializes it with toJson; optional fields are null when absent from the
     * record.
     */
    private String buildReportContent(JSONObject json, String logKey) {
        final ExceptionReport data = new ExceptionReport();
        if (!TextUtils.isEmpty(logKey)) {
            data.setLog(logKey);
        }
        final SharedPreferences prefs = getPreferences();
        final String appId = prefs.getString("app_id", "");
        final Context context = getApplicationContext();
        try {
            final String serverId = json.has("channel_id") ? json
                    .getString("channel_id") : null;
            final String userId = json.has("user_id") ? json
                    .getString("user_id") : null;
            // exception_id, happened_time and stack_trace are read with throwing getters.
            // If any of them is missing, the setters below are skipped and only the log key (if
            // any) is set.
            final String exceptionId = json.getString("exception_id");
            final long happenedTime = json.getLong("happened_time");
            final String title = json.has("title") ? json
                    .getString("title") : null;
            final String descripton = json.has("descripton") ? json
                    .getString("descripton") : null;
            final String stackTrace = json.getString("stack_trace");
            // Device name joins manufacturer and model with no separator, and the record's
            // descripton field becomes the report's error text.
            data.setAppId(appId)
                    .setPlatform("android")
                    .setVersion(CommonUtil.getAppVersion(context))
                    .setDeviceId(CommonUtil.getDeviceId(context))
                    .setOsVersion(Build.VERSION.RELEASE)
                    .setDeviceName(Build.MANUFACTURER + Build.MODEL)
                    .setChannelId(serverId)
                    .setUserId(userId)
                    .setExceptionId(exceptionId)
                    .setTime(happenedTime)
                    .setTitle(title)
                    .setError(descripton)
                    .setCallbackSymbols(stackTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toJson();
    }

    /**
     * Used for upload transaction ids keyed by zip path, which share the same preference file as
     * the service's own keys.
     */
    private String getStringPref(String key) {
        return getPreferences().getString(key, null);
    }

    private void putStringPref(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Called after a successful upload: deleting the zip and its saved transaction id leaves
     * nothing to resume.
     */
    final void cleanupUpload(String zipPath) {
        final File logFile = new File(zipPath);
        if (logFile.exists()) {
            logFile.delete();
        }
        // 清理日志文件之后，就不需要再保存nos相关数据了。
        removeUploadContext(zipPath);
    }

    /**
     * The zip path itself is the preference key.
     */
    final void removeUploadContext(String zipPath) {
        final SharedPreferences prefs = getPreferences();
        log("removeUploadContext,key = " + zipPath);
        prefs.edit().remove(zipPath).apply();
    }

    /**
     * The file name depends only on happened_time, for example 1234 gives zip_file_1234.zip.
     */
    private String zipFileName(long happenedTime) {
        return "zip_file_" + happenedTime + ".zip";
    }

    /**
     * Returns the absolute path of the zip in the external cache directory, or an empty string on
     * failure.
     */
    private String createZipFile(List<String> filePaths, long happenedTime) {
        String zipPath = "";
        final File zipFile = new File(getExternalCacheDir(), zipFileName(happenedTime));
        // An existing zip is returned as is, without checking its contents against filePaths.
        if (zipFile.exists()) {
            zipPath = zipFile.getAbsolutePath();
            return zipPath;
        }

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(zipFile)));
            BufferedInputStream bis = null;
            if (filePaths != null) {
                byte[] data = new byte[1024];
                int count;

                for (String filePath : filePaths) {
                    // Each entry is named by the full source path as given, and each source file's
                    // stream is closed after copying even if the copy throws.
                    zos.putNextEntry(new ZipEntry(filePath));
                    bis = new BufferedInputStream(new FileInputStream(
                            filePath));
                    try {
                        while ((count = bis.read(data, 0, data.length)) != -1) {
                            zos.write(data, 0, count);
                        }
                    } finally {
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The path is set only after every file was copied, so an exception leaves it
                // empty.
                zipPath = zipFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A partly written zip is deleted when creation failed, or when filePaths was null, so a
        // retry starts fresh and the existence check above cannot pick up a broken file.
        if (zipPath.isEmpty() && zipFile.exists()) {
            zipFile.delete();
        }
        return zipPath;
    }

    /**
     * IOException propagates to uploadLogFiles, which uses it to decide whether to keep the
     * record.
     */
    private NosInfo requestToken() throws KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, IOException {
        final boolean WITH_LOG = true;
        final SharedPreferences prefs = getPreferences();
        final String appId = prefs.getString("app_id", "");
        final StringBuilder tokenUrlBuilder = new StringBuilder(getBaseUrl())
                .append("getToken.json?&appId=")
                .append(appId)
                .append("&type=").append("zip");
        final String url = tokenUrlBuilder.toString();
        HttpURLConnection urlConnection = null;
        try {
            ExceptionReportService.log(url);
            urlConnection = HttpUtil.openConnection(url);
            urlConnection.setDoOutput(WITH_LOG);
            String responseStr = CommonUtil.readStream(urlConnection.getInputStream());
            // The response is parsed before the finally block disconnects.
            return parseTokenResponse(responseStr);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * Every message in this class goes through here at debug level.
     */
    static void log(String message) {
        logWithLevel(Log.DEBUG, message);
    }

    /**
     * Nothing is logged unless init enabled logging; concatenating with an empty string makes a
     * null message print as "null".
     */
    private static void logWithLevel(int level, String message) {
        if (logEnabled) {
            switch (level) {
                // Levels other than the five handled below fall back to debug output.
                default:
                    Log.d(logTag, "" + message);
                    break;
                case Log.VERBOSE:
                    Log.v(logTag, "" + message);
                    break;
                case Log.DEBUG:
                    Log.d(logTag, "" + message);
                    break;
                case Log.INFO:
                    Log.i(logTag, "" + message);
                    break;
                case Log.WARN:
                    Log.w(logTag, "" + message);
                    break;
                case Log.ERROR:
                    Log.e(logTag, "" + message);
                    break;
            }
        }
    }

}
