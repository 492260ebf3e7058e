/*
 * Sends string data, optionally with a callback that receives a string reply.
 */
package com.garvilor.dyapp.jsbridge;

public interface WebViewJavascriptBridge {
	
	void send(String data);
	
	void send(String data, CallBackFunction responseCallback);
	
}
