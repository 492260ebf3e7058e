/*
 * Logs in-app push messages that MLJPushReceiver rebroadcasts while the home screen is in the
 * foreground; it ignores any other action and only traces the title, message and extra.
 */
package com.garvilor.dyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvilor.dyapp.util.KLCZLog;

public class MLJPushMessageReceiver extends BroadcastReceiver {
  /**
   * The action and the three key strings must match what MLJPushReceiver puts on its rebroadcast,
   * which uses this action constant and keys with the same values.
   */
  public static final String JPUSH_MSG_RECV_ACTION = "com.garvilor.dyapp.MESSAGE_RECEIVED_ACTION";
  public static final String JPUSH_KEY_TITLE       = "title";
  public static final String JPUSH_KEY_MESSAGE     = "message";
  public static final String JPUSH_KEY_EXTRA       = "extra";

  private static final String TAG = MLJPushMessageReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (JPUSH_MSG_RECV_ACTION.equals(intent.getAction())) {
      StringBuilder showMsg = new StringBuilder();

      // Absent extras are logged as empty strings.
      String title = intent.hasExtra(JPUSH_KEY_TITLE) ? intent.getStringExtra(JPUSH_KEY_TITLE) : "";
      String msg = intent.hasExtra(JPUSH_KEY_MESSAGE) ? intent.getStringExtra(JPUSH_KEY_MESSAGE) : "";
      String extra = intent.hasExtra(JPUSH_KEY_EXTRA) ? intent.getStringExtra(JPUSH_KEY_EXTRA) : "";

      showMsg.append("JPush Message -> \n");
      showMsg.append("title = " + title + "\n");
      showMsg.append("message = " + msg + "\n");
      showMsg.append("extra = " + extra);

      KLCZLog.trace(TAG, showMsg.toString());
    }
  }
}
