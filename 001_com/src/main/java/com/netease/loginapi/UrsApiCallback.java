/*
 * Base callback that turns HTTP results into reports and into calls on the request's
 * URSAPICallback. Errors are reported first, then offered to the global handler registered under
 * type 7, then to the handler for the error's own type. They reach the request callback only if
 * neither handler takes them. Successes first pass through the subclass's interceptSuccess, which
 * can stop both reporting and dispatch.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.SparseArray;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.ApiHttpException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.ApiResultHolder;
import com.netease.loginapi.util.CodeMerge;
import com.netease.loginapi.util.Commons;

/**
 * API调用的统一回调。
 *
 */
public abstract class UrsApiCallback implements AsyncHttpComms.AsyncCommsCallback {

    /**
     * Per error type, lists the APIs whose errors skip both global handlers and go straight to the
     * request callback: QR_AUTH and QR_VERIFY, for IO and runtime errors.
     */
    private static SparseArray<URSAPI[]> apisByErrorType = new SparseArray<URSAPI[]>();

    static {
        // APIs whose errors of the given type bypass the global error handlers
        apisByErrorType.put(URSException.IO_EXCEPTION, new URSAPI[]{
                URSAPI.QR_AUTH, URSAPI.QR_VERIFY});
        apisByErrorType.put(URSException.RUNTIME_EXCEPTION,
                new URSAPI[]{URSAPI.QR_AUTH, URSAPI.QR_VERIFY});
    }

    protected final void reportApiResult(URSAPI api, Object result) {
        int product = CodeMerge.getHighCode(api.code);
        int tunnel = CodeMerge.getLowCode(api.code);
        // Nothing is reported unless both parts that CodeMerge extracts from api.code are
        // non-zero.
        if (product != 0 && tunnel != 0) {
            int retry = 0;
            int subCode = api.code;
            Object content = null;

            // For an error, the error code is sent as retry and the low part is kept. Any other
            // result is reported under the high part with retry 0.
            if (result instanceof URSException) {
                URSException err = (URSException) result;
                retry = err.getCode();
                content = err.getExposedErrorResponse();
                if (content == null) {
                    content = err.getMessage();
                }
            } else if (result instanceof ApiResultHolder) {
                // The report uses getResult(true), while the callback in onSuccess receives
                // getResult(false).
                content = ((ApiResultHolder) result).getResult(true);
                tunnel = product;
            } else {
                tunnel = product;
            }

            LibExportUtil.reportResult(tunnel, retry, subCode, content);
        }
    }

    /**
     * 拦截处理逻辑，返回true放弃之后的消息派发.
     */
    public abstract boolean interceptSuccess(Object result, URSAPIBuilder builder, int apiId,
                                             Object dataSource);

    @Override
    public void onError(URSException error, URSHttp.AsyncCommsBuilder task, int apiId, Object dataSource) {
        // 默认的api是UNKNOWN.
        URSAPI api = URSAPI.UNKNOWN;
        URSAPIBuilder builder = task.getURSAPIBuilder();

        // An ApiHttpException carries its own API; other errors map apiId through URSAPI.from.
        if (error instanceof ApiHttpException) {
            api = ((ApiHttpException) error).getUrsApi();
        } else {
            api = URSAPI.from(apiId);
        }

        reportApiResult(api, error);
        Context ctx = SdkCore.getInstance().getContext();
        int errorType = error.getType();
        // Without a builder the error is only reported and never dispatched.
        if (builder != null) {
            Object alsoRawExtra = error.getExposedErrorResponse();
            // The handlers and the callback get the exposed error response when present, otherwise
            // the message.
            if (alsoRawExtra == null) {
                alsoRawExtra = error.getMessage();
            }

            boolean handled = false;
            URSAPI[] disabledAPIs = apisByErrorType.get(errorType, null);

            // 使用全局错误处理器
            URSErrorHandler globalHandler = URSdk
                    .getGlobalErrorHandler(7);
            // Both global handlers are skipped when the builder disallows interruption or the API
            // is listed for this error type.
            if (globalHandler != null && !builder.isInterruptErrorDisallowed()
                    && !Commons.inArray(api, disabledAPIs)) {
                // 错误经过全局的错误处理
                handled = globalHandler.handle(ctx, api, errorType, error.getCode(), alsoRawExtra);
            }

            URSErrorHandler errorHandler = URSdk.getGlobalErrorHandler(errorType);
            if (!handled && errorHandler != null && !builder.isInterruptErrorDisallowed()
                    && !Commons.inArray(api, disabledAPIs)) {
                // 错误经过对应类型的错误处理
                handled = errorHandler.handle(ctx, api, errorType, error.getCode(), alsoRawExtra);
            }

            // The request callback sees the error only if no handler returned true.
            if (!handled && builder.getCallback() != null) {
                // 分发错误
                builder.getCallback().onError(api, errorType, error.getCode(),
                        alsoRawExtra, builder.getTag());
            }
        }

    }

    @Override
    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder task, int apiId, Object dataSource) {
        URSAPI api = URSAPI.from(apiId);
        URSAPIBuilder builder = task.getURSAPIBuilder();

        // Returning true here drops both the report and the callback dispatch.
        boolean reject = interceptSuccess(result, builder, apiId, dataSource);
        if (!reject) {
            // SDK  api analytic
            reportApiResult(api, result);

            // Dispatch result
            if (builder != null && builder.getCallback() != null) {
                Object dispatchResult = result;
                // Only ApiResultHolder results are unwrapped; any other result is dispatched as
                // null.
                if (result instanceof ApiResultHolder) {
                    dispatchResult = ((ApiResultHolder) result).getResult(false);
                } else {
                    dispatchResult = null;
                }
                builder.getCallback().onSuccess(api, dispatchResult, builder.getTag());
            }
        }
    }
}
