/*
 * Dispatches JPush broadcasts by action. Custom messages are rebroadcast under
 * MLJPushMessageReceiver's action, a new registration id is stored in KLCZConfig, and an opened
 * notification may launch KLCZNotifitionActivity; everything else is only logged. Whether messages
 * and notification taps are acted on depends on KLCZHomeActivity.isForeground, read when each
 * broadcast arrives.
 */
package com.garvilor.dyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garvilor.dyapp.activity.KLCZHomeActivity;
import com.garvilor.dyapp.activity.KLCZNotifitionActivity;
import com.garvilor.dyapp.config.KLCZConfig;

public class MLJPushReceiver extends BroadcastReceiver {
  /**
   * These keys hold the same strings as MLJPushMessageReceiver's, which reads the extras this
   * class puts on its rebroadcast.
   */
  public static final String JPUSH_KEY_TITLE       = "title";
  public static final String JPUSH_KEY_MESSAGE     = "message";
  public static final String JPUSH_KEY_EXTRA       = "extra";

  private static final String mTAG = "MLJPushReceiver";

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Bundle bundle = intent.getExtras();

    if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
      Log.d(mTAG, "onReceive, JPush Message received. ");
      processMessage(context, bundle);
    } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
      String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
      // An empty or null id is not stored, so a previously saved id is kept; the log line still
      // prints whatever arrived.
      if(!TextUtils.isEmpty(regId)) {

        KLCZConfig.setRegistrationId(regId);
      }
      Log.d(mTAG, "[MyReceiver] 接收Registration Id : " + regId);
    } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
      Log.d(mTAG, "onReceive, JPush Notification received. ");
    } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
      Log.d(mTAG, "onReceive, JPush Notification clicked. ");
      // A tap launches the notification screen only when the home screen is not in front, with all
      // push extras copied onto it. NEW_TASK is required when starting an activity from a context
      // that is not an activity, and CLEAR_TOP removes activities above an existing instance in
      // the task.
      if(!KLCZHomeActivity.isForeground) {
        Intent itt = new Intent(context, KLCZNotifitionActivity.class);
        itt.putExtras(bundle);
        itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itt);
      }
    } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
      // Defaults to false when the extra is absent.
      boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
      Log.w(mTAG, "onReceive, " + intent.getAction() + " connected state change to " + connected);
    } else {
      Log.d(mTAG, "onReceive, Unhandled intent - " + intent.getAction());
    }
  }

  /**
   * Messages that arrive while the home is not in the foreground are dropped, not queued.
   */
  private void processMessage(Context context, Bundle bundle)
  {
    if (KLCZHomeActivity.isForeground) {
      String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
      String title = bundle.getString(JPushInterface.EXTRA_TITLE);
      String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

      Intent msg_intent = new Intent(MLJPushMessageReceiver.JPUSH_MSG_RECV_ACTION);
      // Nulls are replaced with "" so listeners of the action always receive all three
      // strings.
      if (message == null) message = "";
      msg_intent.putExtra(JPUSH_KEY_MESSAGE, message);
      if (title   == null) title   = "";
      msg_intent.putExtra(JPUSH_KEY_TITLE, title);
      if (extra   == null) extra   = "";
      msg_intent.putExtra(JPUSH_KEY_EXTRA, extra);
      context.sendBroadcast(msg_intent);
    }
  }
}
