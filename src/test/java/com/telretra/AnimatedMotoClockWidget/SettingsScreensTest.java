/*
 * Drives the settings and info activities in Robolectric and checks what they save, return and
 * show. Each test builds a fresh HomeScreen, whose constructor resets the static refresher and
 * service state, and reads the app's default shared preferences, which the settings screen writes
 * and the info screen reads for its language. Helpers open the settings activity with a configure
 * intent, tap a preference by finding its row in the list adapter, and pick a list entry through
 * the latest dialog. WidgetJobsTest reuses these helpers to set a tap action before it places a
 * widget.
 */
package com.telretra.AnimatedMotoClockWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screen, as the widget's configuration, and the info screen with its language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	/**
	 * Field initializers run in order, so HomeScreen's constructor clears the static state left by
	 * earlier tests before the fields below use its application.
	 */
	private final HomeScreen home = new HomeScreen();
	private final Application app = home.app;
	/**
	 * These are the preferences the settings screen writes, so the assertions read exactly what a
	 * choice saved.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Installs an app with a launcher activity, for the lists of apps that a tap opens. */
	static ComponentName launcherApp(Application app) {
		// The activity also gets a MAIN intent filter with the LAUNCHER category, so a query for
		// launcher activities finds it and its package can appear among the action entries.
		ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.MapsActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);
		return maps;
	}

	/**
	 * A null id leaves the extra out. setup() runs create, start and resume, so the preference
	 * list is ready when this returns.
	 */
	static Settings open(Integer widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		if (widgetId != null) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	/** Taps the preference in the settings list. */
	static void tap(Settings settings, String key) {
		// Rows are matched by identity against the Preference object, so an unknown key clicks
		// nothing. Idling the main looper afterwards runs whatever the click posted, such as a
		// dialog.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) list.performItemClick(null, i, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a list preference and picks the entry with the given value in its dialog. */
	static void choose(Settings settings, String key, String value) {
		tap(settings, key);
		// This relies on the tap having just opened this preference's dialog, and it clicks the
		// entry at the position that findIndexOfValue gives for the value.
		ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		entries.performItemClick(null, ((ListPreference) settings.findPreference(key)).findIndexOfValue(value), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void saveAndCloseReturnsTheWidgetIdAndBackDoesNothing() {
		// Back must be ignored: the activity keeps running with a cancelled result until
		// closeAction is tapped, which must return OK with the same id 7 it was opened with.
		Settings settings = open(7);
		settings.onBackPressed();
		assertFalse(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		tap(settings, "closeAction");
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(7, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void settingsListTheLauncherAppsAndSaveTheChosenActivity() {
		// The app is installed before the screen opens, because the action lists must already
		// contain its package when the screen builds them.
		ComponentName maps = launcherApp(app);
		Settings settings = open(null);
		// With nothing saved, animation must be checked, the language must be 'default', and the
		// language values must match the resource array.
		assertTrue(((CheckBoxPreference) settings.findPreference("animation")).isChecked());
		ListPreference lang = (ListPreference) settings.findPreference("lang");
		assertEquals("default", lang.getValue());
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.entryvalues_lang)),
				Arrays.asList(lang.getEntryValues()));
		for (String key : new String[] {"clockAction", "dateAction"}) {
			assertTrue(key, Arrays.asList(((ListPreference) settings.findPreference(key)).getEntryValues())
					.contains(maps.getPackageName()));
		}
		// One choice stores two keys: the package under dateAction and the activity class under
		// dateActivity. The clock's activity key must stay empty, so a choice touches only its own
		// pair.
		choose(settings, "dateAction", maps.getPackageName());
		assertEquals(maps.getPackageName(), prefs.getString("dateAction", ""));
		assertEquals(maps.getClassName(), prefs.getString("dateActivity", ""));
		assertEquals("", prefs.getString("clockActivity", ""));
		tap(settings, "closeAction");
		assertTrue(settings.isFinishing());
	}

	/**
	 * A text search also finds non-button views with the same text, so this keeps the first
	 * Button; get() throws if there is none.
	 */
	private View button(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.stream().filter(view -> view instanceof Button).findFirst().get();
	}

	@Test
	public void theInfoScreenShowsItsTextsAndButtons() {
		// openInfo starts the activity through the package's launch intent and idles the main
		// looper, so the decor view already holds the full layout.
		ActivityController<Widget> controller = home.openInfo();
		Widget info = controller.get();
		List<String> texts = HomeScreen.texts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(app.getString(R.string.InfoText), "Options", "Quit")));
		// Back must leave the info screen open; Options must start Settings, and Quit must finish
		// the screen.
		info.onBackPressed();
		assertFalse(info.isFinishing());
		button(info, "Options").performClick();
		assertEquals(Settings.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		button(info, "Quit").performClick();
		assertTrue(info.isFinishing());
		controller.destroy();
	}

	@Test
	public void aChosenLanguageTranslatesTheInfoScreen() {
		// commit() writes synchronously, so the language is saved before openInfo builds the
		// screen that reads it.
		prefs.edit().putString("lang", "pl").commit();
		List<String> texts = HomeScreen.texts(home.openInfo().get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Opcje", "Zakończ")));
	}

	/**
	 * The qualifier sets the device to Polish and no language is saved, so the Polish button texts
	 * can only come from the device locale.
	 */
	@Test
	@Config(qualifiers = "pl")
	public void theDefaultLanguageIsTheDevicesLanguage() {
		List<String> texts = HomeScreen.texts(home.openInfo().get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Opcje", "Zakończ")));
	}
}
