/*
 * Posts a message to a tuan. The SendRequest overloads set the tuan id, type, title, content and,
 * in the six-argument form, media info, then call prepSendPostRequest. preparePostBody sends these
 * as form fields, with the text percent-encoded and the type as a decimal string. The reply gets
 * only the base class handling; no field is read from it.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLDySendMsgToTuan extends MLProtoPostBase {
    /**
     * These are the msg_type values the code names. The constructor defaults to VIDEOTYPE, so a
     * request without a type sends "2".
     */
    public static final int AUDIOTYPE = 1;
    public static final int VIDEOTYPE = 2;
    public static final int PICTYPE = 3;

    // business parameters
    public String mParamTuanId;
    public int    mParamMsgType;
    public String mParamTitle;
    public String mParamContent;
    /**
     * Only the six-argument SendRequest assigns this; the five-argument form leaves the earlier
     * value in place.
     */
    public String mMediaInfo;

    // method constructor
    public MLDySendMsgToTuan() {
        mTag = "MLDySendMsgToTuan";
        mParamTuanId = "";
        mParamTitle = "";
        mParamContent = "";
        mParamMsgType = VIDEOTYPE;
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_MSG_TUAN;

        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostBody.put("tuan_id",     Uri.encode(mParamTuanId));
        // String.valueOf gives only digits and an optional sign, so no encoding is needed; for
        // example, PICTYPE becomes "3".
        mPostBody.put("msg_type",    String.valueOf(mParamMsgType));
        mPostBody.put("title",       Uri.encode(mParamTitle));
        mPostBody.put("content",     Uri.encode(mParamContent));
        mPostBody.put("media", Uri.encode(mMediaInfo));
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        super.onJsonObjPostResponse(json_obj);

        // No reply field is parsed, so this never returns false.
        return true;
    }

    public boolean SendRequest(Handler respHandler) {
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }

    // interface parameter
    public boolean SendRequest(Handler respHandler,
                   String tuanId,
                   int    msgType,
                   String title,
                   String content) {
        // Media info is not changed here; see the six-argument overload.
        mRespHandler = respHandler;

        mParamTuanId   = tuanId;
        mParamMsgType  = msgType;
        mParamTitle    = title;
        mParamContent  = content;

        prepSendPostRequest();

        return true;
    }

    public boolean SendRequest(Handler respHandler,
                               String tuanId,
                               int    msgType,
                               String title,
                               String content,
                               String mediaInfo) {
        mRespHandler = respHandler;

        mParamTuanId   = tuanId;
        mParamMsgType  = msgType;
        mParamTitle    = title;
        mParamContent  = content;
        mMediaInfo = mediaInfo;

        prepSendPostRequest();

        return true;
    }

    @Override
    public String toString() {
        return "MLDySendMsgToTuan{" +
                "mParamContent='" + mParamContent + '\'' +
                ", mParamTuanId='" + mParamTuanId + '\'' +
                ", mParamMsgType=" + mParamMsgType +
                ", mParamTitle='" + mParamTitle + '\'' +
                ", mMediaInfo='" + mMediaInfo + '\'' +
                '}';
    }
}
