package com.netease.nimlib.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.ArrayList;

/**
 * 收到消息时的状态栏通知（通知开关打开且配置了 StatusBarNotificationConfig 时）：
 * 点击进入 notificationEntrance，并以 EXTRA_NOTIFY_CONTENT 带上这些消息。
 */
public final class MessageNotifier {
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    static final String CHANNEL_ID = "nim_message";
    static final int NOTIFICATION_ID = 0x4e494d;

    public static void notifyMessages(ArrayList<IMMessage> messages) {
        Context context = SdkRuntime.getContext();
        SDKOptions options = SdkRuntime.getOptions();
        if (context == null || messages.isEmpty() || !SdkRuntime.isNotificationEnabled()
                || options == null || options.statusBarNotificationConfig == null
                || options.statusBarNotificationConfig.notificationEntrance == null) {
            return;
        }
        StatusBarNotificationConfig config = options.statusBarNotificationConfig;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        IMMessage last = messages.get(messages.size() - 1);
        String title = last.getFromAccount();
        UserInfoProvider provider = options.userInfoProvider;
        if (provider != null) {
            String name = provider.getDisplayNameForMessageNotifier(last.getFromAccount(), last.getSessionId(), last.getSessionType());
            if (name != null) {
                title = name;
            }
        }
        Intent intent = new Intent(context, config.notificationEntrance);
        intent.putExtra(EXTRA_NOTIFY_CONTENT, messages);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title)
                .setContentText(last.getContent())
                .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId : android.R.drawable.stat_notify_chat)
                .setAutoCancel(true)
                .setContentIntent(pending);
        if (config.ledARGB != -1 && config.ledOnMs > 0 && config.ledOffMs > 0) {
            builder.setLights(config.ledARGB == 0 ? Color.GREEN : config.ledARGB, config.ledOnMs, config.ledOffMs);
        }
        if (config.notificationSound != null) {
            builder.setSound(Uri.parse(config.notificationSound));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
