/*
 * Application entry point that wires up the app's SDKs when the process starts. onCreate stores
 * the singleton and initializes the messaging client and reader SDK in every process. Only in the
 * main process does it register the activity tracker and start the remaining modules. The login
 * and sync observers held here are registered with the messaging client during module setup and
 * keep state such as loggedIn current. restartApp tears everything down on a worker thread and
 * schedules a restart on the calling thread two seconds later.
 */
package com.netease.snailread;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.netease.commonreader.Logger;
import com.netease.commonreader.ReaderSdk;
import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapCache;
import com.netease.log.LogWriter;
import com.netease.loginapi.URSdk;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;
import com.netease.snailread.activity.MessageCenterActivity;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.im.ImUiInitializer;
import com.netease.snailread.im.NimCallbackImpl;
import com.netease.snailread.userinfo.UserInfoProviderImpl;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.PushHelper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.misc.CrashReporter;
import com.netease.snailread.wxapi.ShareResultListener;
import com.netease.update.UpdateChecker;
import com.netease.wakeup.WakeUpManager;
import com.netease.wm.sharekit.ShareKit;

import java.util.List;

public class SrApp extends MultiDexApplication {
    /**
     * Assigned in onCreate; getInstance throws until then.
     */
    static SrApp instance;
    /**
     * Null when the running-process list is unavailable or has no entry for this pid, and
     * isMainProcess treats null as the main process.
     */
    private String processName;

    private UserInfoProvider userInfoProvider = new UserInfoProviderImpl();
    private Observer<StatusCode> statusObserver = new LoginStatusObserver(this);
    private Observer<LoginSyncStatus> syncStatusObserver = new SyncStatusObserver();
    private Logger logBridge = new LogBridge();

    /**
     * Written by LoginStatusObserver on each online-status event and read through isLoggedIn.
     */
    boolean loggedIn = false;

    public static SrApp getInstance() {
        if (instance == null) {
            throw new NullPointerException("app not create should be terminated!");
        }
        return instance;
    }

    @SuppressLint("NewApi")
    private void initActivityTracker() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        if (tracker != null) {
            registerActivityLifecycleCallbacks(tracker);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initNimClient, which reaches buildSdkOptions through getInstance and
        // would otherwise throw.
        instance = this;
        processName = getProcessName(this, Process.myPid());

        initNimClient();

        ReaderSdk.init(this);
        ReaderSdk.setLogger(logBridge);
        // Secondary processes skip the tracker, logging, push, IM UI, skin, wake-up, sharing and
        // update settings.
        if (isMainProcess()) {
            initActivityTracker();
            initModules();

            UpdateChecker.setDebug(false);
            UpdateChecker.setTestServer(false);
        }
    }

    @Override
    public void onLowMemory() {
        // Other processes leave the bitmap cache untouched.
        if (isMainProcess()) {
            BitmapCache.getInstance().clearMemory();
        }
        super.onLowMemory();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears the bitmap cache at every trim level, not only at the more severe ones.
        if (isMainProcess()) {
            BitmapCache.getInstance().clearMemory();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initNimClient() {
        NIMClient.init(this, null, getInstance().buildSdkOptions());
    }

    public void restartApp() {
        StatisUtil.quit();
        ShutdownTask shutdownTask = new ShutdownTask();
        // The restart is not tied to shutdown finishing; it fires after the fixed 2000 ms delay.
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Thread(shutdownTask).start();
        new Handler().postDelayed(new DelayedRestartTask(this), 2000L);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private boolean isMainProcess() {
        // A failed process lookup counts as the main process, so module setup still runs.
        return processName == null || processName.equals(this.getPackageName());
    }

    /**
     * Scans the running processes for a matching pid. Returns null if the list is unavailable or
     * nothing matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public SDKOptions buildSdkOptions() {
        SDKOptions options = new SDKOptions();

        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MessageCenterActivity.class; // 点击通知栏跳转到该Activity
        // The test is strictly greater, so API 21 still gets the regular icon and API 22 and above
        // get the transparent one.
        config.notificationSmallIconId = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? R.drawable.notification_logo_trans_ic : R.drawable.notification_logo_ic;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        // The LED blinks 1000 ms on and 1000 ms off.
        config.ledOnMs = 1000;
        config.ledOffMs = 1000;
        // 通知铃声的uri字符串
        config.notificationSound = "android.resource://com.netease.snailread/raw/msg";

        options.statusBarNotificationConfig = config;
        // The same provider instance is later passed to NimUIKit.init, so both draw user info from
        // one source.
        options.userInfoProvider = userInfoProvider;
        // 配置保存图片，文件，log等数据的目录
        options.sdkStorageRootPath = CacheManager.getNimPath();
        return options;
    }

    public UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public Observer<StatusCode> getStatusObserver() {
        return statusObserver;
    }

    public Observer<LoginSyncStatus> getSyncStatusObserver() {
        return syncStatusObserver;
    }

    private void initModules() {

        initUrSdk();

        LogWriter.init(getPackageName());
        LogWriter.start();

        DeviceNetworkUtil.refreshNetworkState(this);

        initPush();

        initAnalytics();

        // Called only to create the singleton at startup.
        ReadTimeManager.getInstance();

        // A failure in IM UI setup is printed and swallowed, so skin, wake-up and share setup
        // still run.
        try {
            initNimUiKit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SkinManager.getInstance().init(this);

        WakeUpManager.start(this);

        initShareKit();
    }

    /**
     * Relies on initNimClient having run in onCreate, since it uses NIMClient services.
     * Notifications are switched on only when both the notify and badge settings are enabled. Both
     * status observers are registered with the flag set to true.
     */
    private void initNimUiKit() {
        NimUIKit.init(this, getInstance().getUserInfoProvider(), null, CacheManager.getNimPath());
        ImUiInitializer.init();

        // 通知开关
        NIMClient.toggleNotification(PushConfig.isNotifyEnabled() && PushConfig.isBadgeEnabled());
        // 注册在线状态变化观察者
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(getInstance().getStatusObserver(), true);
        // 注册云信同步完成状态
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(getInstance().getSyncStatusObserver(), true);

        // 注册监听
        NimUIKit.setMaCallback(NimCallbackImpl.getInstance());
        // 通知回调
        NIMPushClient.registerMixPushMessageHandler(new NotificationClickHandler());
    }

    private void initUrSdk() {
        URSdk.createAPI(this,
                "YOUR_URS_PRODUCT_ID",   // appKey
                "YOUR_URS_RSA_PUBLIC_KEY", // RSA公钥
                "YOUR_URS_RSA_PRIVATE_KEY" // RSA私钥
        );
        // The scope list and redirect URL here are repeated in initShareKit, so change both
        // together.
        URSOauth.setup(
                new WXAuthConfig("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET"),
                new SinaWeiboAuthConfig("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write",
                        "https://api.weibo.com/oauth2/default.html")
        );
    }

    private void initPush() {
        PushHelper.getInstance().initPushService();
        // initPushService always runs, but account binding for push happens only when
        // notifications are enabled.
        if (PushConfig.isNotifyEnabled()) {
            Log.d("PUSH", "init Push bind");
            PushHelper.getInstance().syncAccount(null);
        }
    }

    private void initShareKit() {
        ShareKit.registerWechat(this, "YOUR_WECHAT_APP_ID");
        // Uses the same redirect URL and scope list as the OAuth config in initUrSdk.
        ShareKit.registerWeibo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ShareKit.setCallback(new ShareResultListener());
    }

    private void initAnalytics() {
        CrashReporter.init(this);
    }

}
