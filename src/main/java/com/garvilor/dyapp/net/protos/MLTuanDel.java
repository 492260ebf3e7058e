/*
 * Posts a group id to the delete endpoint and parses no result fields. SendRequest stores the
 * Handler and the id, then calls prepSendPostRequest, and only tuan_id goes into mPostBody. A list
 * position can be stored alongside so the caller can find its row again when the reply arrives;
 * the position is never sent.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLTuanDel extends MLProtoPostBase {
//------------------------------------------------//
// @;BEGIN post_parameters;@
	public String mParamTuanId; // 团ID
//@;END post_parameters;@
	
//------------------------------------------------//
// @;BEGIN post_results;@

//@;END post_results;@
	
//------------------------------------------------//
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_TUAN_DEL;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostBody.put("tuan_id", Uri.encode( mParamTuanId ));
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		super.onJsonObjPostResponse(jsonObject);
		return ret;
	}

	public boolean SendRequest(Handler hand )
	{
		mRespHandler = hand;
		prepSendPostRequest();
		return true;
	}

	/**
	 * Only the three-argument SendRequest sets this value.
	 */
	public int mParamPosition; // 列表中的位置（由调用者自己使用）
	public MLTuanDel() {
		mTag = "MLTuanDel";
		mParamTuanId = ""; // 团ID
		mParamPosition = 0;
	}

	public boolean SendRequest(Handler hand, String paramTuanId, int position) {
		mRespHandler = hand;
		mParamTuanId = paramTuanId; 
		mParamPosition = position;
		prepSendPostRequest();
		return true;
	}

	/**
	 * Leaves mParamPosition as it was: 0 after construction, or the value from an earlier
	 * three-argument call.
	 */
	public boolean SendRequest(Handler hand, String paramTuanId) {
		mRespHandler = hand;
		mParamTuanId = paramTuanId;
		prepSendPostRequest();
		return true;
	}
	
}
