package com.netease.snailread.push;

/**
 * 消息页用的推送数据：设置开关与提醒页、通知提示两个计数，都取自 PushConfig。
 */
public class PushDataManager {
    private static final PushDataManager instance = new PushDataManager();

    public static PushDataManager getInstance() {
        return instance;
    }

    public static boolean isNotifyEnabled() {
        return PushConfig.isNotifyEnabled();
    }

    public static boolean isSoundEnabled() {
        return PushConfig.isSoundEnabled();
    }

    public static boolean isVibrateEnabled() {
        return PushConfig.isVibrateEnabled();
    }

    public static boolean isBadgeEnabled() {
        return PushConfig.isBadgeEnabled();
    }

    public int getPageCount() {
        return PushConfig.getInstance().getPageCount();
    }

    public int getTipCount() {
        return PushConfig.getInstance().getTipCount();
    }

    public void resetPage() {
        PushConfig.getInstance().resetPage();
    }

    public void resetTip() {
        PushConfig.getInstance().resetTip();
    }
}
