/*
 * Handler for the dynamics fragment. A message with what equal to 10 hides the top toast bar if
 * one exists; other messages have no effect beyond the base handler.
 */
package com.netease.snailread.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MyDynamicsHandler extends Handler {
    final MyDynamicsFragment fragment;

    MyDynamicsHandler(MyDynamicsFragment f) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 10 && fragment.topToastBar != null) {
            fragment.topToastBar.setVisibility(View.GONE);
        }
    }
}
