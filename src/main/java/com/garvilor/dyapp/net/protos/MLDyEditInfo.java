/*
 * The two SendRequest overloads store either the two picture ids or one typed text in fields
 * before calling prepSendPostRequest. preparePostBody then builds the body from all of those
 * fields together, so values set by one overload stay in place for later sends through the other.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

/**
 * Updates the logo and homepage picture ids, or one profile text; the response gets only the
 * base-class handling.
 */
public class MLDyEditInfo extends MLProtoPostBase {
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_EDIT_INFO;
        return true;
    }

    protected boolean preparePostBody() {
        mPostBody.put("logo_pics_id", Uri.encode(mParamLogoPicsId));
        mPostBody.put("homepage_pics_id", Uri.encode(mParamHomePicsId));
        // Type 0 adds no text field. A positive type picks its key from INFO_KEYS; for example,
        // type 2 posts the text under tel_01 next to the two picture ids.
        if (mParamInfoType > 0) {
            mPostBody.put(INFO_KEYS[mParamInfoType], Uri.encode(mParamInfo));
        }
        return true;
    }

    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        boolean bRes=true;
        super.onJsonObjPostResponse(json_obj);
        return  bRes;
    }

    public boolean SendRequest(Handler rh) {
        mRespHandler = rh;
        prepSendPostRequest();
        return true;
    }

    public String mParamLogoPicsId;
    public String  mParamHomePicsId;
    /** 1 name, 2 phone, 3 travel agency name (KLCZUpdateUserInfoActivity's types); 0 = none. */
    private static final String[] INFO_KEYS = {"", "name", "tel_01", "travel_agency_name"};
    /**
     * This class never resets it. After a text send, a later picture-only SendRequest posts that
     * text again, and a text send posts the current picture ids, which are empty until set.
     */
    public int mParamInfoType;
    public String mParamInfo = "";

    public MLDyEditInfo() {
        mTag = "MLDyEditInfo";
        mParamLogoPicsId = "";
        mParamHomePicsId = "";
    }

    public boolean SendRequest(Handler rh, String paramLogoPicsId, String paramHomePicId) {
        mRespHandler = rh;
        mParamLogoPicsId = paramLogoPicsId;
        mParamHomePicsId = paramHomePicId;
        prepSendPostRequest();
        return true;
    }

    /**
     * Sends one profile text of the given type.
     */
    public boolean SendRequest(Handler rh, int infoType, String info) {
        mRespHandler = rh;
        mParamInfoType = infoType;
        mParamInfo = info;
        prepSendPostRequest();
        return true;
    }

}
