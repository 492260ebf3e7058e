/*
 * Adds a message template. SendRequest stores the handler and the template text and then calls
 * prepSendPostRequest. preparePostBody URI-encodes the template text into templ_data. The reply
 * goes through the base class's handling, and this class adds nothing of its own.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

/**
 * Posts a new template as JSON text {"title":…,"body":…} in "templ_data".
 */
public class MLMsgTemplateAdd extends MLProtoPostBase {
	
	public String				mParamTemplData;
	
	public MLMsgTemplateAdd() {
		mTag = "MLMsgTemplateAdd";
		
		mParamTemplData = "";
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_TEMPL_ADD;
		
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// The JSON text is percent-escaped, so its quotes, braces and spaces arrive as they were
		// written.
		mPostBody.put("templ_data", Uri.encode(mParamTemplData));
		
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		super.onJsonObjPostResponse(jsonObject);
		
		// Returns true whatever the reply holds.
		return true;
	}
	
	public boolean SendRequest(Handler respHandler, String templData) {
			mRespHandler = respHandler;
			// Set before prepSendPostRequest so that the request sends this template.
			mParamTemplData = templData;
			prepSendPostRequest();
			return true;
		}
}
