/*
 * Loads the province list with a GET to URL_GET_PROVINCE and parses the reply's "s_result" array
 * into Province objects in mProvinces, using the keys "aid" and "aname". SendRequest stores the
 * Handler and calls prepSendGetRequest. The response override logs the raw reply and parses it; on
 * failure it clears the list and posts MSG_JSON_PARSE_ERR to that Handler.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import com.garvilor.dyapp.data.Province;
import com.garvilor.dyapp.net.MLProtoGetBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLGetCity extends MLProtoGetBase {

    // 返回的数据
    public ArrayList<Province> mProvinces = new ArrayList<Province>();

    public MLGetCity() {
        // Field initializers run before this body, so mProvinces already exists when resetParams
        // clears it.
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
        KLCZLog.trace("获取省市的数据是：", jsonObject.toString());
        boolean ret = true;
        // Clearing on failure means callers never see a partly filled list.
        if (!parseProvinceList(jsonObject, mProvinces)) {
            // JSON 解析失败
            resetParams();
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            ret = false;
        }

        return ret;
    }

    /**
     * Clears the list first. A missing "s_result", or an element that is not an object, makes it
     * return false. An element without "aid" or "aname" still gives a Province, with "" in that
     * field.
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
