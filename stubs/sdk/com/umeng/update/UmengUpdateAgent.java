/*
 * Stand-in for the UMeng self-update SDK (com.umeng.update.UmengUpdateAgent), which no registry
 * serves. The update check is an outside service that can't be had here: this plain stand-in
 * checks nothing and offers no update. Only the members the app calls are here.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
