/*
 * Fetches one yk record by its id. SendRequest stores the reply handler and, in the two-argument
 * form, the id, then calls prepSendPostRequest. The overrides supply the endpoint and a form
 * holding the encoded yk_id. onJsonObjPostResponse copies the reply's yk_info object into the User
 * held in mYkInfo, using an empty string or zero for each missing key; if yk_info itself is
 * absent, mYkInfo keeps what it held. A JSON type error posts MSG_JSON_PARSE_ERR to the handler
 * and returns false.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.User;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLDyGetYkInfo extends MLProtoPostBase {

    // Http access OK will get an json object as below:
    //{
    //              "yk_info" : {
    //                  "id" : "YJUS7C8TN2",
    //                  "name" : "The yk name2",
    //                  "age_type_value" : 4,
    //                  "gender" : 1,
    //                  "reg_time" : 1001312444,
    //                  "tel_01" : "12345678901",
    //                  "tel_02" : "23456789012",
    //                  "memo" : "The memo string"
    //            }
    //}


    // business parameters
    public String mParamYkId;

    // response parameters
    public User mYkInfo;

    // method constructor
    public MLDyGetYkInfo() {
        mTag = "MLDyGetYkInfo";
        // A single User is created here and its fields are overwritten on each response, so a
        // caller holding this reference sees the new values instead of a fresh object.
        mYkInfo = new User();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_GET_YK_INFO;

        return true;
    }

    @Override
    protected boolean preparePostBody() {
        // mParamYkId must be set, through the two-argument SendRequest or directly, before the
        // form is built; Uri.encode percent-encodes it before it is put in the form.
        mPostBody.put("yk_id",        Uri.encode(mParamYkId));

        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        // The base handling runs before any yk_info field is read.
        super.onJsonObjPostResponse(json_obj);

        try {

            // yk_info
            if (json_obj.has("yk_info")) {
                JSONObject json_obj_yki = json_obj.getJSONObject("yk_info");

                mYkInfo.mId           = json_obj_yki.has("id") ?
                        json_obj_yki.getString("id") : "";
                mYkInfo.mName         = json_obj_yki.has("name") ?
                        json_obj_yki.getString("name") : "";
                // getInt also accepts a numeric string such as "4". A value it cannot read as an
                // int throws, which leaves the fields written above already updated and the later
                // ones holding their old values.
                mYkInfo.mAgeTypeValue = json_obj_yki.has("age_type_value") ?
                        json_obj_yki.getInt("age_type_value") : 0;
                mYkInfo.mGender       = json_obj_yki.has("gender") ?
                        json_obj_yki.getInt("gender") : 0;
                mYkInfo.mRegTime      = json_obj_yki.has("reg_time") ?
                        json_obj_yki.getLong("reg_time") : 0;
                mYkInfo.mTel01        = json_obj_yki.has("tel_01") ?
                        json_obj_yki.getString("tel_01") : "";
                mYkInfo.mTel02        = json_obj_yki.has("tel_02") ?
                        json_obj_yki.getString("tel_02") : "";
                mYkInfo.mMemo         = json_obj_yki.has("memo") ?
                        json_obj_yki.getString("memo") : "";
            }

        } catch (JSONException exp) {
            // The catch relies on mRespHandler, which both SendRequest overloads assign before
            // sending.
            Log.d(mTag, exp.toString());
            // report the parse failure
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            return false;
        }

        return true;
    }

    public boolean SendRequest(Handler respHandler) {
        // This form sends whatever mParamYkId already holds.
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }

    // interface parameter
    public boolean SendRequest(Handler respHandler, String ykId) {
        mRespHandler = respHandler;

        mParamYkId          = ykId;

        prepSendPostRequest();

        return true;
    }

}
