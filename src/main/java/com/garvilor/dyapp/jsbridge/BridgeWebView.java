package com.garvilor.dyapp.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView that talks to its page through the yy:// protocol (see BridgeUtil). The host's
 * WebViewClient passes yy://return/... URLs to handlerReturnData, other yy:// URLs to
 * flushMessageQueue, and on each page finished loads the page script and dispatches the startup
 * messages (those sent before the first page was there).
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

	private Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	private Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	private BridgeHandler defaultHandler;
	private List<Message> startupMessage = new ArrayList<Message>();
	private long uniqueId = 0;

	public BridgeWebView(Context context) {
		super(context);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public List<Message> getStartupMessage() {
		return startupMessage;
	}

	public void setStartupMessage(List<Message> startupMessage) {
		this.startupMessage = startupMessage;
	}

	/** Handles the page's messages that name no handler. */
	public void setDefaultHandler(BridgeHandler handler) {
		this.defaultHandler = handler;
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		messageHandlers.put(handlerName, handler);
	}

	/** Calls the page's handler handlerName with data; its answer goes to callBack. */
	public void callHandler(String handlerName, String data, CallBackFunction callBack) {
		doSend(handlerName, data, callBack);
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction responseCallback) {
		doSend(null, data, responseCallback);
	}

	private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
		Message m = new Message();
		m.setHandlerName(handlerName);
		m.setData(data);
		if (responseCallback != null) {
			String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
			responseCallbacks.put(callbackId, responseCallback);
			m.setCallbackId(callbackId);
		}
		queueMessage(m);
	}

	private void queueMessage(Message m) {
		if (startupMessage != null) {
			startupMessage.add(m);
		} else {
			dispatchMessage(m);
		}
	}

	/** Hands one message to the page. */
	public void dispatchMessage(Message m) {
		// a javascript: URL is percent-decoded: in JSON a percent sign stands only inside strings, so it goes as its escape
		loadUrl(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA + m.toJson().replace("%", "\\u0025") + ");");
	}

	/** Asks the page for its waiting messages; they come back through handlerReturnData. */
	public void flushMessageQueue() {
		responseCallbacks.put(BridgeUtil.FETCH_QUEUE, new CallBackFunction() {

			@Override
			public void onCallBack(String data) {
				for (Message m : Message.toArrayList(data)) {
					if (m.getResponseId() != null) {
						// the page's answer to callHandler/send
						CallBackFunction function = responseCallbacks.remove(m.getResponseId());
						if (function != null) {
							function.onCallBack(m.getResponseData());
						}
						continue;
					}
					final String callbackId = m.getCallbackId();
					CallBackFunction responseFunction = new CallBackFunction() {

						@Override
						public void onCallBack(String data) {
							if (callbackId != null) {
								Message response = new Message();
								response.setResponseId(callbackId);
								response.setResponseData(data);
								queueMessage(response);
							}
						}
					};
					BridgeHandler handler = m.getHandlerName() == null ? defaultHandler
							: messageHandlers.get(m.getHandlerName());
					if (handler != null) {
						handler.handler(m.getData(), responseFunction);
					}
				}
			}
		});
		loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA);
	}

	/** A yy://return/&lt;function&gt;/&lt;data&gt; URL (decoded): hands data to whoever waits for function. */
	public void handlerReturnData(String url) {
		CallBackFunction function = responseCallbacks.remove(BridgeUtil.getFunctionFromReturnUrl(url));
		if (function != null) {
			function.onCallBack(BridgeUtil.getDataFromReturnUrl(url));
		}
	}
}
