/*
 * Removes a tourist from a group by posting both ids to the tourist-delete endpoint; the reply
 * yields no fields. SendRequest stores the Handler and the ids, then calls prepSendPostRequest.
 * preparePostBody URI-encodes the ids into tuan_id and yk_id.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLTuanYkDel extends MLProtoPostBase {
//------------------------------------------------//
// @;BEGIN post_parameters;@
	public String mParamTuanId; // 团Id
	public String mParamYkId; // 游客Id
//@;END post_parameters;@
	
//------------------------------------------------//
// @;BEGIN post_results;@

//@;END post_results;@
	
//------------------------------------------------//

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_TUAN_YK_DEL;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostBody.put("tuan_id", Uri.encode( mParamTuanId ));
		mPostBody.put("yk_id", Uri.encode( mParamYkId ));
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		super.onJsonObjPostResponse(jsonObject);
		return ret;
	}

	/**
	 * Sends the ids currently held, which are "" after construction unless they were assigned.
	 */
	public boolean SendRequest(Handler hand )
	{
		mRespHandler = hand;
		prepSendPostRequest();
		return true;
	}
	
	public MLTuanYkDel() {
		mTag = "MLTuanYkDel";
		mParamTuanId = ""; // 团Id
		mParamYkId = ""; // 游客Id
	}

	public boolean SendRequest(Handler hand, String paramTuanId, String paramYkId) {
		mRespHandler = hand;
		mParamTuanId = paramTuanId; 
		mParamYkId = paramYkId; 
		prepSendPostRequest();
		return true;
	}

	/**
	 * Shows only the two request ids, not the Handler or any state held by the base class.
	 */
	@Override
	public String toString() {
		return "MLTuanYkDel{" +
				"mParamTuanId='" + mParamTuanId + '\'' +
				", mParamYkId='" + mParamYkId + '\'' +
				'}';
	}
}
