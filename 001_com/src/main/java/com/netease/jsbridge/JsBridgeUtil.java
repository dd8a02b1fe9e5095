/*
 * String helpers for the bridge's URL formats, plus loading of the bridge script from app assets.
 */
package com.netease.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsBridgeUtil {
	/***
	 * extract the function name from a javascript line, i.e: "javascript:NEJSBridge.test();" -> "test"
	 */
	public static String extractFunctionName(final String url) {
		// Strips the prefix and the trailing (...); part, so it only yields a name for commands of
		// the form javascript:NEJSBridge.name(...);.
		return url.replace("javascript:NEJSBridge.", "").replaceAll("\\(.*\\);", "");
	}

	/***
	 * extract response data from a url:
	 * 1. nejb://return/{CALLBACK_ID}/{RESPONSE_DATA} --> native queue
	 * 2. nejb://return/_fetchJSMessageQueueInAndroid/{RESPONSE_DATA} --> js queue
	 */
	public static String extractPayload(final String url) {
		String payload = null;
		// The queue reply keeps its whole remainder, slashes included, as payload.
		if (url.startsWith("nejb://return/_fetchJSMessageQueueInAndroid/")) {
			payload = url.replace("nejb://return/_fetchJSMessageQueueInAndroid/", "");
		}
		else {
			final String sExceptScheme = url.replace("nejb://return/", "");
			final String[] split = sExceptScheme.split("/");
			if (split.length >= 2) {
				final StringBuilder sb = new StringBuilder();
				for (int i = 1; i < split.length; i++) {
					sb.append(split[i]);
				}
				payload = sb.toString();
			}
		}
		return payload;
	}

	/***
	 * extract callback id from a url:
	 * nejb://return/{CALLBACK_ID}/{RESPONSE_DATA} --> native queue
	 */
	public static String extractCallbackId(final String url) {
		String callbackId = null;
		final String sExceptScheme = url.replace("nejb://return/", "");
		final String[] split = sExceptScheme.split("/");
		if (split.length >= 1) {
			callbackId = split[0];
		}
		return callbackId;
	}

	public static void injectBridgeScript(final WebView webview) {
		final String js = readAsset(webview.getContext(), "NEJSBridge.js");
		webview.loadUrl("javascript:" + js);
	}

	public static String readAsset(final Context ctx, final String assetName) {
		String result = null;
		final StringBuilder sb = new StringBuilder();
		InputStream in = null;
		try {
			in = ctx.getAssets().open(assetName);
			final BufferedReader inReader = new BufferedReader(new InputStreamReader(in));
			String line;
			do {
				line = inReader.readLine();
				// Skips lines that start with // after optional whitespace and joins the rest
				// without newlines, so the script must not rely on line breaks.
				if (line == null || line.matches("^\\s*\\/\\/.*")) {
					continue;
				}
				sb.append(line);
			} while (line != null);
			inReader.close();
			in.close();
			result = sb.toString();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (final IOException ignored) {
				}
		}
		return result;
	}
}
