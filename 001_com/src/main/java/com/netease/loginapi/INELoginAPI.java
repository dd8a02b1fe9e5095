package com.netease.loginapi;

import android.os.Handler;

import com.netease.loginapi.expose.vo.LoginOptions;

/**
 * The SDK's first API. Each request returns its id at once; its outcome comes as a message to the
 * registered handlers: what is one of the MSG_ codes, arg1 the error code, arg2 the request id, obj
 * the result or the server's answer. A URSAPIBuilder-made instance answers through the builder's
 * callback instead.
 */
public interface INELoginAPI {
    int MSG_INIT_MOB_APP_SUCCESS = 101;
    int MSG_GET_TICKETS_SUCCESS = 102;
    int MSG_AQUIRE_SMS_CODE_SUCCESS = 103;
    int MSG_VERTIFY_SMS_CODE_SUCCESS = 104;
    int MSG_URS_LOGIN_SUCCESS = 106;
    int MSG_REQUEST_ERROR = 401;
    int MSG_URS_LOGIN_ERROR = 406;
    int MSG_TOKEN_INVALID = 407;
    int MSG_SERVER_ERROR = 413;
    int MSG_NETWORK_ERROR = 501;
    int MSG_PROCESS_ERROR = 502;

    void registerHandler(Handler handler);

    void removeHandler(Handler handler);

    int requestInitMobApp();

    int requestGetTickets();

    /** Signs the account out of the login service. */
    int requestLogout();

    int requestURSLogin(String account, String password);

    int aquireSmsCode(String mobile);

    int vertifySmsCode(String mobile, String smsCode, LoginOptions options);
}
