/*
 * Closes the address list screen when it is the context that received the broadcast, then
 * unregisters this receiver from that screen, so one registration closes it at most once; any
 * other context is ignored.
 */
package com.garvilor.dyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvilor.dyapp.activity.KLCZAddressListActivity;

/**
 * 销毁‘我的地址管理’页面的接收器
 */
public class KLCZAddTempAddrReceiver extends BroadcastReceiver {
    private static final String TAG = KLCZAddTempAddrReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        if(context instanceof KLCZAddressListActivity){
            KLCZAddressListActivity addressListActivity = (KLCZAddressListActivity) context;
            addressListActivity.finish();
            addressListActivity.unregisterReceiver(this);

        }
    }
}
