/*
 * Posts a status request with an empty body to URL_DY_STATUS_UPDATE and copies the JSON reply into
 * two public results, mDySchoolUrl and the fields of the one DyInfo made in the constructor.
 * SendRequest keeps the caller's Handler in mRespHandler and then calls prepSendPostRequest. The
 * response override fills the results and uses that same Handler to report a parse failure. Each
 * reply overwrites the results in place; they are not rebuilt.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.DyInfo;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLDyStatusUpdate extends MLProtoPostBase {
    /**
     * Created once in the constructor and reused, so a reference a caller keeps sees each later
     * reply's values.
     */
    public DyInfo mDyInfo = null;
    public String mDySchoolUrl;

    @Override
    protected boolean prepareRequestUrl() {
        this.mRequestUrl = ProtoConst.URL_DY_STATUS_UPDATE;
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
        boolean ret = true;
        super.onJsonObjPostResponse(jsonObject);

        try {
            // A missing key sets the URL to "", so a value from an earlier reply is never left in
            // place.
            if (jsonObject.has("dy_school_url")) {
                mDySchoolUrl = jsonObject.getString("dy_school_url");
            } else {
                mDySchoolUrl = "";
            }

            // Without "dy_info" the DyInfo is left as it was, keeping an earlier reply's values or
            // the constructor's defaults. Inside it, each absent key falls back to "" or 0. A key
            // whose value cannot be converted, such as a non-numeric "gender", throws, and the
            // fields assigned before it keep their new values.
            if (jsonObject.has("dy_info")) {
                JSONObject json_obj = jsonObject.getJSONObject("dy_info");
                mDyInfo.mId = json_obj.has("id") ? json_obj.getString("id") : "";
                mDyInfo.mName = json_obj.has("name") ? json_obj.getString("name") : "";
                mDyInfo.mGender = json_obj.has("gender") ? json_obj.getInt("gender") : 0;
                mDyInfo.mCertId = json_obj.has("cert_id") ? json_obj.getString("cert_id") : "";
                mDyInfo.mIdCardNo = json_obj.has("id_card_no") ? json_obj.getString("id_card_no") : "";
                mDyInfo.mBankCardNo = json_obj.has("bank_card_no") ? json_obj.getString("bank_card_no") : "";
                mDyInfo.mBankName = json_obj.has("bank_name") ? json_obj.getString("bank_name") : "";
                mDyInfo.mBankCode = json_obj.has("bank_code") ? json_obj.getString("bank_code") : "";
                mDyInfo.mTel01 = json_obj.has("tel_01") ? json_obj.getString("tel_01") : "";
                mDyInfo.mLogoPicsId = json_obj.has("logo_pics_id") ? json_obj.getString("logo_pics_id") : "";
                mDyInfo.mPicsId = json_obj.has("pics_id") ? json_obj.getString("pics_id") : "";
                mDyInfo.mRegTime = json_obj.has("reg_time") ? json_obj.getLong("reg_time") : 0;
                mDyInfo.mLogoPicsUrl = json_obj.has("logo_pics_url") ? json_obj.getString("logo_pics_url") : "";
                mDyInfo.mPicsUrl = json_obj.has("pics_url") ? json_obj.getString("pics_url") : "";
                mDyInfo.mBankUserName = json_obj.has("owner_name") ? json_obj.getString("owner_name") : "";//银行账户姓名
                mDyInfo.mHomepagePicsId = json_obj.has("homepage_pics_id") ? json_obj.getString("homepage_pics_id") : "";//主页封面ID
                mDyInfo.mHomepagePicsUrl = json_obj.has("homepage_pics_url") ? json_obj.getString("homepage_pics_url") : "";//主页封面地址
            }
        } catch (JSONException e) {
            // The failure is reported two ways: the method returns false, and the Handler gets
            // MSG_JSON_PARSE_ERR.
            Log.d(mTag, e.toString());
            ret = false;
            // JSON 解析失败
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
        }

        return ret;
    }

    // 设置参数 then 发送请求
    public boolean SendRequest(Handler respHandler) {
        // The Handler has to be stored before sending, because the response path posts parse
        // errors to it.
        this.mRespHandler = respHandler;
        prepSendPostRequest();
        return true;
    }

    public MLDyStatusUpdate() {
        mTag = "MLDyStatusUpdate";
        mDyInfo = new DyInfo();
    }
}
