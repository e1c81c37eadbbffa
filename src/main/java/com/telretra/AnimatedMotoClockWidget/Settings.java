/*
 * Widget configuration screen that lists every launcher activity, so the user can pick what a tap
 * on the clock and on the date opens. It stores the chosen activity class name in the default
 * shared preferences. It returns the widget id as a successful result only when the close
 * preference is clicked. The result starts as canceled, Back does nothing, and the close handler
 * refreshes the widget's tap actions before finishing.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

public class Settings extends PreferenceActivity 
                                    {
	final static String TAG = "Settings Class: ";
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private static final int IDD_HOW = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate settings...");
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.config);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// by default running activity set result
		setResult(RESULT_CANCELED);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		ListPreference clockAction = (ListPreference)findPreference("clockAction"),
		dateAction = (ListPreference)findPreference("dateAction");
		Preference closeActivity =  findPreference("closeAction");
		closeActivity.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent resultValue = new Intent();
					resultValue.putExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);
				setResult(RESULT_OK, resultValue);
				Log.d(TAG, "succ result sent..");
				WidgetRefresher refresher = WidgetRefresher.getObject(getApplicationContext());
				refresher.UpdateActions();
				Settings.this.finish();
				return true ;
			}
		});
		// The three arrays are filled in the same order, so one index gives a launcher entry's
		// label, package and activity class name.
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities( main, 0);
		appLabels = new String[pkgAppsList.size()];
		appPackages = new String[pkgAppsList.size()];
		appActivities = new String[pkgAppsList.size()];
		PackageManager pm = getPackageManager();
		
		int i=0;
		for (ResolveInfo ri : pkgAppsList) {
			appLabels[i]=ri.loadLabel(pm).toString();
			appPackages[i]=ri.activityInfo.packageName;
			appActivities[i++]=ri.activityInfo.name;
		}
		clockAction.setEntries(appLabels);
		// Entry values are package names, so findIndexOfValue returns the first entry of a
		// package; if one package has two launcher activities, the first one's class is stored.
		clockAction.setEntryValues(appPackages);
		dateAction.setEntries(appLabels);
		dateAction.setEntryValues(appPackages);
		clockAction.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				ListPreference t = (ListPreference)preference;
				int index = t.findIndexOfValue(newValue.toString());
				SharedPreferences.Editor e = prefs.edit();
				// The preference itself keeps the package; the matching activity class is saved
				// separately under clockActivity, and under dateActivity below for the date tap.
				e.putString("clockActivity", appActivities[index]);
				e.commit();
				return true;
			}
		});
		dateAction.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				ListPreference t = (ListPreference)preference;
				int index = t.findIndexOfValue(newValue.toString());
				SharedPreferences.Editor e = prefs.edit();
				e.putString("dateActivity", appActivities[index]);
				e.commit();
				return true;
			}
		});
		Log.d(TAG, "Config activity prepared.");
	}

	String[] appLabels;
	String[] appPackages;
	String[] appActivities;
	/**
	 * Back is ignored, which leaves the close preference to send RESULT_OK and refresh the
	 * actions.
	 */
	@Override
	public void onBackPressed() {
	}
}
