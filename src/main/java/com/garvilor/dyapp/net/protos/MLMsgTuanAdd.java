package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

/**
 * Creates an empty SMS group with the token only; the new group's id comes back in "tuan_id".
 */
public class MLMsgTuanAdd extends MLProtoPostBase {
	
	public String				mTuansID;
	
	public MLMsgTuanAdd() {
		mTag = "MLMsgTuanAdd";
		
		mTuansID = "";
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_TUAN_ADD;
		
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		super.onJsonObjPostResponse(jsonObject);
		
		mTuansID = jsonObject.optString("tuan_id", "");
				
		return true;
	}
	
	public boolean SendRequest(Handler respHandler) {
			mRespHandler = respHandler;
			prepSendPostRequest();
			return true;
		}
}
