/*
 * Posts a new delivery address to the add-address endpoint and reads back the id the server gives
 * it. Callers either set the four public parameter fields and call SendRequest(rh), or pass the
 * values to one of the overloads, which store them and the handler before calling
 * prepSendPostRequest. preparePostBody URL-encodes those same fields into mPostBody, and the
 * response hook copies deli_id into mDeliId.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLAddAddr extends MLProtoPostBase
{
    /**
     * Id of the saved address from the last response; null until a response is parsed, and empty
     * when the response has no deli_id.
     */
    public String mDeliId;

    protected boolean prepareRequestUrl()
    {
        mRequestUrl = ProtoConst.URL_ADD_ADDR;
        return true;
    }

    protected boolean preparePostBody()
    {
        mPostBody.put("receipt_name", Uri.encode(mParamReceiptName));
        mPostBody.put("receipt_tel", Uri.encode(mParamReceiptTel));
        mPostBody.put("post_code", Uri.encode(mParamPostCode));
        mPostBody.put("detail_addr", Uri.encode(mParamDetailAddr));
        return true;
    }

    protected boolean onJsonObjPostResponse(JSONObject json_obj)
    {
        boolean bRes = true;
        super.onJsonObjPostResponse(json_obj);

        // A failure here is only logged: the method still returns true and sends no error message,
        // and mDeliId keeps its earlier value.
        try {
            mDeliId = json_obj.has("deli_id") ? json_obj.getString("deli_id") : "";
        } catch (Exception e) {
            Log.d(mTag, e.toString());
        }

        return bRes;
    }

    /**
     * Sends whatever the public parameter fields hold now; each starts as an empty string from the
     * constructor.
     */
    public boolean SendRequest(Handler rh)
    {
        mRespHandler = rh;
        prepSendPostRequest();
        return true;
    }

    public String mParamReceiptName;
    public String mParamReceiptTel;
    public String mParamPostCode;
    public String mParamDetailAddr;

    public MLAddAddr()
    {
        mTag = "MLAddAddr";

        mParamReceiptName = "";
        mParamReceiptTel = "";
        mParamPostCode = "";
        mParamDetailAddr = "";
    }

    public boolean SendRequest(Handler rh, String nm, String tl, String det_addr)
    {
        // Shorter form for callers without a post code: the fixed code shown here is sent in its
        // place.
        return SendRequest(rh, nm, tl, "1000000", det_addr);
    }

    public boolean SendRequest(Handler rh, String nm, String tl, String postcode, String det_addr)
    {
        mRespHandler = rh;
        mParamReceiptName = nm;
        mParamReceiptTel = tl;
        mParamPostCode = postcode;
        mParamDetailAddr = det_addr;

        prepSendPostRequest();
        return true;
    }
}
