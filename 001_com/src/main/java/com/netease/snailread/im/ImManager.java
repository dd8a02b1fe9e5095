package com.netease.snailread.im;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.snailread.listener.IntListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信（云信）在应用中的状态：登录后数据是否同步完成、总未读数，以及未读数变化的监听。
 * 同步完成（markSynced）后开始观察最近联系人，每次变化把新的总未读数告诉监听者。
 */
public final class ImManager {
    /** 官方客服账号，新会话（如求书）发往这里 */
    public static final String SERVICE_ACCOUNT = "FEEDBACK_ACCOUNT_ID_PLACEHOLDER";

    private static final List<IntListener> listeners = new ArrayList<>();
    private static boolean synced = false;
    private static OnNimSyncCompletedListener syncCompletedListener;
    private static boolean observing = false;

    /**
     * 云信数据同步完成的一次性通知
     */
    public interface OnNimSyncCompletedListener {
        void onSyncCompleted();
    }

    private static final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> contacts) {
            notifyUnreadCount();
        }
    };

    public static synchronized void addListener(IntListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(IntListener listener) {
        listeners.remove(listener);
    }

    public static void setOnNimSyncCompletedListener(OnNimSyncCompletedListener listener) {
        syncCompletedListener = listener;
    }

    public static boolean isSynced() {
        return synced;
    }

    /**
     * 登录后的数据同步完成：开始观察未读数，通知等待同步的监听者
     */
    public static void markSynced() {
        synced = true;
        register();
        OnNimSyncCompletedListener listener = syncCompletedListener;
        if (listener != null) {
            listener.onSyncCompleted();
        }
        notifyUnreadCount();
    }

    private static void register() {
        if (!observing) {
            observing = true;
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        }
    }

    /**
     * 停止观察（首页销毁时），同步状态复位
     */
    public static void unregister() {
        if (observing) {
            observing = false;
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        }
        synced = false;
    }

    /**
     * 私信总未读数；未同步完成时为 0
     */
    public static int getUnreadCount() {
        if (!synced) {
            return 0;
        }
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    static void notifyUnreadCount() {
        int count = getUnreadCount();
        List<IntListener> copy;
        synchronized (ImManager.class) {
            copy = new ArrayList<>(listeners);
        }
        for (IntListener listener : copy) {
            listener.onChanged(count);
        }
    }

    public static void startSession(Context context, String account) {
        ChatHelper.startSession(context, account);
    }

    /**
     * 与官方客服开始会话
     */
    public static void startNewSession(Context context) {
        ChatHelper.startSession(context, SERVICE_ACCOUNT);
    }
}
