package com.netease.nimlib.sdk;

import android.app.Activity;

/**
 * 状态栏通知的配置：点击跳转的 Activity、图标、呼吸灯和铃声。
 */
public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;

    public int notificationSmallIconId;

    public int ledARGB = -1;

    public int ledOnMs = -1;

    public int ledOffMs = -1;

    public String notificationSound;

    public boolean ring = true;

    public boolean vibrate = true;
}
