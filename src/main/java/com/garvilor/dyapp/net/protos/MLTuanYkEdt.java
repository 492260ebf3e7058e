/*
 * Sends an edit request for one entry under a tuan. The caller fills the mParam fields, either
 * directly before SendRequest(Handler) or through the eight-argument SendRequest, and
 * preparePostBody turns them into form fields. The URL is fixed to ProtoConst.URL_TUAN_YK_EDT, and
 * onJsonObjPostResponse only delegates to the base class and returns true.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;

import org.json.JSONObject;

public class MLTuanYkEdt extends MLProtoPostBase {
  public String mParamTuanId;
  public String mParamYkId;
  public String mParamName;
  public String mParamTel01;
  public String mParamTel02;
  public int    mParamAgeTypeValue;
  public int    mParamGender;
  public String mParamMemo;

  public String mYkId;

  @Override protected boolean prepareRequestUrl()
  {
    mRequestUrl = ProtoConst.URL_TUAN_YK_EDT;
    return true;
  }

  /**
   * String fields are percent-encoded with Uri.encode, so a memo "a b&c" is sent as "a%20b%26c";
   * the two int fields go out as plain decimal text, e.g. gender 1 becomes "1".
   */
  @Override protected boolean preparePostBody()
  {
    mPostBody.put("tuan_id",   Uri.encode(mParamTuanId));
    mPostBody.put("yk_id",     Uri.encode(mParamYkId));
    mPostBody.put("tel_01",    Uri.encode(mParamTel01));
    mPostBody.put("tel_02",    Uri.encode(mParamTel02));
    mPostBody.put("name",      Uri.encode(mParamName));
    mPostBody.put("age_type_value",   Integer.toString(mParamAgeTypeValue));
    mPostBody.put("gender",    Integer.toString(mParamGender));
    mPostBody.put("memo",      Uri.encode(mParamMemo));

    return true;
  }

  @Override protected boolean onJsonObjPostResponse(JSONObject jsonObj)
  {
    boolean ret = true;

    super.onJsonObjPostResponse(jsonObj);

    return ret;
  }

  public boolean SendRequest(Handler respHandler)
  {
    mRespHandler = respHandler;
    prepSendPostRequest();
    return true;
  }

  /**
   * All string parameters start as empty strings and the ints as 0, so a request sent without
   * setting them posts empty or zero values.
   */
  public MLTuanYkEdt()
  {
    mTag = "MLTuanYkEdt";

    mParamTuanId = "";
    mParamYkId   = "";
    mParamName   = "";
    mParamTel01  = "";
    mParamTel02  = "";
    mParamAgeTypeValue = 0;
    mParamGender = 0;
    mParamMemo   = "";
  }

  /**
   * Overwrites every mParam field, so values from an earlier call never carry over, and returns
   * true without checking how the send went.
   */
  public boolean SendRequest(
      Handler respHandler,
      String tuanId,
      String ykId, String ykName, int ykGender, int ykAgeTypeValue,
      String ykTel01, String ykTel02, String memo
      )
  {
    mRespHandler = respHandler;

    mParamTuanId = tuanId;
    mParamYkId   = ykId;
    mParamName   = ykName;
    mParamGender = ykGender;
    mParamAgeTypeValue = ykAgeTypeValue;
    mParamTel01  = ykTel01;
    mParamTel02  = ykTel02;
    mParamMemo   = memo;

    prepSendPostRequest();
    return true;
  }

  @Override
  public String toString() {
    return "MLTuanYkEdt{" +
        "mParamTuanId='" + mParamTuanId + '\'' +
        ", mParamYkId='" + mParamYkId + '\'' +
        ", mParamName='" + mParamName + '\'' +
        ", mParamTel01='" + mParamTel01 + '\'' +
        ", mParamTel02='" + mParamTel02 + '\'' +
        ", mParamAgeTypeValue=" + mParamAgeTypeValue +
        ", mParamGender=" + mParamGender +
        ", mParamMemo='" + mParamMemo + '\'' +
        ", mYkId='" + mYkId + '\'' +
        '}';
  }
}
