package com.netease.nimlib.sdk.avchat;

import android.content.Context;

import com.netease.nimlib.avchat.AVChatManagerImpl;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalConfig;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoRender;
import com.netease.nrtc.engine.rawapi.IRtcEngine;

import java.util.List;

/**
 * 音视频聊天
 */
public abstract class AVChatManager {

    /**
     * 单例
     *
     * @return AVChatManager实例对象
     */
    public static AVChatManager getInstance() {
        // This class is abstract. Callers reach the instance kept in
        // AVChatManagerImpl.InstanceHolder rather than constructing one. Every observe method
        // follows the same rule: register true adds the observer and false removes it.
        // Boolean-returning calls report only whether the call itself succeeded. Results that
        // arrive later come through AVChatStateObserver or the given AVChatCallback.
        return AVChatManagerImpl.InstanceHolder.instance;
    }

    /**
     * 是否有多个摄像头
     *
     * @return true 有，false 没有
     */
    public abstract boolean hasMultipleCameras();

    /**
     * 监听音视频通话状态
     *
     * @param observer 状态回调
     * @param register true - 注册，false - 注销
     */
    public abstract void observeAVChatState(AVChatStateObserver observer, boolean register);

    /**
     * 监听被叫方响应结果
     *
     * @param observer 监听回调
     * @param register true - 注册消息接收，false - 注销
     */
    public abstract void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register);

    /**
     * 监听被叫方在线响应结果
     *
     * @param observer 监听回调
     * @param register true - 注册消息接收，false - 注销
     */
    public abstract void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register);

    /**
     * 监听因本地电话而自动挂断的通知
     *
     * @param observer 监听回调
     * @param register true - 注册消息接收，false - 注销
     */
    public abstract void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register);

    /**
     * 监听超时通知
     *
     * @param observer 监听回调
     * @param register true - 注册消息接收，false - 注销
     */
    public abstract void observeTimeoutNotification(Observer<AVChatTimeOutEvent> observer, boolean register);

    /**
     * 注册监听来电呼叫通知
     *
     * @param observer 监听回调
     * @param register true - 注册消息接收，false - 注销
     */
    public abstract void observeIncomingCall(Observer<AVChatData> observer, boolean register);

    /**
     * 监听控制通知
     *
     * @param observer 监听回调
     * @param register true - 注册消息接收，false - 注销
     */
    public abstract void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register);

    /**
     * 监听挂断消息通知
     *
     * @param observer 监听
     * @param register true - 注册消息接收，false - 注销
     */
    public abstract void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register);


    /**
     * 主动发起 P2P音视频通话
     *
     * @param account  用户帐号
     * @param callType 音视频通话的服务类型
     * @param config   音视频质量设置项
     * @param notifyConfig 通知设置项
     * @param callback 事件回调，参考 {@link AVChatCallback}
     */
    public abstract void call(final String account, final AVChatType callType, final AVChatOptionalConfig config, final AVChatNotifyOption notifyConfig, final AVChatCallback<AVChatData> callback);

    /**
     * 设置视频渲染器
     *
     * @param account     用户帐号
     * @param render      渲染器实例
     * @param isMirroring 是否镜像
     * @param zOrder      zOrder属性
     * @return true 设置成功，false 设置失败
     */
    public abstract boolean setupVideoRender(final String account, final AVChatVideoRender render, boolean isMirroring, int zOrder);

    /**
     * 切换前后摄像头
     */
    public abstract void switchCamera();

    /**
     * 接听来电
     *
     * @param config   音视频配置
     * @param callback 事件回调，参考 {@link AVChatCallback}
     */
    public abstract void accept(final AVChatOptionalConfig config, final AVChatCallback<Void> callback);

    /**
     * 挂断一次音视频通话
     *
     * @param callback 事件回调，参考 {@link AVChatCallback}
     */
    public abstract void hangUp(final AVChatCallback<Void> callback);

    /**
     * 创建一个多人通话房间
     *
     * @param roomName 房间名称
     * @param extension 扩展字段
     * @param callback 回调，成功创建返回 {@link AVChatChannelInfo}
     */
    public abstract void createRoom(String roomName, String extension, AVChatCallback<AVChatChannelInfo> callback);

    /**
     * 加入房间
     *
     * @param roomName 房间名称
     * @param type     音视频的类型（视频/音频）
     * @param config   音视频质量设置项
     * @param callback 事件回调，参考 {@link AVChatCallback}
     */
    public abstract void joinRoom(final String roomName, final AVChatType type, final AVChatOptionalConfig config, final AVChatCallback<AVChatData> callback);

    /**
     * 离开房间
     *
     * @param callback 事件回调，参考 {@link AVChatCallback}
     */
    public abstract void leaveRoom(final AVChatCallback<Void> callback);

    /**
     * 关闭和打开本地音频
     *
     * @param mute true - 关闭，false - 开启
     */
    public abstract void muteLocalAudio(boolean mute);

    /**
     * 关闭和打开本地视频
     *
     * @param mute true - 关闭，false - 开启
     */
    public abstract void muteLocalVideo(boolean mute);

    /**
     * 关闭和打开远端音频
     *
     * @param account 对方帐号
     * @param mute    true - 关闭，false - 开启
     */
    public abstract void muteRemoteAudio(final String account, boolean mute);

    /**
     * 关闭和打开远端视频
     *
     * @param account 对方帐号
     * @param mute    true - 关闭，false - 开启
     */
    public abstract void muteRemoteVideo(final String account, boolean mute);

    /**
     * 本地音频是否已关闭
     *
     * @return true - 已关闭，false - 开启
     */
    public abstract boolean isLocalAudioMuted();

    /**
     * 本地视频是否已关闭
     *
     * @return true - 已关闭，false - 开启
     */
    public abstract boolean isLocalVideoMuted();

    /**
     * 远端音频是否已关闭
     *
     * @param account 对方帐号
     * @return true - 已关闭，false - 开启
     */
    public abstract boolean isRemoteAudioMuted(final String account);

    /**
     * 远端视频是否已关闭
     *
     * @param account 对方帐号
     * @return true - 已关闭，false - 开启
     */
    public abstract boolean isRemoteVideoMuted(final String account);

    /**
     * 扬声器是否打开
     *
     * @return true - 打开，false - 关闭
     */
    public abstract boolean speakerEnabled();

    /**
     * 设置扬声器
     *
     * @param enable true - 打开扬声器，false - 关闭扬声器
     */
    public abstract void setSpeaker(final boolean enable);

    /**
     * 请求切换到视频
     *
     * @param callback 事件回调
     */
    public abstract void requestSwitchToVideo(final AVChatCallback<Void> callback);

    /**
     * 请求切换到音频
     *
     * @param callback 事件回调
     */
    public abstract void requestSwitchToAudio(final AVChatCallback<Void> callback);

    /**
     * 响应切换视频请求
     *
     * @param isAccepted 是否接受，true - 接受，false - 不接受
     * @param callback   事件回调，参考 {@link AVChatCallback}
     */
    public abstract void ackSwitchToVideo(boolean isAccepted, final AVChatCallback<Void> callback);

    /**
     * 设置观众角色
     * @param audienceRole true开启audienceRole，false关闭audienceRole
     * @return 是否成功
     */
    public abstract boolean enableAudienceRole(boolean audienceRole);

    /**
     * 是否为观众角色
     * @return 是否开启audience角色
     */
    public abstract boolean isAudienceRole();

    /**
     * 开始音频混音
     *
     * @param filePath 音频文件路径
     * @param sendEnable 是否发送到对端
     * @param playbackEnable 是否本地播放
     * @param loop 循环次数
     * @param localVolume 本地播放音量
     * @return 是否成功
     */
    public abstract boolean startAudioMixing(String filePath, boolean sendEnable, boolean playbackEnable, int loop, float localVolume);

    /**
     * 继续播放
     * @return 是否成功
     */
    public abstract boolean resumeAudioMixing();

    /**
     * 暂停播放
     * @return 是否成功
     */
    public abstract boolean pauseAudioMixing();

    /**
     * 停止播放
     * @return 是否成功
     */
    public abstract boolean stopAudioMixing();

    /**
     * 开始直播
     *
     * @return true - 调用成功，false - 调用失败
     */
    public abstract boolean startLive();

    /**
     * 停止直播
     *
     * @return true - 调用成功，false - 调用失败
     */
    public abstract boolean stopLive();

    /**
     * 开启本地录制
     *
     * @return true - 操作成功，false - 操作失败
     */
    public abstract boolean startLocalRecord();

    /**
     * 停止本地录制
     *
     * @return true - 操作成功，false - 操作失败
     */
    public abstract boolean stopLocalRecord();
    /**
     * 是否正在本地录制
     *
     * @return true 正在录制，false，未录制
     */
    public abstract boolean isLocalRecording();

    /**
     * 设置内部sdk的参数
     *
     * @param key   参数名称
     * @param value 参数值
     */
    public abstract void setParameter(String key, Object value);

    /**
     * Returns only a boolean. The captured file path is delivered through
     * AVChatStateObserver.onTakeSnapshotResult, together with an account and a success flag.
     */
    public abstract boolean takeSnapshot(String account);
    /**
     * 获取sdk的参数
     */
    public abstract AVChatParameters getParameters(AVChatParameters parameters);

    /**
     * 设置sdk的参数
     */
    public abstract void setParameters(AVChatParameters parameters);

    /**
     * This method is static, so it needs no instance from getInstance. The list comes straight
     * from IRtcEngine.checkPermission.
     */
    public static List<String> checkPermission(Context context) {
        return IRtcEngine.checkPermission(context);
    }
}
