/*
 * Callback given to handlers when the page wants no reply; responses are ignored.
 */
package com.netease.jsbridge;

class NoopCallback implements ResponseCallback {
    final FetchQueueCallback outer;

    NoopCallback(final FetchQueueCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(final String data) {
    }
}
