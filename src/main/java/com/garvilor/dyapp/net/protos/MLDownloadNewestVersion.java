/*
 * Asks the server for the latest app version with an empty POST and stores the version name from
 * the android_dy field in mDyVersionName.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLDownloadNewestVersion extends MLProtoPostBase {
    public int mDyVersionCode;
    public String mDyVersionName;

    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_NEWEST_VERSION;
        return true;
    }

    protected boolean preparePostBody() {
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        boolean bRet = true;
        super.onJsonObjPostResponse(json_obj);

        try {
            // A reply without android_dy yields the string 1.0; before any reply, the field holds
            // the empty string set by the constructor.
            mDyVersionName = json_obj.has("android_dy") ? json_obj.getString("android_dy") : "1.0";
        } catch (JSONException exp) {
            Log.d(mTag, exp.toString());
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            bRet = false;
        }

        return bRet;
    }

    public boolean SendRequest(Handler rh) {
        mRespHandler = rh;

        prepSendPostRequest();
        return true;
    }

    public MLDownloadNewestVersion() {
        mTag = "MLDownloadNewestVersion";
        mDyVersionName = "";
    }

}
