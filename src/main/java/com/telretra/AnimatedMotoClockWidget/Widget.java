/*
 * Applies a stored language choice to the app's resources, then builds a portrait-locked screen
 * entirely in code: a preview image sized from the screen width, scrolling info text, a fixed
 * spacer and a row with an options button and a quit button. The language code read in onCreate is
 * kept in a field and reapplied on every configuration change. An ad controller is created in a
 * Runnable posted to the spacer, and onDestroy releases it only if that Runnable has already run.
 */
package com.telretra.AnimatedMotoClockWidget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Leadbolt.AdController;

import java.util.Locale;

public class Widget extends Activity{

	private String lang;
	private Locale locale;
	private SharedPreferences preferences;
	private AdController myController;  

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    lang = preferences.getString("lang", "default");
	    // "default" means use the device's language for the new Locale.
	    if (lang.equals("default")) lang = this.getResources().getConfiguration().locale.getLanguage();
	    // Setting the default locale and updating the resources here, before any view reads
	    // R.string values, is what makes the texts and buttons below appear in the chosen
	    // language.
	    locale = new Locale(lang);
	    Locale.setDefault(locale);
	    // The new Configuration carries only the locale, and null is passed for display metrics,
	    // so only the language of the base context's resources is changed.
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, null);
	    
		LinearLayout layout = new LinearLayout(this);
		ViewGroup.LayoutParams lpLayout = new ViewGroup.LayoutParams(
		     LayoutParams.FILL_PARENT,
		     LayoutParams.FILL_PARENT);
	     
	    layout.setLayoutParams(lpLayout);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    
	    ImageView widgetScreen = new ImageView(this);
	    widgetScreen.setBackgroundResource(R.drawable.widget);
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    int w = dm.widthPixels;
	    // Height is half the screen width, so a 480 px wide screen gives a 480 by 240 preview.
	    widgetScreen.setLayoutParams(new LayoutParams(w,w/2));
	    

	    TextView infoText = new TextView(this);
	    infoText.setText(R.string.InfoText);
	    infoText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    
	    LinearLayout layoutButtons = new LinearLayout(this);
	    // Weight 1 here is set against the scroll view's weight of 48 when the vertical layout
	    // shares out leftover height.
	    layoutButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	    layoutButtons.setGravity(Gravity.BOTTOM);
	    Button optionsBtn = new Button(this);
	    
	    optionsBtn.setText(R.string.Options);
	    optionsBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1));
	    Button quitBtn = new Button(this);
	    quitBtn.setText(R.string.Quit);
	    quitBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1));
	    
	    layoutButtons.addView(optionsBtn);
	    layoutButtons.addView(quitBtn);
	    
	    ScrollView scrollView = new ScrollView(this);
	    scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 48));
	    scrollView.addView(infoText);
	    
	    LinearLayout spacer = new LinearLayout(this);
	    spacer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,50));

	    layout.addView(widgetScreen);
	    layout.addView(scrollView);
	    layout.addView(spacer);
	    layout.addView(layoutButtons);
	    
	    setContentView(layout); 
	    // Portrait is requested after the content is set, so a screen opened in landscape may be
	    // rebuilt and run onCreate again.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    // Load the LeadBolt ad once the layout has been posted
	    spacer.post(new Runnable() {
	        public void run() {
	            // Until this runs, myController stays null, which is why onDestroy checks it
	            // before destroying the ad.
	            myController = new AdController(Widget.this, "YOUR_LEADBOLT_SECTION_ID");
	            myController.loadAd();
	      }
	    });
		
	    optionsBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				Intent iOptions = new Intent(Widget.this, Settings.class);
				startActivity(iOptions);
			}
	    });
	    
	    quitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				finish();
			}
	    });
	}
	
	/**
	 * Destroys the ad created in the posted Runnable, if that has run.
	 */
	public void onDestroy() {
		if(myController!=null)myController.destroyAd();
		super.onDestroy();
	}
	
	/**
	 * The empty body swallows the back key, so the quit button's finish() is the only way out that
	 * this class provides.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	       // This uses the lang value captured in onCreate and does not read the preferences
	       // again, so a language changed in Settings is applied only when onCreate runs again.
	       locale = new Locale(lang);
	       Locale.setDefault(locale);
	       Configuration config = new Configuration();
	       config.locale = locale;
	       getBaseContext().getResources().updateConfiguration(config, null);
	}

}
