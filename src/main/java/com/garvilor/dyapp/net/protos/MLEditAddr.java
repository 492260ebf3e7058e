/*
 * Sends an edit of one delivery address. Five string parameters are stored in public fields,
 * percent-encoded into the POST body under the server's key names, and posted to URL_EDIT_ADDR.
 * The reply goes only to the base class; nothing is parsed here. Both SendRequest overloads end in
 * the six-argument one, which sets every field before it calls prepSendPostRequest.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLEditAddr extends MLProtoPostBase {

    // 参数
    public String mParamDeliId = "";           // 收货地址ID
    public String mParamReceiptName = "";      // 新的收货人名称
    public String mParamReceiptTel = "";       // 新的收货人电话号码
    public String mParamPostCode = "";         // 新的邮政编码
    public String mParamDetailAddr = "";       // 新的详细地址

    public MLEditAddr() {
        mTag = "MLEditAddr";
    }

    @Override
    protected boolean prepareRequestUrl() {
        this.mRequestUrl = ProtoConst.URL_EDIT_ADDR;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean preparePostBody() {
        // Each value passes through Uri.encode, so an address of "Room 3" is sent as "Room%203";
        // the keys are fixed strings.
        mPostBody.put("deli_id", Uri.encode(this.mParamDeliId));
        mPostBody.put("receipt_name", Uri.encode(this.mParamReceiptName));
        mPostBody.put("receipt_tel", Uri.encode(this.mParamReceiptTel));
        mPostBody.put("post_code", Uri.encode(this.mParamPostCode));
        mPostBody.put("detail_addr", Uri.encode(this.mParamDetailAddr));
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
        boolean ret = true;
        super.onJsonObjPostResponse(jsonObject);
        return ret;
    }

    // 设置参数 then 发送请求，邮政编码使用默认值
    public boolean SendRequest(Handler respHandler, String deliId,
                               String receiptName, String receiptTel, String detailAddr) {
        // Fills in the fixed post code "100000". A call with deliId "7" therefore sends
        // post_code=100000 along with the other four values.
        return SendRequest(respHandler, deliId, receiptName, receiptTel,
                "100000", detailAddr);
    }

    public boolean SendRequest(Handler respHandler,
                               String deliId, String receiptName, String receiptTel, String postCode, String detailAddr) {
        // All five fields are overwritten here, so values from an earlier call never leak into
        // this request.
        this.mRespHandler = respHandler;
        this.mParamDeliId = deliId;
        this.mParamReceiptName = receiptName;
        this.mParamReceiptTel = receiptTel;
        this.mParamPostCode = postCode;
        this.mParamDetailAddr = detailAddr;

        prepSendPostRequest();
        return true;
    }
}
