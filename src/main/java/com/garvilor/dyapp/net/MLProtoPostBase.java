/*
 * Sends an HTTP POST through the app's Volley request queue and reports the outcome as a message
 * on a caller-supplied Handler. Subclasses fill mPostBody in preparePostBody, then
 * prepSendPostRequest flattens that map into mPostString and passes it, with the URL and access
 * token, to sendPostRequest. sendPostRequest builds a StringRequest whose body and headers read
 * those shared fields when Volley asks for them. MLPostParser parses the reply as JSON, sends
 * MSG_JSON_PARSE_ERR if it is not a JSON object, and otherwise sends MSG_RESP_OK only when
 * onJsonObjPostResponse returns true.
 */
package com.garvilor.dyapp.net;

import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.garvilor.dyapp.KLCZApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the common post protocal Class that all post request should inherit
 */
public class MLProtoPostBase extends MLProtoBase {

    protected HashMap<String, String> mPostBody;
    protected String                  mPostString;

    private class MLPostParser implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

            // The raw reply text is kept only in debug mode; otherwise an empty string is stored.
            mRawResponse = IS_DEBUG_MODE ? response : "";

            JSONObject json_obj = null;
            try {
                json_obj = new JSONObject(response);
            } catch (JSONException e) {
                //response is not json object
                if (mRespHandler != null) {
                    mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
                }
                return;
            }

            // When the hook returns false, no message is sent from here.
            if (true == onJsonObjPostResponse(json_obj)) {
                if (mRespHandler != null) {
                    mRespHandler.sendEmptyMessage(ProtoConst.MSG_RESP_OK);
                }
            }
        }
    }

    public MLProtoPostBase() {
        mTag = "MLProtoPostBase";
        mPostBody = new HashMap<String, String>();
        mPostString = "";
    }

    /**
     * Reads the integer "ret" and the string "msg" into mRet and mMsg. If either is missing or has
     * the wrong type, mRet becomes -1, a fixed message is stored and false is returned, so the
     * parser sends no MSG_RESP_OK.
     */
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {

        boolean bRet = true;

        try {
            mRet = jsonObject.getInt("ret");
            mMsg = jsonObject.getString("msg");
        } catch (JSONException e) {
            mRet = -1;
            mMsg = "Server side response no ret and msg data field...";
            bRet = false;
        }

        return bRet;
    }

    protected boolean preparePostBody() {
        return true;
    }

    protected void prepSendPostRequest() {

        boolean bUrlValid = prepareRequestUrl();
        // Because && short-circuits, preparePostBody runs only after the URL step has succeeded.
        boolean bOptParamValid = bUrlValid && preparePostBody();

        if (true == bUrlValid && true == bOptParamValid) {
            // With an empty map, mPostString keeps its current value, which is "" right after
            // construction, so the POST goes out with no body.
            if (0 != mPostBody.size()) {
                //convert the HashMap data to string
                mPostString = ConvertMapToParamString(mPostBody);
            }

            sendPostRequest(mRespHandler, mAccessToken, mRequestUrl, mPostString);
        }
    }

    /**
     * Returns without queuing anything when the handler is null or the URL is null or empty. akn
     * must not be null, because isEmpty is called on it. The arguments are stored in fields
     * because the request's getBody and getHeaders read them later, when Volley sends it.
     */
    protected void sendPostRequest(Handler respHandler, String akn, String url, String postString) {

        if (null == respHandler || null == url || url.isEmpty()) {
            return;
        }

        StringRequest stringRequest = null;

        mRespHandler = respHandler;
        mRequestUrl = url;
        mPostString = postString;

        // A non-empty token adds the header "Cookie: akn=<token>". An empty token sends only
        // Content-Length.
        if (false == akn.isEmpty()) {
            mAccessToken = akn;
            stringRequest = new StringRequest(Request.Method.POST, mRequestUrl,
                    new MLPostParser(), new MLProtoBaseError()) {

                @Override
                public byte[] getBody() { return mPostString.isEmpty() ? null : mPostString.getBytes(); }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // The length is counted from the same default-charset bytes that getBody
                    // returns, so "a=1" gives 3, and an empty string gives 0 with a null body.
                    headers.put("Content-Length", Integer.toString(mPostString.getBytes().length));
                    headers.put("Cookie", "akn=" + mAccessToken);
                    return headers;
                }
            };
        } else {
            stringRequest = new StringRequest(Request.Method.POST, mRequestUrl,
                    new MLPostParser(), new MLProtoBaseError()) {

                @Override
                public byte[] getBody() { return mPostString.isEmpty() ? null : mPostString.getBytes(); }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Length", Integer.toString(mPostString.getBytes().length));
                    return headers;
                }
            };
        }

        // Uses a CNT_POST_TIMEOUT timeout, one retry and a backoff multiplier of 1.0, so the retry
        // waits the same timeout again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(ProtoConst.CNT_POST_TIMEOUT, 1, 1.0f));

        KLCZApplication.getInstance().addToRequestQueue(stringRequest, mTag);

    }

    public String getPostString() {
        return mPostString;
    }
}
