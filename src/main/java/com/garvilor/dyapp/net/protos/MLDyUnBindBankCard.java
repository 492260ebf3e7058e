/*
 * Posts one bank card number to URL_DY_BIND_UNBANK_CARD and passes the reply to the base class
 * without reading any field of its own. SendRequest stores the Handler, and in the two-argument
 * form also the card number, then calls prepSendPostRequest.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

/**
 * 达人解除绑定银行卡接口
 */
public class MLDyUnBindBankCard extends MLProtoPostBase {

    // 参数
    public String mParamBankCardNo = ""; // 银行卡号

    public MLDyUnBindBankCard() {
        mTag = "MLDyBindBankCard";
    }

    @Override
    public String toString() {
        return "MLDyBindBankCard{" +
                "mParamBankCardNo='" + mParamBankCardNo + '\'' +
                '}';
    }

    @Override
    protected boolean prepareRequestUrl() {
        this.mRequestUrl = ProtoConst.URL_DY_BIND_UNBANK_CARD;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean preparePostBody() {
        // Uri.encode percent-encodes the number before it goes into the body map; digits pass
        // through, and a space becomes %20, so "6222 01" is sent as "6222%2001".
        mPostBody.put("bank_card_no", Uri.encode(this.mParamBankCardNo));
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
        boolean ret = true;
        super.onJsonObjPostResponse(jsonObject);
        return ret;
    }

    // 设置参数 then 发送请求
    public boolean SendRequest(Handler respHandler, String paramBankCardNo) {
        this.mRespHandler = respHandler;
        this.mParamBankCardNo = paramBankCardNo;
        prepSendPostRequest();
        return true;
    }

    /**
     * Sends whatever mParamBankCardNo holds. That is "" on a fresh instance unless it was set
     * directly or by an earlier call.
     */
    public boolean SendRequest(Handler respHandler) {
        this.mRespHandler = respHandler;
        prepSendPostRequest();
        return true;
    }
}
