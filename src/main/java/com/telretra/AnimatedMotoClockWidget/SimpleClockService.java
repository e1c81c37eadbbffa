/*
 * Long-running started service that owns the broadcast receivers driving the widget. Minute ticks
 * redraw the time, and screen events switch updates on and off through the static
 * permissionToUpdate flag. Battery broadcasts are sorted into seven levels kept in a static field.
 * The service also creates the shared WidgetRefresher with the application context and unregisters
 * all three receivers when it is destroyed.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

public class SimpleClockService extends Service {
	final static String TAG = "Simple Clock Service: ";
	public static Boolean permissionToUpdate = true;
	private BroadcastReceiver timeEventsReceiver, screenReceiver;
    private static int BatteryLevel = -1;
    private int BatteryLevelOld = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate ...");
		// register receivers
			Log.d(TAG, "ACTION_TIME_TICK");
			timeEventsReceiver = new TimeEventsReceiver();
			// ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered
			// in code, which is why it is registered here.
			registerReceiver(timeEventsReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
			Log.d(TAG, "ACTION_SCREEN_OFF");
			screenReceiver = new ScreenReceiver();
			IntentFilter filterScreen = new IntentFilter(Intent.ACTION_SCREEN_OFF);  
			filterScreen.addAction(Intent.ACTION_USER_PRESENT);
			filterScreen.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(screenReceiver, filterScreen);
            // BatteryLevel
            registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // check data
        Log.d(TAG, "onCreate UpdateData Service");
		WidgetRefresher.getObject(getApplicationContext());
	}

	public static void setPermissionToUpdate(Boolean per){
		permissionToUpdate = per;
	}
	public static Boolean getPermissionToUpdate(){
		return permissionToUpdate;
	}
    
    /**
     * Created as a field initializer, so it exists before onCreate registers it. The widget
     * redraws only when the level bucket changes, e.g. going from 52% to 48% stays at 3 and draws
     * nothing.
     */
    private BroadcastReceiver myBatteryReceiver = new BroadcastReceiver()
    {
         @Override
         public void onReceive(Context context, Intent intent) {
             int bLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); //level of battery
             setBatteryLevel(bLevel);
             if(BatteryLevel != BatteryLevelOld){
            	 BatteryLevelOld = BatteryLevel;
            	 WidgetRefresher r = WidgetRefresher.getObject(context);
            	 r.UpdateBattery();
             }
         }
    };
    private void setBatteryLevel(int level){
    	Log.d(TAG, "Battery level: "+level);
    	// Maps 0 to 100 percent onto 0 to 6 in 15-point steps, e.g. 50 gives 3 and 95 gives 6; a
    	// value outside 0 to 100 keeps the previous bucket.
    	if(level >= 0 && level <= 15){
    		BatteryLevel = 0;
    	}
    	if(level > 15 && level <= 30){
    		BatteryLevel = 1;
    	}
    	if(level > 30 && level <= 45){
    		BatteryLevel = 2;
    	}
    	if(level > 45 && level <= 60){
    		BatteryLevel = 3;
    	}
    	if(level > 60 && level <= 75){
    		BatteryLevel = 4;
    	}
    	if(level > 75 && level <= 90){
    		BatteryLevel = 5;
    	}
    	if(level > 90 && level <= 100){
    		BatteryLevel = 6;
    	}
    	Log.d(TAG, "Battery: "+BatteryLevel);
    }
    public static int getBatteryLevel(){
    	return BatteryLevel;
    }
    
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy ...");
		if(timeEventsReceiver!=null)unregisterReceiver(timeEventsReceiver);
		if(screenReceiver!=null)unregisterReceiver(screenReceiver);
		unregisterReceiver(myBatteryReceiver);
        timeEventsReceiver = null; screenReceiver = null;
        Log.d(TAG, "onDestroy super");
		super.onDestroy();
	}
}
