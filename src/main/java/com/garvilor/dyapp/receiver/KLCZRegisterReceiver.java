/*
 * Closes a screen of the login and registration flow when the broadcast reaches it: either
 * verify-info screen, the register screen or the login screen. Each branch traces the event,
 * finishes the activity and unregisters this receiver from it, so a screen is closed at most once
 * per registration. Other contexts are ignored.
 */
package com.garvilor.dyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZRegisterActivity;
import com.garvilor.dyapp.activity.KLCZRegisterVerifyInfoActivity1;
import com.garvilor.dyapp.activity.KLCZRegisterVerifyInfoActivity2;
import com.garvilor.dyapp.util.KLCZLog;

/**
 * 销毁登录注册及与之相关的页面
 */
public class KLCZRegisterReceiver extends BroadcastReceiver {
    private static final String TAG = KLCZRegisterReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The first matching instanceof check wins; the order matters only if one of these classes
        // extends another.
        if (context instanceof KLCZRegisterVerifyInfoActivity1) {
            KLCZLog.trace(TAG + ".." + KLCZRegisterVerifyInfoActivity1.class.getSimpleName(), "收到广播了");
            KLCZRegisterVerifyInfoActivity1 verifyInfoActivity = (KLCZRegisterVerifyInfoActivity1) context;
            // finish only schedules the activity's destruction, so the context is still valid for
            // the unregisterReceiver call that follows.
            verifyInfoActivity.finish();
            verifyInfoActivity.unregisterReceiver(this);
        } else if (context instanceof KLCZRegisterVerifyInfoActivity2) {
            KLCZLog.trace(TAG + ".." + KLCZRegisterVerifyInfoActivity2.class.getSimpleName(), "收到广播了");
            KLCZRegisterVerifyInfoActivity2 verifyInfoActivity2 = (KLCZRegisterVerifyInfoActivity2) context;
            verifyInfoActivity2.finish();
            verifyInfoActivity2.unregisterReceiver(this);
        } else if (context instanceof KLCZRegisterActivity) {
            KLCZLog.trace(TAG + ".." + KLCZRegisterActivity.class.getSimpleName(), "收到广播了");

            KLCZRegisterActivity registerActivity = (KLCZRegisterActivity) context;
            registerActivity.finish();
            registerActivity.unregisterReceiver(this);

        } else if (context instanceof KLCZLoginActivity) {
            KLCZLog.trace(TAG + ".." + KLCZLoginActivity.class.getSimpleName(), "收到广播了");

            KLCZLoginActivity loginActivity = (KLCZLoginActivity) context;
            loginActivity.finish();
            loginActivity.unregisterReceiver(this);

        }
    }
}
