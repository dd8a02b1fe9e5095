/*
 * Dialog button handler for an SSL error prompt; it tells the WebView's SslErrorHandler to cancel,
 * so the page with the certificate error is not loaded.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class BrowserSslCancelListener implements DialogInterface.OnClickListener {
    final BrowserActivity.SslHolder holder;
    final SslErrorHandler handler;

    BrowserSslCancelListener(BrowserActivity.SslHolder owner, SslErrorHandler target) {
        holder = owner;
        handler = target;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        handler.cancel();
    }
}
