/*
 * Sends a GET through Volley, with the same flow as the DELETE base: a URL hook, an optional "akn"
 * Cookie header, and the parser posting MSG_RESP_OK when onJsonObjGetResponse returns true. The
 * default hook reads the "ret" and "msg" fields into mRet and mMsg.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MLProtoGetBase extends MLProtoBase {
  public MLProtoGetBase() {
	  mTag = "MLProtoGetBase";
  }
  
  /**
   * Example: {"ret":0,"msg":"ok"} sets mRet to 0 and mMsg to "ok" and returns true. With
   * {"ret":0}, getInt succeeds but getString throws, so mRet ends as -1 and the method returns
   * false. In that case MLGetParser posts nothing.
   */
  protected boolean onJsonObjGetResponse(JSONObject jsonObject) {
    boolean ret = true;
    try {
      this.mRet = jsonObject.getInt("ret");
      this.mMsg = jsonObject.getString("msg");
    } catch (JSONException e) {
      this.mRet = -1;
      this.mMsg = "Server side response no ret and msg data field...";
      ret = false;
    }
    return ret;
  }
  
  private class MLGetParser implements Response.Listener<JSONObject> {
	  public MLGetParser() {
	  }

	  public void onResponse(JSONObject response) {
		  mRawResponse = IS_DEBUG_MODE ? response.toString() : "";
		  boolean ret = onJsonObjGetResponse(response);
		  if ((ret) && (mRespHandler != null)) {
			  mRespHandler.sendEmptyMessage(ProtoConst.MSG_RESP_OK);
		  }
	  }
  }
  
  protected void prepSendGetRequest() {
    if (prepareRequestUrl()) {
      sendGetRequest(mRespHandler, mRequestUrl, mAccessToken);
    }
  }
  
  protected void sendGetRequest(final Handler respHandler, String url, String akn) {
    if ((respHandler == null) || (url == null) || (url.isEmpty())) {
      return;
    }
    // These fields are stored only after the checks pass, so a rejected call leaves the earlier
    // handler and URL in place.
    this.mRespHandler = respHandler;
    this.mRequestUrl = url;
    JsonObjectRequest req;
    if (akn.isEmpty()) {
      req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
    		  					new MLGetParser(), new MLProtoBaseError());
    } else {
      this.mAccessToken = akn;
      req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
    		  					new MLGetParser(), new MLProtoBaseError())
      	{
	        public Map<String, String> getHeaders() throws AuthFailureError {
	          HashMap<String, String> headers = new HashMap<String, String>();
	          headers.put("Cookie", "akn=" + mAccessToken);
	          return headers;
	        }
      	};
    }
    
    KLCZApplication.getInstance().addToRequestQueue(req, this.mTag);
  }
}
