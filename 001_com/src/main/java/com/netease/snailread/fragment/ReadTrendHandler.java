/*
 * Runs delayed UI work for the reading-trend fragment on the handler's thread. Message 10 hides
 * the top toast bar if it exists, message 11 scrolls the list back to its first row, and the
 * handler ignores any other code.
 */
package com.netease.snailread.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ReadTrendHandler extends Handler {

    final ReadTrendFragment fragment;

    ReadTrendHandler(ReadTrendFragment f) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                if (fragment.topToastBar != null) {
                    fragment.topToastBar.setVisibility(View.GONE);
                }
                break;
            case 11:
                fragment.recyclerView.scrollToPosition(0);
                break;
        }
    }
}
