/*
 * Looks up travel agencies matching a query string and parses the reply into mTravelAgencyList.
 * SendRequest with a string sets the q_str field; the one-argument form sends whatever mParamQStr
 * already holds, which is empty at first. The reply is logged, passed to the base class and
 * parsed. On failure the list is cleared and MSG_JSON_PARSE_ERR goes to the handler.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.data.TravelAgency;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看旅行社列表
 *
 */
public class MLQueryTravelAgencyInfo extends MLProtoPostBase {

	public ArrayList<TravelAgency> 	mTravelAgencyList;
	/**
	 * Kept between calls, so the one-argument SendRequest repeats the last query.
	 */
	public String					mParamQStr;

	public MLQueryTravelAgencyInfo() {
		mTag = "MLQueryTravelAgencyInfo";

		mParamQStr = "";
		mTravelAgencyList = new ArrayList<TravelAgency>();
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_QUERY_INFO;

		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostBody.put("q_str", Uri.encode(mParamQStr));

		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;//解析json返回

		// Logs the whole reply before any parsing, so failed replies are traced too.
		KLCZLog.trace("==", "==" + jsonObject.toString());
		
		super.onJsonObjPostResponse(jsonObject);

		if (parseTravelAgencyList(jsonObject, mTravelAgencyList)) {
		} else {
			// Clears the partly filled list so a failed parse leaves no half-read agencies behind.
			resetParams();
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			ret = false;
		}

		return ret;
	}

	private boolean parseTravelAgencyList(JSONObject jsonObject, List<TravelAgency> travelAgencies) {
		travelAgencies.clear();
		try {
			// Unlike the other list parsers, a missing travel_agencies key throws here and counts
			// as a failure.
			JSONArray json_array = jsonObject.getJSONArray("travel_agencies");
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_object = json_array.getJSONObject(i);
				TravelAgency item = new TravelAgency();

				item.mId = json_object.has("id") ? json_object.getString("id") : "";
				item.mTravelAgencyName = json_object.has("travel_agency_name") ?
						json_object.getString("travel_agency_name") : "";
				item.mOfficerName = json_object.has("officer_name") ?
						json_object.getString("officer_name") : "";
				// Only the first officer phone, officer_tel_01, is read.
				item.mOfficerTel = json_object.has("officer_tel_01") ?
						json_object.getString("officer_tel_01") : "";
				travelAgencies.add(item);

			}
		} catch (JSONException e) {
			// The exception is dropped without logging, so the caller sees only false.
			return false;
		}
		return true;
	}

	public boolean resetParams() {
		mTag = "MLGetCityOfProvince";
		mTravelAgencyList.clear();

		return true;
	}

	/**
	 * Sends with the current mParamQStr, e.g. an empty string if no query was ever given.
	 */
	public boolean SendRequest(Handler respHandler) {
		mRespHandler = respHandler;

		prepSendPostRequest();

		return true;
	}

	public boolean SendRequest(Handler respHandler, String paramQStr) {
		mRespHandler = respHandler;
		mParamQStr = paramQStr;
		prepSendPostRequest();

		return true;
	}
}
