/*
 * Closes the new home, mine or home screen, whichever registered the receiver that got the
 * broadcast. It only finishes that activity and writes trace logs, and never reads the intent's
 * contents.
 */
package com.garvilor.dyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvilor.dyapp.activity.KLCZHomeActivity;
import com.garvilor.dyapp.activity.KLCZMineActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.util.KLCZLog;

/**
 * 销毁‘我的’或者‘首页’的接收器
 */
public class KLCZLogoutReceiver extends BroadcastReceiver {
    private static final String TAG = KLCZLogoutReceiver.class.getSimpleName();

    /**
     * The registering context decides which screen closes. Any other context is ignored. Each
     * screen unregisters this receiver itself, in its onDestroy.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The checks run in this order and the first match wins, so a context that is an instance
        // of more than one of these classes is handled by the earliest branch.
        if (context instanceof KLCZNewHomeActivity) {
            KLCZLog.trace(TAG + ".." + KLCZLogoutReceiver.class.getSimpleName(), "收到广播了");
            KLCZNewHomeActivity homeActivity = (KLCZNewHomeActivity) context;

            KLCZLog.trace(TAG + ".." + KLCZLogoutReceiver.class.getSimpleName(), "销毁掉");

            homeActivity.finish();
        } else if(context instanceof KLCZMineActivity){
            KLCZLog.trace(TAG + ".." + KLCZMineActivity.class.getSimpleName(), "收到广播了");

            KLCZMineActivity mineActivity = (KLCZMineActivity) context;

            KLCZLog.trace(TAG + ".." + KLCZMineActivity.class.getSimpleName(), "销毁掉");

            mineActivity.finish();

        } else if (context instanceof KLCZHomeActivity) {
            ((KLCZHomeActivity) context).finish();
        }

    }
}
