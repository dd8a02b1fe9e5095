/*
 * Handles the page's message queue, fetched after a nejb_queue_message signal: replies to earlier
 * native calls are matched to waiting callbacks, and calls from the page go to registered handlers
 * with a callback that answers back if the page asked for one.
 */
package com.netease.jsbridge;

import android.text.TextUtils;

import java.util.List;

class FetchQueueCallback implements ResponseCallback {
    final BridgeWebView webView;

    FetchQueueCallback(final BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onResponse(final String data) {
        List<BridgeMessage> list;
        try {
            list = BridgeMessage.parseMessages(data);
        } catch (final Exception e) {
            e.printStackTrace();
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            final BridgeMessage m = list.get(i);
            final String responseId = m.getResponseId();
            // js对Native调用的回应
            if (!TextUtils.isEmpty(responseId)) {
                final ResponseCallback function = webView.responseCallbacks.get(responseId);
                final String responseData = m.getResponseData();
                if (function != null) {
                    function.onResponse(responseData);
                }
                webView.responseCallbacks.remove(responseId);
                continue;
            }
            // Js调用native, 并且要求callback

            final String dataCallbackId = m.getCallbackId();
            ResponseCallback responseFunction;
            if (!TextUtils.isEmpty(dataCallbackId)) {
                // The answer goes back under the page's callbackId so the page can match it;
                // without one the handler still gets a callback, which does nothing.
                responseFunction = new JsResponseCallback(this, dataCallbackId);
            }
            else {
                responseFunction = new NoopCallback(this);
            }

            MessageHandler handler = null;
            if (!TextUtils.isEmpty(m.getHandlerName())) {
                handler = webView.messageHandlers.get(m.getHandlerName());
            }

            // Messages naming no handler, or one not registered, are dropped.
            if (handler != null) {
                handler.handle(m.getData(), responseFunction);
            }
        }
    }
}
