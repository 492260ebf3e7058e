/*
 * Fetches a list of items and parses each entry of info_list into a News item in mNewsList. The
 * request adds no form fields; SendRequest stores the handler and starts the POST. Each entry
 * carries an ID, a numeric type and an optional info_data block with text fields and a phone
 * array. When parsing fails, the handler gets MSG_JSON_PARSE_ERR and the response method returns
 * false.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.News;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLRcmdListNews extends MLProtoPostBase{

	/**
	 * Refilled on every reply, holding the entries in reply order.
	 */
	public ArrayList<News>	mNewsList;

	public MLRcmdListNews() {
		mTag = "MLMsgTuanList";

		mNewsList = new ArrayList<News>();
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_INFO_RCMD_LIST;

		return true;
	}

	@Override
	protected boolean preparePostBody() {
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;

		super.onJsonObjPostResponse(jsonObject);

		if (parseNewsList(jsonObject, mNewsList)) {
		} else {
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			ret = false;
		}

		return ret;
	}

	public boolean parseNewsList(JSONObject json_obj, ArrayList<News> newsList) {
		boolean ret = true;

		// Cleared before reading, so a reply without info_list leaves the list empty and still
		// counts as success.
		newsList.clear();

		if (json_obj.has("info_list")) {
			try {
				JSONArray json_arr = json_obj.getJSONArray("info_list");

				for (int i = 0; i < json_arr.length(); i++) {
					JSONObject json_itm = json_arr.getJSONObject(i);

					News item = new News();

					item.mInfoId = json_itm.has("info_id")?json_itm.getString("info_id"):"";
					// A missing type becomes 0, while a non-numeric value throws and fails the
					// parse.
					item.mInfoType = json_itm.has("info_type")?json_itm.getInt("info_type"):0;

					// Stays null when the entry has no info_data, which skips all the detail
					// fields below.
					JSONObject json_item_info = null;

					if (json_itm.has("info_data")) {
						json_item_info = json_itm.getJSONObject("info_data");
					}

					if (json_item_info != null ) {
						item.mInfoData.mName = json_item_info.has("name")?json_item_info.getString("name"):"";
						item.mInfoData.mAddress = json_item_info.has("address")?json_item_info.getString("address"):"";
						item.mInfoData.mOffTicket = json_item_info.has("off_ticket")?json_item_info.getString("off_ticket"):"";
						item.mInfoData.mBusyTicket = json_item_info.has("busy_ticket")?json_item_info.getString("busy_ticket"):"";
						item.mInfoData.mOffVisit = json_item_info.has("off_visit")?json_item_info.getString("off_visit"):"";
						item.mInfoData.mBusyVisit = json_item_info.has("busy_visit")?json_item_info.getString("busy_visit"):"";

						item.mInfoData.mNotes = json_item_info.has("notes")?json_item_info.getString("notes"):"";

						// Once info_data exists, tel must too: a missing or non-array tel throws
						// and ends the parse with false.
						JSONArray json_arr_tel = json_item_info.getJSONArray("tel");
						for (int j = 0; j < json_arr_tel.length(); j++) {
							String tel = json_arr_tel.getString(j);
							item.mInfoData.mTelList.add(tel);
						}
					}

					// Entries are added even without details, so the list length equals the number
					// of entries read.
					newsList.add(item);
				}
			} catch (JSONException exp) {
				// Entries read before the failure remain in the list even though the result is
				// false.
				Log.d(mTag, exp.toString());
				ret = false;
			}
		}

		return ret;
	}
	public boolean SendRequest(Handler respHandler) {
		mRespHandler = respHandler;
		prepSendPostRequest();
		return true;
	}
}
