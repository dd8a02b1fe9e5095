package com.netease.loginapi;

import android.content.Context;

/** What an SDK extension module gets when it is set up. */
public class URSdkEnv {
    private final Context context;

    public URSdkEnv(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
