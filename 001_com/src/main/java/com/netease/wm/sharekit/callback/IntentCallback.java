/*
 * Hook that WXEntryActivity hands each received Intent to before channel handling.
 */
package com.netease.wm.sharekit.callback;

import android.content.Intent;

/**
 * 对于收到的Intent，进行分发、过滤，可将其分发到其他能处理它的地方
 */
public interface IntentCallback {
    void dispatch(Intent intent, boolean fromNewInstance);
}
