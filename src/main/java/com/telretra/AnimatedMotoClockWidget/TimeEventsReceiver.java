/*
 * On each minute tick, redraws the widget through the shared refresher unless a screen-off event
 * has cleared the service's update permission; the service creates that refresher.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimeEventsReceiver extends BroadcastReceiver {
	final static String TAG = "TimeEventsReceiver: ";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive ...");
		if(SimpleClockService.getPermissionToUpdate() == true){
			WidgetRefresher r = WidgetRefresher.getObject(null);
			r.UpdateData(false);
		}
		Log.d(TAG, "onReceive UpdateData");
	}
}
