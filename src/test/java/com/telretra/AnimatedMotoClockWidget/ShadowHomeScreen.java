package com.telretra.AnimatedMotoClockWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Does the home screen's part for Robolectric, whose AppWidgetManager drops an update by provider:
 * the views are applied to every widget placed for that provider, one update at a time, as a
 * launcher's UI thread applies them.
 */
@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {
	/** Run after each update, on the thread that made it, so that a test sees every frame. */
	volatile Runnable afterUpdate;

	@Implementation
	protected synchronized void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Goes through the ids of that provider, so a provider with no widget bound has nothing
		// drawn.
		updateAppWidget(getAppWidgetIds(provider), views);
		// Read once into a local, so a test clearing the field mid-call cannot cause a null call.
		Runnable watcher = afterUpdate;
		if (watcher != null) watcher.run();
	}
}
