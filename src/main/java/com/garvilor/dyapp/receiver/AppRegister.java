/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast; the API object
 * is created without an app id, which registerApp then supplies.
 */
package com.garvilor.dyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 向微信注册 app 的广播接收器
 */
public class AppRegister extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // 将该app注册到微信
    IWXAPI api = WXAPIFactory.createWXAPI(context, null);
    api.registerApp("YOUR_WX_APP_ID");
  }
}
