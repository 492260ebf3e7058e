/*
 * Confirms a receipt by posting a message id, then reads the receipt_yks array from the reply into
 * mReceiptYks as strings. The response hook parses into that list and sends MSG_JSON_PARSE_ERR to
 * the handler when parsing fails. mParamMsgId is set either by the caller directly or by the
 * two-argument SendRequest.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLDyConfirmYkReceipt extends MLProtoPostBase {
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_CONFIRM_YK_RECEIPT;
        return true;
    }

    protected boolean preparePostBody() {
        mPostBody.put("msg_id", Uri.encode(mParamMsgId));
        return true;
    }

    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        boolean bRes = true;
        super.onJsonObjPostResponse(json_obj);
        bRes = parseReceiptYks(json_obj, mReceiptYks);
        if (!bRes) {
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
        }
        return bRes;
    }

    public String mParamMsgId;
    /**
     * Same list object for the life of the instance; it is cleared on every reply, even one
     * without receipt_yks.
     */
    public ArrayList<String> mReceiptYks;

    /**
     * Sends the message id already in mParamMsgId, which is an empty string by default.
     */
    public boolean SendRequest(Handler rh) {
        mRespHandler = rh;
        prepSendPostRequest();
        return true;
    }

    public boolean SendRequest(Handler rh, String msg_id) {
        mRespHandler = rh;
        mParamMsgId = msg_id;
        prepSendPostRequest();
        return true;
    }

    /**
     * Clears riList first, then adds each array element's toString, so numbers and nested objects
     * are stored in their text form. A reply without receipt_yks counts as success with an empty
     * list; a JSON error returns false and keeps the elements added before it.
     */
    public boolean parseReceiptYks(JSONObject json_obj, ArrayList<String> riList) {
        boolean bRet = true;
        riList.clear();
        if (json_obj.has("receipt_yks")) {
            try {
                JSONArray json_arr = json_obj.getJSONArray("receipt_yks");
                for (int i = 0; i < json_arr.length(); ++i) {
                   riList.add(json_arr.get(i).toString());
                }
            } catch (JSONException exp) {
                Log.d(mTag, exp.toString());
                bRet = false;
            }
        }
        return bRet;
    }


    public MLDyConfirmYkReceipt() {
        mTag = "MLDyConfirmYkReceipt";
        mParamMsgId = "";
        mReceiptYks = new ArrayList<String>();
    }

}
