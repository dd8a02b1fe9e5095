/*
 * Public entry point that adds error-handler registration and API construction to the inherited
 * init and destroy methods. Global handlers are kept one per error type, and UrsApiCallback
 * consults them before a request's own callback. attach and customize build API objects bound to
 * the SDK context, which needs SdkCore to be initialised and not destroyed.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.SparseArray;

import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSAPIs;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Commons;

/**
 * URS SDK 导出的门户类。此类的实现依赖基类
 *
 */
public class URSdk extends NELoginAPIFactory implements MethodReserved {

    /**
     * This map is static, so handlers survive destroy() and re-initialisation. It is keyed by
     * error type, with at most one handler per type.
     */
    private final static SparseArray<URSErrorHandler> globalErrorHandlers = new SparseArray<URSErrorHandler>();

    private static boolean isKnownErrorType(int type) {
        // Only these four types are accepted; 7 is the key UrsApiCallback consults first for every
        // error.
        return Commons.inArray(type, new int[]{URSException.RUNTIME_EXCEPTION, URSException.IO_EXCEPTION, URSException.BUSINESS_EXCEPTION, 7});
    }

    /**
     * 添加指定类型的错误处理器。此处理器作为全局处理器。 错误分发的顺序是
     * <ul>
     * <li>分发错误给全局错误处理器，这个处理器通过此方法注册</li>
     * <li>未被处理时分发错误给请求的回调onError()</li>
     * </ul>
     *
     * @param errorHandler 内部错误处理器
     */
    public static void addGlobalErrorHandler(URSErrorHandler errorHandler) {
        if (errorHandler == null)
            return;
        if (!isKnownErrorType(errorHandler.getErrorType())) {
            throw new RuntimeException("未知的的错误处理器被添加");
        }
        // Replaces any handler already registered for the same type.
        globalErrorHandlers.put(errorHandler.getErrorType(), errorHandler);
    }

    /**
     * 绑定回调统一处理API请求。如果需要注册全局的错误处理器，请使用
     * {@link #addGlobalErrorHandler(URSErrorHandler)}
     *
     * @param callback 统一的回调接口实现
     * @return 封装的API
     * @see #addGlobalErrorHandler(URSErrorHandler) 注意，对请求异常的处理和控制会有先后顺序
     */
    public static URSAPIs attach(URSAPICallback callback) {
        // Each call builds a new API object and a new builder around the given callback.
        return new LoginApiImpl(URSdk.getContext(),
                new URSAPIBuilder(URSdk.getContext(), callback));
    }

    /**
     * 创建定制化的API构建器
     *
     * @param callback 回调实现
     * @return API构建器
     */
    public static URSAPIBuilder customize(URSAPICallback callback) {
        return new URSAPIBuilder(getContext(), callback);
    }

    /**
     * 获取SDK上下文
     *
     * @return sdk上下文
     */
    public static Context getContext() {
        return SdkCore.getInstance().getContext();
    }

    /**
     * 获取指定错误码绑定处理器<br/>
     * <b>注意：</b>并不是所有错误码都有关联错误处理器
     *
     * @param errorType 错误类型
     * @return 对应错误处理器，如果为null表示没有相应错误处理器
     * @see #addGlobalErrorHandler(URSErrorHandler)
     * @see #removeGlobalErrorHandler(URSErrorHandler)
     */
    public static URSErrorHandler getGlobalErrorHandler(int errorType) {
        return globalErrorHandlers.get(errorType);
    }

    /**
     * 移除错误处理器
     *
     * @param errorHandler 需要移除的错误处理器
     */
    public static void removeGlobalErrorHandler(URSErrorHandler errorHandler) {
        if (errorHandler == null)
            return;
        // Removes by type, so whichever handler is registered for that type is dropped, even if it
        // is a different instance.
        globalErrorHandlers.remove(errorHandler.getErrorType());
    }
}
