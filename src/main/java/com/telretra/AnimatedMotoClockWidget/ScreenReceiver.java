/*
 * Pauses minute updates while the screen is off and resumes them when the user unlocks, redrawing
 * at once so the widget does not show a stale time. Screen-on by itself only calls CoockeHour on
 * the shared refresher.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {
	final static String TAG = "ScreenReceiver: ";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive ...");
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { 
            SimpleClockService.setPermissionToUpdate(false);
            Log.d(TAG, "onReceive ACTION_SCREEN_OFF");
		} 
		// coockehour and permissiontoupdate = true
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) { 
			Log.d(TAG, "onReceive ACTION_SCREEN_ONN");
			// No context is passed here; SimpleClockService.onCreate first obtains the refresher
			// with the application context.
			WidgetRefresher r = WidgetRefresher.getObject(null);
			r.CoockeHour();
			Log.d(TAG, "onReceive CoockeHour");
		} 
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) { 
			SimpleClockService.setPermissionToUpdate(true);
			WidgetRefresher r = WidgetRefresher.getObject(null);
			r.UpdateData(false);
            Log.d(TAG, "onReceive ACTION_USER_PRESENT");
		}
	}
}
