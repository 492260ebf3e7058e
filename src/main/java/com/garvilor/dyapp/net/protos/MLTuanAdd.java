/*
 * Posts a string of picture ids to the add-group endpoint; the reply carries no fields of its own.
 * SendRequest records the Handler, and optionally the ids, then calls prepSendPostRequest. The
 * overrides supply mRequestUrl and the single pics_ids body field.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLTuanAdd extends MLProtoPostBase {
//------------------------------------------------//
// @;BEGIN post_parameters;@
	public String mParamPicsIds;
//@;END post_parameters;@
	
//------------------------------------------------//
// @;BEGIN post_results;@

//@;END post_results;@
	
//------------------------------------------------//
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_TUAN_ADD;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// The whole id string is sent as one URI-encoded value.
		mPostBody.put("pics_ids", Uri.encode( mParamPicsIds ));
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		super.onJsonObjPostResponse(jsonObject);
		return ret;
	}

	/**
	 * Sends whatever mParamPicsIds currently holds, which is "" unless it was set after
	 * construction.
	 */
	public boolean SendRequest(Handler hand )
	{
		mRespHandler = hand;
		prepSendPostRequest();
		return true;
	}
	
	public MLTuanAdd() {
		mTag = "MLTuanAdd";
		mParamPicsIds = "";
	}

	public boolean SendRequest(Handler hand, String paramPicsIds) {
		mRespHandler = hand;
		mParamPicsIds = paramPicsIds; 
		prepSendPostRequest();
		return true;
	}
	
}
