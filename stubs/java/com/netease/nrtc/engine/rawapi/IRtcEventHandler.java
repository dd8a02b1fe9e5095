package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.common.NRtcAudioFrame;
import com.netease.nrtc.sdk.common.NRtcVideoFrame;

import java.util.Set;

/**
 * Stand-in for the NRTC engine's event callbacks (see IRtcEngine).
 */
public interface IRtcEventHandler {
    void onAudioDeviceChanged(int device, Set devices);

    int onAudioFrameFilter(NRtcAudioFrame frame);

    int onVideoFrameFilter(NRtcVideoFrame frame);

    void onAudioMixingEvent(int event);

    void onCallEstablished();

    void onConnectionTypeChanged(int type);

    void onVideoFpsReported(long uid, int fps);

    void onDeviceEvent(int code, String desc);

    void onDisconnectServer();

    void onFirstVideoFrameAvailable(long uid);

    void onFirstVideoFrameRendered(long uid);

    void onJoinedChannel(int result, String audioFile, String videoFile);

    void onLeaveChannel();

    void onLocalRecordEnd(String[] files, int event);

    void onNetworkQuality(long uid, int quality);

    void onProtocolIncompatible(int status);

    void onReportSpeaker(int count, long[] uids, int[] volumes, int totalVolume);

    void onStartLiveResult(int code);

    void onStopLiveResult(int code);

    void onTakeSnapshotResult(long uid, boolean success, String file);

    void onUserJoined(long uid);

    void onUserLeave(long uid, int event);

    void onUserMuteAudio(long uid, boolean muted);

    void onUserMuteVideo(long uid, boolean muted);

    void onUserRecordStatusChange(long uid, boolean recording);

    void onUserSwitchToAudio(long uid);

    void onUserSwitchToVideo(long uid);

    void onVideoCapturerStarted(boolean success);

    void onVideoCapturerStopped();

    void onVideoFrameResolutionChanged(long uid, int width, int height, int rotate);
}
