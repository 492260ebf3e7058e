/*
 * Deletes one SMS group by id. SendRequest stores the Handler, the id and the position, then
 * starts the post. preparePostBody puts the URL-encoded id into mPostBody. The reply gets only the
 * base handling and always counts as handled.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

/**
 * Posts the id of the SMS group to delete. mPosition keeps the caller's list position.
 */
public class MLMsgTuanDel extends MLProtoPostBase {
	
	public String				mParamTuanId;
	public int					mPosition; // 列表中的位置（由调用者自己使用）
	
	public MLMsgTuanDel() {
		mTag = "MLMsgTuanDel";
		
		mParamTuanId = "";
		mPosition = 0;
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_TUAN_DEL;
		
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// Uri.encode keeps characters such as & or = in the id from splitting the post body.
		mPostBody.put("tuan_id", Uri.encode(mParamTuanId));
		
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		super.onJsonObjPostResponse(jsonObject);
		
		return true;
	}
	
	public boolean SendRequest(Handler respHandler, String tuanId, int position) {
			mRespHandler = respHandler;
			mParamTuanId = tuanId;
			mPosition = position;
			prepSendPostRequest();
			return true;
		}
}
