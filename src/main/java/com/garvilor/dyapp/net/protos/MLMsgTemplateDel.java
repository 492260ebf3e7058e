/*
 * Deletes one template by its id. SendRequest stores the handler and the id and then calls
 * prepSendPostRequest. preparePostBody URI-encodes the id into templ_id. The reply goes through
 * the base class, and this class returns true without checking it.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

/**
 * Posts the id of the template to delete. position is set and read back by the caller.
 */
public class MLMsgTemplateDel extends MLProtoPostBase {
	
	public String				mParamTemplId;
	/**
	 * Nothing in this class sets or reads it.
	 */
	public int					position;
	
	public MLMsgTemplateDel() {
		mTag = "MLMsgTemplateDel";
		
		mParamTemplId = "";
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_TEMPL_DEL;
		
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// The id is percent-escaped the same way as the other request bodies.
		mPostBody.put("templ_id", Uri.encode(mParamTemplId));
		
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		super.onJsonObjPostResponse(jsonObject);
		
		return true;
	}
	
	public boolean SendRequest(Handler respHandler, String templId) {
			mRespHandler = respHandler;
			// Set before prepSendPostRequest so that the request carries this id.
			mParamTemplId = templId;
			prepSendPostRequest();
			return true;
		}
}
