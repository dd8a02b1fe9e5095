/*
 * Buffers action logs through one background HandlerThread that stores them in a local table and
 * uploads them in batches on a repeating timer. Callers on any thread only post messages, and
 * ActionLogHandler runs the inserts, uploads and setting changes one at a time on that thread, so
 * the fields they share need no locks. The handler is created in init, so init must run before any
 * add or change call. Each upload serialises a batch with the header, encrypts it, posts it with
 * the app id, and deletes that many stored rows when the server answers with code 0.
 */
package com.netease.eventstatis;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.eventstatis.database.ActionLog;
import com.netease.eventstatis.database.ActionLogTable;
import com.netease.eventstatis.util.EventStatisUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-element enum gives one process-wide instance, shared by every caller.
 */
public enum ActionLogManager {
    INSTANCE;

    private static final int MSG_ADD_ACTIONLOG = 1;
    private static final int MSG_DEL_ACTIONLOG = 2;
    private static final int MSG_UPLOAD_ACTIONLOG = 3;
    private static final int MSG_CHANGE_UPLOAD_TIMING = 4;

    /**
     * Set when init completes; later init calls are ignored, so the first context, keys and header
     * stay in effect.
     */
    private boolean isinited = false;
    private JSONObject mActionHeader;
    private String mActionAESKey;
    private Context mContext;
    /**
     * Written by init on the caller's thread and read by the upload code on the handler thread.
     */
    private volatile boolean mActionTestServer;


    /**
     * Stays null until init runs, so addActionLog and changedUploadBehavior must not be called
     * before it.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private static final int DEFAULT_UPLOAD_COUNT = 50;
    private int mUploadCount = DEFAULT_UPLOAD_COUNT;//50条上传一次
    private static final int DEFAULT_UPLOAD_INTERVAL = 2 * 60 * 1000;//间隔2分钟
    private int mUploadInterval = DEFAULT_UPLOAD_INTERVAL;

    private String mAppId;

    protected void init(Context context, boolean testServer, String AppId, String aesKey, JSONObject actionHeader) {
        if (!isinited) {
            // Keeps the application context, so this long-lived singleton does not hold on to a
            // shorter-lived caller context.
            this.mContext = context.getApplicationContext();
            this.mActionTestServer = testServer;
            this.mActionHeader = actionHeader;
            this.mActionAESKey = aesKey;
            this.mAppId = AppId;


            mHandlerThread = new HandlerThread("ActionLog");
            mHandlerThread.start();
            mHandler = new ActionLogHandler(mHandlerThread.getLooper());

            mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_ACTIONLOG, DEFAULT_UPLOAD_INTERVAL);//开启

            isinited = true;

        }
    }

    /**
     * Dropping all pending messages also cancels the scheduled upload, and log messages not yet
     * handled are never stored.
     */
    protected void quit() {
        if (isinited) {
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
        }
    }

    protected void addActionLog(ActionLog log) {
        if (log != null) {
            Message msg = Message.obtain();
            msg.what = MSG_ADD_ACTIONLOG;
            msg.obj = log;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Both values are applied on the handler thread, in order with pending uploads; a value of
     * zero or less leaves that setting as it was.
     */
    protected void changedUploadBehavior(int uploadCount, int uploadInterval) {
        Message msg = Message.obtain();
        msg.what = MSG_CHANGE_UPLOAD_TIMING;
        msg.arg1 = uploadCount;
        msg.arg2 = uploadInterval;
        mHandler.sendMessage(msg);
    }

    final void onAddActionLog(ActionLog log) {
        boolean res = ActionLogTable.insert(mContext, log);
        EventStatisUtils.log("add action log : " + log.toString() + ",res = " + res);
    }

    private void onDelActionLog(int cnt) {
        ActionLogTable.deleteOldest(mContext, cnt);
    }

    /**
     * For example, (0, 60000) keeps the batch count and sets a 60-second interval, which takes
     * effect when the current cycle reschedules.
     */
    final void onChangedUploadBehavior(int count, int interval) {
        if (count > 0) {
            mUploadCount = count;
        }
        if (interval > 0) {
            mUploadInterval = interval;
        }
    }

    /**
     * Repeats while a batch succeeds, so a backlog of 120 logs goes up as 50, 50 and 20, and then
     * an empty query returns 0 and ends the loop.
     */
    final void onUploadActionLog() {
        int cnt = 0;
        do {

            // Each pass takes at most 50 logs.
            List<ActionLog> logs = ActionLogTable.queryLogs(mContext, DEFAULT_UPLOAD_COUNT);

            cnt = doUploadActionLog(logs);

            EventStatisUtils.log("doUploadActionLog,count = " + cnt);

            if (cnt > 0) {
                onDelActionLog(cnt);//上传成功的删除
            }
        } while (cnt > 0);

        // Reschedules even after a failed batch, so unsent logs are retried after the next
        // interval.
        mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_ACTIONLOG, mUploadInterval);
    }

    /**
     * Returns the batch size when the server reports code 0; returns 0 for an empty batch or when
     * encryption fails, and -1 for any other failure.
     */
    private final int doUploadActionLog(List<ActionLog> logs) {

        int count = 0;

        int size = logs.size();

        if (size == 0) {
            return count;
        }

        // Starts as failure, so any exception in the request leaves the result at -1.
        count = -1;

        final JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("header", mActionHeader);

            JSONArray array = new JSONArray();
            for (ActionLog actionLog : logs) {
                array.put(actionLog.toJson());
            }

            jsonObject.put("actions", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        String content = jsonObject.toString();

        EventStatisUtils.log("do upload,content = " + content);


        String encrypt = content;

        try {
            encrypt = com.netease.eventstatis.util.EventStatisUtils.encrypt(content, mActionAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            com.netease.eventstatis.util.EventStatisUtils.log("encrypted failed by : " + e.getMessage());

            // Returns 0 rather than -1; either value stops the loop and deletes nothing.
            return 0;
        }

        StringBuilder sb = new StringBuilder(mActionTestServer ? ACTION_UPLOAD_TEST : ACTION_UPLOAD);

        sb.append("?").append("appId").append("=").append(mAppId);

        String surl = sb.toString();

        HttpURLConnection cn = null;

        try {
            cn = com.netease.eventstatis.net.ConnectionUtils.openConnection(surl);

            cn.setDoOutput(true);
            byte[] entity = encrypt.getBytes("UTF-8");
            // Sets the request length from the encoded byte count, so the body is streamed instead
            // of buffered.
            cn.setFixedLengthStreamingMode(entity.length);
            cn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = cn.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(out);
            bos.write(entity);
            bos.flush();
            bos.close();

            // Passing null gets the HTTP status line, which is only logged.
            String repCode = cn.getHeaderField(null);
            BufferedReader br = new BufferedReader(new InputStreamReader(cn.getInputStream()));
            String repInfo = br.readLine();

            EventStatisUtils.log("upload result : ,repCode = " + repCode + ",response = " + repInfo);

            try {
                // A missing body becomes an empty string, which fails to parse and keeps the
                // result at -1; with 50 logs, a reply of {"code":0} returns 50 and {"code":1}
                // returns -1.
                JSONObject responseJson = new JSONObject(repInfo == null ? "" : repInfo);
                count = responseJson.getInt("code") == 0 ? size : -1;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            // Disconnects on every path, including after exceptions.
            if (cn != null) {
                cn.disconnect();
            }
        }

        return count;
    }

    private static final String ACTION_UPLOAD = "https://actions.example/action/upload.json";
    private static final String ACTION_UPLOAD_TEST = "https://test-actions.example/action/upload.json";

    /**
     * Handles each message on the ActionLog thread's looper, in the order it was posted.
     */
    private class ActionLogHandler extends Handler {

        public ActionLogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ADD_ACTIONLOG:
                    ActionLog log = (ActionLog) msg.obj;
                    onAddActionLog(log);
                    break;
                case MSG_UPLOAD_ACTIONLOG:
                    onUploadActionLog();
                    break;
                case MSG_CHANGE_UPLOAD_TIMING:
                    onChangedUploadBehavior(msg.arg1, msg.arg2);
                    break;
            }
        }
    }
}
