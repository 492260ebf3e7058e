/*
 * Fetches the messages for a tuan id. SendRequest stores the handler and, optionally, the tuan id,
 * and the form carries the encoded tuan_id. onJsonObjPostResponse first reads unread_msg_count,
 * then rebuilds mMsgs through parseMsgs, which turns each element of msgs into a MsgItem.
 * Malformed JSON in either step stops parsing, posts MSG_JSON_PARSE_ERR and returns false.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.data.MsgItem;
import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLDyRecvMsg extends MLProtoPostBase {

    //{
    //      "unread_msg_count" : 1,
    //      "msgs" : [
    //             {
    //                   "id"        :  "MSGJSJKDSKD",
    //                   "type"      :  1,
    //                   "send_time" :  3210394528023,
    //                   "title"     :  "This is the title for msg 1",
    //                   "content"   :  "This is the content for msg 01",
    //                   "h5_url"    :  "",
    //                   "unread"    :  1
    //             },
    //             {
    //                   "id"        :  "MSGJSJKDSKD",
    //                   "type"      :  2,
    //                   "send_time" :  3210394528023,
    //                   "title"     :  "This is the title for msg 2",
    //                   "content"   :  "This is the content for msg 02",
    //                   "h5_url"    :  "",
    //                   "unread"    :  1
    //             }
    //      ]
    //}

    // business parameter
    public String mParamTuanId;

    // response parameter
    public ArrayList<MsgItem> mMsgs;
    /**
     * This is taken from the server's unread_msg_count, not counted from mMsgs, and is zero when
     * the key is absent.
     */
    public int mUnreadMsgCount;

    // method constructor
    public MLDyRecvMsg() {
        mTag = "MLDyRecvMsg";
        mMsgs = new ArrayList<MsgItem>();
        // If the one-argument SendRequest is used first, an empty tuan_id is sent.
        mParamTuanId = "";
        mUnreadMsgCount = 0;
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = ProtoConst.URL_DY_RECV_MSG;

        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostBody.put("tuan_id",        Uri.encode(mParamTuanId));
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        super.onJsonObjPostResponse(json_obj);

        try {
            // This read runs before parseMsgs, so a malformed count returns early and mMsgs keeps
            // the previous list without being cleared.
            mUnreadMsgCount = json_obj.has("unread_msg_count") ?
                    json_obj.getInt("unread_msg_count") : 0;
        } catch (JSONException exp) {
            Log.d(mTag, exp.toString());
            // report the parse failure
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            return false;
        }

        // parseMsgs clears mMsgs first, so a reply without a msgs key leaves an empty list.
        if (!parseMsgs(json_obj, mMsgs)) {
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            return false;
        }

        return true;
    }

    /**
     * Fills the given list, which it clears first. If an element fails, the items parsed before it
     * stay in the list; for example, a bad second element leaves one item and returns false.
     */
    public boolean parseMsgs(JSONObject json_obj, ArrayList<MsgItem> miList) {
        miList.clear();

        try {
            if (json_obj.has("msgs")) {
                JSONArray msg_arr = json_obj.getJSONArray("msgs");
                for (int i = 0; i < msg_arr.length(); ++i) {
                    JSONObject msg_itm = msg_arr.getJSONObject(i);

                    MsgItem mi = new MsgItem();

                    mi.mId   = msg_itm.has("id") ?
                            msg_itm.getString("id") : "";
                    // getString turns a numeric type in the reply, such as 1, into the string "1".
                    mi.mType = msg_itm.has("type") ?
                            msg_itm.getString("type") : "";
                    mi.mSendTime = msg_itm.has("send_time") ?
                            msg_itm.getLong("send_time") : 0;
                    mi.mTitle    = msg_itm.has("title") ?
                            msg_itm.getString("title") : "";
                    mi.mContent  = msg_itm.has("content") ?
                            msg_itm.getString("content") : "";
                    mi.mH5Url    = msg_itm.has("h5_url") ?
                            msg_itm.getString("h5_url") : "";
                    // A missing unread key defaults to 1, unlike the other numeric fields, which
                    // default to 0; the server's flag is stored as received.
                    mi.mReadStatus = msg_itm.has("unread") ?
                            msg_itm.getInt("unread") : 1;

                    miList.add(mi);
                }
            }
        } catch (JSONException exp) {
            Log.d(mTag, exp.toString());
            mRespHandler.sendEmptyMessage(ProtoConst.MSG_JSON_PARSE_ERR);
            return false;
        }

        return true;
    }

    public boolean SendRequest(Handler respHandler) {
        mRespHandler = respHandler;

        prepSendPostRequest();

        return true;
    }

    /**
     * Sets the tuan id before sending; the one-argument form reuses the id already held.
     */
    public boolean SendRequest(Handler respHandler, String tuanId) {
        mRespHandler = respHandler;

        mParamTuanId = tuanId;

        prepSendPostRequest();

        return true;
    }


}
