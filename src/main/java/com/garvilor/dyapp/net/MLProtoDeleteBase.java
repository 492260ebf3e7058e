/*
 * Sends a DELETE through Volley's JsonObjectRequest. prepSendDeleteRequest runs the
 * prepareRequestUrl hook and then sends with the stored handler, URL and token. MLDeleteParser
 * copies the raw JSON in debug mode, calls the onJsonObjDeleteResponse hook and posts MSG_RESP_OK
 * when the hook returns true. Errors go through MLProtoBaseError, and a non-empty token adds a
 * Cookie header "akn=<token>".
 */
package com.garvilor.dyapp.net;

import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garvilor.dyapp.KLCZApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MLProtoDeleteBase extends MLProtoBase {
  public MLProtoDeleteBase() {
	  mTag = "MLProtoDeleteBase";
  }
  
  /**
   * Subclass hook for parsing. Returning false suppresses MSG_RESP_OK, so the handler then gets no
   * message from the parser.
   */
  protected boolean onJsonObjDeleteResponse(JSONObject jsonObject) {
    return true;
  }
  
  private class MLDeleteParser implements Response.Listener<JSONObject> {
	  public MLDeleteParser() {
	  }

	  public void onResponse(JSONObject response) {
		  mRawResponse = IS_DEBUG_MODE ? response.toString() : ""; 
		  boolean ret = onJsonObjDeleteResponse(response);
		  if ((ret) && (mRespHandler != null)) {
			  mRespHandler.sendEmptyMessage(ProtoConst.MSG_RESP_OK);
		  }
	  }
  }
  
  protected void prepSendDeleteRequest() {
    if (prepareRequestUrl()) {
      sendDeleteRequest(mRespHandler, mRequestUrl, mAccessToken);
    }
  }
  
  protected void sendDeleteRequest(final Handler respHandler, String url, String akn) {
    // A missing handler or URL makes the call do nothing, and no message is posted.
    if ((respHandler == null) || (url == null) || (url.isEmpty())) {
      return;
    }
    this.mRespHandler = respHandler;
    this.mRequestUrl = url;
    JsonObjectRequest req;
    // akn must be non-null. The constructor's empty token meets this when the call comes through
    // prepSendDeleteRequest.
    if (akn.isEmpty()) {
    	req = new JsonObjectRequest(Request.Method.DELETE, this.mRequestUrl, (JSONObject) null,
    							new MLDeleteParser(),
    							new MLProtoBaseError());
    } else {
    	this.mAccessToken = akn;
    	req = new JsonObjectRequest(Request.Method.DELETE, this.mRequestUrl, (JSONObject) null,
    							new MLDeleteParser(),
    							new MLProtoBaseError())
    	{
    		// Reads mAccessToken at the time Volley asks for headers, not at the time the request
    		// was built.
    		public Map<String, String> getHeaders()
    						throws AuthFailureError {
    			HashMap<String, String> headers = new HashMap<String, String>();
    			headers.put("Cookie", "akn=" + mAccessToken);
    			return headers;
    		}
    	};
    }

    KLCZApplication.getInstance().addToRequestQueue(req, this.mTag);
  }
}
