/*
 * Stand-in for the LeadBolt ad SDK, which no registry serves: it keeps the calls that the info
 * screen makes and shows no ad, calling no ad server.
 */
package com.Leadbolt;

import android.app.Activity;
import android.util.Log;

public class AdController {
	final static String TAG = "AdController: ";
	private final String sectionId;

	public AdController(Activity activity, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadAd() {
		Log.d(TAG, "loadAd " + sectionId + ": no ad in this stand-in");
	}

	public void destroyAd() {
		Log.d(TAG, "destroyAd " + sectionId);
	}
}
