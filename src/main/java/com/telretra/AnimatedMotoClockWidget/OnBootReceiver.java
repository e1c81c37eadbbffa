/*
 * Starts SimpleClockService whenever this receiver gets a broadcast, so the clock's receivers and
 * battery tracking run again without waiting for a widget event.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnBootReceiver extends BroadcastReceiver {
	final static String TAG = "OnBootReceiver: ";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive ...");
		context.startService(new Intent(context, SimpleClockService.class));
	}
}
