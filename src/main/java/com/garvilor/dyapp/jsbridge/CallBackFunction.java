/*
 * Single-method callback that hands one string result to its implementer.
 */
package com.garvilor.dyapp.jsbridge;

public interface CallBackFunction {

	void onCallBack(String data);

}
