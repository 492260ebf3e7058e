/*
 * Posts a group id together with a string of picture ids to the re-add endpoint; the reply yields
 * no fields. SendRequest stores the Handler and both values, then calls prepSendPostRequest.
 * preparePostBody URI-encodes the values into tuan_id and pics_ids.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLTuanReadd extends MLProtoPostBase {
//------------------------------------------------//
// @;BEGIN post_parameters;@
	public String mParamTuanId; // 团ID
	public String mParamPicsIds; // 照片id数组
//@;END post_parameters;@
	
//------------------------------------------------//
// @;BEGIN post_results;@

//@;END post_results;@
	
//------------------------------------------------//
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_TUAN_READD;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostBody.put("tuan_id", Uri.encode( mParamTuanId ));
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
	 * Sends the fields as they stand. The constructor sets only mParamTuanId, so assign
	 * mParamPicsIds before using this form.
	 */
	public boolean SendRequest(Handler hand )
	{
		mRespHandler = hand;
		prepSendPostRequest();
		return true;
	}
	
	public MLTuanReadd() {
		mTag = "MLTuanReadd";
		mParamTuanId = ""; // 团ID
	}

	public boolean SendRequest(Handler hand, String paramTuanId, String paramPicsIds) {
		mRespHandler = hand;
		mParamTuanId = paramTuanId; 
		mParamPicsIds = paramPicsIds;
		prepSendPostRequest();
		return true;
	}
	
}
