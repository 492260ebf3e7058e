/*
 * Fetches the collection and turns the JSON reply into CollectionNews items in mCollectionNews.
 * The request adds no form fields; SendRequest only stores the handler and starts the POST. Each
 * entry supplies a collection ID, an item ID and a type, plus the common info_data fields and its
 * phone list when present. A parse failure sends MSG_JSON_PARSE_ERR to the handler and makes the
 * response method return false.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.CollectionNews;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLNewsCollectionList extends MLProtoPostBase {
	
	/**
	 * Cleared and refilled on every reply, so it reflects only the latest one.
	 */
	public ArrayList<CollectionNews>	mCollectionNews;
	
	public MLNewsCollectionList() {
		mTag = "MLMsgTuanList";
		
		mCollectionNews = new ArrayList<CollectionNews>();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_INFO_COL_LIST;
		
		return true;
	}

	@Override
	protected boolean preparePostBody() {
        // Nothing is added to the body for this request.
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		
		super.onJsonObjPostResponse(jsonObject);
		
		// On success the filled list is left for the caller and no message is sent from here.
		if (parseCollectionList(jsonObject, mCollectionNews)) {
		} else {				
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			
			ret = false;
        }
				
		return ret;
	}

    /* Json数据格式示例：
    	{
	      "col_list": [
	        {"col_id": ..., "info_id": ..., "info_type": ..., "info_data": {"name": …, …}},
	        …
	      ]
	    }
     * */
    public boolean parseCollectionList(JSONObject json_obj, ArrayList<CollectionNews> collectionList) {
            boolean ret = true;
            
            // Because the list is cleared first, a failed parse leaves only the entries read
            // before the error.
            collectionList.clear();
            
            // Without col_list the result is an empty list and true, not a parse error.
            if (json_obj.has("col_list")) {
            	try {
					JSONArray json_arr = json_obj.getJSONArray("col_list");
					
					for (int i = 0; i < json_arr.length(); i++) {
						
						JSONObject json_itm = json_arr.getJSONObject(i);
						
						CollectionNews item = new CollectionNews();
					
						item.mColID = json_itm.has("col_id")?json_itm.getString("col_id"):"";
						item.mInfoId = json_itm.has("info_id")?json_itm.getString("info_id"):"";
						// getInt accepts a number or numeric text, and a missing info_type becomes
						// 0.
						item.mInfoType = json_itm.has("info_type")?json_itm.getInt("info_type"):0;
						
						//下面开始解析info_data公共部分——不要到“detail”
						if (json_itm.has("info_data")) {
							
							JSONObject json_item_info = json_itm.getJSONObject("info_data");
							// Each text field falls back to an empty string when absent, so a
							// partial info_data still fills the item.
							item.mInfoData.mName = json_item_info.has("name")?json_item_info.getString("name"):"";
							item.mInfoData.mAddress = json_item_info.has("address")?json_item_info.getString("address"):"";
							item.mInfoData.mOffTicket = json_item_info.has("off_ticket")?json_item_info.getString("off_ticket"):"";
							item.mInfoData.mBusyTicket = json_item_info.has("busy_ticket")?json_item_info.getString("busy_ticket"):"";
							item.mInfoData.mOffVisit = json_item_info.has("off_visit")?json_item_info.getString("off_visit"):"";
							item.mInfoData.mBusyVisit = json_item_info.has("busy_visit")?json_item_info.getString("busy_visit"):"";
							item.mInfoData.mNotes = json_item_info.has("notes")?json_item_info.getString("notes"):"";
							
							// Unlike the fields above, tel is required. Without it getJSONArray
							// throws, this entry is not added, and the whole parse ends with
							// false.
							JSONArray json_arr_tel = json_item_info.getJSONArray("tel");
							for (int j = 0; j < json_arr_tel.length(); j++) {
									String tel = json_arr_tel.getString(j);						
									item.mInfoData.mTelList.add(tel);
							}
						}
						// Entries without info_data are still added, with only the IDs and type
						// set.
						collectionList.add(item);
					}
				} catch (JSONException exp) {					
					// Any malformed entry stops the loop at that point, and the caller then
					// reports a parse error.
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
