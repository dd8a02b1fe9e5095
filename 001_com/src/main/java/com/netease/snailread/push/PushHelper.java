package com.netease.snailread.push;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.netease.common.AppContext;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.utils.Utils;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.AuthToken;
import com.netease.snailread.prefs.AppPreferences;

import org.json.JSONObject;

/**
 * 应用与推送服务之间：启动/停止推送服务，接收推送消息（PushMessageReceiver），
 * 把当前用户绑定到推送账号（用服务器签发的签名）或解除绑定。已绑定的账号保存在 "push_config" 设置中。
 */
public class PushHelper {
    static final String KEY_BOUND_ACCOUNT = "bound_account";

    /**
     * 绑定的结果；没有可用的签名、需要先向服务器取签名时 onSkipped
     */
    public interface PushCallback {
        void onBindResult(boolean success);

        void onSkipped();
    }

    private static PushHelper instance;

    private final Context context;
    private PushMessageReceiver receiver;

    PushHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushHelper getInstance() {
        if (instance == null) {
            instance = new PushHelper(AppContext.getContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return PushConfig.prefs();
    }

    private ServiceManager manager() {
        return ServiceManager.getInstance();
    }

    /**
     * 初始化并启动推送服务，开始接收本应用域的推送消息
     */
    public synchronized void initPushService() {
        manager().init(context);
        manager().startService(context);
        if (receiver == null) {
            receiver = new PushMessageReceiver();
            context.registerReceiver(receiver, new IntentFilter(manager().getDomain() + "_G7"));
        }
    }

    public synchronized void shutdown() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiver = null;
        }
        manager().removeEventHandler(context);
        try {
            manager().unboundService(context);
        } catch (Exception ignored) {
        }
    }

    public void restartPushService() {
        shutdown();
        initPushService();
    }

    String getBoundAccount() {
        return prefs().getString(KEY_BOUND_ACCOUNT, null);
    }

    private static String currentUserAccount() {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn() || session.getUserInfo() == null) {
            return null;
        }
        return String.valueOf(session.getUserInfo().getUserId());
    }

    public boolean isBoundToCurrentUser() {
        String user = currentUserAccount();
        return user != null && user.equals(getBoundAccount());
    }

    public void requestBindState(PushCallback callback) {
        if (isBoundToCurrentUser()) {
            callback.onBindResult(true);
        } else {
            callback.onSkipped();
        }
    }

    /**
     * 让推送账号跟上当前登录用户：未登录时解绑；已绑定时直接成功；有当前用户未过期的签名时用它绑定；否则跳过
     */
    public void syncAccount(PushCallback callback) {
        String user = currentUserAccount();
        if (user == null) {
            unbindAccount();
            if (callback != null) {
                callback.onSkipped();
            }
            return;
        }
        if (isBoundToCurrentUser()) {
            if (callback != null) {
                callback.onBindResult(true);
            }
            return;
        }
        AuthToken token = AppPreferences.getPushAccountInfo();
        if (token != null && !token.isExpired() && user.equals(String.valueOf(token.getAccount()))) {
            bindWithSign(token, callback);
        } else if (callback != null) {
            callback.onSkipped();
        }
    }

    /**
     * 用服务器签发的签名把账号绑定到本应用域；应答的 code 为 200 时成功
     */
    public void bindWithSign(final AuthToken token, final PushCallback callback) {
        final String account = String.valueOf(token.getAccount());
        ServiceManager manager = manager();
        manager.bindAccount(context, account, manager.getDomain(), manager.getProperty("NETEASE_SDK_KEY"),
                token.getNonce(), token.getSignature(), context.getPackageName(),
                String.valueOf(Utils.getServiceVersion(context)), true, null,
                new EventHandler() {
                    @Override
                    public void processEvent(Event event) {
                        boolean success = codeOf(event.getMessage()) == 200;
                        if (success) {
                            prefs().edit().putString(KEY_BOUND_ACCOUNT, account).apply();
                            AppPreferences.setPushAccountInfo(token);
                        }
                        if (callback != null) {
                            callback.onBindResult(success);
                        }
                    }
                });
    }

    /**
     * 解除已绑定的推送账号
     */
    public void unbindAccount() {
        String account = getBoundAccount();
        if (account == null) {
            return;
        }
        prefs().edit().remove(KEY_BOUND_ACCOUNT).apply();
        AppPreferences.setPushAccountInfo(null);
        manager().cancelBind(context, manager().getDomain(), account, new EventHandler() {
            @Override
            public void processEvent(Event event) {
            }
        });
    }

    static int codeOf(String message) {
        try {
            return new JSONObject(message).optInt("code", -1);
        } catch (Exception e) {
            return -1;
        }
    }
}
