/*
 * Builds an ordered settings model from the app's default SharedPreferences and writes edits back
 * to them. reloadModel fills three parallel arrays (row keys, current values and type names) with
 * section headers, bool toggles, select lists and a master password row. Side maps keyed by the
 * plain key string hold each select's stored options, their display labels and any prompt hint.
 * Callers get the row list from settingsModel, read a row's value with valueForKey, and read its
 * type and choices with typeAndValuesForKey. setValueForKey saves a value and then rebuilds the
 * whole model, so later reads show the change.
 */
package com.evnezo.android.remotix.Settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.MasterPassword;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

import java.util.HashMap;

public class RXAppSettings extends RXSettingsModel
{
	/**
	 * Stored option strings for each select row, keyed by the row's plain key; addSelect fills it
	 * and typeAndValuesForKey returns it as "values".
	 */
	private HashMap<String, NArray> mSelectionValues = new HashMap<String, NArray>();
	/**
	 * Display labels for each select row, index-aligned with the matching array in
	 * mSelectionValues, so index 1 of one is labelled by index 1 of the other.
	 */
	private HashMap<String, NArray> mSelectionFriendlyValues = new HashMap<String, NArray>();
	/**
	 * Prompt text per key; reloadModel sets it only for the master password row, and
	 * typeAndValuesForKey returns it as "promptValue".
	 */
	private HashMap<String, NString> mHints = new HashMap<String, NString>();
	/**
	 * Row identifiers in display order: NString keys for settings, and a dictionary holding a type
	 * and localized text for each section header. mValues and mTypes must stay index-aligned with
	 * this array, so every row appends to all three.
	 */
	private NMutableArray mKeys = NMutableArray.mutableArray();
	private NMutableArray mValues = NMutableArray.mutableArray();
	private NMutableArray mTypes = NMutableArray.mutableArray();
	
	public static final String LOG_TAG = "Remotix";
	
	/**
	 * Type name of the master password row; setValueForKey saves values of this type as strings.
	 */
	public static final String KeyTypeMasterPassword = "masterPassword";
	public static final String KeyTypeURL = "keyTypeUrl";

	public static final String KeyPreferencesHeader = "keyPrefsHeader";
	public static final String KeySecurityHeader = "keySecurityHeader";
	public static final String KeyPreferenceServerListViewHeader = "keyPreferenceServerListViewHeader";
	
	public static final String KeyPreferenceViewerScreenOrientation = "prefsViewerScreenOrientation";
	public static final String KeyPreferenceViewerScreenOrientationSensor = "prefsViewerScreenOrientationSensor";
	public static final String KeyPreferenceViewerScreenOrientationPortrait = "prefsViewerScreenOrientationPortrait";
	public static final String KeyPreferenceViewerScreenOrientationLandscape = "prefsViewerScreenOrientationLandscape";
	public static final String KeyPreferenceWiFiLock = "prefsWifiLock";
	public static final String KeyPreferenceWakeLock = "prefsWakeLock";
	public static final String KeyPreferenceStartFullscreen = "prefsStartFullscreen";
	public static final String KeyPreferenceAltKeyboard = "prefsAltKeyboard";
	public static final String KeyPreferenceFullscreenType = "prefsFullscreenType";
	public static final String KeyPreferenceFullscreenTypeHideSystemUI = "prefsFullscreenTypeHideSystemUI";
	public static final String KeyPreferenceFullscreenTypeHideRemotixUI = "prefsFullscreenTypeHideRemotixUI";
	public static final String KeyPreferenceFullscreenTypeHideBoth = "prefsFullscreenTypeHideBoth";
	public static final String KeyPreferenceDimSystemToolbar = "prefsDimSystemToolbar";
	public static final String KeyPreferenceDimSystemToolbarNever = "prefsDimSystemToolbarNever";
	public static final String KeyPreferenceDimSystemToolbarFullscreen = "prefsDimSystemToolbarFullscreen";
	public static final String KeyPreferenceDimSystemToolbarAlways = "prefsDimSystemToolbarAlways";
	public static final String KeyPreferenceScrollInvert = "prefsScrollInvert";
	public static final String KeyPreferenceClickAniEnabled = "kiosk.visualizeClicks";
	public static final String KeySecurityCurtainMode = "prefsSecurityCurtainMode";
	public static final String KeySecurityMasterPassword = "prefsSecurityMasterPassword";
	public static final String KeyPreferenceScrollThreshold = "prefsScrollThreshold";
	public static final String KeyPreferenceScrollThresholdLow = "prefsScrollThresholdLow";
	public static final String KeyPreferenceScrollThresholdMiddle = "prefsScrollThresholdMiddle";
	public static final String KeyPreferenceScrollThresholdHigh = "prefsScrollThresholdHigh";
	public static final String KeyPreferenceServerListCompactView = "prefsServerListViewCompactView";
	public static final String KeyPreferenceServerListViewSortMode = "prefsServerListViewSortMode";
	public static final String KeyPreferenceServerListViewSortModeName = "prefsServerListViewSortModeName";
	public static final String KeyPreferenceServerListViewSortModeAddress = "prefsServerListViewSortModeAddress";
	public static final String KeyPreferenceServerListViewSortModeStatus = "prefsServerListViewSortModeStatus";
		
	/**
	 * Private, so instances come only from appSettings, which loads the model right after
	 * construction.
	 */
	private RXAppSettings(NObjectNonExistent init) {
		super(init);
	}

	@Override
	public NArray settingsModel(NString domain, NDictionary sessionKey) {
		return this.mKeys;
	}

	@Override
	public NString settingsValidate() {
		// Returns null, so this model reports no validation message.
		return null;
	}

	@Override
	public NArray settingsValidateFields() {
		return null;
	}
	
	static RXAppSettings appSettings()
	{
		// The null init is passed to the base constructor, and the model stays empty until
		// reloadModel runs.
		RXAppSettings res = new RXAppSettings(null);
		res.reloadModel();
		return res;
	}
	
	/**
	 * Rebuilds every row from the current preferences. Only the three parallel arrays are cleared;
	 * the side maps are overwritten entry by entry because each reload puts the same keys again.
	 */
	private void reloadModel()
	{
		this.mKeys.removeAllObjects();
		this.mValues.removeAllObjects();
		this.mTypes.removeAllObjects();
		
		// Scratch arrays reused for each select row; addSelect stores copies, so clearing them for
		// the next row leaves the earlier choices intact.
		NMutableArray values = NMutableArray.mutableArray();
		NMutableArray friendlyValues = NMutableArray.mutableArray();
		final SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(RemotixApp.getInstanceWeak());

		addSection(KeyPreferenceServerListViewHeader);
		values.removeAllObjects();
		values.addObject(NString.stringWithJString(KeyPreferenceServerListViewSortModeName));
		values.addObject(NString.stringWithJString(KeyPreferenceServerListViewSortModeAddress));
		values.addObject(NString.stringWithJString(KeyPreferenceServerListViewSortModeStatus));
		
		friendlyValues.removeAllObjects();
		friendlyValues.addObject(NString.stringWithJString(NLocalized.localize("By Name", "[droid] sort by name")));
		friendlyValues.addObject(NString.stringWithJString(NLocalized
				.localize("By Address", "[droid] sort by address")));
		friendlyValues.addObject(NString.stringWithJString(NLocalized
				.localize("By Online Status", "[droid] sort by online status")));
		
		// The by-name default matches the fallback in
		// RXSharedPreferences.getServerListSortModeNative, so an unset preference reads the same
		// on both sides.
		addSelect(KeyPreferenceServerListViewSortMode, prefs,
				KeyPreferenceServerListViewSortModeName,
				values, friendlyValues);
		
		// server list view: compact by default
		final boolean compactByDefault = RemotixApp.getInstanceWeak().getResources()
				.getBoolean(R.bool.compactByDefault);
		// The default comes from a boolean resource, so it can differ between device
		// configurations; useCompactServerListView reads the same resource.
		addBool(KeyPreferenceServerListCompactView, prefs, compactByDefault);
		
		addSection(KeyPreferencesHeader);

		values.removeAllObjects();
		values.addObject(NString.stringWithJString(KeyPreferenceViewerScreenOrientationSensor));
		values.addObject(NString.stringWithJString(KeyPreferenceViewerScreenOrientationPortrait));
		values.addObject(NString.stringWithJString(KeyPreferenceViewerScreenOrientationLandscape));
		
		friendlyValues.removeAllObjects();
		friendlyValues.addObject(NString.stringWithJString(NLocalized.localize("By sensor", "[droid] screen orientation by sensor")));
		friendlyValues.addObject(NString.stringWithJString(NLocalized.localize("Portrait", "[droid] screen orientation forced portrait")));
		friendlyValues.addObject(NString.stringWithJString(NLocalized.localize("Landscape", "[droid] screen orientation forced landscape")));
		
		addSelect(KeyPreferenceViewerScreenOrientation, prefs,
				KeyPreferenceViewerScreenOrientationSensor,
				values, friendlyValues);
		
		addBool(KeyPreferenceWakeLock, prefs, true);
		addBool(KeyPreferenceWiFiLock, prefs, true);
		addBool(KeyPreferenceClickAniEnabled, prefs, true);
		addBool(KeyPreferenceScrollInvert, prefs, false);

		values.removeAllObjects();
		values.addObject(NString.stringWithJString(KeyPreferenceScrollThresholdLow));
		values.addObject(NString.stringWithJString(KeyPreferenceScrollThresholdMiddle));
		values.addObject(NString.stringWithJString(KeyPreferenceScrollThresholdHigh));

		friendlyValues.removeAllObjects();
		friendlyValues.addObject(NString.stringWithJString(NLocalized.localize("Low", "[droid] low scroll sensitivity")));
		friendlyValues.addObject(NString.stringWithJString(NLocalized.localize("Medium", "[droid] medium scroll sensitivity")));
		friendlyValues.addObject(NString.stringWithJString(NLocalized.localize("High", "[droid] high scroll sensitivity")));

		// Medium is the default, which getScrollingPower turns into a power of 5.
		addSelect(KeyPreferenceScrollThreshold, prefs,
				KeyPreferenceScrollThresholdMiddle,
				values, friendlyValues);

		addBool(KeyPreferenceStartFullscreen, prefs, false);

		values.removeAllObjects();
		values.addObject(NString.stringWithJString(KeyPreferenceFullscreenTypeHideSystemUI));
		values.addObject(NString.stringWithJString(KeyPreferenceFullscreenTypeHideRemotixUI));
		values.addObject(NString.stringWithJString(KeyPreferenceFullscreenTypeHideBoth));

		friendlyValues.removeAllObjects();
		friendlyValues.addObject(NString.stringWithJString(
				NLocalized.localize("Hide Android System Bar", "[droid] hide android ui")));
		friendlyValues.addObject(NString.stringWithJString(
				NLocalized.localize("Hide Remotix Toolbar", "[droid] hide remotix toolbar")));
		friendlyValues.addObject(NString.stringWithJString(
				NLocalized.localize("Hide both", "[droid] hide all")));

		// Hide both is the default, which getViewerFullscreenType returns as 2.
		addSelect(KeyPreferenceFullscreenType, prefs,
				KeyPreferenceFullscreenTypeHideBoth,
				values, friendlyValues);

		values.removeAllObjects();
		values.addObject(NString.stringWithJString(KeyPreferenceDimSystemToolbarNever));
		values.addObject(NString.stringWithJString(KeyPreferenceDimSystemToolbarFullscreen));
		values.addObject(NString.stringWithJString(KeyPreferenceDimSystemToolbarAlways));

		friendlyValues.removeAllObjects();
		friendlyValues.addObject(NString.stringWithJString(
				NLocalized.localize("Never", "[droid] never dim")));
		friendlyValues.addObject(NString.stringWithJString(
				NLocalized.localize("Dim in full screen", "[droid] dim in fullscreen")));
		friendlyValues.addObject(NString.stringWithJString(
				NLocalized.localize("Dim always", "[droid] always dim")));

		// Dim in full screen is the default, which getViewerDimType returns as 2.
		addSelect(KeyPreferenceDimSystemToolbar, prefs,
				KeyPreferenceDimSystemToolbarFullscreen,
				values, friendlyValues);

        addBool(KeyPreferenceAltKeyboard, prefs, false);

		addSection(KeySecurityHeader);
		addBool(KeySecurityCurtainMode, prefs, false);
		// The master password row skips the helpers, so its key, value and type are appended here
		// by hand to keep the three arrays aligned.
		this.mKeys.addObject(NString.stringWithJString(KeySecurityMasterPassword));
		String masterPasswordHint = NLocalized.localize("Set");
		// The hint is "Set" unless MasterPassword.get() equals the empty string, in which case it
		// becomes "Not Set".
		if(MasterPassword.get().equals(""))
		{
			masterPasswordHint = NLocalized.localize("Not Set");
		}
		this.mHints.put(KeySecurityMasterPassword, NString.stringWithJString(masterPasswordHint));
		// The row's value is always an empty string, so valueForKey yields that instead of the
		// password, and only the hint shows whether one exists.
		this.mValues.addObject(NString.stringWithJString(""));
		this.mTypes.addObject(NString.stringWithJString(KeyTypeMasterPassword));
	}

	/**
	 * Appends a header row: the key slot holds a dictionary with type "sectionHeader" and the
	 * localized title as its value, while mValues keeps the raw header key.
	 */
	private void addSection(String headerKey) {
		NMutableDictionary header = NMutableDictionary.mutableDictionary();
		header.setObjectForKey(NString.stringWithJString("sectionHeader"),
				NString.stringWithJString("type"));
		header.setObjectForKey(
				NString.stringWithJString(KeyLocalized.localize(headerKey)),
				NString.stringWithJString("value"));
		
		this.mKeys.addObject(header);
		this.mValues.addObject(NString.stringWithJString(headerKey));
		this.mTypes.addObject(NString.stringWithJString("sectionHeader"));
	}

	/**
	 * Appends a toggle row whose value is the stored boolean, or defVal when the preference is
	 * absent.
	 */
	private void addBool(String key, final SharedPreferences prefs,
			boolean defVal) {
		this.mKeys.addObject(NString.stringWithJString(key));
		this.mValues.addObject(NNumber.numberWithBool(prefs.getBoolean(key, defVal)));
		this.mTypes.addObject(NString.stringWithJString("bool"));
	}

	/**
	 * Appends a select row whose value is the stored option string or defVal, and copies the
	 * option and label arrays so the caller can clear and reuse them.
	 */
	private void addSelect(String key, final SharedPreferences prefs,
			String defVal,
			NMutableArray values, NMutableArray friendlyValues) {
		this.mKeys.addObject(NString.stringWithJString(key));
		this.mValues.addObject(NString.stringWithJString(
				prefs.getString(key, defVal)));
		this.mTypes.addObject(NString.stringWithJString("select"));
		this.mSelectionValues.put(key, (NArray)values.copy());
		this.mSelectionFriendlyValues.put(key, (NArray)friendlyValues.copy());
	}

	@Override
	public NObject valueForKey(NString key) {
		// Looks up by position in mKeys: a missing key gives -1 and returns null, and the upper
		// bound check covers value arrays shorter than the key list.
		int pos = this.mKeys.indexOfObject(key);
		if(pos < 0 || pos >= this.mValues.count())
		{
			return null;
		}
		return this.mValues.objectAtIndex(pos);
	}

	@Override
	public int setValueForKey(NObject value, NString key) {
		final String jKey = key.jString();
		int pos = this.mKeys.indexOfObject(key);
		SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(RemotixApp.getInstanceWeak()).edit();

		// The key must already be a row in the model, because the type at its position picks the
		// editor call. The value's underlying object must match that type: Boolean for bool,
		// Integer for int, String for the string-like kinds.
		String type = ((NString) this.mTypes.objectAtIndex(pos)).jString();
		if("bool".equals(type))
			prefsEdit.putBoolean(jKey, (Boolean) value.jObject());
		else if("int".equals(type))
			prefsEdit.putInt(jKey, (Integer) value.jObject());
		else if("string".equals(type) || KeyTypeMasterPassword.equals(type) || "password".equals(type) || "select".equals(type))
		{
			prefsEdit.putString(jKey, (String)value.jObject());
		}
		else
		{
			// An unknown type is only logged; the empty edit is still applied and the model still
			// reloaded.
			MemLog.e(LOG_TAG, "unsupported app pref type!");
		}

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// reloadModel below already reads the new value.
		prefsEdit.apply();
		// Rebuilds every row, not just this one, inside the same mKeys array, so an array returned
		// earlier by settingsModel now holds the new rows.
		this.reloadModel();
		
		// Always returns 0, whichever type branch ran.
		return 0;
	}

	@Override
	public NDictionary typeAndValuesForKey(NString key) {
		// A key equal to the plain string "sectionHeader" gives null; header rows themselves are
		// stored as dictionaries, not strings.
		if(key.compare(NString.stringWithJString("sectionHeader")) == 0)
		{
			return null;
		}
		NMutableDictionary result = null;
		// For a select row the result holds type "select", the option keys under "values" and
		// their labels under "friendlyValues". For example, the scroll threshold row gives its
		// Low, Middle and High keys with the labels Low, Medium and High. The master password row
		// instead carries its hint as "promptValue".
		int pos = this.mKeys.indexOfObject(key);
		if (pos >= 0)
		{
			result = NMutableDictionary.mutableDictionary();
			result.setObjectForKey(this.mTypes.objectAtIndex(pos), NString.stringWithJString("type"));
			if(this.mSelectionValues.containsKey(key.jString()))
			{
				result.setObjectForKey(this.mSelectionValues.get(key.jString()),
						NString.stringWithJString("values"));
			}
			if(this.mSelectionFriendlyValues.containsKey(key.jString()))
			{
				result.setObjectForKey(this.mSelectionFriendlyValues.get(key.jString()),
						NString.stringWithJString("friendlyValues"));
			}
			if(this.mHints.containsKey(key.jString()))
			{
				result.setObjectForKey(this.mHints.get(key.jString()), NString.stringWithJString("promptValue"));
			}
			
			MemLog.d(LOG_TAG, result.description().jString());
		}
		// Null when the key is not in the model.
		return result;
	}

}
