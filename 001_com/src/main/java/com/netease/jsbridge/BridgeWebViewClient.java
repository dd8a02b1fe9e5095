package com.netease.jsbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BridgeWebViewClient extends WebViewClient {
    final BridgeWebView webView;

    BridgeWebViewClient(final BridgeWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean ret;
        final String loaded = "nejb://nejb_loaded";
        if (url.equals(loaded)) {
            JsBridgeUtil.injectBridgeScript(view);

            if (webView.startupMessages != null) {
                for (final BridgeMessage m : webView.startupMessages) {
                    webView.sendMessageToJs(m);
                }
                // After this, dispatchMessage sends at once instead of queueing; a later loaded
                // signal injects the script again but finds no queue.
                webView.startupMessages = null;
            }

            ret = true;
        }
        else if (url.startsWith("nejb://return/")) {
            webView.handleResponse(url);
            ret = true;
        }
        else if (url.startsWith("nejb://nejb_queue_message")) {
            webView.flushMessageQueue();
            ret = true;
        }
        else {
            // Ordinary URLs go to the BridgeClient first; the default handling runs only if it
            // declines or none is set.
            ret = webView.bridgeClient != null && webView.bridgeClient.shouldOverrideUrlLoading(view, url);
            if (!ret) {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
        }
        return ret;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webView.bridgeClient != null) {
            webView.bridgeClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        if (webView.bridgeClient != null) {
            webView.bridgeClient.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String url) {
        if (this.webView.bridgeClient == null || !this.webView.bridgeClient.onReceivedError(webView, errorCode, description, url)) {
            super.onReceivedError(webView, errorCode, description, url);
        }
    }

    // https证书错误
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // When the BridgeClient does not handle it, the default WebViewClient cancels the load on
        // a certificate error.
        if (this.webView.bridgeClient == null || !this.webView.bridgeClient.onReceivedSslError(view, handler, error)) {
            super.onReceivedSslError(view, handler, error);
        }

    }
}
