package com.netease.nimlib.sdk.avchat.model;

/**
 * 通话的可选配置。
 */
public class AVChatOptionalConfig {
    private boolean serverRecordAudio;
    private boolean serverRecordVideo;
    private boolean audienceRole;
    private boolean autoCallProximity = true;
    private boolean videoAutoCrop = true;
    private boolean videoFpsReported;
    private boolean defaultFrontCamera = true;
    private boolean videoAutoRotate = true;
    private int videoQuality;
    private int defaultDeviceRotation;
    private int deviceRotationFixedOffset;
    private String audioEffectAECMode;
    private String audioEffectNSMode;
    private String videoDecoderMode;
    private String videoEncoderMode;
    private int videoMaxBitrate;
    private boolean live;
    private String liveUrl;
    private int videoFrameRate;
    private int livePIPMode;
    private boolean audioDtx = true;
    private boolean audioHighQuality;
    private boolean liveServerRecord;

    public boolean serverRecordAudio() {
        return serverRecordAudio;
    }

    public AVChatOptionalConfig enableServerRecordAudio(boolean enable) {
        serverRecordAudio = enable;
        return this;
    }

    public boolean serverRecordVideo() {
        return serverRecordVideo;
    }

    public AVChatOptionalConfig enableServerRecordVideo(boolean enable) {
        serverRecordVideo = enable;
        return this;
    }

    public boolean audienceRole() {
        return audienceRole;
    }

    public AVChatOptionalConfig enableAudienceRole(boolean enable) {
        audienceRole = enable;
        return this;
    }

    public boolean autoCallProximity() {
        return autoCallProximity;
    }

    public boolean videoAutoCrop() {
        return videoAutoCrop;
    }

    public boolean videoFpsReported() {
        return videoFpsReported;
    }

    public boolean defaultFrontCamera() {
        return defaultFrontCamera;
    }

    public boolean videoAutoRotate() {
        return videoAutoRotate;
    }

    public int videoQuality() {
        return videoQuality;
    }

    public int defaultDeviceRotation() {
        return defaultDeviceRotation;
    }

    public int deviceRotationFixedOffset() {
        return deviceRotationFixedOffset;
    }

    public String audioEffectAECMode() {
        return audioEffectAECMode;
    }

    public String audioEffectNSMode() {
        return audioEffectNSMode;
    }

    public String videoDecoderMode() {
        return videoDecoderMode;
    }

    public String videoEncoderMode() {
        return videoEncoderMode;
    }

    public int videoMaxBitrate() {
        return videoMaxBitrate;
    }

    public AVChatOptionalConfig setVideoMaxBitrate(int bitrate) {
        videoMaxBitrate = bitrate;
        return this;
    }

    public boolean live() {
        return live;
    }

    public AVChatOptionalConfig enableLive(boolean enable) {
        live = enable;
        return this;
    }

    public String liveUrl() {
        return liveUrl;
    }

    public int videoFrameRate() {
        return videoFrameRate;
    }

    public int livePIPMode() {
        return livePIPMode;
    }

    public boolean audioDtx() {
        return audioDtx;
    }

    public boolean audioHighQuality() {
        return audioHighQuality;
    }

    public boolean liveServerRecord() {
        return liveServerRecord;
    }
}
