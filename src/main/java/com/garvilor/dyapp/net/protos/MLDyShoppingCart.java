/*
 * Queries a shopping-cart flag with an empty form. onJsonObjPostResponse copies
 * has_shopping_cart_info into mShoppingCartInfo, using 0 when the key is absent. A JSON error
 * posts MSG_JSON_PARSE_ERR and returns false.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MLDyShoppingCart extends MLProtoPostBase {

    //Http access OK will get a json object as below
    //{
    //   "has_shopping_cart_info"   : 1
    //}

    // response parameters
    public int mShoppingCartInfo;

    // constructor
    public MLDyShoppingCart() {
        mTag = "MLDyShoppingCart";
        // A reply without the key also leaves 0, so 0 does not tell "not yet asked" apart from
        // "key absent".
        mShoppingCartInfo = 0;
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_SHOPPING_CART;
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
            // getInt reads either a number or a numeric string such as "1". A value it cannot
            // convert throws into the catch.
            mShoppingCartInfo = json_obj.has("has_shopping_cart_info") ?
                    json_obj.getInt("has_shopping_cart_info") : 0;
        } catch (JSONException exp) {
            Log.d(mTag, exp.toString());
            // report the parse failure
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            return false;
        }
        return true;
    }

    /**
     * The handler must be set here because the parse-error path posts through it.
     */
    public boolean SendRequest(Handler respHandler) {
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }
}
