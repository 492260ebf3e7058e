/*
 * Asks the server for the list of supported banks with an empty POST and parses the banks array
 * into mBanks as BankInfo entries. The response hook delegates to parseBankList and turns a false
 * result into MSG_JSON_PARSE_ERR on the handler. Callers then read mBanks, which is cleared and
 * refilled on each response.
 */
package com.garvilor.dyapp.net.protos;

import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLBankInfo extends MLProtoPostBase {
    /**
     * Inner, non-static class, so it can only be created through an MLBankInfo instance; both
     * fields default to empty strings.
     */
    public class BankInfo {
        public String mBankCode;
        public String mBankName;

        public BankInfo() {
            mBankCode = "";
            mBankName = "";
        }

        @Override
        public String toString() {
            return "BankInfo{" +
                    "mBankCode='" + mBankCode + '\'' +
                    ", mBankName='" + mBankName + '\'' +
                    '}';
        }
    }

    public ArrayList<BankInfo> mBanks;

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_GET_BANK_INFO;
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        boolean bRet = true;
        super.onJsonObjPostResponse(json_obj);

        if (!parseBankList(json_obj, mBanks)) {
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            bRet = false;
        }

        return bRet;
    }

    /**
     * A reply with no banks key counts as success with an empty list. On a JSON error, the entries
     * parsed before the bad element stay in bankList and the result is false. A missing name or
     * code becomes an empty string.
     */
    public boolean parseBankList(JSONObject json_obj, ArrayList<BankInfo> bankList) {
        boolean bRet = true;
        bankList.clear();

        if (json_obj.has("banks")) {
            try {
                JSONArray json_arr = json_obj.getJSONArray("banks");
                for (int i = 0; i < json_arr.length(); ++i) {
                    JSONObject json_itm = json_arr.getJSONObject(i);

                    BankInfo item = new BankInfo();

                    item.mBankName = json_itm.has("bank_name") ? json_itm.getString("bank_name") : "";
                    item.mBankCode = json_itm.has("bank_code") ? json_itm.getString("bank_code") : "";

                    bankList.add(item);
                }

            } catch (JSONException exp) {
                Log.d(mTag, exp.toString());
                bRet = false;
            }
        }

        return bRet;
    }

    public boolean SendRequest(Handler rh) {
        mRespHandler = rh;
        prepSendPostRequest();
        return true;
    }

    public MLBankInfo() {
        mTag = "MLBankInfo";
        mBanks = new ArrayList<BankInfo>();
    }
}
