package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

/** A URSException that names the API whose call failed. */
public class ApiHttpException extends URSException {
    private final URSAPI ursApi;

    public ApiHttpException(URSAPI api, URSException cause) {
        super(cause.getType(), cause.getCode(), cause.getMessage());
        this.ursApi = api;
        setExposedErrorResponse(cause.getExposedErrorResponse());
        setTag(cause.getTag());
        initCause(cause);
    }

    public URSAPI getUrsApi() {
        return ursApi;
    }
}
