package com.garvilor.dyapp.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the bridge, as JSON: a call of a handler (handlerName, data, and callbackId when
 * the caller waits for an answer) or the answer to such a call (responseId = that callbackId,
 * responseData).
 */
public class Message {

	private static final String CALLBACK_ID = "callbackId";
	private static final String RESPONSE_ID = "responseId";
	private static final String RESPONSE_DATA = "responseData";
	private static final String DATA = "data";
	private static final String HANDLER_NAME = "handlerName";

	private String callbackId;
	private String responseId;
	private String responseData;
	private String data;
	private String handlerName;

	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}

	public String getResponseId() {
		return responseId;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	/** The message as JSON; members that are null are left out. */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(CALLBACK_ID, callbackId);
			json.putOpt(RESPONSE_ID, responseId);
			json.putOpt(RESPONSE_DATA, responseData);
			json.putOpt(DATA, data);
			json.putOpt(HANDLER_NAME, handlerName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static Message toObject(String jsonStr) {
		Message m = new Message();
		try {
			JSONObject json = new JSONObject(jsonStr);
			m.callbackId = get(json, CALLBACK_ID);
			m.responseId = get(json, RESPONSE_ID);
			m.responseData = get(json, RESPONSE_DATA);
			m.data = get(json, DATA);
			m.handlerName = get(json, HANDLER_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m;
	}

	/** The messages of a JSON array, as the page hands over its queue; none if it is no array. */
	public static List<Message> toArrayList(String jsonStr) {
		List<Message> list = new ArrayList<Message>();
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				list.add(toObject(array.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** A member as text (an object or number as its JSON text), null when absent. */
	private static String get(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : json.getString(key);
	}
}
