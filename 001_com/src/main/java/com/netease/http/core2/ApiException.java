/*
 * Unchecked exception that turns whatever a request pipeline fails with into a numeric code plus a
 * payload: a failed ResponseEntity, an Error or any other object. The constructor is private, so
 * create is the only way to build one. ErrorInfo reads code, obj and getThrowable to build its
 * report.
 */
package com.netease.http.core2;

import com.netease.netparse.response.ResponseEntity;

public class ApiException extends RuntimeException {
    public final static int ERROR_CODE_DEFAULT = 0;

    /**
     * 系统异常
     */
    public final static int ERROR_SYSTEM_ERROR = -1;

    /**
     * 内存异常
     */
    public final static int ERROR_OOM = -2;

    /**
     * 异常码
     */
    public int code;

    /**
     * 异常对象
     */
    public Object obj;

    private Throwable throwable;

    /**
     * A failed entity gives the server's code and message. An Error gives -2 for OutOfMemoryError,
     * else -1, plus its message. Anything else gives code 0, and an Exception is kept as throwable
     * while any other value becomes obj.
     */
    private ApiException(Object obj) {
        if (obj instanceof ResponseEntity) {
            ResponseEntity responseEntity = (ResponseEntity) obj;
            code = responseEntity.getCode();
            this.obj = responseEntity.getMsg();
        } else if (obj instanceof Error) {
            Error error = (Error) obj;
            this.throwable = error;
            if (obj instanceof OutOfMemoryError) {
                code = ERROR_OOM;
            } else {
                code = ERROR_SYSTEM_ERROR;
            }
            this.obj = error.getMessage();
        } else {
            code = ERROR_CODE_DEFAULT;
            if (obj instanceof Exception) {
                this.throwable = (Exception) obj;
            } else {
                this.obj = obj;
            }
        }
    }

    /**
     * Falls back to this exception when nothing was wrapped, so callers never get null.
     */
    public Throwable getThrowable() {
        return throwable != null ? throwable : this;
    }

    public static <T> ApiException create(T obj) {
        return new ApiException(obj);
    }
}
