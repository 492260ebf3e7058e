/*
 * Sends a phone number and role type as a POST to the SMS check endpoint and reads back a check
 * code, its time and a registration flag. SendRequest stores the reply Handler and the parameters,
 * then calls prepSendPostRequest. prepareRequestUrl and preparePostBody fill mRequestUrl and
 * mPostBody, and onJsonObjPostResponse copies the reply into the result fields. A JSON parse
 * failure posts MSG_JSON_PARSE_ERR to that Handler and returns false.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import org.json.JSONException;
import org.json.JSONObject;

// 验证手机
public class MLSmsCheck extends MLProtoPostBase {
//------------------------------------------------//
// @;BEGIN post_parameters;@
	public String mParamTel; //手机号
	public String mParamRoletype; //身份类型（1–导游，2-游客）
//@;END post_parameters;@
	
//------------------------------------------------//
// @;BEGIN post_results;@
	public long mChkCodeTime; //验证码时间 ms
	public String mCheckCode; //验证码
	/**
	 * Flag read from has_reg; it stays 0 when the key is absent, and the constructor does not set
	 * it.
	 */
	public int mHasReg; 
//@;END post_results;@
	
//------------------------------------------------//
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_SMS_CHECK;
		KLCZLog.trace("网关：", mRequestUrl);
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostBody.put("tel", Uri.encode( mParamTel ));
		mPostBody.put("role_type", Uri.encode( mParamRoletype ));
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		// The base result is ignored, so only the local parse decides what this method returns.
		super.onJsonObjPostResponse(jsonObject);
		try {
//@;BEGIN parse_results;@
			mChkCodeTime = jsonObject.has("chk_code_time") ? jsonObject.getLong("chk_code_time") : 0;
			// An absent key gives "" or 0 rather than an error; only a present value that cannot
			// be read as the requested type throws.
			mCheckCode = jsonObject.has("chk_code") ? jsonObject.getString("chk_code") : "";
			mHasReg = jsonObject.has("has_reg") ? jsonObject.getInt("has_reg") : 0;

//@;END parse_results;@
		} catch (JSONException exp) {
			Log.d(mTag, exp.toString());
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			ret = false;
		}
		return ret;
	}

	public boolean SendRequest(Handler hand )
	{
		mRespHandler = hand;
		prepSendPostRequest();
		return true;
	}
	
	public MLSmsCheck() {
		mTag = "MLSmsCheck";
		mParamTel = ""; //手机号
		mParamRoletype = "1"; //身份类型（1–导游，2-游客）
		mCheckCode = "";
		mChkCodeTime = 0;
	}

	/**
	 * Always sends role type "1", overwriting any value set on mParamRoletype before the call.
	 */
	public boolean SendRequest(Handler hand, String paramTel) {
		mRespHandler = hand;
		mParamTel = paramTel; 
		mParamRoletype = "1";
		prepSendPostRequest();
		return true;
	}
	
}
