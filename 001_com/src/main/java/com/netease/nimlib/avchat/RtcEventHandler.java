/*
 * Bridges RTC engine callbacks to the AVChatStateObserver list held by AVChatManagerImpl. The
 * engine names peers by numeric uid. Most handlers turn that uid into an account with findAccount
 * and drop the event when no account is found. onUserJoined instead queues the uid in joinedUids
 * for AccountUidQueryTask to resolve. A few events also change manager state: an established call
 * stops the timeouts, a join result other than 200 closes the session, and a user leaving a
 * session that is not multi-user closes the engine. In the two frame filters, only the first
 * observer can see or edit audio and video data.
 */
package com.netease.nimlib.avchat;

import android.text.TextUtils;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.sdk.common.NRtcAudioFrame;
import com.netease.nrtc.sdk.common.NRtcVideoFrame;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class RtcEventHandler implements IRtcEventHandler {
    final AVChatManagerImpl manager;

    RtcEventHandler(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    /**
     * The set of devices is not passed on; observers get only the new device code.
     */
    public final void onAudioDeviceChanged(int device, Set devices) {
        LogUtil.info("AVChatManager", "onAudioOutputDeviceChanged->" + device);
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onAudioDeviceChanged(device);
        }
    }

    /**
     * Copies the engine frame into one AVChatAudioFrame kept on the manager and offers it to the
     * first observer only. The fields are copied back into the engine frame only when that
     * observer returns 0; any other value leaves the engine frame unchanged and is returned as is.
     * With no observers the frame passes untouched and 0 is returned.
     */
    public final int onAudioFrameFilter(NRtcAudioFrame frame) {
        int ret = 0;
        AVChatStateObserver stateObserver = this.manager.stateObservers.size() > 0 ? this.manager.stateObservers.get(0) : null;
        if (stateObserver != null) {
            // The wrapper is created once and reused for later frames; data is a Java array
            // reference, so the observer works on the engine's own buffer, not a copy.
            if (manager.audioFrame == null) {
                manager.audioFrame = new AVChatAudioFrame();
            }
            manager.audioFrame.data = frame.data;
            manager.audioFrame.dataLen = frame.dataLen;
            manager.audioFrame.channels = frame.channels;
            manager.audioFrame.audioFormat = frame.audioFormat;
            manager.audioFrame.sampleRateInHz = frame.sampleRateInHz;
            ret = stateObserver.onAudioFrameFilter(manager.audioFrame);
            // For example, an observer that shortens dataLen and returns 0 makes the engine use
            // the shorter length; the same edit with a nonzero return is discarded.
            if (ret == 0) {

                frame.data = manager.audioFrame.data;
                frame.dataLen = manager.audioFrame.dataLen;
                frame.channels = manager.audioFrame.channels;
                frame.audioFormat = manager.audioFrame.audioFormat;
                frame.sampleRateInHz = manager.audioFrame.sampleRateInHz;
            }
        }
        return ret;
    }

    /**
     * Same pattern as the audio filter, with data, dataLen, format, width, height and rotate
     * copied both ways, and only on a 0 return for the way back.
     */
    public final int onVideoFrameFilter(NRtcVideoFrame frame) {
        int ret = 0;
        AVChatStateObserver stateObserver = this.manager.stateObservers.size() > 0 ? this.manager.stateObservers.get(0) : null;

        if (stateObserver != null) {
            if (manager.videoFrame == null) {
                manager.videoFrame = new AVChatVideoFrame();
            }
            manager.videoFrame.data = frame.data;
            manager.videoFrame.dataLen = frame.dataLen;
            manager.videoFrame.format = frame.format;
            manager.videoFrame.height = frame.height;
            manager.videoFrame.rotate = frame.rotate;
            manager.videoFrame.width = frame.width;
            ret = stateObserver.onVideoFrameFilter(manager.videoFrame);
            if (ret == 0) {
                frame.data = manager.videoFrame.data;
                frame.dataLen = manager.videoFrame.dataLen;
                frame.format = manager.videoFrame.format;
                frame.height = manager.videoFrame.height;
                frame.rotate = manager.videoFrame.rotate;
                frame.width = manager.videoFrame.width;
            }
        }

        return ret;
    }

    public final void onAudioMixingEvent(int event) {
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onAudioMixingEvent(event);
        }
    }

    public final void onCallEstablished() {
        LogUtil.info("AVChatManager", "onCallEstablished");
        // The manager's timeouts are stopped before any observer hears the call is established.
        AVChatManagerImpl.stopTimeouts(this.manager);
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onCallEstablished();
        }
    }

    public final void onConnectionTypeChanged(int type) {
        LogUtil.info("AVChatManager", "onConnectionTypeChanged->" + type);
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onConnectionTypeChanged(type);
        }
    }

    /**
     * Fps reports for a uid with no known account are dropped without a log, as are
     * first-frame-rendered, network-quality and resolution events.
     */
    public final void onVideoFpsReported(long uid, int fps) {
        String account = AVChatManagerImpl.findAccount(this.manager, uid);
        if (!TextUtils.isEmpty(account)) {
            for (AVChatStateObserver observer : this.manager.stateObservers) {
                observer.onVideoFpsReported(account, fps);
            }
        }
    }

    public final void onDeviceEvent(int code, String desc) {
        LogUtil.info("AVChatManager", "onDeviceEvent->" + code + "#" + desc);
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onDeviceEvent(code, desc);
        }
    }

    public final void onDisconnectServer() {
        LogUtil.error("AVChatManager", "onDisconnectServer");
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onDisconnectServer();
        }
    }

    public final void onFirstVideoFrameAvailable(long uid) {
        LogUtil.info("AVChatManager", "onFirstVideoFrameAvailable->" + uid);
        String account = AVChatManagerImpl.findAccount(this.manager, uid);
        // Unlike the fps report, an unknown uid here is logged as an error before the event is
        // dropped.
        if (TextUtils.isEmpty(account)) {
            LogUtil.error("AVChatManager", "onFirstVideoFrameAvailable # account is null");
            return;
        }
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onFirstVideoFrameAvailable(account);
        }
    }

    public final void onFirstVideoFrameRendered(long uid) {
        String account = AVChatManagerImpl.findAccount(this.manager, uid);
        if (!TextUtils.isEmpty(account)) {
            for (AVChatStateObserver observer : this.manager.stateObservers) {
                observer.onFirstVideoFrameRendered(account);
            }
        }
    }

    public final void onJoinedChannel(int result, String audioFile, String videoFile) {
        LogUtil.info("AVChatManager", "onJoinedChannel, res=" + result);
        // 200 is the only result treated as success. For any other result the session closes
        // first, and observers still receive the result afterwards.
        if (result != 200) {
            this.manager.closeSession();
        }
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onJoinedChannel(result, audioFile, videoFile);
        }
    }

    public final void onLeaveChannel() {
        LogUtil.error("AVChatManager", "onLeaveChannel");
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onLeaveChannel();
        }
    }

    public final void onLocalRecordEnd(String[] files, int event) {
        // files is dereferenced for this log line, so it must be non-null before any observer is
        // reached.
        LogUtil.info("AVChatManager", "onRecordEnd->" + files.length + "#" + event);
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onLocalRecordEnd(files, event);
        }
    }

    public final void onNetworkQuality(long uid, int quality) {
        LogUtil.info("AVChatManager", "onNetworkQuality->" + uid + "#" + quality);
        String account = AVChatManagerImpl.findAccount(this.manager, uid);
        if (!TextUtils.isEmpty(account)) {
            for (AVChatStateObserver observer : this.manager.stateObservers) {
                observer.onNetworkQuality(account, quality);
            }
        }
    }

    public final void onProtocolIncompatible(int status) {
        LogUtil.error("AVChatManager", "onProtocolIncompatible " + status);
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onProtocolIncompatible(status);
        }
    }

    /**
     * Builds one account-to-volume map from the first count entries of the parallel uids and
     * volumes arrays, so count must not exceed either length. Uids with no account are skipped.
     * For example, count 3 with one unknown uid gives a two-entry map. totalVolume is passed on
     * unchanged, and nothing is sent when no uid resolved.
     */
    public final void onReportSpeaker(int count, long[] uids, int[] volumes, int totalVolume) {
        Map<String, Integer> speakers = new HashMap<>();
        for (int index = 0; index < count; index++) {
            long uid = uids[index];
            String account = AVChatManagerImpl.findAccount(this.manager, uid);
            if (!TextUtils.isEmpty(account)) {
                // If two uids resolve to the same account, the later volume overwrites the earlier
                // one.
                speakers.put(account, Integer.valueOf(volumes[index]));
            }
        }
        if (!speakers.isEmpty()) {
            for (AVChatStateObserver observer : this.manager.stateObservers) {
                observer.onReportSpeaker(speakers, totalVolume);
            }
        }
    }

    public final void onStartLiveResult(int code) {
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onStartLiveResult(code);
        }
    }

    public final void onStopLiveResult(int code) {
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onStopLiveResult(code);
        }
    }

    public final void onTakeSnapshotResult(long uid, boolean success, String file) {
        LogUtil.info("AVChatManager", "onTakeSnapshotResult->" + uid + "#" + success);
        String account = AVChatManagerImpl.findAccount(this.manager, uid);
        if (TextUtils.isEmpty(account)) {
            LogUtil.error("AVChatManager", "onTakeSnapshotResult # account is null");
            return;
        }
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onTakeSnapshotResult(account, success, file);
        }
    }

    public final void onUserJoined(long uid) {
        LogUtil.info("AVChatManager", "onUserJoin, id=" + uid);
        String account = AVChatManagerImpl.findAccount(this.manager, uid);
        // An unknown uid is queued for resolution and gets no onUserJoined here. accountUidQueryTask is
        // removed before it is posted, so a burst of joins leaves one pending run 500 ms out.
        if (TextUtils.isEmpty(account)) {
            // An unknown uid waits in joinedUids until the mapping observer removes it.
            this.manager.joinedUids.add(Long.valueOf(uid));
            this.manager.handler.removeCallbacks(this.manager.accountUidQueryTask);
            this.manager.handler.postDelayed(this.manager.accountUidQueryTask, 500);
            return;
        }
        for (AVChatStateObserver observer : this.manager.stateObservers) {
            observer.onUserJoined(account);
        }
    }

    public final void onUserLeave(long uid, int event) {
        // The log labels the uid as account, but the value is the numeric uid.
        LogUtil.info("AVChatManager", "onUserLeave, account=" + uid + ", event=" + event);
        String account = AVChatManagerImpl.findAccount(this.manager, uid);

        if (!TextUtils.isEmpty(account)) {
            for (AVChatStateObserver observer : this.manager.stateObservers) {
                observer.onUserLeave(account, event);
            }
        }
        // The engine closes even when the uid had no known account and observers were not told of
        // the leave.
        if (!this.manager.multiUserSession) {
            this.manager.closeRtcEngine();
        }
    }

    /**
     * Mute, recording, audio/video switch and capturer events are accepted but not forwarded to
     * observers.
     */
    public final void onUserMuteAudio(long uid, boolean muted) {
    }

    public final void onUserMuteVideo(long uid, boolean muted) {
    }

    public final void onUserRecordStatusChange(long uid, boolean recording) {
    }

    public final void onUserSwitchToAudio(long uid) {
    }

    public final void onUserSwitchToVideo(long uid) {
    }

    public final void onVideoCapturerStarted(boolean success) {
    }

    public final void onVideoCapturerStopped() {
    }

    public final void onVideoFrameResolutionChanged(long uid, int width, int height, int rotate) {
        String account = AVChatManagerImpl.findAccount(this.manager, uid);
        if (!TextUtils.isEmpty(account)) {
            for (AVChatStateObserver observer : this.manager.stateObservers) {
                observer.onVideoFrameResolutionChanged(account, width, height, rotate);
            }
        }
    }
}
