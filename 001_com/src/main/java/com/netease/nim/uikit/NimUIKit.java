package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息界面组件的入口：初始化、当前账号、用户资料、消息项的 ViewHolder 注册、打开会话。
 * 消息项按扩展字段 "type" 选 ViewHolder，没有注册的用文本项。
 */
public final class NimUIKit {
    public static final String EXTENSION_TYPE = "type";

    private static Context context;
    private static UserInfoProvider userInfoProvider;
    private static LocationProvider locationProvider;
    private static String account;
    private static MaCallback maCallback;
    private static final Map<String, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    /**
     * 统计回调：界面上的操作交给应用记录
     */
    public interface MaCallback {
        void onEvent(String eventId, String... params);
    }

    public static void init(Context ctx, UserInfoProvider infoProvider, LocationProvider location, String storageRoot) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        userInfoProvider = infoProvider;
        locationProvider = location;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String value) {
        account = value;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setMaCallback(MaCallback callback) {
        maCallback = callback;
    }

    public static MaCallback getMaCallback() {
        return maCallback;
    }

    /**
     * 显示名：有资料时为资料中的名字，否则为账号
     */
    public static String getDisplayName(String account) {
        UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(account);
        return info != null && info.getName() != null ? info.getName() : account;
    }

    public static void registerMsgItemViewHolder(String type, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(type, viewHolder);
    }

    public static Class<? extends MsgViewHolderBase> getViewHolderClass(IMMessage message) {
        Object type = message.getRemoteExtension() == null ? null : message.getRemoteExtension().get(EXTENSION_TYPE);
        Class<? extends MsgViewHolderBase> clazz = type == null ? null : viewHolders.get(type.toString());
        return clazz != null ? clazz : MsgViewHolderText.class;
    }

    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(P2PMessageActivity.EXTRA_ACCOUNT, account);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
