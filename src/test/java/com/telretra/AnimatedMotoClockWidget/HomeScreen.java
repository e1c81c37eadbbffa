package com.telretra.AnimatedMotoClockWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The home screen's side of the clock widget, for the start and the tests: it places one widget
 * as a launcher does, delivers broadcasts and reads what the widget shows.
 */
class HomeScreen {
	static final int WIDGET_ID = 1;
	final Application app = RuntimeEnvironment.getApplication();
	final ComponentName provider = new ComponentName(app, AnimatedMotoClockWidgetActivity.class);
	/**
	 * The cast fails unless ShadowHomeScreen is the shadow in use for AppWidgetManager.
	 */
	final ShadowHomeScreen widgets = (ShadowHomeScreen) shadowOf(AppWidgetManager.getInstance(app));

	HomeScreen() {
		// the refresher and the service's state are static and outlive one test
		WidgetRefresher.data = null;
		SimpleClockService.permissionToUpdate = true;
		ReflectionHelpers.setStaticField(SimpleClockService.class, "BatteryLevel", -1);
	}

	/** Places the widget and runs the service that the provider asked for. */
	ServiceController<SimpleClockService> place() throws InterruptedException {
		// a minute that ends during a test would change what it expects
		int second = Calendar.getInstance().get(Calendar.SECOND);
		// At second 55 this sleeps 6 s and wakes at second 1 of the next minute. The longest wait
		// is 10 s, at second 51.
		if (second > 50) Thread.sleep((61 - second) * 1000L);
		widgets.bindAppWidgetId(WIDGET_ID, provider);
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID}));
		// Fails here with a message if the provider started no service, rather than later with a
		// bare null.
		Intent started = Objects.requireNonNull(shadowOf(app).getNextStartedService(), "no service started");
		return Robolectric.buildService(SimpleClockService.class, started).create();
	}

	/** Opens the info screen as the launcher does. */
	ActivityController<Widget> openInfo() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<Widget> info = Robolectric.buildActivity(Widget.class, launcher).setup();
		// Runs what setup posted to the main looper, so the screen is complete when the test reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return info;
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so idling here means the receivers have run
		// when send returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	View view(int id) {
		return widgets.getViewFor(WIDGET_ID).findViewById(id);
	}

	/** The texts of a screen, in the order they are shown. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		// A view that is not a group skips the loop. Children are visited depth first, so the
		// texts come in layout order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The name of the resource that an image view of the widget was last given. */
	String image(int id) {
		Drawable drawable = ((ImageView) view(id)).getDrawable(); // none while an update sets it
		// A view without a drawable gives "", which never equals a resource name.
		return drawable == null ? "" : app.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	/** The images that each update shows, by `shown`, from `start` until `last`; at most five seconds. */
	List<String> frames(Supplier<String> shown, String last, Runnable start) throws InterruptedException {
		// afterUpdate runs on the thread that makes the update, while the test thread reads this
		// list.
		List<String> frames = new CopyOnWriteArrayList<>();
		widgets.afterUpdate = () -> {
			String frame = shown.get();
			// Repeats in a row are dropped, so A A B is kept as A B and each entry is one change.
			if (frames.isEmpty() || !frames.get(frames.size() - 1).equals(frame)) frames.add(frame);
		};
		start.run();
		// 250 waits of 20 ms make the five-second limit.
		for (int i = 0; i < 250 && !frames.contains(last); i++) Thread.sleep(20);
		// Cleared so that updates after this call add nothing to the returned list.
		widgets.afterUpdate = null;
		return frames;
	}

	String minutes() {
		return image(R.id.minuts1) + " " + image(R.id.minuts2);
	}

	/** Waits, at most five seconds, until the widget shows what is expected. */
	boolean await(Supplier<String> shown, String expected) throws InterruptedException {
		for (int i = 0; i < 250 && !shown.get().equals(expected); i++) Thread.sleep(20);
		// Reads once more, so a match that arrives on the last wait still counts.
		return shown.get().equals(expected);
	}
}
