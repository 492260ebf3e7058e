/*
 * Uploads the device's push token, type, name, id, OS version, app version and channel number in
 * one POST. Callers set the seven parameter fields directly or pass them to the eight-argument
 * SendRequest, which stores them and the handler before calling prepSendPostRequest.
 * preparePostBody URL-encodes each field under its server key; the reply gets only base-class
 * handling.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLDeviceInfoUpload extends MLProtoPostBase {
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DEVICE_INFO;
        return true;
    }

    protected boolean preparePostBody() {
        mPostBody.put("push_token", Uri.encode(mParamPushToken));
        mPostBody.put("dev_type", Uri.encode(mParamDevType));
        mPostBody.put("dev_name", Uri.encode(mParamDevName));
        mPostBody.put("dev_id", Uri.encode(mParamDevId));
        mPostBody.put("os_ver", Uri.encode(mParamOsVer));
        mPostBody.put("app_ver", Uri.encode(mParamAppVer));
        // The channel field goes under the key ch_no, not under a name matching the field.
        mPostBody.put("ch_no", Uri.encode(mParamChId));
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
     * All seven parameters start as empty strings, so an unset field is posted as an empty value
     * rather than left out.
     */
    public String mParamPushToken;
    public String mParamDevType;
    public String mParamDevName;
    public String mParamDevId;
    public String mParamOsVer;
    public String mParamAppVer;
    public String mParamChId;

    public MLDeviceInfoUpload() {
        mTag = "MLDeviceInfoUpload";
        mParamPushToken = "";
        mParamDevType = "";
        mParamDevName = "";
        mParamDevId = "";
        mParamOsVer = "";
        mParamAppVer = "";
        mParamChId = "";
    }

    /**
     * Overwrites every parameter on each call, so values from an earlier send never carry over.
     */
    public boolean SendRequest(Handler rh, String push_tok, String dev_type, String dev_nm, String dev_id, String os_ver, String app_ver, String ch_no) {
        mRespHandler = rh;
        mParamPushToken = push_tok;
        mParamDevType = dev_type;
        mParamDevName = dev_nm;
        mParamDevId = dev_id;
        mParamOsVer = os_ver;
        mParamAppVer = app_ver;
        mParamChId = ch_no;

        prepSendPostRequest();
        return true;
    }

    @Override
    public String toString() {
        return "MLDeviceInfoUpload{" +
                "mParamAppVer='" + mParamAppVer + '\'' +
                ", mParamPushToken='" + mParamPushToken + '\'' +
                ", mParamDevType='" + mParamDevType + '\'' +
                ", mParamDevName='" + mParamDevName + '\'' +
                ", mParamDevId='" + mParamDevId + '\'' +
                ", mParamOsVer='" + mParamOsVer + '\'' +
                '}';
    }
}
