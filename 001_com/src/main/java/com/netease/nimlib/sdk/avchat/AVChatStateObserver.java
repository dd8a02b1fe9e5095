package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.Map;

/**
 * This interface has no default methods, so an implementation must supply every callback,
 * including the two frame filters that return an int. onTakeSnapshotResult omits the public
 * modifier, which changes nothing because interface methods are always public. onJoinedChannel
 * passes audioFile and videoFile along with the result code. onLocalRecordEnd receives an array of
 * file paths rather than a single file.
 */
public interface AVChatStateObserver {

    /**
     * 通话建立完成
     */
    public void onCallEstablished();

    /**
     * 已经加入频道
     *
     * @param code 结果码
     */
    public void onJoinedChannel(int code, String audioFile, String videoFile);

    /**
     * 有用户加入频道
     *
     * @param account 远端用户的唯一标识
     */
    public void onUserJoined(String account);

    /**
     * 有用户离开频道
     *
     * @param account 远端用户的唯一标识
     * @param event 事件码
     */
    public void onUserLeave(String account, int event);

    /**
     * 网络连接类型改变回调
     *
     * @param type 网络类型
     */
     public void onConnectionTypeChanged(int type);

    /**
     * 网络状态回调
     *
     * @param user  用户id
     * @param level 网络状态级别
     */
    public void onNetworkQuality(String user, int level);

    /**
     * 远端视频画面分辨率变化
     *
     * @param account    远端用户的唯一标识
     * @param width  画面宽度
     * @param height 画面高度
     * @param rotate 旋转角度
     */
    public void onVideoFrameResolutionChanged(String account, int width, int height, int rotate);

    /**
     * 远端视频帧率变化
     *
     * @param account 远端用户的唯一标识
     * @param fps 视频帧率
     */
    public void onVideoFpsReported(String account, int fps);

    /**
     * 已经离开频道
     */
    public void onLeaveChannel();

    /**
     * 首次帧被渲染
     *
     * @param account 远端用户的唯一标识
     */
    public void onFirstVideoFrameRendered(String account);

    /**
     * 首次帧可见
     *
     * @param account 远端用户的唯一标识
     */
    public void onFirstVideoFrameAvailable(String account);

    /**
     * 音频设备变化
     *
     * @param device 设备类型
     */
    public void onAudioDeviceChanged(int device);

    /**
     * 说话者音量汇报
     *
     * @param speakers 说话人信息
     * @param mixedSpeakerVolume 混音后的音量
     */
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedSpeakerVolume);

    /**
     * 录制结束
     *
     * @param file 录制文件
     * @param event 结果
     */
    public void onLocalRecordEnd(String[] file, int event);

    /**
     * 开始直播结果
     *
     * @param code 结果码
     */
    public void onStartLiveResult(int code);

    /**
     * 与服务器断开连接
     */
    public void onDisconnectServer();

    /**
     * 协议不兼容
     *
     * @param code 错误码
     */
    public void onProtocolIncompatible(int code);

    /**
     * 设备事件通知
     *
     * @param event 事件类型
     * @param msg 事件信息
     */
    public void onDeviceEvent(int event, String msg);

    /**
     * 截图结果回调
     *
     * @param code  是否成功
     * @param filePath 截图保存的地址
     */
    void onTakeSnapshotResult(String account, boolean code, String filePath);

    /**
     * 音频混音通知回调
     *
     * @param code 事件码
     */
    public void onAudioMixingEvent(int code);

    /**
     * 停止直播结果
     *
     * @param code 结果码
     */
    public void onStopLiveResult(int code);


    /**
     * 音频数据回调
     * @param audioFrame -音频数据
     */
    public int onAudioFrameFilter(AVChatAudioFrame audioFrame);

    /**
     * 视频数据回调
     * @param videoFrame -视频数据
     */
    public int onVideoFrameFilter(AVChatVideoFrame videoFrame);
}
