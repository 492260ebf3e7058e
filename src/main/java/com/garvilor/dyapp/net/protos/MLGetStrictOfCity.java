/*
 * Loads the districts of one city. mParamCid is added as the "cid" query parameter of
 * URL_GET_PROVINCE_CITY_STRICT and a GET is sent. The reply's "s_result" array becomes Province
 * objects in mStricts, read with the keys "sid" and "sname". On a parse failure the list is
 * cleared and MSG_JSON_PARSE_ERR goes to the Handler that SendRequest stored.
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
 * 获取区县信息接口
 */
public class MLGetStrictOfCity extends MLProtoGetBase {

    // 参数
    public String mParamCid = "";

    // 返回的数据
    public ArrayList<Province> mStricts = new ArrayList<Province>();

    public MLGetStrictOfCity() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        // Rebuilt from the constant on every call. A cid of "1101" gives the base URL followed by
        // "?cid=1101", with no query left over from an earlier request.
        this.mRequestUrl = ProtoConst.URL_GET_PROVINCE_CITY_STRICT;
        this.mRequestUrl += "?";
        this.mRequestUrl += "cid=" + this.mParamCid;
        return true;
    }

    @Override
    protected boolean onJsonObjGetResponse(JSONObject jsonObject) {
        super.onJsonObjGetResponse(jsonObject);

        // Logs the raw reply together with the URL that produced it, so each result can be matched
        // to the cid that was sent.
        KLCZLog.trace("获取到的区县信息是： ", jsonObject.toString() + "\n 请求的地址是：" + this.mRequestUrl);
        boolean ret = true;
        if (!parseStrictList(jsonObject, mStricts)) {
            // JSON 解析失败
            resetParams();
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            ret = false;
        }

        return ret;
    }

    /**
     * Clears the list, then reads each element. A missing array or a non-object element returns
     * false, and an absent "sid" or "sname" becomes "".
     */
    private boolean parseStrictList(JSONObject jsonObject, List<Province> provinceList) {
        provinceList.clear();
        boolean ret = true;

        try {
            JSONArray json_array = jsonObject.getJSONArray("s_result");

            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_object = json_array.getJSONObject(i);
                Province province = new Province();
                province.mId = json_object.has("sid") ? json_object.getString("sid") : "";
                province.mName = json_object.has("sname") ? json_object.getString("sname") : "";
                provinceList.add(province);
            }
        } catch (JSONException e) {
            ret = false;
        }

        return ret;
    }

    // 设置参数 then 发送请求
    public boolean SendRequest(Handler respHandler, String paramCid) {
        this.mRespHandler = respHandler;
        mParamCid = paramCid;
        prepSendGetRequest();
        return true;
    }

    public boolean resetParams() {
        mTag = "MLGetCityOfProvince";
        mStricts.clear();
        return true;
    }
}
