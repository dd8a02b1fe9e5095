// Page side of the native bridge (com.netease.jsbridge). The native side joins the lines without
// line breaks, so every statement ends with a semicolon and comments stand on lines of their own.
(function () {
    if (window.NEJSBridge) {
        return;
    }
    var sendQueue = [];
    var receiveQueue = [];
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;
    var iframe = document.createElement('iframe');
    iframe.style.display = 'none';
    document.documentElement.appendChild(iframe);
    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        iframe.src = 'nejb://nejb_queue_message/';
    }
    function callHandler(handlerName, data, responseCallback) {
        doSend({handlerName: handlerName, data: data}, responseCallback);
    }
    function registerHandler(handlerName, handler) {
        handlers[handlerName] = handler;
    }
    function _fetchJSMessageQueueInAndroid() {
        var messageQueueString = JSON.stringify(sendQueue);
        sendQueue = [];
        iframe.src = 'nejb://return/_fetchJSMessageQueueInAndroid/' + encodeURIComponent(messageQueueString);
    }
    function _dispatchMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var responseCallback = callbacks[message.responseId];
            if (responseCallback) {
                responseCallback(message.responseData);
                delete callbacks[message.responseId];
            }
            return;
        }
        var handler = handlers[message.handlerName];
        if (!handler) {
            return;
        }
        var reply = null;
        if (message.callbackId) {
            var callbackResponseId = message.callbackId;
            reply = function (responseData) {
                doSend({responseId: callbackResponseId, responseData: responseData});
            };
        }
        handler(message.data, reply);
    }
    function _handleMessageFromNative(messageJSON) {
        if (receiveQueue) {
            receiveQueue.push(messageJSON);
        } else {
            _dispatchMessageFromNative(messageJSON);
        }
    }
    window.NEJSBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        _fetchJSMessageQueueInAndroid: _fetchJSMessageQueueInAndroid,
        _handleMessageFromNative: _handleMessageFromNative
    };
    var pending = receiveQueue;
    receiveQueue = null;
    for (var i = 0; i < pending.length; i++) {
        _dispatchMessageFromNative(pending[i]);
    }
})();
