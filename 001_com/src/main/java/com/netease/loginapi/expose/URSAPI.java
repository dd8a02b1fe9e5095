package com.netease.loginapi.expose;

/**
 * The APIs of the SDK, each with the code that its requests carry.
 */
public enum URSAPI {
    UNKNOWN(-1),
    INIT_MOB_APP(1),
    URS_LOGIN(2),
    GET_TICKETS(3),
    AQUIRE_SMS_CODE(4),
    VERTIFY_SMS_CODE(5),
    AQUIRE_WEB_TICKET(6),
    AUTH_SINA_WEIBO(7),
    AUTH_WX(8),
    QR_AUTH(9),
    QR_VERIFY(10);

    public final int code;

    URSAPI(int code) {
        this.code = code;
    }

    /** The API with that code, or UNKNOWN. */
    public static URSAPI from(int code) {
        for (URSAPI api : values()) {
            if (api.code == code) {
                return api;
            }
        }
        return UNKNOWN;
    }
}
