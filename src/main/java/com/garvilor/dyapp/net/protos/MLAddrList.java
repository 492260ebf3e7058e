/*
 * Fetches the delivery address list with a GET request carrying the access token as the akn query
 * parameter, and turns the s_result array of the reply into Address objects in mAddress. The URL
 * is rebuilt from the constant on every request, so repeated sends do not stack query strings.
 * When parsing fails, the list is emptied through resetParams and the handler gets
 * MSG_JSON_PARSE_ERR.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Address;
import com.garvilor.dyapp.net.MLProtoGetBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLAddrList extends MLProtoGetBase{
    /**
     * Filled in place by parseAddrList, so callers holding this reference see it cleared and
     * refilled on each response.
     */
    public ArrayList<Address> mAddress;

    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_GET_ADDR_LIST;
        mRequestUrl += '?';
        mRequestUrl += "akn="+mParamAkn;
        return true;
    }

    protected boolean onJsonObjGetResponse(JSONObject json_obj) {
        boolean bRes = true;
        super.onJsonObjGetResponse(json_obj);
        KLCZLog.trace("AKN", "AKN = " + mRequestUrl);
        bRes = parseAddrList(json_obj, this.mAddress);
        if (!bRes) {
            resetParams();
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
        }
        return bRes;
    }

    /**
     * Clears tmList, then adds one Address per element of s_result; a missing field becomes an
     * empty string, or 0 for is_default_addr. A missing s_result or a non-object element throws
     * JSONException and gives false, and the caller then empties the partly filled list.
     */
    private boolean parseAddrList(JSONObject json_obj, ArrayList<Address> tmList) {
        final String POST_S_RESULT = "s_result";
        boolean bRet = false;
        JSONArray jarr = null;
        JSONObject jobj = null;
        tmList.clear();
        try {
            jarr = json_obj.getJSONArray(POST_S_RESULT);
            for (int i = 0; i < jarr.length(); ++i) {
                jobj = jarr.getJSONObject(i);
                Address item = new Address();
                item.addr = jobj.has("addr") ? jobj.getString("addr") : "";
                item.receipt_name = jobj.has("receipt_name") ? jobj.getString("receipt_name") : "";
                item.is_default_addr = jobj.has("is_default_addr") ? jobj.getInt("is_default_addr") : 0;
                item.deli_id = jobj.has("deli_id") ? jobj.getString("deli_id") : "";
                item.tel_01 = jobj.has("tel_01") ? jobj.getString("tel_01") : "";
                tmList.add(item);
            }
            bRet = true;
        } catch (JSONException e) {
            // malformed response: report failure through the return value
        }
        return bRet;
    }

    /**
     * Read once in the constructor, so a token that changes later is not seen by this instance.
     */
    private String mParamAkn;
    public MLAddrList() {
        mAddress = new ArrayList<Address>();
        mParamAkn = KLCZConfig.getAccessToken();
        resetParams();
    }

    /**
     * Also run from the constructor; clearing the list here means a failed parse leaves no stale
     * or partial entries behind.
     */
    public boolean resetParams() {
        mTag = "MLAddrList";
        mAddress.clear();
        return true;
    }

    public boolean SendRequest(Handler rh) {
        mRespHandler = rh;
        prepSendGetRequest();
        return true;
    }
}
