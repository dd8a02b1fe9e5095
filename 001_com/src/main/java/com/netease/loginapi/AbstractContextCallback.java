/*
 * Base for async HTTP callbacks. It keeps the SDK's application context, logs errors through Trace
 * and ignores successes unless a subclass overrides them.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.Trace;

public abstract class AbstractContextCallback implements AsyncHttpComms.AsyncCommsCallback {

    private Context context;

    {
        // This runs before any constructor body, so SdkCore must be initialised and not destroyed
        // when an instance is made, or getInstance throws.
        this.context = SdkCore.getInstance().getContext();
    }

    public Context getContext() {
        return context;
    }

    public void onError(URSException error, URSHttp.AsyncCommsBuilder task, int apiId, Object dataSource) {
        Trace.p(this.getClass(), "Error:%s", error);
    }

    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder task, int apiId, Object dataSource) {

    }
}
