/*
 * Drives the widget's provider, service and animations in Robolectric through HomeScreen, and
 * checks the images and texts that its remote views leave on the placed widget. Tests place the
 * widget and record the time they expect it to show. They then force a redraw by overwriting a
 * field of the static WidgetRefresher.data, so its last drawn value differs from the clock. Views
 * are marked with a placeholder icon to show which ones an update rewrote. Animation tests record
 * each distinct frame through ShadowHomeScreen's after-update hook until the final frame appears;
 * tests that check a single redraw turn animation off first.
 */
package com.telretra.AnimatedMotoClockWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The widget's jobs: placing, ticks, animation, screen, battery, boot, removal and taps. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
	private final HomeScreen home = new HomeScreen();
	/**
	 * place() fills these from the clock just after placing, and HomeScreen.place waits out any
	 * second past 50 of a minute, so they match what the widget draws.
	 */
	private int hour, minute;
	private String date, day;

	private void animation(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(home.app).edit().putBoolean("animation", on).commit();
	}

	private ServiceController<SimpleClockService> place() throws InterruptedException {
		ServiceController<SimpleClockService> service = home.place();
		Calendar now = Calendar.getInstance();
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		// The date is day:month:year, and the day line is the two-digit hour, 'h', then the
		// English weekday; for example 09:05 on a Monday gives '09h Monday'.
		date = new SimpleDateFormat("dd:MM:yyyy").format(now.getTime());
		day = String.format("%02dh %s", hour, new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now.getTime()));
		return service;
	}

	/** Makes the refresher's last drawn value differ from the clock's, as after a minute passes. */
	private void stale(String field, int value) {
		// Sets the named field on the shared refresher instance by reflection, so the name must
		// match one of its fields.
		ReflectionHelpers.setField(WidgetRefresher.data, field, value);
	}

	/** Folds 24-hour time onto the dial's 0..12. */
	private int fold(int hour) {
		// Only hours above 12 are shifted: 13 becomes 1 and 23 becomes 11, while 0 stays 0 and 12
		// stays 12.
		return hour > 12 ? hour - 12 : hour;
	}

	private String dial(int hour) {
		return "rotate_hour" + fold(hour);
	}

	private String digits(int minute) {
		// Each digit of the minute names its own image, so 7 gives 'n0 n7' and 42 gives 'n4 n2'.
		return "n" + minute / 10 + " n" + minute % 10;
	}

	/**
	 * icon48 serves as a placeholder: a view that still shows it after an update was not redrawn.
	 */
	private void mark(int id) {
		((ImageView) home.view(id)).setImageResource(R.drawable.icon48);
	}

	@Test
	public void placingStartsTheServiceAndDrawsTheClock() throws Exception {
		place();
		// Drawing may finish after place returns, so these poll for up to five seconds. The last
		// line checks that addZero pads 7 to '07'.
		assertTrue(home.await(() -> home.image(R.id.hour), dial(hour)));
		assertTrue(home.await(home::minutes, digits(minute)));
		assertEquals(date, home.text(R.id.date));
		assertEquals(day, home.text(R.id.day));
		assertEquals("07", ReflectionHelpers.callInstanceMethod(WidgetRefresher.data, "addZero", ClassParameter.from(int.class, 7)));
	}

	@Test
	public void aTickRedrawsOnlyWhatChanged() throws Exception {
		animation(false);
		place();
		((TextView) home.view(R.id.date)).setText("old date");
		mark(R.id.hour);
		// Only the minute is made stale, so the tick must redraw the digits and leave the marked
		// hour and the edited date alone.
		stale("curMin", (minute + 1) % 60);
		mark(R.id.minuts1);
		home.send(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(digits(minute), home.minutes());
		assertEquals("icon48", home.image(R.id.hour));
		assertEquals("old date", home.text(R.id.date));

		// A stale hour and a zero date then force the dial, the day line and the date to be
		// redrawn.
		stale("curHour", (hour + 1) % 24);
		stale("curDate", 0);
		home.send(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(dial(hour), home.image(R.id.hour));
		assertEquals(day, home.text(R.id.day));
		assertEquals(date, home.text(R.id.date));
	}

	@Test
	public void withAnimationTheDialAndTheDigitsStepToTheNewTime() throws Exception {
		place();
		assertTrue(home.await(() -> home.image(R.id.hour), dial(hour)) && home.await(home::minutes, digits(minute)));
		// The hour is set one behind and the minute one ahead, so a single tick must animate both.
		stale("curHour", (hour + 23) % 24);
		stale("curMin", (minute + 1) % 60);
		mark(R.id.hour);
		mark(R.id.minuts1);
		mark(R.id.minuts2);
		// Each frame joins the hour image and the two minute digits, and only changes are
		// recorded, so this string is the frame that ends the collection.
		String now = dial(hour) + " " + digits(minute);
		List<String> frames = home.frames(() -> home.image(R.id.hour) + " " + home.minutes(), now,
				() -> home.send(new Intent(Intent.ACTION_TIME_TICK)));
		// ten steps from the minute shown before (up from 49 at minute 59, else down from ten above)
		String first = digits(minute == 59 ? 50 : minute + 9);
		assertTrue(frames.toString(), frames.contains(now) && frames.stream().anyMatch(frame -> frame.endsWith(first)));
	}

	/** Hour dial: where it starts and ends, going forward, across 12 to 1, at midnight and back. */
	@Test
	public void theDialStepsFromTheFrameBeforeTheNewHour() throws Exception {
		// Each pair is the old hour and the new hour, and each list is every distinct dial image
		// shown, ending on the new hour. 12 to 13 folds to 1 and shows one frame before it; 23 to
		// 0 shows only rotate_hour0; 22 to 21 folds to 10 and 9 and counts down through the 9
		// frames.
		int[][] changes = {{8, 9}, {12, 13}, {23, 0}, {0, 1}, {22, 21}};
		String[][] expected = {
			{"rotate_hour8_1", "rotate_hour8_2", "rotate_hour8_3", "rotate_hour9"},
			{"rotate_hour1_1", "rotate_hour1"},
			{"rotate_hour0"},
			{"rotate_hour1_1", "rotate_hour1"},
			{"rotate_hour9_3", "rotate_hour9_2", "rotate_hour9_1", "rotate_hour9"}};
		// Binding the id lets ShadowHomeScreen apply the provider-wide updates to a widget view,
		// without placing the widget or starting the service.
		home.widgets.bindAppWidgetId(HomeScreen.WIDGET_ID, home.provider);
		for (int i = 0; i < changes.length; i++) {
			int[] change = changes[i];
			// A run ends once its last expected frame appears, and the recorded list must equal
			// the expected one exactly, with nothing before it or after it.
			List<String> frames = home.frames(() -> home.image(R.id.hour), expected[i][expected[i].length - 1],
					() -> new Animation().makeHourAnimation(new RemoteViews(home.app.getPackageName(), R.layout.widget),
							home.provider, AppWidgetManager.getInstance(home.app), change[0], change[1]));
			assertEquals(Arrays.asList(expected[i]), frames);
		}
	}

	/** Minute digits: up from ten below, clamped at 0, and down from ten above. */
	@Test
	public void theDigitsCountTenStepsToTheNewMinute() throws Exception {
		// Each pair is the old minute and the new one. 36 to 37 runs from 28 to 37, ten frames; 1
		// to 4 runs from 01 to 04, four frames; 59 to 0 runs from 09 down to 00, ten frames.
		int[][] changes = {{36, 37}, {1, 4}, {59, 0}};
		String[][] expected = {{"n2 n8", "n3 n7"}, {"n0 n1", "n0 n4"}, {"n0 n9", "n0 n0"}};
		int[] steps = {10, 4, 10};
		home.widgets.bindAppWidgetId(HomeScreen.WIDGET_ID, home.provider);
		for (int i = 0; i < changes.length; i++) {
			int[] change = changes[i];
			List<String> frames = home.frames(home::minutes, expected[i][1],
					() -> new Animation().makeMinutsAnimation(new RemoteViews(home.app.getPackageName(), R.layout.widget),
							home.provider, AppWidgetManager.getInstance(home.app), change[0], change[1]));
			// The count is of distinct consecutive frames, because the hook records a frame only
			// when it differs from the one before.
			assertEquals(steps[i], frames.size());
			assertEquals(Arrays.asList(expected[i]), Arrays.asList(frames.get(0), frames.get(frames.size() - 1)));
		}
	}

	@Test
	public void screenOffSkipsTicksAndUnlockBringsTheWidgetCurrent() throws Exception {
		animation(false);
		place();
		// With the screen off, a tick that would redraw the stale minute must leave the mark in
		// place.
		home.send(new Intent(Intent.ACTION_SCREEN_OFF));
		stale("curMin", (minute + 1) % 60);
		mark(R.id.minuts1);
		home.send(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals("icon48", home.image(R.id.minuts1));

		animation(true);
		// With animation on and the hour one behind, the dial is read right after the broadcast,
		// so it must show the animation's first frame. At 14:00 the folded hours are 2 and 1, so
		// rotate_hour1 is expected; at 01:00, h-1 would be 0, so rotate_hour2 is expected.
		int before = (hour + 23) % 24;
		stale("curHour", before);
		home.send(new Intent(Intent.ACTION_SCREEN_ON));
		int h = fold(hour), b = fold(before);
		assertEquals("rotate_hour" + (h >= b && h - 1 >= 1 ? h - 1 : h + 1), home.image(R.id.hour));

		// Unlocking must then bring both the digits and the dial to the current time.
		home.send(new Intent(Intent.ACTION_USER_PRESENT));
		assertTrue(home.await(home::minutes, digits(minute)));
		assertTrue(home.await(() -> home.image(R.id.hour), dial(hour)));
	}

	/** Battery: the bucket edges, levels out of range, and no redraw within a bucket. */
	@Test
	public void theBatteryImageShowsTheLevelsBucket() throws Exception {
		animation(false);
		place();
		// The pairs set the bucket edges: 15 and 0 give battery0, 16 gives battery1, 50 gives
		// battery3, 90 gives battery5, and 91 and 100 give battery6.
		int[] levels = {50, 15, 16, 90, 91, 0, 100};
		String[] images = {"battery3", "battery0", "battery1", "battery5", "battery6", "battery0", "battery6"};
		for (int i = 0; i < levels.length; i++) {
			home.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", levels[i]));
			assertEquals("level " + levels[i], images[i], home.image(R.id.battery));
		}
		// After level 100 the mark must survive: 95 falls in the same bucket, and 101 and -5 are
		// out of range, so none of them redraws and getBatteryLevel must still report 6.
		mark(R.id.battery);
		home.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 95));
		home.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 101));
		home.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", -5));
		assertEquals("icon48", home.image(R.id.battery));
		assertEquals(6, SimpleClockService.getBatteryLevel());
	}

	@Test
	public void bootStartsTheService() {
		// A boot broadcast alone, with no widget placed, must start the service.
		home.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(SimpleClockService.class.getName(), shadowOf(home.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void removingTheLastWidgetStopsTheServiceAndItsReceivers() throws Exception {
		animation(false);
		ServiceController<SimpleClockService> service = place();
		// The disable broadcast must stop the service. Destroying the controller then runs
		// onDestroy, after which no time or screen receiver may remain registered.
		home.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(home.provider));
		assertEquals(SimpleClockService.class.getName(), shadowOf(home.app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(shadowOf(home.app).getRegisteredReceivers().stream().noneMatch(
				w -> w.broadcastReceiver instanceof TimeEventsReceiver || w.broadcastReceiver instanceof ScreenReceiver));
	}

	/** Taps: the hour opens the app chosen in Settings; the date, with none chosen, opens Settings. */
	@Test
	public void tapsOpenTheChosenAppOrSettings() throws Exception {
		// A launcher app is chosen as the clock's tap action before placing, so the widget is
		// built with that choice. The date action is left unset, so tapping the date must open
		// Settings.
		ComponentName maps = SettingsScreensTest.launcherApp(home.app);
		SettingsScreensTest.choose(SettingsScreensTest.open(null), "clockAction", maps.getPackageName());
		animation(false);
		place();
		home.view(R.id.hour).performClick();
		assertEquals(maps, shadowOf(home.app).getNextStartedActivity().getComponent());
		home.view(R.id.linearLayout1).performClick();
		assertEquals(Settings.class.getName(), shadowOf(home.app).getNextStartedActivity().getComponent().getClassName());
	}
}
