/*
 * Splash screen. After a 2000 ms delay, message 0 either opens the local guide page, if it has not
 * been watched, or shows an ad with a skip countdown. Message 1 ticks that countdown once per
 * ONE_SECOND. gotoNextActivity then opens login or home depending on whether an access token is
 * stored. The skip button and the countdown both end in gotoNextActivity, and onDestroy clears any
 * pending messages.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.util.KLCZLog;

/**
 * 加载页
 */
public class KLCZLogoActivity extends KLCZBaseActivity {

    public static final String TAG = "KLCZLogoActivity";

    private FrameLayout        adLayout;
    private TextView           skip;
    /**
     * Seconds the ad stays up. It is shown, then decremented on each message 1.
     */
    private int                mSkipSecond = 3;

    private Handler            mHandler    = new Handler() {

                                               @Override
                                               public void handleMessage(Message msg) {
                                                   super.handleMessage(msg);
                                                   KLCZLog.trace(TAG, "是否看过welcomepage：" + KLCZConfig.getWatchWelcomePage());
                                                   if (msg.what == 0) {
                                                       // A value of 0 means the guide has not been seen. In
                                                       // that case the ad is skipped entirely and the
                                                       // splash finishes.
                                                       if (KLCZConfig.getWatchWelcomePage() == 0) {
                                                           gotoWelcomePage();
                                                           finish();
                                                       } else {
                                                           adLayout.setBackgroundResource(R.mipmap.ad);
                                                           skip.setVisibility(View.VISIBLE);
                                                           skip.setText(getString(R.string.skip, String.valueOf(mSkipSecond)));
                                                           mHandler.sendEmptyMessageDelayed(1, KLCZConsts.ONE_SECOND);
                                                           mHandler.removeMessages(0);
                                                       }
                                                   } else if (msg.what == 1) {
                                                       // Starting from 3, the ticks show 2 and then 1, and
                                                       // the third tick reaches 0 and leaves. So the ad
                                                       // lasts about three ticks after the first label.
                                                       if (--mSkipSecond > 0) {
                                                           KLCZLog.trace("广告时间:", "广告时间:" + mSkipSecond);
                                                           skip.setText(getString(R.string.skip, String.valueOf(mSkipSecond)));
                                                           mHandler.sendEmptyMessageDelayed(1, KLCZConsts.ONE_SECOND);
                                                       } else {
                                                           gotoNextActivity();
                                                       }
                                                   }
                                               }

                                           };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate and setContentView so the first frame is already
        // fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        adLayout = (FrameLayout) findViewById(R.id.ad_Layout);
        skip = (TextView) findViewById(R.id.skip);
        mHandler.sendEmptyMessageDelayed(0, 2000);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 0 or 1 messages so no navigation fires after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void gotoWelcomePage() {
        Intent intent = new Intent();
        intent.setClass(this, KLCZLocalWebActivity.class);
        intent.putExtra("web_name", "guide.html");
        startActivity(intent);
    }

    private void gotoNextActivity() {
        // An empty or missing token means the user is not logged in.
        if (TextUtils.isEmpty(KLCZConfig.getAccessToken())) {
            Intent intent = new Intent(KLCZLogoActivity.this, KLCZLoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(KLCZLogoActivity.this, KLCZNewHomeActivity.class);
            startActivity(intent);
        }
        // Cancels the next tick so a skip tap cannot lead to a second navigation.
        mHandler.removeMessages(1);
        finish();
    }
}
