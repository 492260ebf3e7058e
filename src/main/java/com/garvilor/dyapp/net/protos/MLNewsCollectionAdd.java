/*
 * Adds an item, given by ID and numeric type, to a collection and keeps the col_id the server
 * returns, the same kind of ID that MLNewsCollectionDel posts. SendRequest stores the handler and
 * parameters, then starts the POST. The reply's col_id is copied into mColID; a JSON error instead
 * sends MSG_JSON_PARSE_ERR to the handler.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLNewsCollectionAdd extends MLProtoPostBase{
	
	public String 	mParamInfoID;
	public int		mParamInfoType;
	/**
	 * Empty until a reply with col_id has been handled, so read it only after the handler is
	 * notified.
	 */
	public String 	mColID;
	 
	public MLNewsCollectionAdd() {
		mTag = "MLNewsCollectionAdd";
		 
		mParamInfoID = "";
		mColID = "";
		mParamInfoType = 0;
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_INFO_COL_ADD;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostBody.put("info_id", Uri.encode(mParamInfoID));
		// The int type is sent as decimal text, e.g. 3 becomes "3", which needs no escaping.
		mPostBody.put("info_type", Uri.encode(String.valueOf(mParamInfoType)));
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;//解析json返回
		
		super.onJsonObjPostResponse(jsonObject);
		
		try {			
            // A reply without col_id yields an empty string rather than an error.
            mColID = jsonObject.has("col_id")?jsonObject.getString("col_id"):"";
		} catch (JSONException exp) {					
			Log.d(mTag, exp.toString());
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			
			ret = false;
		}		
		
		return ret;
	}

    public boolean SendRequest(Handler respHandler, String id, int type) {
		mRespHandler = respHandler;
		mParamInfoID = id;
		mParamInfoType = type;
		prepSendPostRequest();
		
		return true;
	}
}
