/*
 * Sends edited template text to the server. SendRequest stores the Handler, id and JSON text, then
 * starts the post, and preparePostBody URL-encodes both values into mPostBody. The reply gets only
 * the base handling and always counts as handled.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

/**
 * Posts a template's id with its new JSON text {"title":…,"body":…} in "templ_data".
 */
public class MLMsgTemplateUpdate extends MLProtoPostBase {
	
	public String				mParamTemplData;
	public String				mParamTemplId;
	
	public MLMsgTemplateUpdate() {
		mTag = "MLMsgTemplateUpdate";
		
		mParamTemplData = "";
		mParamTemplId = "";
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_TEMPL_EDIT;
		
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// Uri.encode percent-encodes the values, so the braces, quotes and spaces of the JSON text
		// reach the server as %7B, %22, %20 and so on.
		mPostBody.put("templ_id", Uri.encode(mParamTemplId));
		mPostBody.put("templ_data", Uri.encode(mParamTemplData));
		
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		super.onJsonObjPostResponse(jsonObject);
		
		return true;
	}
	
	public boolean SendRequest(Handler respHandler, String templData, String templId) {
			mRespHandler = respHandler;
			mParamTemplData = templData;
			mParamTemplId = templId;
			prepSendPostRequest();
			return true;
		}
}
