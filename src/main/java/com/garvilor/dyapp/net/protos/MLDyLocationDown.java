/*
 * Downloads a list of yk positions for the tuan id it sends. SendRequest stores the handler and,
 * optionally, the tuan id, and the overrides supply the endpoint and an encoded tuan_id field.
 * onJsonObjPostResponse rebuilds mYkLocs through parseYkLocsList, which turns each entry of
 * yk_locs into a YkLocsItem, using "" or 0 for absent keys. Parse failures are reported to
 * mRespHandler as MSG_JSON_PARSE_ERR, and false is returned.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLDyLocationDown extends MLProtoPostBase {

    // Http access OK will get a json object as below:
    //{
    //      "yk_locs" : [
    //           {
    //               "yk_id"     :  "YKJDI38373",
    //               "lon"       :  "122.404073429",
    //               "lat"       :  "50.0442611367",
    //               "last_time" :   13178399200
    //           },
    //           {
    //               "yk_id"     :  "YKJDI38373",
    //               "lon"       :  "122.404073429",
    //               "lat"       :  "50.0442611367",
    //               "last_time" :   13178399200
    //           }
    //      ]
    //}


    // business parameters
    public String  mParamTuanId;

    // response parameters
    public ArrayList<YkLocsItem> mYkLocs;

    // method constructor
    public MLDyLocationDown() {
        mTag = "MLDyLocationDown";
        // The same list is reused for every response; parseYkLocsList clears it and refills it
        // each time.
        mYkLocs = new ArrayList<YkLocsItem>();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_LOC_DOWN;

        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostBody.put("tuan_id", Uri.encode(mParamTuanId));

        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        super.onJsonObjPostResponse(json_obj);

        // parseYkLocsList has already posted 1009 when it fails.
        if (!parseYkLocsList(json_obj, mYkLocs)) {
            return false;
        }

        return true;
    }

    /**
     * Clears the given list first, so a reply without yk_locs leaves it empty instead of holding
     * the previous result. On a JSONException, entries parsed before the bad one stay in the list:
     * if the third element is not an object, the list ends with two items and false is returned.
     */
    public boolean parseYkLocsList(JSONObject json_obj, ArrayList<YkLocsItem> yliList) {
        yliList.clear();

        try {
            // yk_locs
            if (json_obj.has("yk_locs")) {
                JSONArray json_arr = json_obj.getJSONArray("yk_locs");
                for (int i = 0; i < json_arr.length(); ++i) {
                    // getJSONObject throws when an array element is not an object, which ends the
                    // loop through the catch below.
                    JSONObject json_itm = json_arr.getJSONObject(i);

                    YkLocsItem yli = new YkLocsItem();

                    yli.mYkId = json_itm.has("yk_id") ? json_itm.getString("yk_id") : "";
                    // Longitude and latitude stay as the strings sent, such as "122.404073429",
                    // with no numeric conversion or rounding.
                    yli.mLon  = json_itm.has("lon") ? json_itm.getString("lon") : "";
                    yli.mLat  = json_itm.has("lat") ? json_itm.getString("lat") : "";
                    yli.mLastTime = json_itm.has("last_time") ?
                            json_itm.getLong("last_time") : 0;

                    yliList.add(yli);
                }
            }
        } catch (JSONException exp) {
            Log.d(mTag, exp.toString());
            // mRespHandler must already be set when this method is called directly; SendRequest
            // assigns it.
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // mYkLocs prints through the list's toString, and YkLocsItem does not override toString,
        // so each item shows only its class name and hash.
        return "MLDyLocationDown{" +
                "mParamTuanId='" + mParamTuanId + '\'' +
                ", mYkLocs=" + mYkLocs +
                '}';
    }

    public boolean SendRequest(Handler respHandler) {
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }

    // interface parameter
    public boolean SendRequest(Handler respHandler, String tuanId) {
        mRespHandler = respHandler;

        mParamTuanId = tuanId;

        prepSendPostRequest();

        return true;
    }

    // internal
    public class YkLocsItem {
        public String mYkId;
        public String mLon;
        public String mLat;
        public long mLastTime;

        public YkLocsItem() {
            mYkId = "";
            mLon  = "";
            mLat  = "";
            mLastTime = 0;
        }
    }
}
