package com.telretra.AnimatedMotoClockWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * The home screen's side of the clock widget, for the start and the tests: it places one widget
 * as a launcher does, delivers broadcasts and reads what the widget shows.
 */
class HomeScreen {
	static final int WIDGET_ID = 1;
	final Application app = RuntimeEnvironment.getApplication();
	final ComponentName provider = new ComponentName(app, AnimatedMotoClockWidgetActivity.class);
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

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
		if (second > 50) Thread.sleep((61 - second) * 1000L);
		widgets.bindAppWidgetId(WIDGET_ID, provider);
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID}));
		return Robolectric.buildService(SimpleClockService.class, shadowOf(app).getNextStartedService()).create();
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	View view(int id) {
		return widgets.getViewFor(WIDGET_ID).findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The name of the resource that an image view of the widget was last given. */
	String image(int id) {
		return app.getResources().getResourceEntryName(
				shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId());
	}

	/** Waits, at most five seconds, until the image view shows the given resource. */
	boolean awaitImage(int id, String name) throws InterruptedException {
		for (int i = 0; i < 250 && !image(id).equals(name); i++) Thread.sleep(20);
		return image(id).equals(name);
	}
}
