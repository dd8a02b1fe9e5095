package com.netease.http.okhttp;

import com.netease.http.core.HttpConnection2;

import e.i;

public class OkHttpCall implements HttpConnection2 {

    i call;

    public OkHttpCall(i call){
        this.call = call;
    }

    public i getCall(){
        return call;
    }

    /**
     * Does nothing when built with a null call.
     */
    @Override
    public void release() {
        if(call!=null){
            call.c();
        }
    }
}
