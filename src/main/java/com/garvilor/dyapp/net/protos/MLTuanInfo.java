/*
 * Fetches one group's details by id. It posts tuan_id, copies the reply's scalar fields into the
 * result members, then rebuilds mYks from the yks array. SendRequest stores the Handler and the
 * id, then calls prepSendPostRequest. An absent key falls back to 0 or "", but a key whose value
 * cannot be read as the requested type throws JSONException. That posts MSG_JSON_PARSE_ERR to
 * mRespHandler and makes the handler return false.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLTuanInfo extends MLProtoPostBase {
//------------------------------------------------//
// @;BEGIN post_parameters;@
	public String mParamTuanId; // 团ID
//@;END post_parameters;@
	
//------------------------------------------------//
// @;BEGIN post_results;@
	public ArrayList<YkItem> mYks; // 游客列表
	public String mApplyPicId;
	public long mApplyTime;
	public String mApplyPicUrl;
	public int mMemberCount; // 团成员总数
	public String mTuanId; // 团id
	public String mTuanNo; // 团编号
	public long mEndTime; // 团订单截止日期
	public long mBeginTime; // 团订单起始日期
	public int mUnreadMsgCount; // 未阅读数量
	public String mTuanLocation; // 目的地
	public String mTravelAgencyName; // 旅行社
	public String mMemo; // 备注
	public int mTuanStatusValue; // 状态
//@;END post_results;@
	
//------------------------------------------------//

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_TUAN_INFO;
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
		try {
//@;BEGIN parse_results;@
			mTuanId = jsonObject.has("tuan_id") ? jsonObject.getString("tuan_id") : "";
			mTuanNo = jsonObject.has("tuan_no") ? jsonObject.getString("tuan_no") : "";
			mTuanLocation = jsonObject.has("tuan_location") ? jsonObject.getString("tuan_location") : "";
			mBeginTime = jsonObject.has("begin_time") ? jsonObject.getLong("begin_time") : 0;
			mEndTime = jsonObject.has("end_time") ? jsonObject.getLong("end_time") : 0;
			mMemberCount = jsonObject.has("member_count") ? jsonObject.getInt("member_count") : 0;
			mTuanStatusValue = jsonObject.has("tuan_status_value") ? jsonObject.getInt("tuan_status_value") : 0;
			mUnreadMsgCount = jsonObject.has("unread_msg_count") ? jsonObject.getInt("unread_msg_count"):0;
			mTravelAgencyName = jsonObject.has("travel_agency_name") ? jsonObject.getString("travel_agency_name") : "";
			mMemo = jsonObject.has("memo") ? jsonObject.getString("memo") : "";
            mApplyTime = jsonObject.has("apply_time") ? jsonObject.getLong("apply_time") : 0;
			mApplyPicId = jsonObject.has("apply_pics_id") ? jsonObject.getString("apply_pics_id") : "";
			mApplyPicUrl = jsonObject.has("apply_pics_url") ? jsonObject.getString("apply_pics_url") : "";
//@;END parse_results;@
		} catch (JSONException exp) {
			// Returning here skips parseYkList, so after a header parse error mYks still holds the
			// tourists from the previous reply.
			Log.d(mTag, exp.toString());
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			return false;
		}
		// parseYkList posts its own MSG_JSON_PARSE_ERR on failure, so no second message is sent
		// here.
		if (!parseYkList(jsonObject, mYks)) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Clears the list first, then appends one YkItem per element of yks. With no yks key the list
	 * stays empty and the result is true. If an element fails to parse, the items before it stay
	 * in the list and the rest are dropped. MSG_JSON_PARSE_ERR then goes to mRespHandler and false
	 * is returned; for example, a three-element array that fails on its second element leaves one
	 * item.
	 */
	public boolean parseYkList(JSONObject json_obj, ArrayList<YkItem> yiList)
	{
		boolean ret = true;
		yiList.clear();
		if (json_obj.has("yks"))
			try {
				JSONArray json_arr = json_obj.getJSONArray("yks");
				for (int i = 0; i < json_arr.length(); i++)
				{
					JSONObject json_itm = json_arr.getJSONObject(i);
					YkItem item = new YkItem();
					item.mId = json_itm.has("id") ? json_itm.getString("id") : "";
					item.mName = json_itm.has("name") ? json_itm.getString("name") : "";
					item.mAgeTypeValue = json_itm.has("age_type_value") ? json_itm.getInt("age_type_value"):0;
					item.mGender = json_itm.has("gender") ? json_itm.getInt("gender") : 0;
					item.mRegTime = json_itm.has("reg_time") ? json_itm.getLong("reg_time") : 0;
					item.mTel01 = json_itm.has("tel_01") ? json_itm.getString("tel_01") : "";
					item.mTel02 = json_itm.has("tel_02") ? json_itm.getString("tel_02") : "";
					item.mMemo = json_itm.has("memo") ? json_itm.getString("memo") : "";
					item.mAgeTypeValue = json_itm.has("age_type_value") ? json_itm.getInt("age_type_value") : 0;
					item.mHasLogin = json_itm.has("has_login") ? json_itm.getInt("has_login") : 0;
					yiList.add(item);
				}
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
	
	/**
	 * Fields not set here keep Java defaults, null for strings and 0 for numbers, until a reply is
	 * parsed.
	 */
	public MLTuanInfo() {
		mTag = "MLTuanInfo";
		mParamTuanId = ""; // 团ID
		mYks = new ArrayList<YkItem>();
		mUnreadMsgCount = 0;
		mApplyPicUrl = "";
		mApplyPicId = "";
		mTravelAgencyName = "";
		mApplyPicId = "";
		mMemo = "";
	}

	/**
	 * Sets mParamTuanId before sending, so the body uses this id and not one left over from an
	 * earlier request.
	 */
	public boolean SendRequest(Handler hand, String paramTuanId) {
		mRespHandler = hand;
		mParamTuanId = paramTuanId; 
		prepSendPostRequest();
		return true;
	}
	
}
