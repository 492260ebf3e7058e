/*
 * Submits a certificate id and a user name as a URL-encoded POST to the auth-info endpoint, under
 * the keys cert_id and name. The reply gets only base-class handling. The values come either from
 * the public fields or from the three-argument SendRequest, which stores them before calling
 * prepSendPostRequest.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLDyAuthInfo extends MLProtoPostBase {
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_AUTH_INFO;
        return true;
    }

    protected boolean preparePostBody() {
        mPostBody.put("cert_id", Uri.encode(mParamCertId));
        mPostBody.put("name", Uri.encode(mParamUserName));
        return true;
    }

    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        boolean bRet=true;
        super.onJsonObjPostResponse(json_obj);
        return bRet;
    }

    public boolean SendRequest(Handler rh) {
        mRespHandler = rh;
        prepSendPostRequest();
        return true;
    }

    public String mParamCertId;
    public String mParamUserName;

    public MLDyAuthInfo() {
        mTag = "MLDyAuthInfo";
        mParamCertId = "";
        mParamUserName = "";
    }

    /**
     * Stores the handler and both values before the send; the one-argument form instead sends
     * whatever the public fields hold, empty strings by default.
     */
    public boolean SendRequest(Handler rh, String id, String userName) {
        mRespHandler = rh;
        mParamCertId = id;
        mParamUserName = userName;
        prepSendPostRequest();
        return true;
    }

    @Override
    public String toString() {
        return "MLDyAuthInfo{"+
                "mParamCertId='" + mParamCertId + '\'' +
                "mParamUserName='" + mParamUserName + '\'' +
                '}';
    }
}
