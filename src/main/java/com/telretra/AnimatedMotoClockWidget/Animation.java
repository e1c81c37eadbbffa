/*
 * Plays flip animations for the widget's hour and minute images, each driven by its own Timer that
 * fires every 66 ms on a background thread. A make call stores the views, picks a starting frame
 * next to the target and a direction, then schedules a task. The task waits a set number of ticks,
 * steps one frame per tick, pushes each frame to the widget and cancels its timer at the target.
 * The AnimationProcess flags let a new call cancel a timer that is still running.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;

public class Animation {
    private static final int FPS = 15; //frame per second
    private int FrameIdH = 0,
        FrameIdStopH = 0, // end Animation
        TimeWaitH = 0; // wait couner
    
    private int TimeWaitM = 0; // wait couner
	private boolean
            hAnimationProcess = false,
            mAnimationProcess = false;
	
	private static final String TAG = "HourAnimation: ";
	
	private RemoteViews remoteViewH = null;
	private ComponentName thisWidgetH = null;
	private AppWidgetManager appWidgetManagerH = null;
	private int
            curHour,
            curHourOld;

	private RemoteViews remoteViewM = null;
	private ComponentName thisWidgetM = null;
	private AppWidgetManager appWidgetManagerM = null;
	private int
            curMin,
            curMinOld;
    // helpers
	private int beforeHour = 0;
	private int beforeMin = 0;
	
	private boolean
            rotateForwardM = true,
            rotateForwardH = true;
	private Timer timerH, timerM;
	
	public void makeHourAnimation(RemoteViews rv, ComponentName tw, AppWidgetManager awm, int cho, int ch){
		Log.d(TAG, "makeHourAnimation ...");
		// A new hour change cancels a running animation before its fields are set, so two timers
		// never drive the same view and the next one waits its full hold again.
		if(hAnimationProcess){timerH.cancel(); TimeWaitH = 0;}
		remoteViewH = rv; thisWidgetH = tw; appWidgetManagerH = awm; curHourOld = cho; curHour = ch;
		
		// Example: going from 13 to 14 gives hours 1 and 2, so the animation starts at hour 1 and
		// plays forward; going from 12 to 1, the new value is smaller, so it starts at hour 2 and
		// plays backward. If the new hour is 1 and not smaller than the old one, the start would
		// be 0, so the check below moves it to 2 and plays backward.
		if(convertTime(curHour) >= convertTime(curHourOld)){
			beforeHour = convertTime(curHour)-1;
            rotateForwardH=true;
			if(beforeHour<1){
			beforeHour = convertTime(curHour)+1;
            rotateForwardH=false;
			}
		}
		else{
			beforeHour = convertTime(curHour)+1;
            rotateForwardH=false;
		}
		Log.d(TAG, "H before Frame "+beforeHour);
		// res_hours holds indexes into res_frames, and the task steps FrameIdH by one until it
		// equals the target's index, so the frames between two hours must sit next to each other
		// in res_frames.
		FrameIdH = WidgetRefresher.res_hours[beforeHour];
		FrameIdStopH = WidgetRefresher.res_hours[convertTime(curHour)];
		Log.d(TAG, "H FrameId "+FrameIdH);
		Log.d(TAG, "H FrameIdStop "+FrameIdStopH);
            hAnimationProcess = true;
			timerH = new Timer();
            timerH.scheduleAtFixedRate(new UpdateTimeHour(), 1, 66);
	}
    
    private int convertTime(int time){
        return time > 12 ? time-12 : time;
    }
	  
    public void makeMinutsAnimation(RemoteViews rv, ComponentName tw, AppWidgetManager awm, int cho, int ch){
    	Log.d(TAG, "makeMinutsAnimation ...");
    	if(mAnimationProcess){timerM.cancel(); TimeWaitM = 0;}
    	remoteViewM = rv; thisWidgetM = tw; appWidgetManagerM = awm; curMinOld = cho; curMin = ch;
    	
    	if(curMin > curMinOld){
    		// The start is 10 minutes away, so ten frames play: 36 to 37 starts at 27 and counts
    		// up. An equal or smaller minute, such as 0 after 59, starts 10 above the target and
    		// counts down from 10 to 0.
    		beforeMin = curMin -10;
    		if(beforeMin<0)beforeMin=0;
    		rotateForwardM=true;
    	}else{
    		beforeMin = curMin +10;
    		rotateForwardM=false;
    	}
    	
    	Log.d(TAG, "before min Frame "+beforeMin);
        mAnimationProcess = true;
    	timerM = new Timer();
        timerM.scheduleAtFixedRate(new UpdateTimeMin(), 1, 66);
    }
    
    class UpdateTimeHour extends TimerTask{
        private final String TAG = "UpdateTimeTask: ";
        @Override
        public void run() {
        	Log.d(TAG, "Run Timer Hour ");
            TimeWaitH++;
            // More than 23 ticks of 66 ms, about 1.5 s, hold the current image before the first
            // frame is drawn.
            if(TimeWaitH>23){
            	if(rotateForwardH)FrameIdH++;
            	else FrameIdH--;
                remoteViewH.setImageViewResource(R.id.hour, WidgetRefresher.res_frames[FrameIdH]);
    			appWidgetManagerH.updateAppWidget(thisWidgetH, remoteViewH);
                if(FrameIdH == FrameIdStopH){
                    FrameIdH=0;
                    FrameIdStopH = 0;
                    TimeWaitH = 0;
					timerH.cancel();
                    hAnimationProcess = false;
                    Log.d(TAG, "Stop Hour Animation");
                }
            }
        }

        @Override
        public boolean cancel() {
        	Log.d(TAG, "Cancel");
            return super.cancel();
        }
    }
    
    class UpdateTimeMin extends TimerTask{
        private final String TAG = "UpdateTimeTask: ";
        @Override
        public void run() {
        	Log.d(TAG, "Run Timer Minuts ");
            TimeWaitM++;
            if(TimeWaitM>20){
            	if(rotateForwardM)beforeMin++;
            	else beforeMin--;
            	// Tens and units digits are drawn separately, e.g. 27 shows res_minuts[2] and
            	// res_minuts[7].
            	int min1 = beforeMin / 10;
                int min2 = beforeMin % 10;
                remoteViewM.setImageViewResource(R.id.minuts1, WidgetRefresher.res_minuts[min1]);
                remoteViewM.setImageViewResource(R.id.minuts2, WidgetRefresher.res_minuts[min2]);
                appWidgetManagerM.updateAppWidget(thisWidgetM, remoteViewM);
                // The stop check comes after the draw, so the target minute is the last frame
                // shown.
                if(beforeMin == curMin){
                    TimeWaitM = 0;
					timerM.cancel();
                    mAnimationProcess = false;
                    Log.d(TAG, "Stop Min Animation");
                }
            }
        }

        @Override
        public boolean cancel() {
        	Log.d(TAG, "Cancel");
            return super.cancel();
        }
    }
}
