package com.garvilor.dyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvilor.dyapp.activity.KLCZCustomerInfoActivity;
import com.garvilor.dyapp.util.KLCZLog;

public class DeleteCustomerReceiver extends BroadcastReceiver {
	private final static String TAG = DeleteCustomerReceiver.class.getCanonicalName();

	@Override
	public void onReceive(Context context, Intent intent) {
		KLCZLog.trace(TAG, "收到广播");
		// Only acts when the receiver was registered on the customer info activity, which
		// unregisters it in its onDestroy.
		if (context instanceof KLCZCustomerInfoActivity) {
			((KLCZCustomerInfoActivity) context).finish();
		}
	}

}
