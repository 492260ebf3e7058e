/*
 * Registers an account with a phone number, check code, name, cert id, gender and an optional pics
 * id. SendRequest stores the handler and parameters, then calls prepSendPostRequest.
 * preparePostBody builds the form, adding pics_id only when it is non-null. The response is read
 * as in login: uid goes to mUid, and akn goes to both the inherited mAccessToken and mAkn. A JSON
 * error posts MSG_JSON_PARSE_ERR and returns false.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLDyRegister extends MLProtoPostBase {

    //Http access OK will get a json object as below
    //{
    //   "uid"   : "User01234",
    //   "akn"    : "sdbnafs"+
    //              "sfasfdasfdsa"+
    //              "asdfsdafsadf"+
    //              "asfasdfasdfs"+
    //              "asdfsdafsadf"+
    //              "adsfadsafdsa"
    //}

    // api parameters
    public String mParamTel;
    public String mParamChkCode;
    public long   mParamChkCodeTime;
    public String mParamName;
    public String mParamCertId;
    public String mParamPicsId;
    /**
     * Only the value 1 is sent as "1"; any other value, for example 0 or 2, is sent as "0".
     */
    public int    mParamGender;

    // response parameters
    public String mAkn;
    public String mUid;

    // constructor
    public MLDyRegister() {
        mTag = "MLDyRegister";
        mAkn = "";
        // The request parameters stay null here. A null mParamPicsId is what keeps pics_id out of
        // the form.
        mUid = "";
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_REGISTER;
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostBody.put("tel", Uri.encode(mParamTel));
        mPostBody.put("chk_code", Uri.encode(mParamChkCode));
        mPostBody.put("chk_code_time", Long.toString(mParamChkCodeTime));
        mPostBody.put("name", Uri.encode(mParamName));
        mPostBody.put("cert_id", Uri.encode(mParamCertId));
        // Example: gender 1 gives "1", and gender 2 gives "0".
        mPostBody.put("gender", (mParamGender == 1) ? "1" : "0");
        // Only the form with the licence photo sets pics_id.
        if (mParamPicsId != null) {
            mPostBody.put("pics_id", Uri.encode(mParamPicsId));
        }
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        super.onJsonObjPostResponse(json_obj);

        try {
            mUid = json_obj.has("uid") ? json_obj.getString("uid") : "";
            // A reply without akn resets the inherited token to "".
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

    public boolean SendRequest(Handler respHandler) {
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }

    // parameters: tel, chk_code, chk_code_time, name, cert_id, gender;
    public boolean SendRequest(Handler respHandler, String tel, String
            chkCode, long chkCodeTime, String name, String certId, int gender) {
        mRespHandler = respHandler;

        mParamTel          = tel;
        mParamChkCode      = chkCode;
        mParamChkCodeTime  = chkCodeTime;
        mParamName         = name;
        mParamCertId       = certId;
        mParamGender       = gender;

        prepSendPostRequest();

        return true;
    }

    // parameters: tel, chk_code, chk_code_time, name, cert_id, pics_id (licence photo), gender;
    public boolean SendRequest(Handler respHandler, String tel, String
            chkCode, long chkCodeTime, String name, String certId, String picsId, int gender) {
        // Stores the pics id before delegating, so the field already holds it when the
        // seven-argument overload assigns the rest and sends.
        mParamPicsId = picsId;
        return SendRequest(respHandler, tel, chkCode, chkCodeTime, name, certId, gender);
    }

    @Override
    public String toString() {
        // The access token is not printed separately; after a response, mAkn holds the same value.
        return "MLDyRegister{" +
                "mAkn='" + mAkn + '\'' +
                ", mParamTel='" + mParamTel + '\'' +
                ", mParamChkCode='" + mParamChkCode + '\'' +
                ", mParamChkCodeTime=" + mParamChkCodeTime +
                ", mParamName='" + mParamName + '\'' +
                ", mParamCertId='" + mParamCertId + '\'' +
                ", mParamPicsId='" + mParamPicsId + '\'' +
                ", mParamGender=" + mParamGender +
                ", mUid='" + mUid + '\'' +
                '}';
    }
}
