/*
 * Sends one statistics point to a server on whatever thread runs it. The constructor keeps a copy
 * of the point, so later changes to the caller's object do not affect the upload. run wraps the
 * point's JSON in a one-element array, encrypts that text with the key, posts the UTF-8 bytes over
 * a connection from ConnectionUtils, and logs the status and the first response line. Caught
 * failures are only logged, and nothing is retried.
 */
package com.netease.eventstatis.net;

import android.text.TextUtils;

import com.netease.eventstatis.StatisPointInfo;
import com.netease.eventstatis.util.EventStatisUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class UploadTask implements Runnable{
    private static final String USER_AGENT_HEADER = "X-User-Agent";
    private String url;
    private StatisPointInfo pointInfo;
    private String encryptKey;
    private String userAgent;

    public UploadTask(String url,StatisPointInfo pointInfo,String encryptKey,String userAgent){
        this.url = url;

        // If clone throws, the original reference is kept. A null pointInfo throws here too, so
        // the field ends up null and run returns early.
        try {
            this.pointInfo = pointInfo.clone();
        } catch (Exception e) {
            e.printStackTrace();
            this.pointInfo = pointInfo;
        }
        this.encryptKey = encryptKey;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        // Both checks run before any connection is opened, so a blank key or a missing point sends
        // nothing.
        if (TextUtils.isEmpty(encryptKey)) {
            EventStatisUtils.log("upload failed,encryptKey = " + encryptKey);
            return;
        }
        if(pointInfo == null){
            EventStatisUtils.log("upload failed,info = null!");
            return;
        }


        try {
            org.json.JSONArray array = new org.json.JSONArray();
            array.put(new JSONObject(pointInfo.toJsonString()));

            String content = array.toString();
            EventStatisUtils.log("do upload,content = " + content);
            //打开连接
            conn = ConnectionUtils.openConnection(url);
            conn.setDoOutput(true);
            conn.addRequestProperty(USER_AGENT_HEADER, userAgent);
            byte[] contentBytes = EventStatisUtils.encrypt(content, encryptKey).getBytes("UTF-8");
            // Fixed-length streaming sends the exact encrypted byte count as Content-Length
            // instead of buffering the whole body.
            conn.setFixedLengthStreamingMode(contentBytes.length);
            OutputStream out = conn.getOutputStream();
            BufferedOutputStream bufferedout = new BufferedOutputStream(out);
            bufferedout.write(contentBytes);
            bufferedout.flush();
            bufferedout.close();

            String statusLine = conn.getHeaderField(null);
            // Reading the response waits for the server. An error status makes getInputStream
            // throw IOException, which is caught below. Only the first line of the body is read.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = reader.readLine();

            EventStatisUtils.log("upload point = " + pointInfo.getEventId() + ",repCode = " + statusLine + ",response = "
                    + line);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            EventStatisUtils.log("upload failed by " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            EventStatisUtils.log("upload failed by IOException," + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            EventStatisUtils.log("upload failed by " + e.getMessage());
        } catch (KeyManagementException e) {
            e.printStackTrace();
            EventStatisUtils.log("upload failed by " + e.getMessage());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            EventStatisUtils.log("upload failed by " + e.getMessage());
        } finally{
            // Runs on success and failure alike; conn is still null if the failure happened before
            // openConnection.
            if(conn != null){
                conn.disconnect();
            }
        }

    }
}
