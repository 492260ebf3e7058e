/*
 * Fetches the items for one tuan ID and parses the JSON reply into mYkList. SendRequest stores the
 * handler and the ID, then starts the POST. The ID goes into the tuan_id form field. If parsing
 * fails, the handler receives MSG_JSON_PARSE_ERR and the response method returns false; otherwise
 * callers read mYkList.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.MsgYkItem;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLMsgYKList extends MLProtoPostBase {
	
	/**
	 * The same list object is kept across requests and refilled on each reply, so anyone holding a
	 * reference sees it cleared and refilled.
	 */
	public ArrayList<MsgYkItem>	mYkList;
	public String				mTuansID;
	
	public MLMsgYKList() {
		mTag = "MLMsgTuanList";
		
		mTuansID = "";
		mYkList = new ArrayList<MsgYkItem>();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_YK_LIST;
		
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// Uri.encode percent-escapes the ID before it goes into the body, e.g. a space becomes
		// %20.
		mPostBody.put("tuan_id", Uri.encode(mTuansID));
		
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		
		super.onJsonObjPostResponse(jsonObject);
		
		if (parseYkList(jsonObject, mYkList)) {
		} else {				
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			
			ret = false;
        }
				
		return ret;
	}
	
    //json格式如下：
    //{"yk_list": [{"yk_id": ..., "yk_name": ..., "yk_tel": ...}, …]}
    public boolean parseYkList(JSONObject json_obj, ArrayList<MsgYkItem> ykList) {
            boolean ret = true;
            
            // The list is cleared first so a reply never appends to an earlier one. A reply
            // without yk_list therefore leaves it empty and still returns true.
            ykList.clear();
            
            if (json_obj.has("yk_list")) {
            	try {
					JSONArray json_arr = json_obj.getJSONArray("yk_list");
					
					for (int i = 0; i < json_arr.length(); i++) {
						JSONObject json_itm = json_arr.getJSONObject(i);
						
						MsgYkItem item = new MsgYkItem();
						
						// Missing keys become empty strings instead of failing, and getString
						// turns a numeric value into its text.
						item.mId = json_itm.has("yk_id")?json_itm.getString("yk_id"):"";
						item.mName = json_itm.has("yk_name")?json_itm.getString("yk_name"):"";
						item.mTel01 = json_itm.has("yk_tel")?json_itm.getString("yk_tel"):"";
						
						ykList.add(item);
					}
				} catch (JSONException exp) {					
					// A non-object entry or a non-array yk_list stops the loop here, and items
					// parsed before the error stay in the list.
					Log.d(mTag, exp.toString());
					ret = false;
				}            	
            }
            
            return ret;
    }
    
		public boolean SendRequest(Handler respHandler, String tuanId) {
			mRespHandler = respHandler;
			mTuansID = tuanId;
			// Returns true whatever happens; the outcome arrives only through the handler and
			// mYkList.
			prepSendPostRequest();
			return true;
		}
}
