package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.LibraryLoader;
import com.netease.loginapi.util.LogDump;
import com.netease.loginapi.util.Trace;

import java.util.HashMap;

/**
 * SDK核心内部类
 *
 */
class SdkCore {

    public static final String MODULE_NAME = "ursandroidcore";

    /**
     * Static, so it outlives the instance being cleared in destroy().
     */
    private static boolean destroyed = false;

    private static SdkCore instance = new SdkCore();

    private Context appContext;

    private final HashMap<String, URSdkCapability> capabilities = new
            HashMap<String, URSdkCapability>();

    private final HashMap<String, Object> extras = new HashMap<String, Object>();

    private KeyManager keyManager;

    /**
     * Throws once destroy() has run, until createAPI runs again, and otherwise creates the instance
     * lazily when it is null.
     */
    public static SdkCore getInstance() {
        if (destroyed) {
            throw new RuntimeException("SDK已被销毁，请重新对SDK进行初始化操作。若APP未完全退出则建议调用SDK的quit()方法");
        }

        if (null == instance) {
            instance = new SdkCore();
        }

        return instance;
    }

    /**
     * For createAPI: clears the destroyed flag first, since init() itself reaches the instance
     * through getInstance().
     */
    static SdkCore getInstanceForInit() {
        destroyed = false;
        return getInstance();
    }

    /**
     * A release failure in one capability does not stop the others from being released.
     */
    private void releaseCapabilities() {
        for (URSdkCapability capability : capabilities.values()) {
            try {
                capability.release();
            } catch (URSdkCapability.URSCapabilityException ignored) {
                //ignored
            }
        }
    }

    @SuppressWarnings("unchecked")
    <T> T getCapability(String name) {
        return (T) this.capabilities.get(name);
    }

    public void init(Context context, String product,
                     String serverKey, String clientKey) throws SDKInitException {

        if (context == null) {
            throw new SDKInitException("无法创建SDK[Context为空]");
        }
        // All three values must be non-empty, and this is checked before any state changes. The
        // message includes the values passed, with a non-empty client key masked.
        if (!Commons.notEmpty(product, serverKey, clientKey)) {
            throw new SDKInitException(String.format("无法创建SDK[关键参数为空 product:%s,"
                    + " serverPubKey:%s, clientPrivateKey:%s]", product, serverKey,
                    (clientKey == null || clientKey.isEmpty()) ? clientKey : "******"));
        }

        try {
            // Keeps the application context so that a passed Activity is not retained.
            this.appContext = context.getApplicationContext();

            // Must precede KeyManager, whose initializer calls NELoginJni.
            LibraryLoader.load(context, MODULE_NAME);

            keyManager = new KeyManager();
            keyManager.init(context, serverKey);

            // Store the product info only if none is stored yet
            if (NEConfig.getProduct() == null) {
                NEConfig.setProduct(product);
                NEConfig.setURSServerPublicKey(serverKey);
                NEConfig.setURSClientPrivateKey(clientKey);
            }

            // Remove the dumped log when id or key is missing
            if (!Commons.notEmpty(NEConfig.getId(),NEConfig.getKey())) {
                Trace.p(this.getClass(), "Id or key is empty, remove log");
                LogDump.of(context).remove();
            }
        } catch (SDKInitException e) {
            // SDKInitException passes through unwrapped. Anything else, including Errors, is
            // wrapped.
            throw e;
        } catch (Throwable e) {
            throw new SDKInitException("Sdk init failed:" + e.getMessage(), e);
        }
        destroyed = false;
    }

    /**
     * Runs setup before storing the capability, so one whose setup throws is not registered. Null
     * is ignored. The same name replaces the earlier entry without releasing it.
     */
    void registerCapability(URSdkCapability capability) {
        URSdkEnv env = new URSdkEnv(getContext());
        if (capability != null) {
            capability.setup(env);
            capabilities.put(capability.getName(), capability);
        }
    }

    /**
     * 当前SDK实例的上下文实例
     *
     * @return 上下文实例
     */
    public Context getContext() {
        return appContext;
    }

    /**
     * Requires init() to have run, since keyManager is null before.
     */
    String getSecret() {
        return keyManager.getSecret();
    }

    void destroy() {
        releaseCapabilities();
        // 关闭日志Dump系统
        LogDump.of(getContext()).stop();
        destroyed = true;
        instance = null;
    }
}
