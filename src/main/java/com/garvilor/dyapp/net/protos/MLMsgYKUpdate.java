/*
 * Sends an update for one tuan. SendRequest records the handler, the tuan ID and name, the two JD
 * fields and an already serialized JSON array of items, then starts the POST. Each value is
 * percent-escaped into its own form field. The reply gets only the base class's handling.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.data.YkItem;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONObject;

public class MLMsgYKUpdate extends MLProtoPostBase {	
	
	public ArrayList<YkItem>	mYkList;
	public String				mParamTuanID;
	private String 				mParamJDName;
	private String 				mParamJDTel;
	
	private String				mParamTuanName;
	/**
	 * Holds the items as JSON array text built by the caller; this class does not check its
	 * format.
	 */
	private String				mParamYKListJsonArray;	
	
	public MLMsgYKUpdate() {
		mTag = "MLMsgTuanList";
		
		mParamTuanID = "";
		mParamYKListJsonArray = "";
		mYkList = new ArrayList<YkItem>();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_YK_UPDATE;
		
		return true;
	}
	
	@Override
	protected boolean preparePostBody() {
		mPostBody.put("tuan_id", Uri.encode(mParamTuanID));
		mPostBody.put("jd_name", Uri.encode(mParamJDName));
		mPostBody.put("jd_tel", Uri.encode(mParamJDTel));
		mPostBody.put("tuan_name", Uri.encode(mParamTuanName));        
		// The array text is escaped as one value, so brackets and quotes arrive percent-encoded,
		// e.g. [ becomes %5B.
		mPostBody.put("yk_list", Uri.encode(mParamYKListJsonArray));
		
      return true;
  }

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		
		// No parsing happens here, so any reply that reaches this method is reported as true.
		super.onJsonObjPostResponse(jsonObject);
		
		return ret;
	}
	
    public boolean SendRequest(Handler respHandler, 
    		String tuanId, String tuanName, String JDName, String JDTel, String ykListJsonArray) {
			mRespHandler = respHandler;
			mParamTuanID = tuanId;
			mParamYKListJsonArray = ykListJsonArray;
			mParamTuanName = tuanName;
			mParamJDName = JDName;
			mParamJDTel = JDTel;
			// The fields are assigned before the send starts, because preparePostBody reads the
			// fields rather than the arguments.
			prepSendPostRequest();
			return true;
		}
}
