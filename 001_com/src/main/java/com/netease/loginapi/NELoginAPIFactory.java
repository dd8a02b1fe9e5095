package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.image.Image;

/**
 * URSdk extends this class, so these static methods are reachable through URSdk too.
 */
@Deprecated
public class NELoginAPIFactory {

    /**
     * Protected so that URSdk can subclass it. All members are static.
     */
    protected NELoginAPIFactory() {
    }

	/**
	 * 初始化SDK
     *
	 * @param product    产品名
	 * @param serverKey  服务端公钥
	 * @param clientKey  客户端私钥
	 * @param context   应用context
	 * @throws SDKInitException SDK初始化时内部错误异常
	 * @see URSdk#attach(URSAPICallback)
	 */
	public static void createAPI(Context context, String product,
                                 String serverKey, String clientKey) throws SDKInitException {
        SdkCore.getInstanceForInit().init(context, product, serverKey, clientKey);
	}

	/**
	 * 彻底销毁SDK，释放全部资源，再次使用SDK需要调用createAPI方法进行重新初始化
	 *
	 * @see #createAPI(Context, String, String, String)
	 */
	public static void destroy() {
		// 退出SDK
		quit();
		// 终结图片工具
		Image.destroy();
        // Must run last. After it, SdkCore.getInstance() throws until createAPI runs again, so
        // quit() and Image.destroy() run first while the core is still reachable.
        SdkCore.getInstance().destroy();
	}

    @SuppressWarnings("unchecked")
    public static <T> T getCapability(String name) {
        // Unchecked cast. A wrong T fails with ClassCastException at the caller's assignment. This
        // returns null when no capability has that name.
        return (T) SdkCore.getInstance().getCapability(name);
    }

	/**
	 * 获取登录API的实例
	 *
	 * @return 登录API实例
	 * @deprecated 请使用{@link URSdk#attach(URSAPICallback)}
	 */
	@Deprecated
	public static INELoginAPI getInstance() {
		// Builds a new instance on every call, bound to the SDK context, which is null if
		// createAPI never ran.
		return new LoginApiImpl(SdkCore.getInstance().getContext());
	}

	/**
	 * 退出SDK, 释放资源
	 *
	 * @see #createAPI(Context, String, String, String)
	 */
	public static void quit() {
		LibExportUtil.release();
	}

    /**
     * 注册一个SDK扩展模块<br/>
     *
     * @param capability 扩展模块实现
     * @see #createAPI(Context, String, String, String)
     */
    public static void setup(URSdkCapability capability) {
        SdkCore.getInstance().registerCapability(capability);
    }
}
