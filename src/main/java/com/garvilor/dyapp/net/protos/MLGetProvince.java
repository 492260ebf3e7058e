/*
 * Loads the province list with a GET to URL_GET_PROVINCE and parses the reply's "s_result" array
 * into Province objects in mProvinces, reading ids from "aid" and names from "aname". SendRequest
 * keeps the Handler and starts the request. When parsing fails, the response override clears the
 * list and posts MSG_JSON_PARSE_ERR to that Handler.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import com.garvilor.dyapp.data.Province;
import com.garvilor.dyapp.net.MLProtoGetBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取省级地址
 */
public class MLGetProvince extends MLProtoGetBase {

    // 返回的数据
    public ArrayList<Province> mProvinces = new ArrayList<Province>();

    public MLGetProvince() {
        // Runs after the field initializer, so the list exists here; the call sets mTag and starts
        // the instance with an empty list.
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        this.mRequestUrl = ProtoConst.URL_GET_PROVINCE;
        return true;
    }

    @Override
    protected boolean onJsonObjGetResponse(JSONObject jsonObject) {
        super.onJsonObjGetResponse(jsonObject);
        boolean ret = true;
        if (!parseProvinceList(jsonObject, mProvinces)) {
            // JSON 解析失败
            resetParams();
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            ret = false;
        }

        return ret;
    }

    /**
     * Empties the list before reading, so results never mix across replies. It returns false when
     * "s_result" is missing or an element is not an object; an absent "aid" or "aname" gives "".
     */
    private boolean parseProvinceList(JSONObject jsonObject, ArrayList<Province> provinceList) {
        provinceList.clear();
        boolean ret = true;

        try {
            JSONArray json_array = jsonObject.getJSONArray("s_result");

            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_object = json_array.getJSONObject(i);
                Province province = new Province();
                province.mId = json_object.has("aid") ? json_object.getString("aid") : "";
                province.mName = json_object.has("aname") ? json_object.getString("aname") : "";
                provinceList.add(province);
            }
        } catch (JSONException e) {
            ret = false;
        }

        return ret;
    }

    // 设置参数 then 发送请求
    public boolean SendRequest(Handler respHandler) {
        this.mRespHandler = respHandler;
        prepSendGetRequest();
        return true;
    }

    public boolean resetParams() {
        mTag = "HKBBSArticle";
        mProvinces.clear();
        return true;
    }
}
