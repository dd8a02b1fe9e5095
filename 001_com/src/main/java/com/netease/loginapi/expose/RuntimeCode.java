/*
 * Integer codes for runtime failures, each an offset from BASE 2000 (CONNECT_TIMEOUT is 2003),
 * except INNER_ERROR, which is -1.
 */
package com.netease.loginapi.expose;

/**
 * 运行时错误码规范
 */
public interface RuntimeCode {

    int BASE = 2000;

    int NETWORK_INVALID = BASE + 2;

    int CONNECT_TIMEOUT = BASE + 3;

    int CONNECT_REFUSED = BASE + 4;

    int CONNECT_ABORT = BASE + 5;

    int HTTPS_CERTIFICATE_ERROR = BASE + 10;

    int HTTP_TASK_CANCELLED = BASE + 11;

    int STATUS_CODE_INVALID = BASE + 12;

    int SDK_FORBIDDEN = BASE + 30;

    int INNER_ERROR = -1;

}
