/*
 * Stores a master password in the default shared preferences and decides when the app must ask for
 * it. tryLock shows the request dialog when a password is set. iForgot wipes all stored server
 * credentials, then blanks the password. taskRoutine queues a master-password check once the last
 * activity stops for real rather than for a configuration change.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;

abstract public class MasterPassword {
    private static final String TAG = "MasterPassword";

    //
    // public

    static boolean tryLock() {
        // An empty string means no master password is set, so no dialog is shown and the result is
        // false.
        boolean result = !MasterPassword.get().equals("");
        if (result) {
            DialogStore.showRequestMasterPassword();
        }
        return result;
    }

    public static void iForgot() {
        // 1. Remove all passwords
        ServerListWrapper.getServerList().resetAllStoredCredentials();

        // 2. Clean masterPassword
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RemotixApp.getInstanceWeak());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefsSecurityMasterPassword", "").apply();
    }

    public static String get() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RemotixApp.getInstanceWeak());
        return prefs.getString("prefsSecurityMasterPassword", "");
    }

    public static class taskRoutine {
        public static void activityStarted() {
        }

        public static void activityStopped(Activity activity) {
            MemLog.d(MasterPassword.TAG, "onStop - " + (activity.isChangingConfigurations() ? "changing config" : "real stop"));

            // A configuration change re-creates the activity, so it does not count as leaving. The
            // check is queued only when no tracked activity is resumed, started or created.
            if (!activity.isChangingConfigurations() && !isThereAnybodyElse()) {
                TaskManager.add(TaskManager.startupTasks.checkMasterPassword);
                MemLog.d(MasterPassword.TAG, "checkMasterPassword added!");
            }
        }

        private static boolean isThereAnybodyElse() {
            return (ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed) != null) ||
                    (ActivityTracker.getAllWithState(ActivityTracker.activityState.started) != null) ||
                    (ActivityTracker.getAllWithState(ActivityTracker.activityState.created) != null);
        }
    }
}
