/*
 * Redraws an app widget through RemoteViews, using one shared instance that caches the last seen
 * date, minute and hour. UpdateData compares the current Calendar values with that cache and
 * redraws only the parts that changed, unless a full redraw is requested. Lookup tables turn a
 * battery level, a minute digit or an hour into drawable or XML frame resources. CoockeHour reads
 * the cached hour without changing it, and UpdateActions wires tap targets from stored
 * preferences. Every update is pushed to all widgets of the AnimatedMotoClockWidgetActivity
 * provider.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetRefresher {
	static final String TAG = "WidgetRefresher: ";
	
	/**
	 * Indexed directly by the level from getBatteryLevel, so that level must be 0 to 6.
	 */
	static final int res_battery[] = {
		R.drawable.battery0,R.drawable.battery1,R.drawable.battery2,
		R.drawable.battery3,R.drawable.battery4,R.drawable.battery5,R.drawable.battery6
	};
	
	/**
	 * One image per decimal digit, indexed separately by a minute's tens and units.
	 */
	static final int res_minuts[] = {
		R.drawable.n0,
		R.drawable.n1,
		R.drawable.n2,
		R.drawable.n3,
		R.drawable.n4,
		R.drawable.n5,
		R.drawable.n6,
		R.drawable.n7,
		R.drawable.n8,
		R.drawable.n9
	};
	
	/**
	 * Holds 46 frames: the trailing numbers mark each hour's main frame, and the entries between
	 * two marks are in-between frames. Hour 0 has 1 frame, hours 1 and 2 have 2 each, hours 3 to
	 * 12 have 4 each, and hour 13 has 1.
	 */
	static final int res_frames[] = {
		R.xml.rotate_hour0,
		R.xml.rotate_hour1,//1
		R.xml.rotate_hour1_1,
		R.xml.rotate_hour2,//3
		R.xml.rotate_hour2_1,
		R.xml.rotate_hour3,//5
		R.xml.rotate_hour3_1,
		R.xml.rotate_hour3_2,
		R.xml.rotate_hour3_3,
		R.xml.rotate_hour4,//9
		R.xml.rotate_hour4_1,
		R.xml.rotate_hour4_2,
		R.xml.rotate_hour4_3,
		R.xml.rotate_hour5,//13
		R.xml.rotate_hour5_1,
		R.xml.rotate_hour5_2,
		R.xml.rotate_hour5_3,
		R.xml.rotate_hour6,//17
		R.xml.rotate_hour6_1,
		R.xml.rotate_hour6_2,
		R.xml.rotate_hour6_3,
		R.xml.rotate_hour7,//21
		R.xml.rotate_hour7_1,
		R.xml.rotate_hour7_2,
		R.xml.rotate_hour7_3,
		R.xml.rotate_hour8,//25
		R.xml.rotate_hour8_1,
		R.xml.rotate_hour8_2,
		R.xml.rotate_hour8_3,
		R.xml.rotate_hour9,//29
		R.xml.rotate_hour9_1,
		R.xml.rotate_hour9_2,
		R.xml.rotate_hour9_3,
		R.xml.rotate_hour10,//33
		R.xml.rotate_hour10_1,
		R.xml.rotate_hour10_2,
		R.xml.rotate_hour10_3,
		R.xml.rotate_hour11,//37
		R.xml.rotate_hour11_1,
		R.xml.rotate_hour11_2,
		R.xml.rotate_hour11_3,
		R.xml.rotate_hour12,//41
		R.xml.rotate_hour12_1,
		R.xml.rotate_hour12_2,
		R.xml.rotate_hour12_3,
		R.xml.rotate_hour13//45
	};
	
	// index into res_frames of the main frame for each hour 0..13
	static final int res_hours[] = {
		0,
		1,
		3,
		5,
		9,
		13,
		17,
		21,
		25,
		29,
		33,
		37,
		41,
		45
	};
	
	/**
	 * Created lazily by getObject and kept for as long as the class stays loaded, together with
	 * all cached time fields.
	 */
	static WidgetRefresher data = null;
	
	/**
	 * Only the context passed on the first call is stored. Later calls return the same instance
	 * still bound to that first context, whatever they pass.
	 */
	public static WidgetRefresher getObject(Context context) {
		Log.d(TAG, "WidgetRefresher getObject ...");
		if (data == null) {
			data = new WidgetRefresher();
			data.ownerContext = context;
		}
		return data;
	};
	
	private Context ownerContext = null;
	
	/**
	 * These fields start at 0, so on the first UpdateData a minute or hour equal to 0 counts as
	 * unchanged. The day of month is never 0, so the date always counts as changed on the first
	 * call.
	 */
	private int curMin;
	private int curMinOld = 0;
	private int curYear;
	private int curMonth;
	private int curDate;
	private int curDay;
	private int curHour;
	private int curHourOld = 0;
	/**
	 * Day names indexed by DAY_OF_WEEK minus 1, so Calendar's first weekday value, 1, maps to
	 * index 0.
	 */
	String res_d[];
	
	/**
	 * Sets two tap targets, the hour image and linearLayout1. Each one opens Settings when its
	 * package preference is empty; otherwise it launches the stored package and activity the way a
	 * launcher icon would.
	 */
	public void UpdateActions() {
		Log.d(TAG, "updating actions...");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ownerContext);
		
		RemoteViews remoteViews = new RemoteViews(ownerContext.getPackageName(), R.layout.widget);
		Intent intent;
		
		String curPackage = settings.getString("clockAction","");
		
		if (curPackage.equals("")) {
			intent = new Intent(ownerContext, Settings.class);
		} else {
			intent = new Intent(Intent.ACTION_MAIN);

			ComponentName componentName = new ComponentName(curPackage,
					settings.getString("clockActivity", ""));

			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			intent.setComponent(componentName);

		};
		
		// Both PendingIntents use request code 0 and no flags, so the system tells them apart only
		// by their intents.
		PendingIntent pendingIntent = PendingIntent.getActivity(ownerContext, 0, intent, 0);			
		remoteViews.setOnClickPendingIntent(R.id.hour, pendingIntent);
					

		curPackage = settings.getString("dateAction","");
		
		if (curPackage.equals("")) {
			intent = new Intent(ownerContext, Settings.class);
		} else {
			intent = new Intent(Intent.ACTION_MAIN);

			ComponentName componentName = new ComponentName(curPackage,
					settings.getString("dateActivity", ""));

			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			intent.setComponent(componentName);

		};	
		
		pendingIntent = PendingIntent.getActivity(ownerContext, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.linearLayout1, pendingIntent);
					
		ComponentName thisWidget = new ComponentName(ownerContext, AnimatedMotoClockWidgetActivity.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ownerContext);			
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);	
		Log.d(TAG, "actions updated.");
	}
	
	/**
	 * When animation is on and the hour differs from the cached one, this shows the main frame of
	 * a neighbouring hour. It does not update curHour, so a later UpdateData still sees the
	 * change. Examples: at 15:00 with cached 14, 3 >= 2 gives frame hour 2. At 01:00 with cached
	 * 0, 1 - 1 = 0 is below 1, so hour 2 is used. At 00:00 with cached 23, 0 < 11 gives hour 1.
	 */
	public void CoockeHour() {
		
		Log.d(TAG, "CoockeHour ...");
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ownerContext);
		
	    boolean animation = preferences.getBoolean("animation",true);
	    
	    if(animation == true) {
		
			Calendar CurDate = Calendar.getInstance();
			if( CurDate.get(Calendar.HOUR_OF_DAY) != curHour) {
					RemoteViews remoteViews = new RemoteViews(ownerContext.getPackageName(), R.layout.widget);
					  ComponentName thisWidget = new ComponentName(ownerContext, AnimatedMotoClockWidgetActivity.class);
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ownerContext);
					
					int beforeHour;
					
					if (convertTime(CurDate.get(Calendar.HOUR_OF_DAY)) >= convertTime(curHour)) {
						
							beforeHour = convertTime(CurDate.get(Calendar.HOUR_OF_DAY)) - 1;
							
							if (beforeHour < 1) beforeHour = convertTime(CurDate.get(Calendar.HOUR_OF_DAY)) + 1;
						} else {
							beforeHour = convertTime(CurDate.get(Calendar.HOUR_OF_DAY)) + 1;
						}		
					
					remoteViews.setImageViewResource(R.id.hour, res_frames[res_hours[beforeHour]]);
					appWidgetManager.updateAppWidget(thisWidget, remoteViews);
				}
			}
	}
	
	/**
	 * Maps 13 to 23 onto 1 to 11 and leaves 0 to 12 as they are, so results stay within 0 to 12
	 * and res_hours index 13 is never reached through this method.
	 */
	private int convertTime(int time) {
		if (time > 12) return time-12;
		else return time;
	}
	
	/**
	 * With invalid false, it redraws only the date, minute or hour that changed and pushes them
	 * once. With invalid true, it refreshes the cache silently first and then redraws everything
	 * from the cached values.
	 */
	public void UpdateData(boolean invalid) {
		
		Log.d(TAG, "UpdateData ...");
		
		Calendar CurDate = Calendar.getInstance();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ownerContext);
		RemoteViews remoteViews = new RemoteViews(ownerContext.getPackageName(), R.layout.widget);
		ComponentName thisWidget = new ComponentName(ownerContext, AnimatedMotoClockWidgetActivity.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ownerContext);

		
		// A change is detected by day of month alone, and the same step refreshes the weekday used
		// by the hour label. MONTH counts from 0, hence the +1.
		if (CurDate.get(Calendar.DAY_OF_MONTH) != curDate) {
			curDate = CurDate.get(Calendar.DAY_OF_MONTH);
			curDay = CurDate.get(Calendar.DAY_OF_WEEK);
			curYear = CurDate.get(Calendar.YEAR);
			curMonth =  CurDate.get(Calendar.MONTH)+1;
			
			if (invalid == false) {	
				Log.d(TAG, "Update Date ...");
				// For example, day 5 and month 3 give "05:03:" followed by the year.
				String text = addZero(curDate) + ":" + addZero(curMonth) + ":" + curYear;
				remoteViews.setTextViewText(R.id.date, text);
			}
		}
		
		if (CurDate.get(Calendar.MINUTE) != curMin) {
			// The previous minute is kept so the animation can run from the old value to the new
			// one.
			curMinOld = curMin;
			curMin = CurDate.get(Calendar.MINUTE);
			
			if (invalid == false) {
				Log.d(TAG, "Update Min ...");
				boolean animation = preferences.getBoolean("animation",true);

				if (animation == true) {
					Animation clockAnimation = new Animation();
					clockAnimation.makeMinutsAnimation(remoteViews, thisWidget, appWidgetManager, curMinOld, curMin);
				} else {
					// For example, minute 47 shows digit images 4 and 7.
					int time1 = curMin / 10;
					int time2 = curMin % 10;
					remoteViews.setImageViewResource(R.id.minuts1,res_minuts[time1]);
					remoteViews.setImageViewResource(R.id.minuts2,res_minuts[time2]);
				}
			}
		}
		
		// The hour is checked after the date, so at midnight curDay has already moved to the new
		// day before the label is built.
		if (CurDate.get(Calendar.HOUR_OF_DAY) != curHour) {
			curHourOld = curHour;
			curHour = CurDate.get(Calendar.HOUR_OF_DAY);
			
			if (invalid == false) {
				Log.d(TAG, "Update Hour ...");
				res_d = ownerContext.getResources().getStringArray(R.array.res_days);
				String text;
				String hr = ownerContext.getResources().getString(R.string.hr);
				if (curHour < 10) {
					// For example, hour 7 gives "07", the hr string, a space and the day name.
					text = "0" + curHour + hr + " " + res_d[curDay-1];
				} else {
					text = curHour + hr + " " + res_d[curDay-1];
				};
				remoteViews.setTextViewText(R.id.day, text);
				
				boolean  animation = preferences.getBoolean("animation",true);

				if (animation == true) {
					Animation clockAnimation = new Animation();
					clockAnimation.makeHourAnimation(remoteViews, thisWidget, appWidgetManager, curHourOld, curHour);
				} else {
					// For example, hour 15 gives convertTime 3, then res_hours[3] = 5, then frame
					// rotate_hour3.
					remoteViews.setImageViewResource(R.id.hour,  res_frames[res_hours[convertTime(curHour)]]);
				}
			}
		}
		
		if (invalid == false) {
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		};

		// This path draws from the cached fields, which the blocks above have already updated even
		// though they drew nothing.
		if (invalid) {
				Log.d(TAG, "Update All ...");
		
				String text = addZero(curDate) + ":" + addZero(curMonth) + ":" + curYear;
				remoteViews.setTextViewText(R.id.date, text);
			
				res_d = ownerContext.getResources().getStringArray(R.array.res_days);
				String hr = ownerContext.getResources().getString(R.string.hr);
				if (curHour < 10) {
					text = "0" + curHour + hr + " " + res_d[curDay-1];
				} else {
					text = curHour + hr + " " + res_d[curDay-1];
				};
				remoteViews.setTextViewText(R.id.day, text);
				
				boolean  animation = preferences.getBoolean("animation",true);

				if (animation == true) {
					Animation clockAnimation = new Animation();
					// Both animations start from 0 instead of from a cached old value. In this
					// branch the push is left to the Animation calls, while the static branch
					// pushes itself below.
					clockAnimation.makeHourAnimation(remoteViews, thisWidget, appWidgetManager, 0, curHour);
					clockAnimation.makeMinutsAnimation(remoteViews, thisWidget, appWidgetManager, 0, curMin);
				} else {
					int time1 = curMin / 10;
					int time2 = curMin % 10;
					remoteViews.setImageViewResource(R.id.minuts1,res_minuts[time1]);
					remoteViews.setImageViewResource(R.id.minuts2,res_minuts[time2]);
					remoteViews.setImageViewResource(R.id.hour,  res_frames[res_hours[convertTime(curHour)]]);
					appWidgetManager.updateAppWidget(thisWidget, remoteViews);
				}		
		}
		Log.d(TAG, "UpdateData succes");
	}
	
	public void UpdateBattery() {
	   	// A level of -1 means no reading is available, and nothing is drawn in that case.
	   	int level = SimpleClockService.getBatteryLevel();
    	Log.d(TAG, "get BatteryLevel: "+ level);
   		if(level != -1) {
				
			RemoteViews remoteViews = new RemoteViews(ownerContext.getPackageName(), R.layout.widget);
			ComponentName thisWidget = new ComponentName(ownerContext, AnimatedMotoClockWidgetActivity.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ownerContext);
				
			remoteViews.setImageViewResource(R.id.battery,res_battery[level]);
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}	
	}
	
	/**
	 * Pads 0 to 9 to two digits, so 7 becomes "07". Negative numbers and numbers of 10 or more are
	 * returned as plain text.
	 */
	private String addZero(int number) {
		String nNumber = "";
		if (number > -1 && number < 10) {
			nNumber = "0" + number;
		} else {
			nNumber = "" + number;
		};
		return nNumber;
	}

}
