/*
 * Coordinates one audio/video chat session at a time, with a shared instance kept in
 * InstanceHolder, by holding its state: the current ChatData, the caller/callee and multi-user
 * flags, the account-to-uid map and the RTC engine. Public calls either send signalling requests
 * through AVChatService from NIMClient and attach callback objects that report back into this
 * manager, or act directly on rtcEngine once one exists. Call, ringing and keep-calling timers are
 * posted on a main-looper Handler and removed as the call progresses or ends. startSession records
 * a session and createRtcEngine needs chatInfo set before it can join a channel. closeSession
 * cancels the timers, unregisters the signalling observers, resets the session fields and disposes
 * of the engine.
 */
package com.netease.nimlib.avchat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.avchat.config.FeatureSwitch;
import com.netease.nimlib.avchat.config.NetConfig;
import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalConfig;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoRender;
import com.netease.nimlib.filepath.PathProvider;
import com.netease.nimlib.filepath.PathType;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.engine.rawapi.RtcVideoCanvasConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p/>
 * 音视频产品接口实现类
 */
public final class AVChatManagerImpl extends AVChatManager {

    /**
     * Log tag shared by every LogUtil call here, including the inner callback classes.
     */
    private final String tag = "AVChatManager";

    /**
     * Delay before keepCallingTask runs once startKeepCallingTask posts it: 5 * 1000 = 5000 ms.
     */
    private final int keepCallingIntervalMs = 5 * 1000;

    /**
     * Delay for callTimeoutTask, 45 * 1000 = 45000 ms; cancelCallTimeout, stopTimeouts and
     * closeSession remove the posted task.
     */
    private final int callTimeoutMs = 45 * 1000;

    /**
     * Ringing limit for a callee, 45000 ms, posted by handleIncomingCall; accept, an unanswered
     * callee hangUp, stopTimeouts and closeSession remove it.
     */
    private final int incomingTimeoutMs = 45 * 1000;

    private final int hangUpTimeoutMs = 30 * 1000;

    /**
     * account到uid的映射关系
     */
    Map<String, Long> accountToUid = new ConcurrentHashMap<>();

    /**
     * The JVM initialises this holder class only on first use of its field, so the shared instance
     * is built lazily with the SDK context, and class initialisation makes that construction run
     * once.
     */
    public static final class InstanceHolder {
        // 单例持有
        public static final AVChatManagerImpl instance = new AVChatManagerImpl(SdkContext.getContext());
    }

    /**
     * 扩展配置
     */
    private AVChatOptionalConfig optionalConfig = new AVChatOptionalConfig();

    /**
     * Local action
     */

    // 标识音视频服务是否处于空闲状态
    boolean readyToCall = true;

    // 主叫方标识被叫方是否接受通话
    boolean remoteAccepted = false;

    // 标识此次是否为被叫方
    private boolean incoming = false;

    // 标识此次会话是否为多人会话
    boolean multiUserSession = false;

    // 当前电话状态
    private PhoneStateMonitor.PhoneState phoneState = PhoneStateMonitor.PhoneState.IDLE;

    /**
     * Observers
     */

    private List<Observer<AVChatData>> incomingCallObservers = new ArrayList<>(1);

    /**
     * Registered through observeAVChatState, which adds or removes entries directly instead of
     * through updateObservers.
     */
    List<AVChatStateObserver> stateObservers = new ArrayList<>(1);

    /**
     * Filled through observeCalleeAckNotification; updateObservers skips null observers.
     */
    List<Observer<AVChatCalleeAckEvent>> calleeAckObservers = new ArrayList<>(1);

    /**
     * Filled through observeOnlineAckNotification.
     */
    List<Observer<AVChatOnlineAckEvent>> onlineAckObservers = new ArrayList<>(1);

    /**
     * Filled through observeHangUpNotification.
     */
    List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>(1);

    /**
     * Filled through observeControlNotification.
     */
    List<Observer<AVChatControlEvent>> controlObservers = new ArrayList<>(1);

    /**
     * Filled through observeTimeoutNotification.
     */
    List<Observer<AVChatTimeOutEvent>> timeoutObservers = new ArrayList<>(1);

    /**
     * Receives the Integer sent by LocalHangUpCallback when a phone-state change ends the chat:
     * the positive reason code on success, its negation on failure, 0 on exception.
     */
    private List<Observer<Integer>> autoHangUpObservers = new ArrayList<>(1);

    /**
     * 单次聊天信息，呼叫和被叫过程随着创建，通话结束（被拒绝、取消、挂断）随着销毁
     */

    ChatData chatInfo;

    AVChatAudioFrame audioFrame;

    AVChatVideoFrame videoFrame;

    /**
     * RTC Local action
     */
    private RtcConfig rtcConfig = new RtcConfig();

    /**
     * chatting
     */
    List<Long> joinedUids = new Vector<>();

    /**
     * Pending call or joinRoom request; non-null means no reply has arrived yet, which makes
     * hangUp and leaveRoom abort it instead of sending a hang-up.
     */
    AbortableFuture<ChatData> callFuture;

    /**
     * Null until createRtcEngine succeeds and again after closeRtcEngine; most engine-facing
     * methods check it and return false or do nothing, while setParameter and setParameters throw
     * instead.
     */
    IRtcEngine rtcEngine;

    /**
     * Observers
     */
    // 观察account和uid的映射关系通知事件
    Observer<Map<String, Long>> accountUidObserver = new AccountUidObserver(this);

    /**
     * Unregistered from AVChatObserver in closeSession.
     */
    Observer<AVChatCalleeAckEvent> calleeAckObserver = new CalleeAckObserver(this);

    /**
     * Registered in handleIncomingCall for callee sessions and unregistered in closeSession.
     */
    private Observer<AVChatOnlineAckEvent> onlineAckObserver = new OnlineAckObserver(this);

    /**
     * Unregistered from AuthServiceObserver in closeSession.
     */
    Observer<StatusCode> onlineStatusObserver = new OnlineStatusObserver(this);

    /**
     * Registered in handleIncomingCall alongside onlineAckObserver; unregistered in closeSession.
     */
    Observer<AVChatCommonEvent> hangUpObserver = new HangUpObserver(this);

    /**
     * Unregistered in closeSession like the other signalling observers.
     */
    Observer<AVChatControlEvent> controlObserver = new ControlObserver(this);

    /**
     * 定时任务
     */
    Runnable callTimeoutTask = new CallTimeoutTask(this);

    /**
     * Posted by startKeepCallingTask with a 5000 ms delay and removed in closeSession.
     */
    Runnable keepCallingTask = new KeepCallingTask(this);

    /**
     * Posted by handleIncomingCall with incomingTimeoutMs; several paths remove it once the callee
     * answers, hangs up or the session closes.
     */
    private Runnable incomingTimeoutTask = new IncomingTimeoutTask(this);

    /**
     * Removed in closeSession and stopTimeouts together with the other timers.
     */
    private Runnable ringTimeoutTask = new NetBrokenTimeoutTask(this);

    /**
     * Removed in closeSession with the other timers.
     */
    Runnable accountUidQueryTask = new AccountUidQueryTask(this);

    /**
     * Passed to IRtcEngine.create so that engine events are delivered to an object bound to this
     * manager.
     */
    private IRtcEventHandler rtcEventHandler = new RtcEventHandler(this);

    /**
     * Bound to the main looper, so every posted task runs on the main thread whichever thread
     * posted it.
     */
    Handler handler;

    /**
     * 已处理过的通话id，用于过滤重复来电
     */
    private Set<Long> chatIds;

    /**
     * Only the context's main looper is used; the set of handled chat ids starts empty.
     */
    public AVChatManagerImpl(Context context) {
        handler = new Handler(context.getMainLooper());
        // closeSession never clears this set, so a handled chat id stays filtered for the
        // manager's lifetime.
        chatIds = new HashSet<>();
    }

    /**
     * 传入account,获取对应account的uid
     */
    private Long findUid(String account) {
        // Returns null for an account with no mapping; callers then log and do nothing. A null
        // account makes ConcurrentHashMap.get throw NullPointerException.
        return accountToUid.get(account);
    }

    /**
     * 传入uid,获取对应的account
     */
    String findAccount(long uid) {
        // Linear scan over all entries: the first account whose uid equals the argument wins, so
        // if two accounts share a uid the result depends on map iteration order; null when none
        // matches.
        for (Map.Entry<String, Long> entry : accountToUid.entrySet()) {
            if (entry.getValue().longValue() == uid) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 切换音视频模式
     */
    void switchChatMode(boolean toVideo) {
        // Does nothing without an engine; when one exists chatInfo must be non-null, since its
        // chat type is updated to match the new mode.
        if (rtcEngine != null) {
            if (toVideo) {
                rtcEngine.switchToVideoMode();
                chatInfo.setChatType(AVChatType.VIDEO);
                LogUtil.info(tag, "switch to video mode");
            } else {
                rtcEngine.switchToAudioMode();
                chatInfo.setChatType(AVChatType.AUDIO);
                LogUtil.info(tag, "switch to audio mode");
            }
        }
    }

    /**
     * Any existing engine is disposed of first so only one engine is held; returns false if
     * creation throws, otherwise whether the channel join succeeded.
     */
    final boolean createRtcEngine() {
        closeRtcEngine();

        try {
            Context context = SdkContext.getContext();
            IRtcEventHandler eventHandler = rtcEventHandler;
            PathType pathType = PathType.TYPE_LOG;
            // The engine gets the SDK's TYPE_LOG directory path from PathProvider.
            rtcEngine = IRtcEngine.create(context, eventHandler, PathProvider.getInstance().getPath(pathType));
        } catch (Exception e) {
            LogUtil.error(tag, "rtcEngine create throw exception, e=" + e.getMessage());
            return false;
        }

        // startRtcEngine sits outside the try, so its non-IllegalArgumentException exceptions
        // reach the caller; with chatInfo null it returns false while the new engine stays in
        // rtcEngine.
        return startRtcEngine();
    }

    /**
     * 不同操作通话存在约束，需要验证通话是否已建立
     */
    final <T> boolean ensureChatExists(AVChatCallback<T> callback, String errMsg) {
        // With no session the callback fails with code -1 and errMsg is logged; the boolean
        // getters pass a null callback, so for them only the log is written.
        boolean exist = (chatInfo != null);
        if (!exist) {
            notifyFailed(callback, -1);
            LogUtil.error(tag, errMsg);
        }
        return exist;
    }

    /**
     * 关闭当前通话
     */
    final void closeSession() {
        // clear callbacks
        handler.removeCallbacks(incomingTimeoutTask);
        // Removing a Runnable that is not queued is a no-op, so closeSession can run at any stage
        // of a call, even when no timer was ever posted.
        handler.removeCallbacks(callTimeoutTask);
        handler.removeCallbacks(ringTimeoutTask);
        handler.removeCallbacks(keepCallingTask);
        handler.removeCallbacks(accountUidQueryTask);

        // unregister observers
        NIMClient.getService(AVChatObserver.class).observeCalleeAckNotification(calleeAckObserver, false);
        // Each observer is unregistered on every close, whether or not it was registered for this
        // session.
        NIMClient.getService(AVChatObserver.class).observeOnlineAckNotification(onlineAckObserver, false);
        NIMClient.getService(AVChatObserver.class).observeHangUpNotification(hangUpObserver, false);
        NIMClient.getService(AVChatObserver.class).observeControlNotification(controlObserver, false);
        NIMClient.getService(AVChatObserver.class).observeUserAccountUidMappingNotification(accountUidObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);

        // Session fields are reset only when a session existed; multiUserSession is not reset
        // here, so call, joinRoom and handleIncomingCall each set it themselves. optionalConfig
        // becomes null, which startRtcEngine handles by skipping the optional parameters.
        if (chatInfo != null) {
            // clear chat info
            joinedUids.clear();
            accountToUid.clear();
            chatInfo = null;

            // reset
            optionalConfig = null;
            remoteAccepted = false;
            incoming = false;
            readyToCall = true;
        }

        // Runs even when chatInfo was already null, so an engine left without a session is still
        // released.
        closeRtcEngine();
        LogUtil.info(tag, "close session");
    }

    /**
     * Replaces chatInfo and records its chat id so handleIncomingCall ignores a repeat of the same
     * call; the uid map is merged, not replaced.
     */
    final void startSession(ChatData info) {
        this.chatInfo = info;
        chatIds.add(info.getChatId());

        // 存储account到uid的映射关系
        putAccountUids(info.getAccountUidMap());
    }

    /**
     * 存在需要持续呼叫的对象时，延时发送持续呼叫任务
     */
    void startKeepCallingTask() {
        // Requires chatInfo to be non-null; posts the task only when the id list has at least one
        // entry.
        if (chatInfo.getIds() != null && chatInfo.getIds().size() > 0) {
            handler.postDelayed(keepCallingTask, keepCallingIntervalMs);
        }
    }

    /**
     * Null-tolerant forwarders, so methods can pass a null AVChatCallback and still call these
     * unconditionally.
     */
    static <T> void notifyFailed(AVChatCallback<T> callback, int code) {
        if (callback != null) {
            callback.onFailed(code);
        }
    }

    static <T> void notifySuccess(AVChatCallback<T> callback, T parameter) {
        if (callback != null) {
            callback.onSuccess(parameter);
        }
    }

    static <T> void notifyException(AVChatCallback<T> callback, Throwable e) {
        if (callback != null) {
            callback.onException(e);
        }
    }

    /**
     * Observers are called on a copy, so one that unregisters itself, or another, during onEvent
     * doesn't cause a ConcurrentModificationException; observers registered during the loop are
     * not called this time.
     */
    static <T> void notifyObservers(List<Observer<T>> observers, T data) {
        if (observers != null && !observers.isEmpty()) {
            List<Observer<T>> copy = new ArrayList<>(observers.size());
            copy.addAll(observers);
            for (Observer<T> observer : copy) {
                observer.onEvent(data);
            }
        }
    }

    /**
     * Null list or null observer is ignored. Registering the same observer twice adds two entries,
     * so it is notified twice, and each remove drops only the first entry.
     */
    private static <T> void updateObservers(List<Observer<T>> observers, Observer<T> observer, boolean on) {
        if (observers != null && observer != null) {
            if (on) {
                observers.add(observer);
            } else {
                observers.remove(observer);
            }
        }
    }

    /*
     * Accessors for the callback, observer and task classes of this manager, which are separate classes in
     * this package.
     */
    /**
     * The call or joinRoom request has been answered: it is no longer outstanding, and its timeout
     * is cancelled.
     */
    static void cancelCallTimeout(AVChatManagerImpl manager) {
        // With callFuture null, a later hangUp sends a real hang-up request instead of aborting.
        manager.callFuture = null;
        manager.handler.removeCallbacks(manager.callTimeoutTask);
    }

    /**
     * postDelayed does not deduplicate: calling this twice queues the task twice, 45000 ms out
     * each.
     */
    static void startCallTimeout(AVChatManagerImpl manager) {
        manager.startCallTimeoutTask();
    }

    static void startKeepCalling(AVChatManagerImpl manager) {
        manager.startKeepCallingTask();
    }

    /**
     * Sends nothing when chatInfo is null or has no ids to keep calling.
     */
    static void sendKeepCalling(AVChatManagerImpl manager) {
        manager.sendKeepCallingNotify();
    }

    static void setVideoEnabled(AVChatManagerImpl manager, boolean toVideo) {
        manager.switchChatMode(toVideo);
    }

    /**
     * The call is established (the engine reports it): both sides have accepted, so no timeout
     * applies any more.
     */
    static void stopTimeouts(AVChatManagerImpl manager) {
        // Setting remoteAccepted makes hangUp send a hang-up instead of a reject on the callee
        // side, and makes notifyPhoneState ignore a ringing local phone.
        manager.remoteAccepted = true;
        manager.handler.removeCallbacks(manager.callTimeoutTask);
        manager.handler.removeCallbacks(manager.incomingTimeoutTask);
        manager.handler.removeCallbacks(manager.ringTimeoutTask);
    }

    static String findAccount(AVChatManagerImpl manager, long uid) {
        return manager.findAccount(uid);
    }

    static void putAccountUids(AVChatManagerImpl manager, Map<String, Long> accountToUids) {
        manager.putAccountUids(accountToUids);
    }

    private void putAccountUids(Map<String, Long> accountToUids) {
        // putAll overwrites the uid of an account already present; a null map throws
        // NullPointerException, and ConcurrentHashMap rejects null keys or values.
        accountToUid.putAll(accountToUids);
    }

    /**
     * Builds RtcConfig from chatInfo and RtcParameters from optionalConfig, applies the
     * parameters, then joins; returns the join result, false with no session or when joinChannel
     * throws IllegalArgumentException. rtcEngine must be non-null, which createRtcEngine ensures
     * before calling.
     */
    private boolean startRtcEngine() {
        boolean joinSuccess = false;
        if (chatInfo != null) {
            NetConfig netNetConfig = new NetConfig();
            netNetConfig.setChannelName(chatInfo.getChannelName());
            netNetConfig.setPushContent(chatInfo.getPushContent());

            // Mode 1 for AVChatType.AUDIO and 2 for any other type, so a VIDEO chat gives rtcMode
            // 2.
            rtcConfig.rtcMode = chatInfo.getChatType() == AVChatType.AUDIO ? 1 : 2;
            rtcConfig.userId = chatInfo.getPeerUid();
            rtcConfig.channel = chatInfo.getChatId();
            rtcConfig.userType = 2;
            rtcConfig.peerUserType = 2;
            // Token is the chat id's decimal text as bytes: chat id 12345 gives the bytes of
            // "12345".
            rtcConfig.encryptToken = Long.toString(chatInfo.getChatId()).getBytes();
            rtcConfig.encrypt_type = 0;
            rtcConfig.turn = netNetConfig.getTurn();
            rtcConfig.proxy = netNetConfig.getProxy();
            rtcConfig.netOptionalParam = netNetConfig.getNetOptionalParam();
            rtcConfig.audioOptionalParam = netNetConfig.getAudioOptionalParam();
            rtcConfig.videoOptionalParam = netNetConfig.getVideoOptionalParam();

            RtcParameters parameters = new RtcParameters();
            // Set even when optionalConfig is null, since it comes from the session flag.
            parameters.setBoolean("key_session_multi_mode", multiUserSession);

            if (optionalConfig != null) {
                // Server recording is on only when both the caller's option and NetConfig's switch
                // are true; either false gives false.
                parameters.setBoolean("key_server_audio_record", optionalConfig.serverRecordAudio() && netNetConfig.isServerRecordEnabled());
                parameters.setBoolean("key_server_video_record", optionalConfig.serverRecordVideo() && netNetConfig.isServerRecordEnabled());

                // Audience role maps to 1, otherwise 0, the same values enableAudienceRole and
                // isAudienceRole use with the engine.
                parameters.setInteger("key_session_multi_mode_user_role", optionalConfig.audienceRole() ? 1 : 0);

                parameters.setBoolean("key_audio_call_proximity", optionalConfig.autoCallProximity());
                parameters.setBoolean("key_video_crop_before_send", optionalConfig.videoAutoCrop());
                parameters.setBoolean("key_video_fps_reported", optionalConfig.videoFpsReported());
                parameters.setBoolean("key_video_default_front_camera", optionalConfig.defaultFrontCamera());
                parameters.setBoolean("key_video_rotate_before_rending", optionalConfig.videoAutoRotate());
                parameters.setInteger("key_video_quality", optionalConfig.videoQuality());
                parameters.setInteger("key_device_default_rotation", optionalConfig.defaultDeviceRotation());
                parameters.setInteger("key_device_rotation_fixed_offset", optionalConfig.deviceRotationFixedOffset());
                parameters.setString("key_audio_effect_acoustic_echo_canceler", optionalConfig.audioEffectAECMode());
                parameters.setString("key_audio_effect_noise_suppressor", optionalConfig.audioEffectNSMode());
                parameters.setString("key_video_decoder_mode", optionalConfig.videoDecoderMode());
                parameters.setString("key_video_encoder_mode", optionalConfig.videoEncoderMode());
                // Only a positive bitrate is passed on; 0 or less leaves the key unset so the
                // engine keeps its own value.
                if (optionalConfig.videoMaxBitrate() > 0) {
                    parameters.setInteger("key_video_max_bitrate", optionalConfig.videoMaxBitrate());
                }
                parameters.setBoolean("key_session_live_mode", optionalConfig.live());
                parameters.setString("key_session_live_url", optionalConfig.liveUrl());
                parameters.setInteger("key_video_frame_rate", optionalConfig.videoFrameRate());
                parameters.setInteger("key_session_live_pip_mode", optionalConfig.livePIPMode());
                parameters.setBoolean("key_audio_dtx_enable", optionalConfig.audioDtx());
                parameters.setBoolean("key_audio_high_quality", optionalConfig.audioHighQuality());
                parameters.setBoolean("key_server_live_record", optionalConfig.liveServerRecord());
            }

            // A failure to apply parameters is only logged and the join is still attempted.
            try {
                rtcEngine.setParameters(parameters);
            } catch (Exception e) {
                LogUtil.info(tag, "set parameters exception: " + e.getMessage());
            }

            try {
                // Only IllegalArgumentException is caught here; joinSuccess then stays false.
                joinSuccess = rtcEngine.joinChannel(rtcConfig);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            LogUtil.info(tag, "startRtcEngine " + joinSuccess);
        }

        return joinSuccess;
    }

    /**
     * Leaves the channel before disposing; nulling the field makes all engine checks see no
     * engine, and a second call is a no-op.
     */
    final void closeRtcEngine() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.dispose();
            rtcEngine = null;

            LogUtil.info(tag, "closeRtcEngine completed");
        }
    }

    /**
     * 启动呼叫超时任务
     */
    void startCallTimeoutTask() {
        // Not deduplicated: each call posts another copy of callTimeoutTask.
        handler.postDelayed(callTimeoutTask, callTimeoutMs);
    }

    /**
     * 存在需要持续呼叫的对象时，发送持续呼叫通知
     */
    void sendKeepCallingNotify() {
        // Guards chatInfo itself, unlike startKeepCallingTask, so the posted task can fire after
        // the session is gone without failing here.
        if (chatInfo != null && chatInfo.getIds() != null && !chatInfo.getIds().isEmpty()) {
            NIMClient.getService(AVChatService.class).sendKeepCallingNotifyToIOS(chatInfo).setCallback(new KeepCallingCallback(this));
        }
    }

    /**
     * 处理来电
     */
    public final void handleIncomingCall(ChatData info) {
        // Three outcomes: a chat id already handled is only logged; a busy phone or existing
        // session gets a BUSY control command for the new chat id with no callback, leaving the
        // current session as it is; otherwise a new callee session starts. A busy-rejected id is
        // not recorded, so a repeat gets BUSY again.
        if (info != null) {
            if (chatIds.contains(info.getChatId())) {
                LogUtil.info(tag, "chat " + info.getChatId() + " is already exist");
            } else if (phoneState != PhoneStateMonitor.PhoneState.IDLE || chatInfo != null) {
                if (chatInfo != null) {
                    LogUtil.info(tag, "current chat info = " + chatInfo.toString() + ", reject incoming call info =" + info.toString() + "as busy");
                } else {
                    LogUtil.info(tag, "reject incoming call info =" + info.toString() + " as local phone is not idle");
                }

                NIMClient.getService(AVChatService.class).sendControlCommand(info.getChatId(), AVChatControlCommand.BUSY);
            } else {
                // State is set up before observers hear of the call, so an observer may call
                // accept from onEvent.
                startSession(info);
                incoming = true;
                // Cleared because closeSession leaves the flag as a previous joinRoom set it.
                multiUserSession = false;

                NIMClient.getService(AVChatObserver.class).observeHangUpNotification(hangUpObserver, true);
                NIMClient.getService(AVChatObserver.class).observeOnlineAckNotification(onlineAckObserver, true);

                // The ringing timeout runs 45000 ms after the call arrives unless accept or hangUp
                // removes it.
                handler.postDelayed(incomingTimeoutTask, incomingTimeoutMs);

                notifyObservers(incomingCallObservers, info);

                LogUtil.info(tag, "received incoming call, chat info = " + info.toString());
            }
        }
    }

    /**
     * 处理电话状态变化
     */
    public final void notifyPhoneState(PhoneStateMonitor.PhoneState state) {
        String description = "notify phone state changed, state=" + state.name();
        LogUtil.info(tag, description);

        // Stored even with no session, so handleIncomingCall can reject calls while the phone is
        // busy.
        phoneState = state;

        if (chatInfo != null) {
            // INCOMING_CALL before the call connects hangs up with code 1 on the callee side and 2
            // on the caller side, and is ignored once connected; DIALING_IN gives 3 and
            // DIALING_OUT 4 whether connected or not. LocalHangUpCallback reports the code to
            // autoHangUpObservers.
            if (state == PhoneStateMonitor.PhoneState.INCOMING_CALL) {
                if (!remoteAccepted) {
                    // 当前未接听，拒绝响铃时来电
                    if (incoming) {
                        hangUp(new LocalHangUpCallback(1));
                    }
                    // 接听等待时对方又来电
                    else {
                        hangUp(new LocalHangUpCallback(2));
                    }
                }
            } else if (state == PhoneStateMonitor.PhoneState.DIALING_IN) {
                // 打入时挂断
                hangUp(new LocalHangUpCallback(3));
            } else if (state == PhoneStateMonitor.PhoneState.DIALING_OUT) {
                // 音视频会话建立中时，主动呼叫直接挂断
                hangUp(new LocalHangUpCallback(4));
            }
        }
    }

    @Override
    public final void accept(AVChatOptionalConfig config, AVChatCallback<Void> callback) {
        // The ringing timeout is cancelled first, even when accept then fails for lack of a
        // session or in a multi-user session.
        LogUtil.info(tag, "accept [" + Thread.currentThread().getId() + "]");

        handler.removeCallbacks(incomingTimeoutTask);

        if (ensureChatExists(callback, "current chat info is null when invoke accept")) {
            if (multiUserSession) {
                String error = "accept don't work in multi user session!";
                notifyException(callback, new RuntimeException(error));
            } else {
                // Stored for startRtcEngine; a null config is kept as null, and startRtcEngine
                // then applies no optional parameters.
                optionalConfig = config;
                NIMClient.getService(AVChatService.class).accept(chatInfo).setCallback(new AcceptCallback(this, callback));
            }
        }
    }

    @Override
    public final void ackSwitchToVideo(boolean agree, AVChatCallback<Void> callback) {
        LogUtil.info(tag, "ack switch to video [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(callback, "current chat info is null when invoke ackSwitchToVideo")) {
            if (multiUserSession) {
                String error = "multi user session not support switch mode!";
                notifyException(callback, new RuntimeException(error));
            } else {
                // agree picks the AGREE command, otherwise REJECT; the same flag goes to
                // SwitchToVideoAckCallback.
                NIMClient.getService(AVChatService.class).sendControlCommand(chatInfo.getChatId(), agree ? AVChatControlCommand.SWITCH_AUDIO_TO_VIDEO_AGREE : AVChatControlCommand.SWITCH_AUDIO_TO_VIDEO_REJECT)
                        .setCallback(new SwitchToVideoAckCallback(this, agree, callback));
            }
        }
    }

    @Override
    public final void call(String userAccount, AVChatType callType, AVChatOptionalConfig config, AVChatNotifyOption notifyOption, AVChatCallback<AVChatData> callback) {
        LogUtil.info(tag, "call [" + Thread.currentThread().getId() + "]");

        // With feature 16 off the callback fails with -10 and no session field changes.
        if (!FeatureSwitch.isEnabled(16)) {
            notifyFailed(callback, -10);
            return;
        }

        // Stored as given, possibly null, unlike joinRoom which substitutes a default; no check is
        // made for an existing session.
        optionalConfig = config;
        incoming = false;
        multiUserSession = false;

        // Kept so hangUp can abort the request before the server answers.
        callFuture = NIMClient.getService(AVChatService.class).call(userAccount, callType, notifyOption);
        callFuture.setCallback(new CallRequestCallback(this, callType, userAccount, callback));
    }

    @Override
    public final void createRoom(String roomName, String extension, AVChatCallback<AVChatChannelInfo> callback) {
        LogUtil.info(tag, "createRoom [" + Thread.currentThread().getId() + "]");

        if (!FeatureSwitch.isEnabled(16)) {
            notifyFailed(callback, -10);
            return;
        }

        // Creating a room changes no session field; it only sends the request.
        NIMClient.getService(AVChatService.class).createChannelByName(roomName, extension).setCallback(new CreateRoomCallback(this, callback));
    }

    @Override
    public final boolean enableAudienceRole(boolean useAudienceRole) {
        LogUtil.info(tag, "enable audience role [" + Thread.currentThread().getId() + "]");

        boolean success = false;

        // A null callback means a missing session is only logged.
        if (ensureChatExists(null, "current chat info is null when invoke enableAudienceRole")) {
            if (rtcEngine != null) {
                // The engine's role result is returned; false also when there is no session or
                // engine.
                success = rtcEngine.setRole(useAudienceRole ? 1 : 0);
            }
        }

        return success;
    }

    @Override
    public final AVChatParameters getParameters(AVChatParameters param) {
        LogUtil.info(tag, "get parameters [" + Thread.currentThread().getId() + "]");

        // Returns null with no engine; a null param passes null through to the engine's
        // getParameters.
        AVChatParameters requestParameters = null;
        if (rtcEngine != null) {
            requestParameters = new AVChatParameters();
            RtcParameters rtcParameters = param != null ? param.getParameters() : null;
            RtcParameters requestRtcParameters = rtcEngine.getParameters(rtcParameters);
            requestParameters.setParameters(requestRtcParameters);
        }
        return requestParameters;
    }

    @Override
    public final void hangUp(AVChatCallback<Void> callback) {
        LogUtil.info(tag, "hangUp [" + Thread.currentThread().getId() + "]");

        // Callee before connect rejects the call; caller or connected call sends a hang-up;
        // multi-user sessions get an exception because leaveRoom handles them.
        if (ensureChatExists(callback, "current chat info is null when invoke hang up")) {
            if (multiUserSession) {
                String error = "hangUp don't work in multi user session!";
                notifyException(callback, new RuntimeException(error));
            } else {
                // 未建立连接前被叫方挂断
                if (incoming && !remoteAccepted) {
                    // 取消寻呼超时任务
                    handler.removeCallbacks(incomingTimeoutTask);

                    // 被叫方挂断
                    NIMClient.getService(AVChatService.class).reject(chatInfo).setCallback(new ActionRequestCallback(callback, "reject"));
                }
                // 主叫方或已接通后挂断
                else {
                    // 如果电话还没有接通，但已经发了还未收到超时，则先abort future
                    if (callFuture != null) {
                        // Caller whose request is still pending: the future is aborted and the
                        // method returns early, so no hang-up request, no closeSession and no
                        // callback result here; LocalHangUpCallback observers are not notified on
                        // this path.
                        LogUtil.info(tag, "hang up before call has response, now abort call and hang up automatically");
                        callFuture.abort();
                        callFuture = null;

                        return;
                    }

                    // The hang-up goes out by chat id and closeSession then runs at once without
                    // waiting, so ActionRequestCallback reports the server's answer after local
                    // state is already cleared.
                    NIMClient.getService(AVChatService.class).hangUp(chatInfo.getChatId()).setCallback(new ActionRequestCallback(callback, "hang up"));
                }

                // 释放会话资源
                closeSession();
            }
        }
    }

    @Override
    public final boolean hasMultipleCameras() {
        // False when no engine exists.
        return rtcEngine != null ? rtcEngine.hasMultipleCameras() : false;
    }

    @Override
    public final boolean isAudienceRole() {
        boolean audience = false;

        LogUtil.info(tag, "is audience role [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(null, "current chat info is null when invoke isAudienceRole")) {
            if (rtcEngine != null) {
                // Role 1 counts as audience, matching enableAudienceRole.
                audience = rtcEngine.getRole() == 1;
            }
        }

        return audience;
    }

    @Override
    public final boolean isLocalAudioMuted() {
        LogUtil.info(tag, "is local audio muted [" + Thread.currentThread().getId() + "]");

        boolean muted = false;

        if (ensureChatExists(null, "current chat info is null when invoke isLocalAudioMuted")) {
            if (rtcEngine != null) {
                // False both when not muted and when there is no session or engine; callers cannot
                // tell these apart.
                muted = rtcEngine.localAudioStreamMuted();
            }
        }

        return muted;
    }

    @Override
    public final boolean isLocalRecording() {
        LogUtil.info(tag, "is local recording [" + Thread.currentThread().getId() + "]");

        boolean isRecording = false;

        if (ensureChatExists(null, "current chat info is null when invoke isLocalRecording")) {
            if (rtcEngine != null) {
                // Same false-on-absence rule as the other getters.
                isRecording = rtcEngine.isLocalRecording();
            }
        }

        return isRecording;
    }

    @Override
    public final boolean isLocalVideoMuted() {
        LogUtil.info(tag, "is local video muted [" + Thread.currentThread().getId() + "]");

        boolean muted = false;

        if (ensureChatExists(null, "current chat info is null when invoke isLocalVideoMuted")) {
            if (rtcEngine != null) {
                // False with no session or engine, as for local audio.
                muted = rtcEngine.localVideoStreamMuted();
            }
        }

        return muted;
    }

    @Override
    public final boolean isRemoteAudioMuted(String account) {
        LogUtil.info(tag, "is remote audio muted [" + Thread.currentThread().getId() + "]");

        boolean isRemoteAudioMuted = false;

        if (ensureChatExists(null, "current chat info is null when invoke isRemoteAudioMuted")) {
            // An unknown account logs an error and returns false; a null account makes findUid
            // throw NullPointerException.
            Long uid = findUid(account);
            if (uid == null) {
                String errorMessage = "isRemoteAudioMuted # account is null";
                LogUtil.error(tag, errorMessage);
            } else {
                if (rtcEngine != null) {
                    isRemoteAudioMuted = rtcEngine.remoteAudioStreamMuted(uid);
                }
            }
        }

        return isRemoteAudioMuted;
    }

    @Override
    public final boolean isRemoteVideoMuted(String account) {
        LogUtil.info(tag, "is remote video muted [" + Thread.currentThread().getId() + "]");

        boolean muted = false;

        if (ensureChatExists(null, "current chat info is null when invoke isRemoteVideoMuted")) {
            // Same uid lookup rules as isRemoteAudioMuted.
            Long uid = findUid(account);
            if (uid == null) {
                String errorMessage = "isRemoteVideoMuted # account is null";
                LogUtil.error(tag, errorMessage);
            } else {
                if (rtcEngine != null) {
                    muted = rtcEngine.remoteVideoStreamMuted(uid);
                }
            }
        }

        return muted;
    }

    @Override
    public final void joinRoom(String roomName, AVChatType callType, AVChatOptionalConfig config, AVChatCallback<AVChatData> callback) {
        LogUtil.info(tag, "joinRoom [" + Thread.currentThread().getId() + "]");

        if (!FeatureSwitch.isEnabled(16)) {
            notifyFailed(callback, -10);
            return;
        }

        // A null config is replaced so that optionalConfig.live() on the next request can be read.
        optionalConfig = config == null ? new AVChatOptionalConfig() : config;
        incoming = false;
        // This flag makes accept, hangUp and mode switches raise exceptions, and is what leaveRoom
        // requires.
        multiUserSession = true;

        // Stored in callFuture so leaveRoom can abort a join that has not been answered.
        AbortableFuture<ChatData> future = NIMClient.getService(AVChatService.class).joinChannelByName(roomName, optionalConfig.live());
        callFuture = future;

        future.setCallback(new JoinRoomCallback(this, callType, roomName, callback));
    }

    @Override
    public final void leaveRoom(AVChatCallback<Void> callback) {
        LogUtil.info(tag, "leaveRoom [" + Thread.currentThread().getId() + "]");

        // leaveRoom sends no request of its own: it aborts a pending join, closes the session
        // locally and reports success synchronously.
        if (ensureChatExists(callback, "current chat info is null when invoke hang up")) {
            if (!multiUserSession) {
                String error = "leaveChannel only work in multi user session!";
                notifyException(callback, new RuntimeException(error));
            } else {
                // 如果电话还没有接通，但已经发了还未收到超时，则先abort future
                if (callFuture != null) {
                    LogUtil.info(tag, "hang up before call has response, now abort call and hang up automatically");
                    callFuture.abort();
                    callFuture = null;
                }

                // 释放会话资源
                closeSession();

                notifySuccess(callback, null);
            }
        }
    }

    @Override
    public final void muteLocalAudio(boolean mute) {
        LogUtil.info(tag, "mute local audio [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(null, "current chat info is null when invoke muteLocalAudio")) {
            if (rtcEngine != null) {
                // The engine mutes locally first, then the peer is told through a control command
                // whose outcome is only logged, since the callback is null.
                rtcEngine.muteLocalAudioStream(mute);

                // mute true sends NOTIFY_AUDIO_OFF, false sends NOTIFY_AUDIO_ON.
                NIMClient.getService(AVChatService.class).sendControlCommand(chatInfo.getChatId(), mute ? AVChatControlCommand.NOTIFY_AUDIO_OFF : AVChatControlCommand.NOTIFY_AUDIO_ON)
                        .setCallback(new ActionRequestCallback(null, "mute local audio " + (mute ? "on" : "off")));
            }
        }
    }

    @Override
    public final void muteLocalVideo(boolean mute) {
        LogUtil.info(tag, "mute local video [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(null, "current chat info is null when invoke muteLocalVideo")) {
            if (rtcEngine != null) {
                rtcEngine.muteLocalVideoStream(mute);

                // mute true sends NOTIFY_VIDEO_OFF, false NOTIFY_VIDEO_ON; outcome only logged.
                NIMClient.getService(AVChatService.class).sendControlCommand(chatInfo.getChatId(), mute ? AVChatControlCommand.NOTIFY_VIDEO_OFF : AVChatControlCommand.NOTIFY_VIDEO_ON)
                        .setCallback(new ActionRequestCallback(null, "mute local video " + (mute ? "on" : "off")));
            }
        }
    }

    @Override
    public final void muteRemoteAudio(String account, boolean mute) {
        LogUtil.info(tag, "mute remote audio [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(null, "current chat info is null when invoke muteRemoteAudio")) {
            Long uid = findUid(account);
            if (uid == null) {
                String errorMessage = "muteRemoteAudio # account is null";
                LogUtil.error(tag, errorMessage);
            } else {
                if (rtcEngine != null) {
                    // Remote muting only changes what this engine plays; no control command is
                    // sent.
                    rtcEngine.muteRemoteAudioStream(uid, mute);
                }
            }
        }
    }

    @Override
    public final void muteRemoteVideo(String account, boolean mute) {
        LogUtil.info(tag, "mute remote video [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(null, "current chat info is null when invoke muteRemoteVideo")) {
            Long uid = findUid(account);
            if (uid == null) {
                String errorMessage = "muteRemoteVideo # account is null";
                LogUtil.error(tag, errorMessage);
            } else {
                if (rtcEngine != null) {
                    // Local engine only, as for remote audio.
                    rtcEngine.muteRemoteVideoStream(uid, mute);
                }
            }
        }
    }

    @Override
    public final void observeAVChatState(AVChatStateObserver observer, boolean on) {
        // Null observers are ignored; a duplicate add leaves two entries, and remove drops one.
        LogUtil.info(tag, "observeAVChatState->" + observer + "#" + on);
        if (observer != null) {
            if (on) {
                stateObservers.add(observer);
            } else {
                stateObservers.remove(observer);
            }
        }
    }

    @Override
    public final void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean on) {
        LogUtil.info(tag, "observeAutoHangUpForLocalPhone->" + observer + "#" + on);
        // updateObservers ignores null and removes only one copy of a duplicate.
        updateObservers(autoHangUpObservers, observer, on);
    }

    @Override
    public final void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean on) {
        LogUtil.info(tag, "observeCalleeAckNotification->" + observer + "#" + on);
        updateObservers(calleeAckObservers, observer, on);
    }

    @Override
    public final void observeControlNotification(Observer<AVChatControlEvent> observer, boolean on) {
        LogUtil.info(tag, "observeControlNotification->" + observer + "#" + on);
        updateObservers(controlObservers, observer, on);
    }

    @Override
    public final void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean on) {
        LogUtil.info(tag, "observeHangUpNotification->" + observer + "#" + on);
        updateObservers(hangUpObservers, observer, on);
    }

    @Override
    public final void observeIncomingCall(Observer<AVChatData> observer, boolean on) {
        LogUtil.info(tag, "observeIncomingCall->" + observer + "#" + on);
        updateObservers(incomingCallObservers, observer, on);
    }

    @Override
    public final void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean on) {
        LogUtil.info(tag, "observeOnlineAckNotification->" + observer + "#" + on);
        updateObservers(onlineAckObservers, observer, on);
    }

    @Override
    public final void observeTimeoutNotification(Observer<AVChatTimeOutEvent> observer, boolean on) {
        LogUtil.info(tag, "observeTimeoutNotification->" + observer + "#" + on);
        updateObservers(timeoutObservers, observer, on);
    }

    @Override
    public final boolean pauseAudioMixing() {
        LogUtil.info(tag, "pause audio mixing [" + Thread.currentThread().getId() + "]");

        boolean success = false;
        if (rtcEngine != null) {
            success = rtcEngine.pauseAudioMixing();
        }

        return success;
    }

    @Override
    public final void requestSwitchToAudio(AVChatCallback<Void> callback) {
        LogUtil.info(tag, "request switch to audio [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(callback, "current chat info is null when invoke requestSwitchToAudio")) {
            if (multiUserSession) {
                String error = "multi user session not support switch mode!";
                notifyException(callback, new RuntimeException(error));
            } else {
                NIMClient.getService(AVChatService.class).sendControlCommand(chatInfo.getChatId(), AVChatControlCommand.SWITCH_VIDEO_TO_AUDIO)
                        .setCallback(new SwitchToAudioCallback(this, callback));
            }
        }
    }

    @Override
    public final void requestSwitchToVideo(AVChatCallback<Void> callback) {
        LogUtil.info(tag, "request switch to video [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(callback, "current chat info is null when invoke requestSwitchToVideo")) {
            if (multiUserSession) {
                String error = "multi user session not support switch mode!";
                notifyException(callback, new RuntimeException(error));
            } else {
                NIMClient.getService(AVChatService.class).sendControlCommand(chatInfo.getChatId(), AVChatControlCommand.SWITCH_AUDIO_TO_VIDEO)
                        .setCallback(new ActionRequestCallback(callback, "request switch to video"));
            }
        }
    }

    @Override
    public final boolean resumeAudioMixing() {
        LogUtil.info(tag, "resume audio mixing [" + Thread.currentThread().getId() + "]");

        boolean success = false;
        if (rtcEngine != null) {
            success = rtcEngine.resumeAudioMixing();
        }

        return success;
    }

    @Override
    public final void setParameter(String key, Object value) {
        LogUtil.info(tag, "set parameter [" + Thread.currentThread().getId() + "]");

        // Unlike most methods this throws RuntimeException when no engine exists, so callers must
        // set parameters after the engine is created.
        RtcParameters parameters = new RtcParameters();
        parameters.setObject(key, value);
        if (rtcEngine == null) {
            throw new RuntimeException("NRTC not running");
        }
        rtcEngine.setParameters(parameters);
    }

    @Override
    public final void setParameters(AVChatParameters parameter) {
        LogUtil.info(tag, "set parameters [" + Thread.currentThread().getId() + "]");

        if (rtcEngine == null) {
            throw new RuntimeException("NRTC not running");
        }
        // A null parameter throws NullPointerException on getParameters.
        rtcEngine.setParameters(parameter.getParameters());
    }

    @Override
    public final void setSpeaker(boolean enabled) {
        LogUtil.info(tag, "set speaker [" + Thread.currentThread().getId() + "]");

        if (rtcEngine != null) {
            rtcEngine.setSpeakerOn(enabled);
        }
    }

    @Override
    public final boolean setupVideoRender(String account, AVChatVideoRender render, boolean mirror, int zOrder) {
        LogUtil.info(tag, "setup video render [" + Thread.currentThread().getId() + "]");

        // true means only that an engine exists and the account has a uid; the result of
        // setupVideoCanvas is not checked.
        boolean success = false;

        if (rtcEngine == null) {
            LogUtil.error(tag, "setupVideoRender error: engine is null");
        } else if (findUid(account) == null) {
            LogUtil.error(tag, "setupVideoRender error: find account is null");
        } else {
            RtcVideoCanvasConfig config = new RtcVideoCanvasConfig(render, findUid(account), mirror, zOrder);
            if (rtcEngine != null) {
                rtcEngine.setupVideoCanvas(config);
            }
            success = true;
        }

        return success;
    }

    @Override
    public final boolean speakerEnabled() {
        LogUtil.info(tag, "speaker enabled [" + Thread.currentThread().getId() + "]");

        // False with no engine, so it also means the speaker state is unknown.
        if (rtcEngine == null) {
            return false;
        }
        return rtcEngine.isSpeakerOn();
    }

    @Override
    public final boolean startAudioMixing(String filePath, boolean sendEnable, boolean playbackEnable, int loop, float localVolume) {
        LogUtil.info(tag, "start audio mixing [" + Thread.currentThread().getId() + "]");

        boolean success = false;
        if (rtcEngine != null) {
            // Arguments pass straight to the engine; false when no engine.
            success = rtcEngine.startAudioMixing(filePath, sendEnable, playbackEnable, loop, localVolume);
        }

        return success;
    }

    @Override
    public final boolean startLive() {
        LogUtil.info(tag, "start live [" + Thread.currentThread().getId() + "]");

        boolean success = false;
        if (rtcEngine != null) {
            // False with no engine.
            success = rtcEngine.startLive();
        }

        return success;
    }

    @Override
    public final boolean startLocalRecord() {
        LogUtil.info(tag, "start local record [" + Thread.currentThread().getId() + "]");

        boolean success = false;

        // NOTIFY_RECORD_START is sent only when the engine reports recording started, which
        // implies chatInfo was non-null.
        if (ensureChatExists(null, "current chat info is null when invoke startLocalRecord")) {
            if (rtcEngine != null) {
                success = rtcEngine.startLocalRecording();
            }
        }

        if (success) {
            NIMClient.getService(AVChatService.class).sendControlCommand(chatInfo.getChatId(), AVChatControlCommand.NOTIFY_RECORD_START);
        }

        return success;
    }

    @Override
    public final boolean stopAudioMixing() {
        LogUtil.info(tag, "stop audio mixing [" + Thread.currentThread().getId() + "]");

        boolean success = false;
        if (rtcEngine != null) {
            // False with no engine.
            success = rtcEngine.stopAudioMixing();
        }

        return success;
    }

    @Override
    public final boolean stopLive() {
        LogUtil.info(tag, "stop live [" + Thread.currentThread().getId() + "]");

        boolean success = false;
        if (rtcEngine != null) {
            // False with no engine.
            success = rtcEngine.stopLive();
        }

        return success;
    }

    @Override
    public final boolean stopLocalRecord() {
        LogUtil.info(tag, "stop local record [" + Thread.currentThread().getId() + "]");

        boolean success = false;

        if (ensureChatExists(null, "current chat info is null when invoke stopLocalRecord")) {
            if (rtcEngine != null) {
                // Succeeds only if recording was in progress; the engine's stop result is not
                // read, and only then is NOTIFY_RECORD_STOP sent.
                if (rtcEngine.isLocalRecording()) {
                    rtcEngine.stopLocalRecording();
                    success = true;
                }
            }
        }

        if (success) {
            NIMClient.getService(AVChatService.class).sendControlCommand(chatInfo.getChatId(), AVChatControlCommand.NOTIFY_RECORD_STOP);
        }

        return success;
    }

    @Override
    public final void switchCamera() {
        LogUtil.info(tag, "switch camera [" + Thread.currentThread().getId() + "]");

        if (ensureChatExists(null, "current chat info is null when invoke switchCamera")) {
            if (rtcEngine != null) {
                // No-op without a session or engine.
                rtcEngine.switchCamera();
            }
        }
    }

    @Override
    public final boolean takeSnapshot(String account) {
        LogUtil.info(tag, "take snapshot [" + Thread.currentThread().getId() + "]");

        boolean isTakeSnapShot = false;

        if (ensureChatExists(null, "current chat info is null when invoke takeSnapshot")) {
            Long uid = findUid(account);
            if (uid == null) {
                String errorMessage = "takeSnapshot # account is null";
                LogUtil.error(tag, errorMessage);
            } else {
                if (rtcEngine != null) {
                    // Unknown account logs and returns false; a null account throws from findUid.
                    isTakeSnapShot = rtcEngine.takeSnapshot(uid);
                }
            }
        }

        return isTakeSnapShot;
    }

    /**
     * Adapts a signalling RequestCallback to an optional AVChatCallback<Void>: each outcome is
     * forwarded, success always with null, and logged with the description unless it is empty.
     */
    private final class ActionRequestCallback implements RequestCallback {

        private AVChatCallback<Void> callback;

        private String description;

        public ActionRequestCallback(AVChatCallback<Void> callback, String description) {
            this.callback = callback;
            this.description = description;
        }

        @Override
        public final void onException(Throwable exception) {
            // notifyException tolerates a null callback, so fire-and-forget requests only log.
            AVChatManagerImpl.notifyException(callback, exception);

            if (!TextUtils.isEmpty(description)) {
                LogUtil.info(tag, description + " throws exception, e=" + exception.getMessage());
            }
        }

        @Override
        public final void onFailed(int code) {
            // The server's failure code is forwarded unchanged.
            AVChatManagerImpl.notifyFailed(callback, code);

            if (!TextUtils.isEmpty(description)) {
                LogUtil.error(tag, description + " failed, code=" + code);
            }
        }

        @Override
        public final void onSuccess(Object param) {
            AVChatManagerImpl.notifySuccess(callback, null);

            if (!TextUtils.isEmpty(description)) {
                LogUtil.info(tag, description + " success");
            }
        }
    }

    /**
     * Turns the result of an automatic hangUp into an Integer for autoHangUpObservers: for reason
     * 3 (DIALING_IN), success sends 3, failure -3 and exception 0.
     */
    private final class LocalHangUpCallback implements AVChatCallback {

        private int code;

        private String description;

        public LocalHangUpCallback(int code) {
            this.code = code;
            // The description is fixed and non-empty, so an exception is always logged.
            this.description = "handle local call";
        }

        @Override
        public final void onException(Throwable exception) {
            // 0 stands for an exception, including the one hangUp raises in a multi-user session.
            notifyObservers(autoHangUpObservers, 0);

            if (!TextUtils.isEmpty(description)) {
                LogUtil.info(tag, description + " throws exception, e=" + exception.getMessage());
            }
        }

        @Override
        public final void onFailed(int errorCode) {
            // The server's errorCode is dropped; observers get the negated reason, e.g. 2 becomes
            // -2.
            notifyObservers(autoHangUpObservers, code * -1);
        }

        @Override
        public final void onSuccess(Object param) {
            // Success passes the reason code unchanged.
            notifyObservers(autoHangUpObservers, code);
        }
    }
}
