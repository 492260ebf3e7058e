/*
 * Fetches a list of promoted products from URL_GET_BUS_PROD_INFO with an empty POST body and turns
 * the reply's "prods" array into Commodity objects in mCommodity. The response override hands the
 * parsing to parseProdList. If that fails, it empties the list through resetParams and posts
 * MSG_JSON_PARSE_ERR to the Handler given to SendRequest. The list object is created once and
 * refilled in place on each reply.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import com.garvilor.dyapp.data.Commodity;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过接口获取商品推广的产品信息
 */
public class MLGetBusProdInfo extends MLProtoPostBase {
    // 参数
    public String mParamBusProds = "";
    public ArrayList<Commodity> mCommodity = null;

    public MLGetBusProdInfo() {
        mTag = "MLAddAddr";
        mCommodity = new ArrayList<Commodity>();
    }

    @Override
    protected boolean prepareRequestUrl() {
        this.mRequestUrl = ProtoConst.URL_GET_BUS_PROD_INFO;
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
        // Because resetParams clears the list on failure, an error part way through the array
        // leaves no partial products behind.
        if (!parseProdList(jsonObject, mCommodity)) {
            // JSON 解析失败
            resetParams();
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            ret = false;
        }
        return ret;
    }

    /**
     * Clears the target first, then requires a "prods" array; a missing array, or an element that
     * is not an object, throws and gives false. An empty array is valid and leaves the list empty.
     * Absent keys default to "" or 0.
     */
    private boolean parseProdList(JSONObject jsonObject, ArrayList<Commodity> commodityList) {
        commodityList.clear();
        boolean ret = true;
        try {
            JSONArray json_array = jsonObject.getJSONArray("prods");

            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_object = json_array.getJSONObject(i);
                Commodity commodity = new Commodity();
                commodity.prod_id = json_object.has("prod_id") ? json_object.getString("prod_id") : "";
                commodity.price_id = json_object.has("price_id") ? json_object.getString("price_id") : "";
                commodity.name = json_object.has("name") ? json_object.getString("name") : "";
                commodity.mIntroBrief = json_object.has("intro_brief") ? json_object.getString("intro_brief") : "";
                commodity.price = json_object.has("price") ? json_object.getDouble("price") : 0;
                commodity.points = json_object.has("points") ? json_object.getLong("points") : 0;
                commodity.mImageUrl = json_object.has("image_url") ? json_object.getString("image_url") : "";
                // Stores the array index, so the third product gets mPosition 2 and the list keeps
                // the reply's order.
                commodity.mPosition = i;
                commodityList.add(commodity);
            }
        } catch (JSONException e) {
            ret = false;
        }

        return ret;
    }

    // 设置参数 then 发送请求
    public boolean SendRequest(Handler respHandler) {
        this.mRespHandler = respHandler;
        prepSendPostRequest();
        return true;
    }

    // 重置所有缓存内容
    public boolean resetParams() {
        mTag = "HKBBSArticle";
        mCommodity.clear();
        return true;
    }
}
