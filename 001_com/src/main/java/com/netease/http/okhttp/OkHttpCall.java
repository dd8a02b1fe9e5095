/*
 * Wraps an OkHttp Call as an HttpConnection2 so the engine can hand it back for execution;
 * releasing it cancels the call when one is held.
 */
package com.netease.http.okhttp;

import com.netease.http.core.HttpConnection2;

import okhttp3.Call;

public class OkHttpCall implements HttpConnection2 {

    Call call;

    public OkHttpCall(Call call){
        this.call = call;
    }

    public Call getCall(){
        return call;
    }

    @Override
    public void release() {
        if(call!=null){
            call.cancel();
        }
    }
}
