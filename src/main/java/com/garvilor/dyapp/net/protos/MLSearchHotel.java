/*
 * Searches hotels by name with a GET request and parses the s_result array into mHotels.
 * SendRequest URL-encodes the name into mParamContent and starts the request, and
 * prepareRequestUrl appends that value as the quoted q parameter. The reply and URL are logged. A
 * parse failure then clears the list and sends MSG_JSON_PARSE_ERR to the handler.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import com.garvilor.dyapp.data.Hotel;
import com.garvilor.dyapp.net.MLProtoGetBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLSearchHotel extends MLProtoGetBase {

	/**
	 * Shared between requests; it is cleared at the start of each parse and again after a failed
	 * one.
	 */
	public ArrayList<Hotel> mHotels = new ArrayList<Hotel>();
	/**
	 * Holds the name already URL-encoded, so it goes into the URL without further escaping.
	 */
	public String mParamContent = "";
	private int too_many_results = 0;
	
	public MLSearchHotel() {
		this.resetParams();
	}

	@Override
	protected boolean prepareRequestUrl() {
        // The URL is rebuilt from the base address on each call, so earlier queries do not pile
        // up.
        this.mRequestUrl = ProtoConst.URL_SEARCH_HOTEL;
        this.mRequestUrl += "?";
        // The encoded name is wrapped in double quotes, so a name of "a b" becomes q="a+b", the
        // quotes sent as %22 (a bare quote is not allowed in a URL).
        this.mRequestUrl += "q=" + "%22" + this.mParamContent + "%22" ;
        return true;
	}

	@Override
	protected boolean onJsonObjGetResponse(JSONObject jsonObject) {
		boolean result = true;
		super.onJsonObjGetResponse(jsonObject);
		
		KLCZLog.trace("获取到的酒店信息是： ", jsonObject.toString() + "\n 请求的地址是：" + this.mRequestUrl);

		// A missing s_result counts as a failure here, unlike parsers that treat an absent list as
		// empty.
		if( this.parseHotelList(jsonObject, this.mHotels ) == false ) {
			this.resetParams();
			mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
			result = false;
		}
		return result;
	}

	private boolean parseHotelList(JSONObject jsonObject,
			List<Hotel> hotels) {
        hotels.clear();
        
        // Becomes true only after every entry is read; any JSON error leaves it false.
        boolean result = false;
        
        try {
			JSONArray json_array = jsonObject.getJSONArray("s_result");
			for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_object = json_array.getJSONObject(i);

                Hotel item = new Hotel();
                
                // Absent fields become empty strings, so an entry with none of these keys still
                // yields a Hotel.
                item.mHaddr = json_object.has("haddr")?json_object.getString("haddr"):"";
                item.mHid = json_object.has("hid")?json_object.getString("hid"):"";
                item.mHname = json_object.has("hname")?json_object.getString("hname"):"";
                
                hotels.add(item);
            }
			result = true;
		} catch (JSONException e) {
			result = false;
		}
        
        
        return result;
	}

	public boolean resetParams() {
		this.mTag = "MLGetCityOfProvince";
		this.mHotels.clear();
		return true;
	}

	public boolean SendRequest(Handler respHandler, String paramHotelName) {
		this.mRespHandler = respHandler;
		
		// 将paramHotelName 编码成一个URL字符串
		try {
			// URLEncoder turns spaces into + and encodes other reserved or non-ASCII characters as
			// UTF-8 %XX groups, e.g. one Chinese character becomes three groups.
			this.mParamContent = URLEncoder.encode(paramHotelName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.prepSendGetRequest();
		return true;
	}

}
