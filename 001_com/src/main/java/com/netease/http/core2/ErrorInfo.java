/*
 * Turns any failure from a request pipeline into a code, a data payload and the throwable behind
 * it, which subscribers pass to ResultCallback2.onError. fromThrowable is the only entry point and
 * picks its branch by exception type.
 */
package com.netease.http.core2;

import okhttp3.ResponseBody;

import java.net.ConnectException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 请求发生异常时，对异常的封装
 */
public class ErrorInfo {
    /**
     * 错误码
     */
    public int code;

    /**
     * 异常对象
     */
    public Object data;

    /**
     * 原始异常
     */
    public Throwable throwable;


    private ErrorInfo(Throwable throwable) {
        this.throwable = throwable;
    }

    private ErrorInfo(ApiException ex) {
        code = ex.code;
        data = ex.obj;
        throwable = ex.getThrowable();
    }

    private void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return "ErrorInfo[code:" + code + ",data:" + data + "]";
    }


    public static ErrorInfo fromThrowable(Throwable throwable) {
        ErrorInfo errorInfo = new ErrorInfo(throwable);

        // For an HTTP failure, code is the status (e.g. 404) and data is the error body text; if
        // reading the body fails, that read exception replaces the stored throwable.
        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();
            errorInfo.code = response.code();
            ResponseBody errorBody = response.errorBody();
            try {
                errorInfo.data = errorBody.string();
            } catch (Exception e) {
                errorInfo.setThrowable(e);
            }
        } else if (throwable instanceof ApiException) {
            // Drops the first instance and copies code, payload and wrapped throwable from the
            // ApiException.
            errorInfo = new ErrorInfo((ApiException) throwable);
        } else if (throwable instanceof ConnectException) {
            // 连接异常
            errorInfo.code = -200;
            errorInfo.data = throwable.getMessage();
        } else {
            // 其他异常
            errorInfo.code = -100;
            errorInfo.data = throwable.getMessage();
        }
        return errorInfo;
    }

}
