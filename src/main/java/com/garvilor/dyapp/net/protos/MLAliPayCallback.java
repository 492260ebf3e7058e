/*
 * Posts to the payment callback URL with a caller-supplied suffix and an empty body, and reads
 * next_url from the reply into mNextUrl. The full URL is set by the constructor and by
 * SendRequest, so prepareRequestUrl and preparePostBody have nothing to add.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MLAliPayCallback extends MLProtoPostBase {

    /**
     * Next address from the server; empty when the reply has no next_url, and null before any
     * reply.
     */
    public String mNextUrl;
    @Override
    protected boolean prepareRequestUrl() {
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {

        boolean bRes = true;
        super.onJsonObjPostResponse(json_obj);
        KLCZLog.trace("拿到的数据是：", json_obj.toString());
        // A JSON error here is reported to the handler as MSG_JSON_PARSE_ERR, and the method
        // returns false.
        try {
            mNextUrl = json_obj.has("next_url") ? json_obj.getString("next_url") : "";

        } catch (JSONException e) {
            Log.d(mTag, e.toString());
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            bRes=false;
        }
        return bRes;
    }
    public MLAliPayCallback() {
        mTag = "MLAliPayCallback";
        // prepareRequestUrl leaves the URL unchanged; SendRequest puts the params after it.
        mRequestUrl = ProtoConst.URL_DY_ALIPAY_CALLBACK;
    }

    /**
     * params is concatenated exactly as given, with no encoding, so it must already hold any
     * separator the URL needs.
     */
    public boolean SendRequest(Handler h, String params) {
        mRespHandler = h;
        // Each call puts its own params after the callback URL, in place of earlier ones.
        mRequestUrl = ProtoConst.URL_DY_ALIPAY_CALLBACK + params;
        KLCZLog.trace("请求地址是:",mRequestUrl);
        prepSendPostRequest();
        return true;
    }

}
