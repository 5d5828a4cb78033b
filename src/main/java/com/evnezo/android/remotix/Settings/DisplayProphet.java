/*
 * Records the display's current size range into the default shared preferences and reads those
 * values back. Separately, it estimates whether the Android status bar is hidden and publishes
 * that guess in a static flag on RemotixApp. check() must run before the four getters return
 * measured sizes; until then each getter returns PREF_FAKE_DEFAULT.
 */
package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.View;

import com.evnezo.android.kiosk.KioskActivity;
import com.evnezo.android.remotix.MainActivity;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.Viewer;

public class DisplayProphet {
// pref name to helper func
private static final String PREF_HEIGHT_MAX = "prefActualHeightMax";
private static final String PREF_HEIGHT_MIN = "prefActualHeightMin";
private static final String PREF_WIDTH_MAX = "prefActualWidthMax";
private static final String PREF_WIDTH_MIN = "prefActualWidthMin";
/**
 * Every getter returns this when its key has never been written, so an unset size can be told
 * apart from a measured one.
 */
private static final int PREF_FAKE_DEFAULT = -14;

	public static void check(final Activity caller)
		{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(caller);
		saveSizes(caller, preferences);
		}
	
	// Guesses whether the status bar is hidden from the on-screen position of the topmost view:
	// if it sits at (0, 0), nothing is drawn above it.
	
	static public void checkStatusBar(final Activity caller)
		{
		// Only MainActivity, Viewer and KioskActivity have a probe view; any other activity leaves
		// this null.
		View whatsinCenter = null;
		
		if(caller instanceof MainActivity)
			{
			final View sview = caller.getWindow().getDecorView(); 
			// The action bar container is a framework view, so its id is looked up by name in the
			// android package at run time instead of through R.
			int id = caller.getResources().getIdentifier("action_bar_container","id", "android");
			whatsinCenter = sview.findViewById(id); 
			}
		else if (caller instanceof Viewer)
			whatsinCenter = caller.findViewById(R.id.viewerRootLayout);
		else if (caller instanceof KioskActivity)
			whatsinCenter = caller.findViewById(R.id.kioskMostRoot);
		
		
		// Starts non-zero so that the flag ends up false when no probe view is found; an unknown
		// activity keeps (1, 1) and yields false.
		int[] xy = { 1, 1 };
		if(whatsinCenter != null)
			whatsinCenter.getLocationOnScreen(xy);
		
		RemotixApp.ANDROID_STATUS_BAR_PROBABLY_HIDDEN = xy[0]==0 && xy[1]==0;
		}
	
	private static void saveSizes(final Activity caller, SharedPreferences preferences)
		{
		// Get the current size range of the display
		Point small = new Point();
		Point large = new Point();
		// small receives the smallest width and height the window can take across orientations,
		// and large receives the largest.
		caller.getWindowManager().getDefaultDisplay().getCurrentSizeRange(small, large);
		
		// The keys are written in this order: small.x, small.y, large.x, large.y. Each apply()
		// commits its own edit asynchronously.
		preferences.edit().putInt(PREF_HEIGHT_MAX, small.x).apply();
		preferences.edit().putInt(PREF_HEIGHT_MIN, small.y).apply();
		preferences.edit().putInt(PREF_WIDTH_MAX, large.x).apply();
		preferences.edit().putInt(PREF_WIDTH_MIN, large.y).apply();		
		}
	
	public static int getMaxHeight(SharedPreferences preferences)
		{ return preferences.getInt(PREF_HEIGHT_MAX, PREF_FAKE_DEFAULT); }
	
	public static int getMinHeight(SharedPreferences preferences)
		{ return preferences.getInt(PREF_HEIGHT_MIN, PREF_FAKE_DEFAULT); }
	
	public static int getMaxWidth(SharedPreferences preferences)
		{ return preferences.getInt(PREF_WIDTH_MAX, PREF_FAKE_DEFAULT); }
	
	public static int getMinWidth(SharedPreferences preferences)
		{ return preferences.getInt(PREF_WIDTH_MIN, PREF_FAKE_DEFAULT); }
	}
