/*
 * Requests the template list and turns the reply into Template objects kept in mTemplateList,
 * which the caller reads once the response is handled. SendRequest stores the Handler and starts
 * the post. The reply reaches onJsonObjPostResponse, which runs the base handling and then
 * parseTemplateList. A parse failure is reported to the same Handler as MSG_JSON_PARSE_ERR.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.Template;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an empty post body and fills mTemplateList from the "templ_list" array in the reply.
 * Preset templates come with templ_id "-1".
 */
public class MLMsgTemplateList extends MLProtoPostBase {
	
	/**
	 * Filled in place and cleared at each parse, so anyone holding this reference sees the new
	 * contents.
	 */
	public ArrayList<Template>	mTemplateList;
	
	public MLMsgTemplateList() {
		mTag = "MLMsgTemplateList";
		
		mTemplateList = new ArrayList<Template>();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = ProtoConst.URL_MSEND_TEMPL_LIST;
		
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		boolean ret = true;
		
		super.onJsonObjPostResponse(jsonObject);
		
		// mRespHandler is only set by SendRequest, so it must have run before a response arrives
		// here.
		if (!parseTemplateList(jsonObject, mTemplateList)) {
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			
			ret = false;
		}
				
		return ret;
	}
	
    //json格式如下：
    //{"templ_list": [{"templ_id": ..., "templ_data": {"title": ..., "body": ...}}, …]}
    public boolean parseTemplateList(JSONObject json_obj, ArrayList<Template> tiList) {
            boolean ret = true;
            
            // Cleared before parsing, so on an error the list keeps the items read before it: if
            // the third item lacks templ_data, the list holds the first two.
            tiList.clear();
            
            // A reply without "templ_list" leaves the list empty and still counts as success.
            if (json_obj.has("templ_list")) {
            	try {
					JSONArray json_arr = json_obj.getJSONArray("templ_list");
					
					for (int i = 0; i < json_arr.length(); i++) {
						JSONObject json_itm = json_arr.getJSONObject(i);
						// "templ_data" is required: getJSONObject throws when it is missing and
						// fails the whole parse, while the other keys fall back to "".
						JSONObject json_data = json_itm.getJSONObject("templ_data");
						
						Template item = new Template();
						
						// getString also turns a numeric id into its text form.
						item.mTemplateID = json_itm.has("templ_id")?json_itm.getString("templ_id"):"";
						item.mTitle = json_data.has("title")?json_data.getString("title"):"";
						// The adapter measures the body, so it is never left null.
						item.mBody = json_data.has("body")?json_data.getString("body"):"";
						
						tiList.add(item);
					}
				} catch (JSONException exp) {					
					Log.d(mTag, exp.toString());
					ret = false;
				}            	
            }
            
            return ret;
    }
    
	/**
	 * Always returns true; the outcome reaches the caller only through the Handler.
	 */
	public boolean SendRequest(Handler respHandler) {
			mRespHandler = respHandler;
			prepSendPostRequest();
			return true;
		}
}
