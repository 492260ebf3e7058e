/*
 * Sends an SMS text to one group. SendRequest stores the handler, the text and the group id, then
 * calls prepSendPostRequest. preparePostBody sends both values, each URI-encoded, and the reply
 * goes only to the base class's handling.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

/**
 * Posts an SMS text and the id of the SMS group whose tourists receive it.
 */
public class MLMsgSend extends MLProtoPostBase {
	
	public String				mParamContent;
	public String				mParamTuanId;
	
	public MLMsgSend() {
		mTag = "MLMsgSend";
		
		mParamContent = "";
		mParamTuanId = "";
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_SMS;
		
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// Both values are percent-escaped, so text with spaces or ampersands cannot split the
		// body.
		mPostBody.put("tuan_id", Uri.encode(mParamTuanId));
		mPostBody.put("content", Uri.encode(mParamContent));
		
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		super.onJsonObjPostResponse(jsonObject);
		
		// Returns true whatever the reply says, leaving any error handling to the base class.
		return true;
	}
	
	public boolean SendRequest(Handler respHandler, String content, String tuanId) {
			// The fields are set before prepSendPostRequest runs, so the body is built from this
			// call's values.
			mRespHandler = respHandler;
			mParamContent = content;
			mParamTuanId = tuanId;
			prepSendPostRequest();
			return true;
		}
}
