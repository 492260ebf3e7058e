/*
 * Asks the server for two promotion link and word pairs, sending an empty form.
 * onJsonObjPostResponse copies dy_promo_link, dy_promo_word, yk_promo_link and yk_promo_word into
 * the public fields, using "" for any key the reply lacks. A JSON error posts MSG_JSON_PARSE_ERR
 * to the handler given to SendRequest and returns false.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLDyQueryLink extends MLProtoPostBase{

    public String mDYPromoLink,mDYPromoWord,mYKPromoLink,mYKPromoWord;

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_QUERY_LINK;
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        super.onJsonObjPostResponse(json_obj);

        try {
            // The four reads run in order. If a later one throws, the earlier fields already hold
            // new values and the rest keep their old ones.
            mDYPromoLink = json_obj.has("dy_promo_link") ? json_obj.getString("dy_promo_link") : "";
            mDYPromoWord = json_obj.has("dy_promo_word") ? json_obj.getString("dy_promo_word") : "";
            mYKPromoLink = json_obj.has("yk_promo_link") ? json_obj.getString("yk_promo_link") : "";
            mYKPromoWord = json_obj.has("yk_promo_word") ? json_obj.getString("yk_promo_word") : "";

        } catch (JSONException exp) {
            Log.d(mTag, exp.toString());
            // report the parse failure
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            return false;
        }

        return true;
    }


    // method constructor
    public MLDyQueryLink() {
        mTag = "MLDyLogout";
        // With empty defaults, callers can read the fields before any reply arrives without null
        // checks.
        mDYPromoLink = "";
        mDYPromoWord = "";
        mYKPromoLink = "";
        mYKPromoWord = "";
    }

    public boolean SendRequest(Handler respHandler) {
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }
}
