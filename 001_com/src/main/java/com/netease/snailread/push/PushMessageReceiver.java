package com.netease.snailread.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收推送服务转来的消息（广播的 action 为 "域_G7"，extra "message" 为消息的 JSON 数组）。
 * 每条消息的 "content" 是 JSON：title、text、url（应用内链接），type 为 "tip" 的计入通知提示，
 * 其余计入提醒页。通知打开时，点击通知进入首页并打开链接（HomeMainActivity 的 "url_scheme"）。
 */
public class PushMessageReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "push";
    static final String EXTRA_URL_SCHEME = "url_scheme";
    static final String HOME_ACTIVITY = "com.netease.snailread.activity.HomeMainActivity";

    private static Context appContext;
    private static int nextNotificationId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context.getApplicationContext();
        String message = intent.getStringExtra("message");
        if (TextUtils.isEmpty(message) || !message.startsWith("[")) {
            return;
        }
        try {
            JSONArray array = new JSONArray(message);
            for (int i = 0; i < array.length(); i++) {
                handleMessage(context, array.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleMessage(Context context, JSONObject item) throws JSONException {
        String text = item.optString("content", null);
        JSONObject content = text == null ? new JSONObject() : new JSONObject(text);
        if ("tip".equals(content.optString("type"))) {
            PushConfig.getInstance().addTipCount(1);
        } else {
            PushConfig.getInstance().addPageCount(1);
        }
        if (PushConfig.isNotifyEnabled()) {
            showNotification(context, content.optString("title"), content.optString("text"), content.optString("url", null));
        }
    }

    private static void showNotification(Context context, String title, String text, String url) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent open = new Intent();
        open.setClassName(context, HOME_ACTIVITY);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!TextUtils.isEmpty(url)) {
            open.putExtra(EXTRA_URL_SCHEME, url);
        }
        int id = nextNotificationId++;
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int defaults = 0;
        if (PushConfig.isSoundEnabled()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (PushConfig.isVibrateEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
    }

    /**
     * 清除所有推送通知（登出时）
     */
    public static void cancelAllNotification() {
        Context context = appContext;
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
        }
    }
}
