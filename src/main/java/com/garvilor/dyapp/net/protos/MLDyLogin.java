/*
 * Logs in with a phone number and a check code. SendRequest stores the handler and parameters,
 * then calls prepSendPostRequest. preparePostBody sends tel and chk_code percent-encoded, and
 * chk_code_time as a decimal string. onJsonObjPostResponse reads uid and akn, storing the akn both
 * in the inherited mAccessToken and in mAkn. A JSON error posts MSG_JSON_PARSE_ERR and returns
 * false.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLDyLogin extends MLProtoPostBase {

    // Http access OK will get a json object as below
    //{
    //     "uid"    : "User01234",
    //     "akn"    : "sdbnafs"+
    //          "sfasfdasfdsa"+
    //          "asdfsdafsadf"+
    //          "asfasdfasdfs"+
    //          "asdfsdafsadf"+
    //          "adsfadsafdsa"
    //}

    // api parameters
    public String mParamTel;
    public String mParamChkCode;
    public long   mParamChkCodeTime;

    // response parameters
    public String mAkn;
    public String mUid;

    // method constructor
    public MLDyLogin() {
        mTag = "MLDyLogin";
        mAkn = "";
        mUid = "";
        mParamTel = "";
        mParamChkCode = "";
        // With these defaults, a request sent before any parameter is set carries empty tel and
        // chk_code and a chk_code_time of "0".
        mParamChkCodeTime = 0;
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_LOGIN;
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostBody.put("tel", Uri.encode(mParamTel));
        mPostBody.put("chk_code", Uri.encode(mParamChkCode));
        // Long.toString yields only digits and an optional minus sign, so no encoding is needed.
        mPostBody.put("chk_code_time", Long.toString(mParamChkCodeTime));
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        super.onJsonObjPostResponse(json_obj);

        try {
            mUid = json_obj.has("uid") ? json_obj.getString("uid") : "";
            // This sets the inherited token field. A reply without akn sets it to "", replacing
            // any earlier token.
            mAccessToken = json_obj.has("akn") ? json_obj.getString("akn") : "";
            mAkn = mAccessToken;

        } catch (JSONException exp) {
            Log.d(mTag, exp.toString());
            // report the parse failure
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            return false;
        }

        return true;
    }

    /**
     * This form sends the parameters as they stand, which are the constructor defaults if nothing
     * assigned them.
     */
    public boolean SendRequest(Handler respHandler) {
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }

    // parameters: tel, chk_code, chk_code_time;
    public boolean SendRequest(Handler respHandler,
                               String tel, String chkCode,
                               long chkCodeTime) {
        mRespHandler = respHandler;

        mParamTel          = tel;
        mParamChkCode      = chkCode;
        mParamChkCodeTime  = chkCodeTime;

        prepSendPostRequest();

        return true;
    }
}
