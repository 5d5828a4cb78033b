/*
 * Turns setting keys into user-facing text. initMap() fills a static table of keys with strings
 * already localized through NLocalized. localize(String) prefers that table and otherwise falls
 * back to RXKeyStrings.translateKeyNaked, while the NString overload always goes straight to
 * RXKeyStrings. initMap() must run before localize(String), because the table is null until then.
 */
package com.evnezo.android.remotix.Settings;

import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;

import java.util.HashMap;

public class KeyLocalized 
	{
	/**
	 * Shared by all callers and replaced by a new table each time initMap() runs, so it holds
	 * whatever text NLocalized returned at that call.
	 */
	private static HashMap<String, CharSequence> LOCALIZED_KEYS = null;

	static public void initMap()
		{
		LOCALIZED_KEYS = new HashMap<String, CharSequence>();

		LOCALIZED_KEYS.put("keyPreferenceServerListViewHeader", NLocalized.localize("Server list settings"));
		LOCALIZED_KEYS.put("prefsServerListViewSortMode", NLocalized.localize("Sort mode"));
		LOCALIZED_KEYS.put("prefsServerListViewCompactView", NLocalized.localize("Compact view", "[droid] server list settings"));
		LOCALIZED_KEYS.put("keyPrefsHeader", NLocalized.localize("Viewer options"));
		LOCALIZED_KEYS.put("prefsViewerScreenOrientation", NLocalized.localize("Screen orientation", "[droid] viewer setting"));
		LOCALIZED_KEYS.put("prefsWakeLock", NLocalized.localize("Don't dim screen"));
		LOCALIZED_KEYS.put("prefsWifiLock", NLocalized.localize("Keep wifi alive"));
		LOCALIZED_KEYS.put("kiosk.visualizeClicks", NLocalized.localize("Visualize clicks"));
		LOCALIZED_KEYS.put("keySecurityHeader", NLocalized.localize("Security"));
		LOCALIZED_KEYS.put("prefsSecurityMasterPassword", NLocalized.localize("Master password"));
		LOCALIZED_KEYS.put("prefsSecurityCurtainMode", NLocalized.localize("Curtain Mode on Mac connections"));
		
		// Kiosk keys reuse the English texts of their viewer counterparts, so prefsWakeLock and
		// kiosk.dontDimScreen show the same label.
		LOCALIZED_KEYS.put("kiosk.dontDimScreen", NLocalized.localize("Don't dim screen"));
		LOCALIZED_KEYS.put("kiosk.keepWIFI", NLocalized.localize("Keep wifi alive"));
		LOCALIZED_KEYS.put("kiosk.fitAndLockScreen", NLocalized.localize("Lock and fit screen"));
		LOCALIZED_KEYS.put("kiosk.masterPassword", NLocalized.localize("Master password"));
		LOCALIZED_KEYS.put("promptKioskMasterPassword", NLocalized.localize("Enter master password"));
		
		LOCALIZED_KEYS.put("kNetScannerTypeLocalNetwork", NLocalized.localize("Local Network"));
		
		LOCALIZED_KEYS.put("prefsScrollThreshold", NLocalized.localize("Scroll sensitivity"));
		LOCALIZED_KEYS.put("prefsScrollInvert", NLocalized.localize("Invert scroll"));
		LOCALIZED_KEYS.put("prefsStartFullscreen", NLocalized.localize("Start in fullscreen", "[droid] app settings"));
		LOCALIZED_KEYS.put("prefsAltKeyboard", NLocalized.localize("Alternative keyboard processing (not recommended)"));
		LOCALIZED_KEYS.put("prefsFullscreenType", NLocalized.localize("Fullscreen type"));
		LOCALIZED_KEYS.put("prefsDimSystemToolbar", NLocalized.localize("Dim toolbar"));

		LOCALIZED_KEYS.put("errorSecurityType", NLocalized.localize("Select security type"));
		
		// called only for their side effects; results are discarded
		NLocalized.localize("Scanners");

		NLocalized.localize("Open file");
		
		NLocalized.localize("Remotix servers");
		}

	static public String localize(String key)
		{
		// For example, "prefsWifiLock" is answered from the table, while a key not in it, such as
		// "Scanners", is wrapped as an NString and translated by RXKeyStrings.
		if(LOCALIZED_KEYS.containsKey(key))
			return LOCALIZED_KEYS.get(key).toString();
		else
			{
			final NString ns = RXKeyStrings.translateKeyNaked(NString.stringWithJString(key));
			return ns.jString();
			}
		}
	
	static public String localize(NString key)
		{
		return RXKeyStrings.translateKeyNaked(key).jString();
		}
	
	static public String localize(NObject key)
		{
		// NNumber keys are turned into their stringValue and re-dispatched to the matching
		// overload, which is how numeric list values get a label; a null key falls through to the
		// empty string.
		if(key instanceof NString)
			return localize((NString)key);
		
		else if (key instanceof NNumber)
			return localize(((NNumber)key).stringValue());
		
		// null or any other type
		return "";
		}
	
	}
