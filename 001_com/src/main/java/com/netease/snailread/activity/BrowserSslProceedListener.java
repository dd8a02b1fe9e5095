/*
 * Dialog button handler for an SSL error prompt; it tells the WebView's SslErrorHandler to
 * proceed, so loading continues despite the certificate error.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class BrowserSslProceedListener implements DialogInterface.OnClickListener {
    final BrowserActivity.SslHolder holder;
    final SslErrorHandler handler;

    BrowserSslProceedListener(BrowserActivity.SslHolder owner, SslErrorHandler target) {
        holder = owner;
        handler = target;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        handler.proceed();
    }
}
