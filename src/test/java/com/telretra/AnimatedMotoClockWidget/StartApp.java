package com.telretra.AnimatedMotoClockWidget;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric the way a phone does (README): places one widget, runs its service,
 * opens the launcher activity and prints what both show. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The constructor resets the static state of the refresher and the service first.
		HomeScreen home = new HomeScreen();
		// This may sleep up to 10 s near the end of a minute.
		home.place();
		// the phone's battery, as it reports it on registration
		home.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 75));
		Thread.sleep(3000); // the opening animation
		System.out.println("widget date:    " + home.text(R.id.date));
		System.out.println("widget day:     " + home.text(R.id.day));
		System.out.println("widget hour:    " + home.image(R.id.hour));
		System.out.println("widget minutes: " + home.minutes());
		System.out.println("widget battery: " + home.image(R.id.battery));

		// Opened after the widget is printed, so both outputs show the same minute.
		Activity info = home.openInfo().get();
		for (String text : HomeScreen.texts(info.getWindow().getDecorView())) System.out.println("info screen:    " + text);
	}
}
