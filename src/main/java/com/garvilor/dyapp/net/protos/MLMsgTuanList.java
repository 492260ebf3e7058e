/*
 * Requests the SMS group list and turns the reply into Tuan objects kept in mTuans. SendRequest
 * stores the Handler and starts the post. onJsonObjPostResponse runs the base handling, then
 * parseTuanList, and reports a parse failure to the same Handler as MSG_JSON_PARSE_ERR.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.Tuan;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an empty post body and fills mTuans from the "tuan_list" array in the reply.
 */
public class MLMsgTuanList extends MLProtoPostBase {
	
	/**
	 * Reused across requests and cleared at each parse, so a held reference always shows the
	 * latest reply.
	 */
	public ArrayList<Tuan>	mTuans;
	
	public MLMsgTuanList() {
		mTag = "MLMsgTuanList";
		
		mTuans = new ArrayList<Tuan>();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_TUAN_LIST;
		
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		
		super.onJsonObjPostResponse(jsonObject);
		
		// mRespHandler comes from SendRequest, which must run before any response.
		if (!parseTuanList(jsonObject, mTuans)) {
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			
			ret = false;
		}
				
		return ret;
	}
	
    //json格式如下：
    //{"tuan_list": [{"tuan_id": ..., "tuan_name": ..., "jd_name": ..., "jd_tel": ...}, …]}
    public boolean parseTuanList(JSONObject json_obj, ArrayList<Tuan> tiList) {
            boolean ret = true;
            
            // Cleared first, so a failed parse leaves only the items read before the bad entry.
            tiList.clear();
            
            // A missing "tuan_list" key gives an empty list and success.
            if (json_obj.has("tuan_list")) {
            	try {
					JSONArray json_arr = json_obj.getJSONArray("tuan_list");
					
					for (int i = 0; i < json_arr.length(); i++) {
						JSONObject json_itm = json_arr.getJSONObject(i);
						
						Tuan item = new Tuan();
						
						// Each of the four fields falls back to "" when its key is absent, so no
						// field is left null. A non-object entry in the array throws and ends the
						// parse.
						item.mTuanId = json_itm.has("tuan_id")?json_itm.getString("tuan_id"):"";
						item.mTuanName = json_itm.has("tuan_name")?json_itm.getString("tuan_name"):"";
						item.mJDName = json_itm.has("jd_name")?json_itm.getString("jd_name"):"";
						item.mJDTel = json_itm.has("jd_tel")?json_itm.getString("jd_tel"):"";
						
						tiList.add(item);
					}
				} catch (JSONException exp) {					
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
