/*
 * Sends one deli_id to the URL_SET_DEFAULT_ADDR endpoint, escaped into the POST body. The reply is
 * passed to the base class and then logged as a success. The one-argument SendRequest reuses the
 * stored mParamDeliId, which is empty until an ID is given.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import org.json.JSONObject;

public class MLSetDefaultAddr extends MLProtoPostBase {
	
	public String						mParamDeliId;
	
	public MLSetDefaultAddr() {
		mTag = "MLSetDefaultAddr";
		mParamDeliId = "";
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_SET_DEFAULT_ADDR;
		
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		
        // Uri.encode percent-escapes the ID, so characters such as spaces or & cannot break the
        // form field.
        mPostBody.put("deli_id", Uri.encode(mParamDeliId));
		
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		
		super.onJsonObjPostResponse(jsonObject);
		
		// Logged as a success for every reply that reaches this method, since the reply content is
		// not checked.
		KLCZLog.trace("设置默认地址", "设置默认地址成功");
		
		return ret;
	}
	
    /**
     * Keeps the last deli_id, so calling this after the two-argument form sends the same ID again.
     */
    public boolean SendRequest(Handler respHandler) {
		mRespHandler = respHandler;
		
		prepSendPostRequest();
		
		return true;
	}

	public boolean SendRequest(Handler respHandler, String paramDeliId) {
		mRespHandler = respHandler;
		this.mParamDeliId = paramDeliId;
		prepSendPostRequest();

		return true;
	}
}
