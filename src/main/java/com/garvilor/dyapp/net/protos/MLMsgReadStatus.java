/*
 * Sends the id of one message to be marked as read. SendRequest stores the handler and the id and
 * then calls prepSendPostRequest. preparePostBody puts the encoded id into the body under msg_id.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

/**
 * Marks the message given by msg_id as read. The reply carries only ret and msg.
 */
public class MLMsgReadStatus extends MLProtoPostBase {
    public String mParamMsgId;

    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_YK_MSG_READ;
        return true;
    }

    protected boolean preparePostBody() {
        // Uri.encode percent-escapes characters such as spaces and ampersands before the id goes
        // into the body.
        mPostBody.put("msg_id", Uri.encode(mParamMsgId));
        return true;
    }

    public boolean SendRequest(Handler rh, String msg_id) {
        mRespHandler = rh;
        mParamMsgId = msg_id;
        prepSendPostRequest();
        return true;
    }

    public MLMsgReadStatus() {
        mTag = "MLMsgReadStatus";
        // Starts out empty, so the field is never null before SendRequest.
        mParamMsgId = "";
    }
}
