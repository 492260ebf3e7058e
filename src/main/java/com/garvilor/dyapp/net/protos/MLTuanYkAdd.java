/*
 * Adds one tourist to a group. It posts the group id, name, gender, age bracket, two phone numbers
 * and a memo, and reads back the new tourist's id. SendRequest stores the Handler and every
 * parameter, then calls prepSendPostRequest, and preparePostBody writes them into mPostBody with
 * string values URI-encoded. If the reply cannot be read, MSG_JSON_PARSE_ERR is posted to the
 * Handler and false is returned.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLTuanYkAdd extends MLProtoPostBase {
//------------------------------------------------//
// @;BEGIN post_parameters;@
	public String mParamTuanId; // 团ID
	public String mParamName; // 游客名称
	public int mParamGender; // 性别
	public int mParamAgeTypeValue; // 年龄段
	public String mParamTel01; // 电话
	public String mParamTel02; // 电话2
	public String mParamMemo; // 备注
//@;END post_parameters;@
	
//------------------------------------------------//
// @;BEGIN post_results;@
	public String mYkId; //游客ID
//@;END post_results;@
	
//------------------------------------------------//

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_TUAN_YK_ADD;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostBody.put("tuan_id", Uri.encode( mParamTuanId ));
		mPostBody.put("tel_01", Uri.encode( mParamTel01 ));
		mPostBody.put("tel_02", Uri.encode( mParamTel02 ));
		mPostBody.put("name", Uri.encode( mParamName ));
		// The integer fields are sent as decimal strings without URI encoding; for example, gender
		// 2 becomes "2" and age type 0 becomes "0".
		mPostBody.put("age_type_value", Integer.toString(mParamAgeTypeValue));
		mPostBody.put("gender", Integer.toString(mParamGender));
		mPostBody.put("memo", Uri.encode( mParamMemo ));
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		// An absent yk_id leaves mYkId as "" instead of taking the error branch.
		boolean ret = true;
		super.onJsonObjPostResponse(jsonObject);
		try {
//@;BEGIN parse_results;@
			mYkId = jsonObject.has("yk_id") ? jsonObject.getString("yk_id") : "";
//@;END parse_results;@
		} catch (JSONException exp) {
			Log.d(mTag, exp.toString());
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			ret = false;
		}
		return ret;
	}

	/**
	 * This form sends the current public fields, which are empty strings and zeros after
	 * construction unless they are assigned.
	 */
	public boolean SendRequest(Handler hand )
	{
		mRespHandler = hand;
		prepSendPostRequest();
		return true;
	}

	// 添加游客
	public MLTuanYkAdd() {
		mTag = "MLTuanYkAdd";
		mParamTuanId = ""; // 团ID
		mParamName = ""; // 名称
		mParamTel01 = ""; // 电话
		mParamTel02 = ""; // 电话2
		mParamAgeTypeValue = 0; // 年龄段
		mParamGender = 0; // 性别
		mParamMemo = ""; // 备注
	}

	/**
	 * Overwrites all seven post parameters, so nothing from an earlier request carries into this
	 * one.
	 */
	public boolean SendRequest(
		Handler hand, String paramTuanId, String paramName,
		int paramGender, int paramAgeTypeValue, String paramTel01, 
		String paramTel02, String paramMemo) {
		mRespHandler = hand;
		mParamTuanId = paramTuanId; 
		mParamName = paramName; 
		mParamGender = paramGender; 
		mParamAgeTypeValue = paramAgeTypeValue; 
		mParamTel01 = paramTel01; 
		mParamTel02 = paramTel02; 
		mParamMemo = paramMemo; 
		prepSendPostRequest();
		return true;
	}
	
}
