/*
 * Binds a bank card by posting the owner name, card number and bank code to the bind endpoint. The
 * five-argument SendRequest stores the handler and every parameter field before
 * prepSendPostRequest, and preparePostBody copies the name, number and code into mPostBody. The
 * reply gets only base-class handling.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLDyBindBankCard extends MLProtoPostBase {
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_BIND_BANK_CARD;
        return true;
    }

    protected boolean preparePostBody() {
        mPostBody.put("owner_name", Uri.encode(mParamUserName));
        mPostBody.put("bank_card_no", Uri.encode(mParamBankCardNo));
        // Unlike the name and card number, the bank code goes into the body through String.valueOf
        // with no URL encoding, so it is sent exactly as stored.
        mPostBody.put("bank_code", String.valueOf(mParamBankCode));
        return true;
    }

    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        boolean bRes=true;
        super.onJsonObjPostResponse(json_obj);
        return bRes;
    }

    public boolean SendRequest(Handler rh) {
        mRespHandler = rh;
        prepSendPostRequest();
        return true;
    }

    public String mParamUserName;
    public String mParamBankCardNo;
    public String mParamBankCode;
    public String mParamBankName;

    public MLDyBindBankCard() {
        mTag = "MLDyBindBankCard";
        mParamUserName = "";
        mParamBankCardNo = "";
        mParamBankCode = "";
        mParamBankName = "";
    }

    /**
     * Replaces all four fields on each call; the one-argument form sends the fields as they stand,
     * which are empty strings by default.
     */
    public boolean SendRequest(Handler rh, String name, String no, String code, String bank_name) {
        mRespHandler = rh;
        mParamUserName = name;
        mParamBankCardNo = no;
        mParamBankCode = code;
        mParamBankName = bank_name;
        prepSendPostRequest();
        return true;
    }

    @Override
    public String toString() {
        return "MLDyBindBankCard{" +
                "mParamBankCardNo='" + mParamBankCardNo + '\'' +
                ", mParamUserName='" + mParamUserName + '\'' +
                ", mParamBankCode='" + mParamBankCode + '\'' +
                ", mParamBankName='" + mParamBankName + '\'' +
                '}';
    }
}
