/*
 * Fetches the group list. It posts an empty body and reads first_tuan_status and first_tuan_id
 * from the reply root. It then rebuilds mTuans with one TuanItem per element of the tuans array.
 * SendRequest stores the Handler and calls prepSendPostRequest. If either parsing stage fails,
 * MSG_JSON_PARSE_ERR is posted to mRespHandler and false is returned; a failure on the root fields
 * skips the list stage entirely.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLTuanList extends MLProtoPostBase {
//------------------------------------------------//
// @;BEGIN post_parameters;@

//@;END post_parameters;@
	
//------------------------------------------------//
// @;BEGIN post_results;@

	public String mFirstTuanStatus;
	public String mFirstTuanId;
	public ArrayList<TuanItem> mTuans; //团列表
//@;END post_results;@
	
	public class TuanItem
	{
		public String mTuanId; // 团id
		public String mTuanNo; // 团编码
		public long mBeginTime; // 团订单起始日期
		public long mEndTime; // 团订单时效日期
		public long mApplyTime;
		public String mApplyPicId;
		public int mMemberCount; // 团成员数量
		public int mTuanStatusValue; // 团状态
		public String mApplyPicUrl;
		public String mTravelAgencyName; // 旅行社
		public String mMemo; // 备注

		// initializing value
		public TuanItem() {
			// Every field starts at "" or 0, so an item built outside parseTuanList never holds
			// null strings.
			mTuanId = "";
			mTuanNo = "";
			mBeginTime = 0;
			mEndTime = 0;
			mApplyTime = 0;
			mApplyPicId = "";
			mMemberCount = 0;
			mTuanStatusValue = 0;
			mApplyPicUrl = "";
			mTravelAgencyName = "";
			mMemo = "";

		}

		@Override
		public String toString() {
			// Lists all eleven fields for logging, with string values in single quotes.
			return "TuanItem{" +
					"mApplyPicId='" + mApplyPicId + '\'' +
					", mTuanId='" + mTuanId + '\'' +
					", mTuanNo='" + mTuanNo + '\'' +
					", mBeginTime=" + mBeginTime +
					", mEndTime=" + mEndTime +
					", mApplyTime=" + mApplyTime +
					", mApplyPicUrl='" + mApplyPicUrl + '\'' +
					", mMemberCount=" + mMemberCount +
					", mTuanStatusValue=" + mTuanStatusValue +
					", mTravelAgencyName='" + mTravelAgencyName + '\'' +
					", mMemo='" + mMemo + '\'' +
					'}';
		}
	}
	
//------------------------------------------------//
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_TUAN_LIST;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// The list request takes no parameters, so nothing is added to mPostBody.
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		super.onJsonObjPostResponse(jsonObject);
		try {
//@;BEGIN parse_results;@
			mFirstTuanStatus = jsonObject.has("first_tuan_status") ? jsonObject.getString("first_tuan_status") : "";
			mFirstTuanId = jsonObject.has("first_tuan_id") ? jsonObject.getString("first_tuan_id") : "";
//@;END parse_results;@
		} catch (JSONException exp) {
			Log.d(mTag, exp.toString());
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			return false;
		}
		// parseTuanList only logs its failures, so the error message to the Handler is sent here.
		if (!parseTuanList(jsonObject, mTuans)) {
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			ret = false;
		}
		return ret;
	}

	/**
	 * Clears the list, then appends one item per tuans element. A missing tuans key gives an empty
	 * list and true. A failure part way keeps the items already added and returns false; for
	 * example, if the second element of a two-element array has a non-numeric member_count, one
	 * item is left.
	 */
	public boolean parseTuanList(JSONObject json_obj, ArrayList<TuanItem> tiList)
	{
		boolean ret = true;
		tiList.clear();
		if (json_obj.has("tuans"))
			try {
				JSONArray json_arr = json_obj.getJSONArray("tuans");
				for (int i = 0; i < json_arr.length(); i++)
				{
					JSONObject json_itm = json_arr.getJSONObject(i);
					// TuanItem is an inner class, so each item is created through this MLTuanList
					// instance.
					TuanItem item = new TuanItem();
					item.mTuanId = json_itm.has("tuan_id") ? json_itm.getString("tuan_id") : "";
					item.mTuanNo = json_itm.has("tuan_no") ? json_itm.getString("tuan_no") : "";
					item.mBeginTime = json_itm.has("begin_time") ? json_itm.getLong("begin_time") : 0;
					item.mEndTime = json_itm.has("end_time") ? json_itm.getLong("end_time") : 0;
					item.mApplyTime = json_itm.has("apply_time") ? json_itm.getLong("apply_time") : 0;
					item.mApplyPicId = json_itm.has("apply_pics_id") ? json_itm.getString("apply_pics_id") : "";
					item.mApplyPicUrl = json_itm.has("apply_pics_url") ? json_itm.getString("apply_pics_url") : "";
					item.mTravelAgencyName = json_itm.has("travel_agency_name") ? json_itm.getString("travel_agency_name") : "";
					item.mMemo = json_itm.has("memo") ? json_itm.getString("memo") : "";
					item.mMemberCount = json_itm.has("member_count") ? json_itm.getInt("member_count") : 0;
					item.mTuanStatusValue = json_itm.has("tuan_status_value") ? json_itm.getInt("tuan_status_value") : 0;
					tiList.add(item);
				}
			} catch (JSONException exp) {
				Log.d(mTag, exp.toString());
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
	 * mTuans is created once here and reused, because parseTuanList clears and refills it on each
	 * reply.
	 */
	public MLTuanList() {
		mTag = "MLTuanList";
		mTuans = new ArrayList<TuanItem>();
	}

}
