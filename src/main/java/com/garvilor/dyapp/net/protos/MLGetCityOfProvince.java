/*
 * Loads the cities of one province. The province id is added as the "aid" query parameter of
 * URL_GET_PROVINCE_CITY and a GET is sent. The reply's "s_result" array is parsed into Province
 * objects in mCitys, using the keys "cid" and "cname". A parse failure clears mCitys and posts
 * MSG_JSON_PARSE_ERR to the Handler stored by SendRequest.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import com.garvilor.dyapp.data.Province;
import com.garvilor.dyapp.net.MLProtoGetBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取城市接口
 */

public class MLGetCityOfProvince extends MLProtoGetBase {

    // 参数
    public String mParamAid = "";

    // 返回的数据
    public ArrayList<Province> mCitys = new ArrayList<Province>();

    public MLGetCityOfProvince() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        // The URL is rebuilt from the constant on every call, so queries from earlier requests
        // never pile up. An mParamAid of "11" gives the constant followed by "?aid=11".
        this.mRequestUrl = ProtoConst.URL_GET_PROVINCE_CITY;
        this.mRequestUrl += "?";
        this.mRequestUrl += "aid=" + this.mParamAid;
        return true;
    }

    @Override
    protected boolean onJsonObjGetResponse(JSONObject jsonObject) {
        super.onJsonObjGetResponse(jsonObject);
        KLCZLog.trace("获取到的城市信息是： ", jsonObject.toString());
        boolean ret = true;
        if (!parseCityList(jsonObject, mCitys)) {
            // JSON 解析失败
            resetParams();
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            ret = false;
        }

        return ret;
    }

    /**
     * Reuses the Province type for cities. The list is cleared first; a missing array or a
     * non-object element returns false, and an absent "cid" or "cname" becomes "".
     */
    private boolean parseCityList(JSONObject jsonObject, List<Province> provinceList) {
        provinceList.clear();
        boolean ret = true;

        try {
            JSONArray json_array = jsonObject.getJSONArray("s_result");

            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_object = json_array.getJSONObject(i);
                Province province = new Province();
                province.mId = json_object.has("cid") ? json_object.getString("cid") : "";
                province.mName = json_object.has("cname") ? json_object.getString("cname") : "";
                provinceList.add(province);
            }
        } catch (JSONException e) {
            ret = false;
        }

        return ret;
    }

    // 设置参数 then 发送请求
    public boolean SendRequest(Handler respHandler, String paramAid) {
        this.mRespHandler = respHandler;
        // Stored before the send so the id is in place when prepareRequestUrl builds the query.
        mParamAid = paramAid;
        prepSendGetRequest();
        return true;
    }

    public boolean resetParams() {
        mTag = "MLGetCityOfProvince";
        mCitys.clear();
        return true;
    }
}
