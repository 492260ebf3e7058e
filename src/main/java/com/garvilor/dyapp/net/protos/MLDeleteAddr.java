/*
 * Deletes one delivery address by posting its deli_id, URL-encoded, to the delete endpoint; the
 * reply gets only the base-class handling.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLDeleteAddr extends MLProtoPostBase {
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DELETE_ADDR;
        return true;
    }

    protected boolean preparePostBody() {
        mPostBody.put("deli_id", Uri.encode(mParamDeliId));
        return true;
    }

    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        boolean bRet = true;
        super.onJsonObjPostResponse(json_obj);
        return bRet;
    }

    public boolean SendRequest(Handler rh) {
        mRespHandler = rh;
        prepSendPostRequest();
        return true;
    }

    /**
     * Id of the address to delete; the one-argument SendRequest sends whatever this holds, which
     * is an empty string by default.
     */
    public String mParamDeliId;

    public MLDeleteAddr() {
        mTag = "MLDeleteAddr";
        mParamDeliId = "";
    }

    public boolean SendRequest(Handler rh, String id) {
        mRespHandler = rh;
        mParamDeliId = id;

        prepSendPostRequest();
        return true;
    }
}
