package com.netease.nrtc.engine.rawapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the NetEase NRTC audio/video engine (a device: camera, microphone, media transport),
 * which no registry serves. It keeps the engine's state (channel joined, mute, role, speaker,
 * recording, mixing, live) so the call logic above it runs, and sends no media. Joining a channel
 * reports onJoinedChannel(200) and onCallEstablished to the event handler, as the engine does once
 * the media path is up.
 */
public abstract class IRtcEngine {

    /** Net detect tasks started and not yet stopped, by id. */
    static final Set<String> netDetects = new HashSet<>();

    public static IRtcEngine create(Context context, IRtcEventHandler handler, String logPath) {
        if (handler == null) {
            throw new IllegalArgumentException("event handler is null");
        }
        return new Engine(handler);
    }

    public static List<String> checkPermission(Context context) {
        return new ArrayList<>();
    }

    public static String startNetDetect(Context context, String appKey, String logPath, IRtcNetDetectHandler handler) {
        String id = UUID.randomUUID().toString();
        netDetects.add(id);
        RtcNetDetectResult result = new RtcNetDetectResult();
        result.uuid = id;
        if (handler != null) {
            handler.onDetectResult(200, result);
        }
        return id;
    }

    public static void startNetDetect(Context context, String logPath, IRtcNetDetectHandler handler,
                                      Set first, Set second, Set third, int mode) {
        startNetDetect(context, null, logPath, handler);
    }

    public static void stopNetDetect(String id) {
        netDetects.remove(id);
    }

    public abstract boolean joinChannel(RtcConfig config);

    public abstract void leaveChannel();

    public abstract void dispose();

    public abstract void switchToVideoMode();

    public abstract void switchToAudioMode();

    public abstract void setParameters(RtcParameters parameters);

    public abstract RtcParameters getParameters(RtcParameters keys);

    public abstract boolean setRole(int role);

    public abstract int getRole();

    public abstract boolean hasMultipleCameras();

    public abstract void switchCamera();

    public abstract void muteLocalAudioStream(boolean mute);

    public abstract void muteLocalVideoStream(boolean mute);

    public abstract boolean localAudioStreamMuted();

    public abstract boolean localVideoStreamMuted();

    public abstract void muteRemoteAudioStream(long uid, boolean mute);

    public abstract void muteRemoteVideoStream(long uid, boolean mute);

    public abstract boolean remoteAudioStreamMuted(long uid);

    public abstract boolean remoteVideoStreamMuted(long uid);

    public abstract void setSpeakerOn(boolean on);

    public abstract boolean isSpeakerOn();

    public abstract void setupVideoCanvas(RtcVideoCanvasConfig config);

    public abstract boolean startAudioMixing(String file, boolean send, boolean playback, int loop, float volume);

    public abstract boolean pauseAudioMixing();

    public abstract boolean resumeAudioMixing();

    public abstract boolean stopAudioMixing();

    public abstract boolean startLive();

    public abstract boolean stopLive();

    public abstract boolean startLocalRecording();

    public abstract void stopLocalRecording();

    public abstract boolean isLocalRecording();

    public abstract boolean takeSnapshot(long uid);

    /** The stand-in engine. */
    static final class Engine extends IRtcEngine {
        private final IRtcEventHandler handler;
        private final RtcParameters parameters = new RtcParameters();
        private final Map<Long, Boolean> remoteAudioMuted = new HashMap<>();
        private final Map<Long, Boolean> remoteVideoMuted = new HashMap<>();
        private RtcConfig channel;
        private boolean video;
        private int role;
        private boolean localAudioMuted;
        private boolean localVideoMuted;
        private boolean speakerOn;
        private boolean recording;
        private boolean mixing;
        private boolean live;
        private boolean disposed;

        Engine(IRtcEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public boolean joinChannel(RtcConfig config) {
            if (config == null || disposed) {
                throw new IllegalArgumentException("no channel config");
            }
            channel = config;
            video = config.rtcMode == 2;
            handler.onJoinedChannel(200, null, null);
            handler.onCallEstablished();
            return true;
        }

        @Override
        public void leaveChannel() {
            if (channel != null) {
                channel = null;
                handler.onLeaveChannel();
            }
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        public boolean isInChannel() {
            return channel != null;
        }

        @Override
        public void switchToVideoMode() {
            video = true;
        }

        @Override
        public void switchToAudioMode() {
            video = false;
        }

        @Override
        public void setParameters(RtcParameters values) {
            parameters.putAll(values);
        }

        @Override
        public RtcParameters getParameters(RtcParameters keys) {
            RtcParameters result = new RtcParameters();
            if (keys == null) {
                result.putAll(parameters);
            } else {
                for (String key : keys.keys()) {
                    result.setObject(key, parameters.getObject(key));
                }
            }
            return result;
        }

        @Override
        public boolean setRole(int value) {
            role = value;
            return true;
        }

        @Override
        public int getRole() {
            return role;
        }

        @Override
        public boolean hasMultipleCameras() {
            return false;
        }

        @Override
        public void switchCamera() {
        }

        @Override
        public void muteLocalAudioStream(boolean mute) {
            localAudioMuted = mute;
        }

        @Override
        public void muteLocalVideoStream(boolean mute) {
            localVideoMuted = mute;
        }

        @Override
        public boolean localAudioStreamMuted() {
            return localAudioMuted;
        }

        @Override
        public boolean localVideoStreamMuted() {
            return localVideoMuted;
        }

        @Override
        public void muteRemoteAudioStream(long uid, boolean mute) {
            remoteAudioMuted.put(uid, mute);
        }

        @Override
        public void muteRemoteVideoStream(long uid, boolean mute) {
            remoteVideoMuted.put(uid, mute);
        }

        @Override
        public boolean remoteAudioStreamMuted(long uid) {
            return Boolean.TRUE.equals(remoteAudioMuted.get(uid));
        }

        @Override
        public boolean remoteVideoStreamMuted(long uid) {
            return Boolean.TRUE.equals(remoteVideoMuted.get(uid));
        }

        @Override
        public void setSpeakerOn(boolean on) {
            speakerOn = on;
        }

        @Override
        public boolean isSpeakerOn() {
            return speakerOn;
        }

        @Override
        public void setupVideoCanvas(RtcVideoCanvasConfig config) {
        }

        @Override
        public boolean startAudioMixing(String file, boolean send, boolean playback, int loop, float volume) {
            mixing = file != null;
            return mixing;
        }

        @Override
        public boolean pauseAudioMixing() {
            return mixing;
        }

        @Override
        public boolean resumeAudioMixing() {
            return mixing;
        }

        @Override
        public boolean stopAudioMixing() {
            boolean was = mixing;
            mixing = false;
            return was;
        }

        @Override
        public boolean startLive() {
            live = true;
            return true;
        }

        @Override
        public boolean stopLive() {
            boolean was = live;
            live = false;
            return was;
        }

        @Override
        public boolean startLocalRecording() {
            recording = channel != null;
            return recording;
        }

        @Override
        public void stopLocalRecording() {
            recording = false;
        }

        @Override
        public boolean isLocalRecording() {
            return recording;
        }

        @Override
        public boolean takeSnapshot(long uid) {
            return channel != null;
        }
    }
}
