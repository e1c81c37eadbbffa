/*
 * Widget provider that ties the widget's lifecycle to SimpleClockService: placing the first widget
 * starts the service, removing the last one stops it, and each update redraws the data, the tap
 * actions and, once it is known, the battery level through the shared WidgetRefresher.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AnimatedMotoClockWidgetActivity extends AppWidgetProvider {
	final static String TAG = "AnimatedMotoClockWidgetActivity: ";
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(TAG, "onUpdate ...");
		WidgetRefresher r = WidgetRefresher.getObject(context);
		r.UpdateData(true);
		r.UpdateActions();
		// Battery level stays -1 until the service's battery receiver has handled a broadcast, so
		// the battery image is skipped until then.
		if(SimpleClockService.getBatteryLevel()!=-1){
			r.UpdateBattery();
		}
	}

	@Override
	public void onEnabled(Context context) {
		Log.d(TAG, "onEnabled ...");
		// Launch the service when the first widget is placed on the screen
		context.startService(new Intent(context, SimpleClockService.class));
		Log.d(TAG, "service start !!!");
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		Log.d(TAG, "onDisabled ...");
		// Stop the service when the last widget is removed
		context.stopService(new Intent(context, SimpleClockService.class));
		Log.d(TAG, "service stopped !!!");
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
}
