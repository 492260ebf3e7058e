/*
 * Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry
 * serves. Analytics is an outside reporting service: this plain stand-in records nothing and
 * sends nothing. Only the members the app calls are here.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
