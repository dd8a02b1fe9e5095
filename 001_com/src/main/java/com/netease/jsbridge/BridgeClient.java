/*
 * Optional hooks that BridgeWebViewClient forwards page events to. For the boolean methods,
 * returning true tells the client the event is handled, so the default WebViewClient behavior is
 * skipped; these defaults return false and do nothing.
 */
package com.netease.jsbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public abstract class BridgeClient {
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

	}

	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		return false;
	}

	public void onPageFinished(final WebView view, final String url) {

	}

	public boolean onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		return false;
	}

	public boolean onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		return false;
	}
}
