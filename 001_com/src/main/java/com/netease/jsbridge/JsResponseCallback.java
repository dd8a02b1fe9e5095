/*
 * Callback handed to a native handler for a page request that wants an answer; it wraps the
 * handler's data as a reply under the page's callbackId and sends it through dispatchMessage.
 */
package com.netease.jsbridge;

class JsResponseCallback implements ResponseCallback {
    final FetchQueueCallback outer;
    final String callbackId;

    JsResponseCallback(final FetchQueueCallback outer, final String callbackId) {
        this.outer = outer;
        this.callbackId = callbackId;
    }

    @Override
    public void onResponse(final String data) {
        // 通知js端callback消息
        final BridgeMessage responseMsg = new BridgeMessage();
        responseMsg.setResponseId(callbackId);
        responseMsg.setResponseData(data);
        outer.webView.dispatchMessage(responseMsg);
    }
}
