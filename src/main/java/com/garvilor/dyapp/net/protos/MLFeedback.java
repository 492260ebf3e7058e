/*
 * Posts one feedback text, percent-encoded under "memo", to URL_FEEDBACK and leaves the reply to
 * the base class. SendRequest records the Handler, and in the two-argument form also the text,
 * before calling prepSendPostRequest.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLFeedback extends MLProtoPostBase {

    // 参数
    public String mParamMemo = ""; // 新的意见反馈

    public MLFeedback() {
        mTag = "MLFeedback";
    }

    @Override
    public String toString() {
        return "MLFeedback{" +
                "mParamMemo='" + mParamMemo + '\'' +
                '}';
    }

    @Override
    protected boolean prepareRequestUrl() {
        this.mRequestUrl = ProtoConst.URL_FEEDBACK;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean preparePostBody() {
        // Uri.encode escapes spaces and non-ASCII characters, so "too slow" is sent as
        // "too%20slow".
        mPostBody.put("memo", Uri.encode(this.mParamMemo));
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
        boolean ret = true;
        super.onJsonObjPostResponse(jsonObject);
        return ret;
    }

    // 设置参数 then 发送请求
    public boolean SendRequest(Handler respHandler, String paramMemo) {
        this.mRespHandler = respHandler;
        this.mParamMemo = paramMemo;
        prepSendPostRequest();
        return true;
    }

    /**
     * Reuses the current mParamMemo, which is "" on a fresh instance.
     */
    public boolean SendRequest(Handler respHandler) {
        this.mRespHandler = respHandler;
        prepSendPostRequest();
        return true;
    }
}
