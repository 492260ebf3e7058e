/*
 * Posts an order-confirmation request whose only form field, bus_prods, carries a JSON array of
 * products as text. The three-argument SendRequest builds a one-element array from its arguments,
 * while SendRequest(Handler) sends whatever mParamBusProds already holds.
 */
package com.garvilor.dyapp.net.protos;

import android.net.Uri;
import android.os.Handler;

import com.garvilor.dyapp.net.MLProtoPostBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class MLconfirmOrder extends MLProtoPostBase {

  public String mParamBusProds;

  private JsonArray mCommodityList;

  private JsonObject mCommodity;
  @Override protected boolean prepareRequestUrl()
  {
    mRequestUrl = ProtoConst.URL_CONFIRM_ORDER_TEMPL;
    return true;
  }

  @Override protected boolean preparePostBody()
  {
    mPostBody.put("bus_prods",  Uri.encode(mParamBusProds));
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

  public MLconfirmOrder()
  {
    mTag = "MLAddAddr";
    mParamBusProds = "";

    mCommodity=new JsonObject();
  }

  /**
   * mCommodity is reused across calls and Gson's addProperty replaces same-named members, so each
   * call sends only its own values; ("12", "3", "2") gives
   * [{"prod_id":"12","price_id":"3","prod_count":"2"}], which preparePostBody then
   * percent-encodes.
   */
  public boolean SendRequest(
      Handler respHandler,
      String prod_id,String price_id,String prod_count
  ) {
    mRespHandler  = respHandler;
    mCommodity.addProperty("prod_id",prod_id);
    mCommodity.addProperty("price_id",price_id);
    mCommodity.addProperty("prod_count",prod_count);
    mCommodityList = new JsonArray();
    mCommodityList.add(mCommodity);
    mParamBusProds = mCommodityList.toString();
    prepSendPostRequest();
    return true;
  }
}
