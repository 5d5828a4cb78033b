/*
 * Reads single app preferences straight from the default SharedPreferences, using the same keys
 * that RXAppSettings edits. It turns each stored select string into a small integer code and
 * returns toggles as booleans. Each getter uses the same default that RXAppSettings shows, so an
 * unset preference reads alike on both sides. A stored string that matches no known option keeps
 * the getter's initial code. Only the viewer background name has its own key here, and the only
 * setter.
 */
package com.evnezo.android.remotix.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;

/**
 * Abstract, and has only static members, so it cannot be instantiated directly and serves as a
 * holder.
 */
public abstract class RXSharedPreferences
{
    // viewer background mode
    private static final String KEY_VIEWER_BG_NAME = "key_viewer_bg_name";
    /**
     * Returned when no background name has been stored yet.
     */
    private static final String DEFAULT_VIEWER_BG_NAME = "rx_viewer_background_07.png";
    public static String getViewerBackgroundName(final Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString(KEY_VIEWER_BG_NAME, DEFAULT_VIEWER_BG_NAME);
    }
    /**
     * apply writes to disk in the background, but a following getViewerBackgroundName already sees
     * the new name.
     */
    public static void setViewerBackgroundName(final Context ctx, final String name) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
            .edit().putString(KEY_VIEWER_BG_NAME, name).apply();
    }

    // document viewer
    public static final String KEY_VIEWER_TOUCHPAD_MODE = "touchpadModePreference";
    public static int getScrollingPower(final Context context) {
        // Maps the scroll threshold option to a power: Low gives 3, Middle 5 and High 7. An unset
        // preference reads as Middle and gives 5, and an unrecognised string also keeps the
        // initial 5.
        int res = 5;
        final String prefsScrollThresholdValue = PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                    RXAppSettings.KeyPreferenceScrollThreshold,
                    RXAppSettings.KeyPreferenceScrollThresholdMiddle);
        if (RXAppSettings.KeyPreferenceScrollThresholdLow
                .equals(prefsScrollThresholdValue)) {
            res = 3;
        } else if (RXAppSettings.KeyPreferenceScrollThresholdMiddle
                .equals(prefsScrollThresholdValue)) {
            res = 5;
        } else if (RXAppSettings.KeyPreferenceScrollThresholdHigh
                .equals(prefsScrollThresholdValue)) {
            res = 7;
        }
        return res;
    }

    // native sort mode: 0 - by name, 1 - by address, 2 - by status
    public static int getServerListSortModeNative() {
        // Uses the application instance rather than a caller's context. An unset or unrecognised
        // value gives 0, sorting by name.
        int res = 0;
        final String prefsSortModeValue = PreferenceManager
                .getDefaultSharedPreferences(RemotixApp.getInstanceWeak()).getString(
                    RXAppSettings.KeyPreferenceServerListViewSortMode,
                    RXAppSettings.KeyPreferenceServerListViewSortModeName);
        if (RXAppSettings.KeyPreferenceServerListViewSortModeName
                .equals(prefsSortModeValue)) {
            res = 0;
        } else if (RXAppSettings.KeyPreferenceServerListViewSortModeAddress
                .equals(prefsSortModeValue)) {
            res = 1;
        } else if (RXAppSettings.KeyPreferenceServerListViewSortModeStatus
                .equals(prefsSortModeValue)) {
            res = 2;
        }
        return res;
    }

    // 0 - hide system UI, 1 - hide Remotix UI, 2 - hide both
    public static int getViewerFullscreenType(final Context context) {
        // Both an unset preference, which reads as hide both, and an unrecognised string give 2.
        int res = 2;
        final String prefsValue = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(RXAppSettings.KeyPreferenceFullscreenType,
                        RXAppSettings.KeyPreferenceFullscreenTypeHideBoth);
        if (RXAppSettings.KeyPreferenceFullscreenTypeHideSystemUI
                .equals(prefsValue)) {
            res = 0;
        } else if (RXAppSettings.KeyPreferenceFullscreenTypeHideRemotixUI
                .equals(prefsValue)) {
            res = 1;
        } else if (RXAppSettings.KeyPreferenceFullscreenTypeHideBoth
                .equals(prefsValue)) {
            res = 2;
        }
        return res;
    }

    // 0 - dim always, 1 - never, 2 - dim in fullscreen
    public static int getViewerDimType(final Context ctx) {
        // The two fallbacks differ here. An unset preference reads as the full-screen option and
        // gives 2, while an unrecognised stored string keeps the initial 1, never dim.
        int res = 1;
        final String value = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString(RXAppSettings.KeyPreferenceDimSystemToolbar,
                        RXAppSettings.KeyPreferenceDimSystemToolbarFullscreen);
        if (RXAppSettings.KeyPreferenceDimSystemToolbarAlways.equals(value)) {
            res = 0;
        } else if (RXAppSettings.KeyPreferenceDimSystemToolbarNever
                .equals(value)) {
            res = 1;
        } else if (RXAppSettings.KeyPreferenceDimSystemToolbarFullscreen
                .equals(value)) {
            res = 2;
        }
        return res;
    }

    // boolean settings
    public static boolean isWifiLocked(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RXAppSettings.KeyPreferenceWiFiLock, true);
    }

    public static boolean isWakeLocked(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RXAppSettings.KeyPreferenceWakeLock, true);
    }
    
    /**
     * Caches the device's compact-by-default resource after the first lookup; null means the
     * resource has not been read yet.
     */
    private static Boolean sCompactViewByDefaultOnThisDevice = null;
    
    public static boolean useCompactServerListView(final Context context) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The resource is read once per process, and later calls reuse the cached value even when
        // they pass another context.
        if(sCompactViewByDefaultOnThisDevice == null)
        {
            sCompactViewByDefaultOnThisDevice =
                    context.getResources().getBoolean(R.bool.compactByDefault);
        }
        final boolean compactByDefault = sCompactViewByDefaultOnThisDevice;
        // A stored user choice takes precedence over the device default.
        return prefs.getBoolean(RXAppSettings.KeyPreferenceServerListCompactView, compactByDefault);
    }

    public static boolean isClicksAnimation(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RXAppSettings.KeyPreferenceClickAniEnabled, true);
    }

    // 0 - by sensor, 1 - portrait, 2 - landscape
    public static int viewerOrientation(final Context context) {
        // An unset preference reads as the sensor option, and unrecognised strings also stay at 0.
        int orientation = 0;
        final String prefsOrientationValue = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(RXAppSettings.KeyPreferenceViewerScreenOrientation,
                        RXAppSettings.KeyPreferenceViewerScreenOrientationSensor);
        if (RXAppSettings.KeyPreferenceViewerScreenOrientationSensor
                .equals(prefsOrientationValue)) {
            orientation = 0;
        } else if (RXAppSettings.KeyPreferenceViewerScreenOrientationPortrait
                .equals(prefsOrientationValue)) {
            orientation = 1;
        } else if (RXAppSettings.KeyPreferenceViewerScreenOrientationLandscape
                .equals(prefsOrientationValue)) {
            orientation = 2;
        }
        return orientation;
    }

    public static boolean isScrollInverted(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RXAppSettings.KeyPreferenceScrollInvert, false);
    }

    public static boolean startInFullscreen(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RXAppSettings.KeyPreferenceStartFullscreen, false);
    }
    
    public static boolean isSoftIMEViaEditText(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c)
                .getBoolean(RXAppSettings.KeyPreferenceAltKeyboard, false);
    }
}
