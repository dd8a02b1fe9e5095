/*
 * Starts network-quality probes on the RTC engine and forwards their results. startNetDetect
 * passes the app key and log directory, relays each result to an optional callback and returns the
 * engine's string; startNetDetectWithLists builds three filter sets from JSON array strings and
 * takes no callback. In both, a result code of 200 sends the result's JSON to
 * AVChatService.uploadNetDetectResult, so only code-200 results are uploaded.
 */
package com.netease.nimlib.avchat;

import android.text.TextUtils;

import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.AVChatNetDetectCallback;
import com.netease.nimlib.filepath.PathProvider;
import com.netease.nimlib.filepath.PathType;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcNetDetectHandler;
import com.netease.nrtc.engine.rawapi.RtcNetDetectResult;

import java.util.HashSet;

public final class NetDetectHelper {
    /**
     * The callback may be null; the upload on code 200 happens either way.
     */
    public static String startNetDetect(final AVChatNetDetectCallback callback) {
        return IRtcEngine.startNetDetect(SdkRuntime.getContext(), SdkRuntime.getAppKey(), PathProvider.getInstance().getPath(PathType.TYPE_LOG), new IRtcNetDetectHandler() {
            @Override
            public final void onDetectResult(int code, RtcNetDetectResult result) {
                // The callback gets the result unpacked: uuid, code, loss, then maximum, minimum,
                // average and mean-deviation round-trip times, then the detail text.
                if (callback != null) {
                    callback.onDetectResult(result.uuid, code, result.loss, result.rttMax, result.rttMin, result.rttAvg, result.rttMdev, result.detailInfo);
                }
                if (code == 200) {
                    NIMClient.getService(AVChatService.class).uploadNetDetectResult(result.toJson());
                }
            }
        });
    }

    public static void startNetDetectWithLists(String firstArray, String secondArray, String thirdArray, int detectMode) {
        // Raw sets: the first two hold strings and the third holds integers, matching how each
        // array is read below.
        HashSet firstSet = new HashSet();
        HashSet secondSet = new HashSet();
        HashSet thirdSet = new HashSet();
        try {
            // A null or empty string leaves its set empty rather than failing.
            if (!TextUtils.isEmpty(firstArray)) {
                org.json.JSONArray array = new org.json.JSONArray(firstArray);
                for (int i = 0; i < array.length(); i++) {
                    firstSet.add(array.getString(i));
                }
            }
            if (!TextUtils.isEmpty(secondArray)) {
                org.json.JSONArray array = new org.json.JSONArray(secondArray);
                for (int i = 0; i < array.length(); i++) {
                    secondSet.add(array.getString(i));
                }
            }
            // Entries of the third array are read with getInt, so a non-numeric entry throws and
            // no detection is started.
            if (!TextUtils.isEmpty(thirdArray)) {
                org.json.JSONArray array = new org.json.JSONArray(thirdArray);
                for (int i = 0; i < array.length(); i++) {
                    thirdSet.add(array.getInt(i));
                }
            }
            // This overload takes no app key and passes the three sets and the mode after the
            // handler.
            IRtcEngine.startNetDetect(SdkRuntime.getContext(), PathProvider.getInstance().getPath(PathType.TYPE_LOG), new IRtcNetDetectHandler() {
                @Override
                public final void onDetectResult(int code, RtcNetDetectResult result) {
                    if (code == 200) {
                        NIMClient.getService(AVChatService.class).uploadNetDetectResult(result.toJson());
                    }
                }
            }, firstSet, secondSet, thirdSet, detectMode);
        } catch (Exception e) {
            // Any parse error ends the method before the engine starts; it is only printed, and
            // the caller is not told.
            e.printStackTrace();
        }
    }
}
