/*
 * Sends an HTTP PUT through the app's Volley queue and reports the outcome on a caller-supplied
 * Handler. It follows the same flow as the POST base: preparePutBody fills mPutBody,
 * prepSendPutRequest flattens it into mPutString, and sendPutRequest builds a StringRequest that
 * reads the shared fields when it is sent. MLPutParser sends MSG_JSON_PARSE_ERR for a reply that
 * is not JSON, and otherwise sends MSG_RESP_OK when onJsonObjPutResponse returns true. The base
 * hook does not read ret or msg, and no retry policy is set here.
 */
package com.garvilor.dyapp.net;

import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.garvilor.dyapp.KLCZApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the common put protocal Class that all put request should inherit
 */
public class MLProtoPutBase extends MLProtoBase {

    protected HashMap<String, String> mPutBody;
    protected String                  mPutString;

    private class MLPutParser implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

            // The raw reply text is kept only in debug mode.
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

            // With the base hook, any reply that parses as a JSON object produces MSG_RESP_OK.
            if (true == onJsonObjPutResponse(json_obj)) {
                if (mRespHandler != null) {
                    mRespHandler.sendEmptyMessage(ProtoConst.MSG_RESP_OK);
                }
            }
        }
    }

    public MLProtoPutBase() {
        mTag = "MLProtoPutBase";
        mPutBody = new HashMap<String, String>();
        mPutString = "";
    }

    /**
     * Returns true without reading any field, so mRet and mMsg are left untouched unless a
     * subclass overrides this hook to inspect the object.
     */
    protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
        return true;
    }

    protected boolean preparePutBody() {
        return true;
    }

    protected void prepSendPutRequest() {

        boolean bUrlValid = prepareRequestUrl();
        // Because && short-circuits, preparePutBody runs only when prepareRequestUrl succeeded.
        boolean bOptParamValid = bUrlValid && preparePutBody();

        if (true == bUrlValid && true == bOptParamValid) {
            // An empty map leaves mPutString unchanged, which is "" after construction.
            if (0 != mPutBody.size()) {
                //convert the HashMap data to string
                mPutString = ConvertMapToParamString(mPutBody);
            }

            sendPutRequest(mRespHandler, mAccessToken, mRequestUrl, mPutString);
        }
    }

    /**
     * Returns without queuing when the handler is null or the URL is null or empty. akn must not
     * be null. The arguments are stored in fields that the anonymous request reads lazily.
     */
    protected void sendPutRequest(Handler respHandler, String akn, String url, String putString) {

        if (null == respHandler || null == url || url.isEmpty()) {
            return;
        }

        StringRequest stringRequest = null;

        mRespHandler = respHandler;
        mRequestUrl = url;
        mPutString = putString;

        // A non-empty token adds the header "Cookie: akn=<token>" to the request.
        if (false == akn.isEmpty()) {
            mAccessToken = akn;
            stringRequest = new StringRequest(Request.Method.PUT, mRequestUrl,
                    new MLPutParser(), new MLProtoBaseError()) {

                @Override
                public byte[] getBody() { return mPutString.isEmpty() ? null : mPutString.getBytes(); }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Length", Integer.toString(mPutString.getBytes().length));
                    headers.put("Cookie", "akn=" + mAccessToken);
                    return headers;
                }
            };
        } else {
            stringRequest = new StringRequest(Request.Method.PUT, mRequestUrl,
                    new MLPutParser(), new MLProtoBaseError()) {

                @Override
                public byte[] getBody() { return mPutString.isEmpty() ? "".getBytes() : mPutString.getBytes(); }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Length", Integer.toString(mPutString.getBytes().length));
                    return headers;
                }
            };
        }

        // With no setRetryPolicy call, the request keeps the default retry policy that Volley's
        // Request assigns. It is queued under mTag.
        KLCZApplication.getInstance().addToRequestQueue(stringRequest, mTag);

    }

    public String getPutString() {
        return mPutString;
    }
}
