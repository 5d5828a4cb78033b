/*
 * Decides when to ask for a rating by adding up foreground time on the server list and in the
 * viewer, kept in default shared preferences. Each screen's resume stores a start time and its
 * pause adds the elapsed span to that screen's running total, so a resume must come before its
 * pause. The dialog is wanted only without key activation, while MainActivity is the resumed
 * activity, if the user has neither accepted nor rejected, and once the combined total passes the
 * threshold.
 */
package com.evnezo.android.remotix;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnezo.android.remotix.Activation.KeyActivationManager;

public class RateAsker {
    /**
     * Thresholds in milliseconds: 7,200,000 for release and 30,000 when the app is debuggable.
     */
    public static final long RATE_TIME_DELAY_MS = 2 * 60 * 60 * 1000; // 2 hours
    public static final long RATE_TIME_DELAY_MS_DEBUG = 30 * 1000; // 30 seconds

    private static final String PREF_SERVERLIST_STARTED = "rateAsker_serverlist_started";
    public static final String PREF_SERVERLIST_UPTIME = "rateAsker_serverlist_uptime";
    private static final String PREF_VIEWER_STARTED = "rateAsker_viewer_started";
    public static final String PREF_VIEWER_UPTIME = "rateAsker_viewer_uptime";

    public static final String PREF_ACCEPTED = "rateAsker_accepted";
    public static final String PREF_REJECTED = "rateAsker_rejected";

    public static boolean appRated(SharedPreferences preferences) {
        return preferences.getBoolean(PREF_ACCEPTED, false);
    }

    public static boolean rateMeRejected(SharedPreferences preferences) {
        return preferences.getBoolean(PREF_REJECTED, false);
    }

    /**
     * Strictly greater than the threshold: for example, 80 minutes on the server list plus 50 in
     * the viewer is 7,800,000 ms, above 7,200,000, so the result is true.
     */
    public static boolean uptimeEnough() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RemotixApp.getInstanceWeak());
        long ServerListUptime = preferences.getLong(PREF_SERVERLIST_UPTIME, 0);
        long ViewerUptime = preferences.getLong(PREF_VIEWER_UPTIME, 0);

        if (RemotixApp.getInstanceWeak().isAppDebuggable()) {
            return ServerListUptime + ViewerUptime > RATE_TIME_DELAY_MS_DEBUG;
        } else {
            return ServerListUptime + ViewerUptime > RATE_TIME_DELAY_MS;
        }
    }

    public static boolean shouldShowDialog() {
        // instanceof is false for null, so with no resumed activity the result is false.
        if (!KeyActivationManager.shouldUseKeyActivation() && ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed) instanceof MainActivity) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RemotixApp.getInstanceWeak());
            return !appRated(preferences)
                    && !rateMeRejected(preferences)
                    && uptimeEnough();
        }
        return false;
    }

    public static void serverListResume(SharedPreferences preferences) {
        preferences.edit().putLong(PREF_SERVERLIST_STARTED, System.currentTimeMillis()).apply();
    }

    public static void serverListPause(SharedPreferences preferences) {
        // With no stored start, the current time is used instead, so the pause adds about zero.
        long last = preferences.getLong(PREF_SERVERLIST_STARTED, System.currentTimeMillis());
        long current = preferences.getLong(PREF_SERVERLIST_UPTIME, 0);
        preferences.edit().putLong(PREF_SERVERLIST_UPTIME, current + System.currentTimeMillis() - last).apply();
    }

    public static void viewerResume(SharedPreferences preferences) {
        preferences.edit().putLong(PREF_VIEWER_STARTED, System.currentTimeMillis()).apply();
    }

    public static void viewerPause(SharedPreferences preferences) {
        // Same accounting as serverListPause, but with the viewer's own keys.
        long last = preferences.getLong(PREF_VIEWER_STARTED, System.currentTimeMillis());
        long current = preferences.getLong(PREF_VIEWER_UPTIME, 0);
        preferences.edit().putLong(PREF_VIEWER_UPTIME, current + System.currentTimeMillis() - last).apply();
    }
}
