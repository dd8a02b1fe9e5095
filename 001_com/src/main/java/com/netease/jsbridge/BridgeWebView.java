package com.netease.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {
    BridgeClient bridgeClient;
    HashMap<String, ResponseCallback> responseCallbacks = new HashMap<>();
    HashMap<String, MessageHandler> messageHandlers = new HashMap<>();
    /**
     * Set to null by BridgeWebViewClient once the page has loaded; null means messages are sent at
     * once.
     */
    List<BridgeMessage> startupMessages = new ArrayList<>();
    private long lastMessageId = 0;

    public BridgeWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BridgeWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        try {
            getSettings().setJavaScriptEnabled(true);
        } catch (final Throwable ignored) {

        }

        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setBridgeClient(final BridgeClient bridgeClient) {
        this.bridgeClient = bridgeClient;
    }

    public void registerHandler(final String handlerName, final MessageHandler handler) {
        // A null handler is ignored; registering a name again replaces its handler.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    void dispatchMessage(final BridgeMessage m) {
        if (startupMessages != null) {
            startupMessages.add(m);
        }
        else {
            sendMessageToJs(m);
        }
    }

    final void sendMessageToJs(final BridgeMessage message) {
        final String messageJson = message.toJson();
        String javascriptCommand = messageJson.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        javascriptCommand = javascriptCommand.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        javascriptCommand = String.format("javascript:NEJSBridge._handleMessageFromNative('%s');", javascriptCommand);
        // Loads only on the main thread; called from another thread, the message is not sent.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.loadUrl(javascriptCommand);
        }
    }

    void flushMessageQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            final String js = "javascript:NEJSBridge._fetchJSMessageQueueInAndroid();";
            callHandler(js, new FetchQueueCallback(this));
        }
    }

    public void callHandler(final String function, final ResponseCallback responseCallback) {
        loadUrl(function);
        responseCallbacks.put(JsBridgeUtil.extractFunctionName(function), responseCallback);
    }

    void handleResponse(final String data) {
        final String callbackId = JsBridgeUtil.extractCallbackId(data);
        final ResponseCallback function = responseCallbacks.get(callbackId);
        String payload = JsBridgeUtil.extractPayload(data);
        try {
            payload = URLDecoder.decode(payload, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (function != null) {
            function.onResponse(payload);
            // Each callback fires once and is then removed; a reply with an unknown id is dropped
            // after decoding.
            responseCallbacks.remove(callbackId);
        }
    }
}
