/*
 * Asks for the details of one image by posting its id, percent-encoded under "pics_id", to
 * URL_IMAGE_INFO. The "img" object of the reply is copied into the single Img instance mImg. A
 * JSON failure is logged and returned as false, and no message is posted to the Handler.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取图片信息
 */
public class MLImageInfo extends MLProtoPostBase {

    // 参数
    public String mParamPicsId = ""; // 图片ID

    /**
     * 图片结构数据
     */
    public class Img {
        public String mPicsId;      // 图片ID
        public String mCurUrl;      // 当前图片URL地址
        public int mPicW;       // 图片宽度
        public int mPicH;       // 图片高度
        public int mPicsFmtValue;// 图片格式值
        public int mPicsAlignValue;// 图片对齐值
        public String mOrgId;

        /**
         * Starts every field at "" or 0, the same defaults the parser uses for absent keys, so a
         * field no reply has set looks the same as a missing key.
         */
        public Img() {
            mPicsId = "";
            mCurUrl = "";
            mPicW = 0;
            mPicH = 0;
            mPicsFmtValue = 0;
            mPicsAlignValue = 0;
            mOrgId = "";
        }
    }

    // 返回的数据
    public Img mImg = new Img();


    public MLImageInfo() {
        mTag = "MLImageInfo";
    }

    @Override
    protected boolean prepareRequestUrl() {
        this.mRequestUrl = ProtoConst.URL_IMAGE_INFO;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean preparePostBody() {
        mPostBody.put("pics_id", Uri.encode(this.mParamPicsId));
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
        boolean ret = true;
        super.onJsonObjPostResponse(jsonObject);

        try {
            // Without "img", mImg keeps its previous contents. Otherwise each key overwrites its
            // field, with "" or 0 for an absent key. A value that cannot be converted, such as a
            // non-numeric "pic_w", throws and leaves the fields before it already updated.
            if (jsonObject.has("img")) {
                JSONObject json_obj = jsonObject.getJSONObject("img");

                mImg.mPicsId = json_obj.has("pics_id") ? json_obj.getString("pics_id") : "";
                mImg.mCurUrl = json_obj.has("cur_url") ? json_obj.getString("cur_url") : "";
                mImg.mPicW = json_obj.has("pic_w") ? json_obj.getInt("pic_w") : 0;
                mImg.mPicH = json_obj.has("pic_h") ? json_obj.getInt("pic_h") : 0;
                mImg.mPicsFmtValue = json_obj.has("pics_fmt_value") ? json_obj.getInt("pics_fmt_value") : 0;
                mImg.mPicsAlignValue = json_obj.has("pics_align_value") ? json_obj.getInt("pics_align_value") : 0;
                mImg.mOrgId = json_obj.has("org_id") ? json_obj.getString("org_id") : "";
            }

        } catch (JSONException e) {
            // Logged under mTag, with no Handler message; the caller sees the failure only through
            // the false return.
            Log.d(mTag, e.toString());
            ret = false;
        }
        return ret;
    }

    // 设置参数 then 发送请求
    public boolean SendRequest(Handler respHandler, String paramPicsId) {
        this.mRespHandler = respHandler;
        this.mParamPicsId = paramPicsId;
        prepSendPostRequest();
        return true;
    }

    /**
     * Sends the current mParamPicsId, which is "" on a fresh instance unless it was set earlier.
     */
    public boolean SendRequest(Handler respHandler) {
        this.mRespHandler = respHandler;
        prepSendPostRequest();
        return true;
    }
}
