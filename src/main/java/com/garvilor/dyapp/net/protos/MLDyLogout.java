/*
 * Sends a logout POST with an empty form to URL_DY_LOGOUT. SendRequest stores the handler and
 * calls prepSendPostRequest. No reply field is read; the response gets only the base class
 * handling.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLDyLogout extends MLProtoPostBase {

    // method constructor
    public MLDyLogout() {
        mTag = "MLDyLogout";
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_LOGOUT;
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        super.onJsonObjPostResponse(json_obj);

        return true;
    }

    public boolean SendRequest(Handler respHandler) {
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }
}
