/*
 * Page side of the app's JS bridge (Java side: jsbridge.BridgeWebView, protocol: jsbridge.BridgeUtil).
 * The app runs this script in each page it has loaded. A page waits for the event
 * WebViewJavascriptBridgeReady (or finds window.WebViewJavascriptBridge), then uses
 *   init(handler)                         handler(data, responseCallback) gets the app's send() calls,
 *   registerHandler(name, handler)        a handler the app calls by name (callHandler),
 *   callHandler(name, data, callback)     calls the app's handler; callback(responseData) gets its answer,
 *   send(data, callback)                  the same for the app's default handler.
 * Messages to the app wait in a queue; an iframe navigation to yy://__QUEUE_MESSAGE__/ tells the app,
 * which runs _fetchQueue(), which hands the queue over as yy://return/_fetchQueue/<JSON array>.
 * The app sends by running _handleMessageFromNative(message).
 * No line comments in this file: the app runs it as one javascript: URL.
 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var QUEUE_URL = 'yy://__QUEUE_MESSAGE__/';
    var RETURN_URL = 'yy://return/_fetchQueue/';
    var messagingIframe;
    var sendMessageQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var defaultHandler = null;
    var uniqueId = 1;

    function init(handler) {
        defaultHandler = handler;
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function callHandler(handlerName, data, responseCallback) {
        doSend({handlerName: handlerName, data: data}, responseCallback);
    }

    function send(data, responseCallback) {
        doSend({data: data}, responseCallback);
    }

    function doSend(message, responseCallback) {
        if (typeof message.data === 'object' && message.data !== null) {
            message.data = JSON.stringify(message.data);
        }
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        messagingIframe.src = QUEUE_URL;
    }

    function fetchQueue() {
        var queue = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        messagingIframe.src = RETURN_URL + encodeURIComponent(queue);
    }

    function handleMessageFromNative(message) {
        if (typeof message === 'string') {
            message = JSON.parse(message);
        }
        setTimeout(function () {
            if (message.responseId) {
                var callback = responseCallbacks[message.responseId];
                delete responseCallbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var callbackId = message.callbackId;
            var responseCallback = function (responseData) {
                if (callbackId) {
                    doSend({responseId: callbackId, responseData: responseData});
                }
            };
            var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
            if (handler) {
                handler(message.data, responseCallback);
            }
        }, 0);
    }

    messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    window.WebViewJavascriptBridge = {
        init: init,
        registerHandler: registerHandler,
        callHandler: callHandler,
        send: send,
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
