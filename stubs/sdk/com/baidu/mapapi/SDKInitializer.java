/*
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer), which no
 * registry serves. The map renderer can't be had: this plain stand-in has nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
