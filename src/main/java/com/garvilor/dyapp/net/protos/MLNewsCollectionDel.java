/*
 * Removes one collection entry by its col_id. SendRequest stores the handler and the ID, then
 * starts the POST. The ID is escaped into the col_id field, and the reply gets only the base
 * class's handling.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLNewsCollectionDel extends MLProtoPostBase{
	
	/**
	 * Takes the col_id value that the add and list requests read from their replies.
	 */
	public String	mParamColID;
	
	public MLNewsCollectionDel() {
		mTag = "MLNewsCollectionAdd";
		
		mParamColID = "";
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_INFO_COL_DEL;
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostBody.put("col_id", Uri.encode(mParamColID));
        return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		
		// Nothing is parsed, so true is returned for every reply.
		super.onJsonObjPostResponse(jsonObject);
		
		return ret;
	}
    public boolean SendRequest(Handler respHandler, String colId) {
		mRespHandler = respHandler;
		mParamColID = colId;
		
		prepSendPostRequest();
		
		return true;
	}

}
