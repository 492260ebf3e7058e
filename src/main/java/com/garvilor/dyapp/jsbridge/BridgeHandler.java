/*
 * Handles one incoming string payload and answers through the supplied CallBackFunction.
 */
package com.garvilor.dyapp.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);

}
